/*
 * Drives a two-step wizard for creating, editing and viewing checklists, plus a filtered list and
 * delete, and only the HRA_ADMIN role may use it. add, view and edit each put a Checklist and a
 * read-only flag into the HTTP session as "checklist" and "checklistReadonly", then redirect to
 * step1. Both step pages read those session attributes, so one of these entry points must run
 * first. Only the list filter is handled by @SessionAttributes; the wizard state is set on
 * HttpSession directly. The POST step handlers answer with JSON, either the binding errors or a
 * redirect target.
 */
package bps.module.hra_ber.controller.master;

import bps.core.annotation.DefaultOrder;
import bps.core.component.UniversalFieldTransformer;
import bps.core.repository.Table;
import bps.core.util.BPException;
import bps.core.util.IdLabel;
import bps.core.util.JSONUtils;
import bps.core.util.MessageUtils;
import bps.module.admin.model.User;
import bps.module.hra_ber.controller.validators.ChecklistValidator;
import bps.module.hra_ber.filter.ChecklistFilter;
import bps.module.hra_ber.model.master.Checklist;
import bps.module.hra_ber.model.master.ChecklistType;
import bps.module.hra_ber.model.master.Company;
import bps.module.hra_ber.model.master.DocumentCheck;
import bps.module.hra_ber.model.master.InventoryCheck;
import bps.module.hra_ber.model.master.JobProfile;
import bps.module.hra_ber.model.master.Language;
import bps.module.hra_ber.model.master.Seniority;
import bps.module.hra_ber.service.master.CategoryService;
import bps.module.hra_ber.service.master.ChecklistService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.SessionAttribute;
import org.springframework.web.bind.annotation.SessionAttributes;
import org.springframework.web.bind.support.SessionStatus;

@Controller
@RequestMapping("/hra_ber/master/checklist")
@PreAuthorize("hasRole('HRA_ADMIN')")
@SessionAttributes(names = ChecklistController.FILTER_NAME)
public class ChecklistController {

    final static String FILTER_NAME = "HRA_BER_CHECKLIST_FILTER";

    private final ChecklistService checklistService;
    private final CategoryService categoryService;
    private final UniversalFieldTransformer universalFieldTransformer;

    /**
     * Called only when no filter is stored yet, giving a fresh filter on the first visit or after
     * a reset.
     */
    @ModelAttribute(FILTER_NAME)
    public ChecklistFilter filter() {
        return new ChecklistFilter();
    }

    /**
     * Takes precedence over plain /list when the reset parameter is sent. setComplete removes the
     * session filter, so the redirected list starts with an empty one.
     */
    @RequestMapping(value = "/list", params = {"reset"})
    public String reset(SessionStatus sessionStatus) {
        sessionStatus.setComplete();
        return "redirect:/hra_ber/master/checklist/list";
    }

    @RequestMapping("/list")
    public String list(@DefaultOrder(order = "code", name = "checklist_table") Table<Checklist> table,
                       @ModelAttribute(FILTER_NAME) ChecklistFilter checklistFilter,
                       Model model) {
        checklistService.list(table, checklistFilter);
        // Checklist types come as localized id/label pairs, while companies, job profiles and
        // seniorities come as labels from UniversalFieldTransformer.
        model.addAttribute("checklistTypes", getChecklistTypesWithMessages());
        model.addAttribute("companies", universalFieldTransformer.getLabels(Company.class));
        model.addAttribute("jobprofiles", universalFieldTransformer.getLabels(JobProfile.class));
        model.addAttribute("seniorities", universalFieldTransformer.getLabels(Seniority.class));
        return "hra_ber/master/checklist/list";
    }

    @RequestMapping("/add")
    public String add(HttpSession session) {
        // A blank, editable checklist starts the wizard and replaces any checklist left in this
        // session from an earlier run.
        session.setAttribute("checklist", new Checklist());
        session.setAttribute("checklistReadonly", false);
        return "redirect:/hra_ber/master/checklist/step1";
    }

    @RequestMapping("/{checklistId}/view")
    public String view(HttpSession session,
                       @PathVariable("checklistId") long checklistId) throws BPException {
        // The checklist is loaded once here; the later steps work on this session copy instead of
        // reloading it by id.
        Checklist checklist = checklistService.get(checklistId);
        session.setAttribute("checklist", checklist);
        session.setAttribute("checklistReadonly", true);
        return "redirect:/hra_ber/master/checklist/step1";
    }

    @RequestMapping("/{checklistId}/edit")
    public String edit(HttpSession session,
                       @PathVariable("checklistId") long checklistId) throws BPException {

        Checklist checklist = checklistService.get(checklistId);
        session.setAttribute("checklist", checklist);
        session.setAttribute("checklistReadonly", false);
        return "redirect:/hra_ber/master/checklist/step1";
    }

    @RequestMapping(value = "/{checklistId}/delete", method = RequestMethod.POST)
    public String delete(HttpSession session,
                         @PathVariable("checklistId") long checklistId,
                         User loggedUser) throws BPException {
        // A BPException from delete is not caught here, unlike in the other controllers, so it
        // propagates out of the handler and no flash message is set.
        checklistService.delete(checklistId, loggedUser);
        return "redirect:/hra_ber/master/checklist/list";
    }

    @RequestMapping(path = "/step1", method = RequestMethod.GET)
    public String step1(@SessionAttribute("checklist") Checklist checklist,
                        @SessionAttribute("checklistReadonly") boolean isReadonly,
                        Model model) {
        // Company, job profile and seniority choices are added only in editable mode; checklist
        // types are added in both modes.
        if (!isReadonly) {
            model.addAttribute("companies", universalFieldTransformer.getLabels(Company.class));
            model.addAttribute("jobProfiles", universalFieldTransformer.getLabels(JobProfile.class));
            model.addAttribute("seniorities", universalFieldTransformer.getLabels(Seniority.class));
        }
        model.addAttribute("checklistTypes", getChecklistTypesWithMessages());
        // With no explicit name, Spring derives the attribute name from the class, so the view
        // receives it as "checklist".
        model.addAttribute(checklist);
        model.addAttribute("readonly", isReadonly);
        return "hra_ber/master/checklist/edit1";
    }

    @RequestMapping(path = "/step2", method = RequestMethod.GET)
    public String step2(@SessionAttribute("checklist") Checklist checklist,
                        @SessionAttribute("checklistReadonly") boolean isReadonly,
                        Model model) {
        model.addAttribute(checklist);
        model.addAttribute("readonly", isReadonly);
        model.addAttribute("languages", universalFieldTransformer.getLabels(Language.class));
        // The checklist type chosen in step 1 decides which categories with documents or
        // inventories are offered.
        model.addAttribute("categoriesWithDocuments", categoryService.listWithDocuments(checklist.getChecklistType()));
        model.addAttribute("categoriesWithInventories", categoryService.listWithInventories(checklist.getChecklistType()));

        // Existing checks are indexed by the id of their document so the view can find the check
        // for a given document. Checks without a document are skipped, and when two checks share a
        // document id the later one wins. The inventory map below follows the same rules.
        Map<Long, DocumentCheck> documentChecks = new HashMap<>();
        checklist.getDocumentChecks().forEach(documentCheck -> {
            if (documentCheck.getDocument() != null) {
                documentChecks.put(documentCheck.getDocument().getId(), documentCheck);
            }
        });
        model.addAttribute("documentChecks", documentChecks);

        Map<Long, InventoryCheck> inventoryChecks = new HashMap<>();
        checklist.getInventoryChecks().forEach(inventoryCheck -> {
            if (inventoryCheck.getInventory() != null) {
                inventoryChecks.put(inventoryCheck.getInventory().getId(), inventoryCheck);
            }
        });
        model.addAttribute("inventoryChecks", inventoryChecks);
        return "hra_ber/master/checklist/edit2";
    }

    @RequestMapping(path = "/step1", method = RequestMethod.POST)
    public ResponseEntity<Map<String, Object>> saveStep1(@ModelAttribute("checklist") Checklist checklist,
                                                         BindingResult errors,
                                                         @SessionAttribute("checklist") Checklist checklistSession,
                                                         User loggedUser,
                                                         HttpSession session
    ) throws BPException {
        // ChecklistValidator records its problems into errors. If there are any, they go back as
        // JSON and the session copy stays unchanged.
        ChecklistValidator.validate(checklist, errors);
        if (errors.hasErrors()) {
            return ResponseEntity.ok(JSONUtils.jsonResponse(errors));
        }
        // The posted checklist is bound from request parameters, not from the session. The
        // document and inventory checks held on the session copy are therefore copied onto it
        // before it replaces the session attribute; otherwise they would be lost.
        checklist.setDocumentChecks(checklistSession.getDocumentChecks());
        checklist.setInventoryChecks(checklistSession.getInventoryChecks());
        session.setAttribute("checklist", checklist);
        return ResponseEntity.ok(JSONUtils.redirect("hra_ber/master/checklist/step2"));
    }

    @RequestMapping(path = "/step2", method = RequestMethod.POST)
    public ResponseEntity<Map<String, Object>> saveStep2(@ModelAttribute("checklist") Checklist checklist,
                                                         BindingResult errors,
                                                         User loggedUser,
                                                         Model model
    ) throws BPException {
        // Step 2 is also bound from the request alone and validated as a whole. The session copy
        // is not read here, so only what the request carries is saved.
        ChecklistValidator.validate(checklist, errors);
        if (errors.hasErrors()) {
            return ResponseEntity.ok(JSONUtils.jsonResponse(errors));
        }
        checklistService.save(checklist, loggedUser);
        // The session checklist stays in place after saving until the next add, view or edit
        // overwrites it.
        return ResponseEntity.ok(JSONUtils.redirect("hra_ber/master/checklist/list"));
    }

    /**
     * Returns ONBOARDING then OFFBOARDING as id/label pairs. Each id is the enum constant name,
     * and each label is its message key resolved through MessageUtils.
     */
    private List getChecklistTypesWithMessages() {
        return Arrays.asList(
                new IdLabel(ChecklistType.ONBOARDING.name(), MessageUtils.getMessage(ChecklistType.ONBOARDING.getLabel())),
                new IdLabel(ChecklistType.OFFBOARDING.name(), MessageUtils.getMessage(ChecklistType.OFFBOARDING.getLabel())));
    }

    /**
     * All three dependencies arrive through this constructor and are held in final fields.
     */
    public ChecklistController(ChecklistService checklistService, CategoryService categoryService, UniversalFieldTransformer universalFieldTransformer) {
        this.checklistService = checklistService;
        this.categoryService = categoryService;
        this.universalFieldTransformer = universalFieldTransformer;
    }
}
