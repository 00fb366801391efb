/*
 * Handles creating and editing an onboarding folder in two steps and starting its workflow. Step
 * one edits the folder's own data and step two edits its document and inventory checklists. The
 * view variants render read-only pages from the same data. Form posts to the base path are told
 * apart by a request parameter (save, save2, reset, create, saveAndCreate), and each answers with
 * JSON: either the errors or a redirect. Saving a new folder leads on to step two, while create
 * and saveAndCreate hand the folder id to the workflow service.
 */
package bps.module.hra_ber.controller.workflow;

import bps.core.component.UniversalFieldTransformer;
import bps.core.util.BPException;
import bps.core.util.JSONUtils;
import bps.module.admin.model.User;
import bps.module.hra_ber.controller.validators.FolderValidator;
import bps.module.hra_ber.model.Folder;
import bps.module.hra_ber.model.master.Checklist;
import bps.module.hra_ber.model.master.ChecklistAllocation;
import bps.module.hra_ber.model.master.ChecklistType;
import bps.module.hra_ber.model.master.DocumentCheck;
import bps.module.hra_ber.model.master.InventoryCheck;
import bps.module.hra_ber.model.master.Language;
import bps.module.hra_ber.service.FolderService;
import bps.module.hra_ber.service.WorkflowService;
import bps.module.hra_ber.service.master.CategoryService;
import bps.module.hra_ber.service.master.ChecklistService;
import bps.module.hra_ber.service.master.LanguageService;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/hra_ber/open_folders")
@PreAuthorize("hasRole('HRA_ADMIN')or hasRole('HRA_MANAGER') or hasRole('HRA_SUPPORT')")
public class CreateController {

    @Autowired
    private FolderService folderService;

    @Autowired
    private WorkflowService workflowService;

    @Autowired
    private UniversalFieldTransformer universalFieldTransformer;

    @Autowired
    private CategoryService categoryService;

    @Autowired
    private ChecklistService checklistService;

    @Autowired
    private LanguageService languageService;

    /**
     * Fills the model with what the step-two pages need. That is the checklist type chosen by the
     * folder's company, job profile and seniority, the language labels, the categories with their
     * documents and inventories for that type, and the folder's existing checks indexed by item
     * id. When no checklist matches the allocation, the category lists are requested with a null
     * type.
     */
    private void prepareCheckLists(Model model, Folder folder) {
        Checklist checklist = checklistService.findByAllocation(new ChecklistAllocation(folder.getCompany(),
                folder.getJobProfile(), folder.getSeniority()));
        ChecklistType checklistType = null == checklist ? null : checklist.getChecklistType();
        model.addAttribute("languages", universalFieldTransformer.getLabels(Language.class));
        model.addAttribute("categoriesWithDocuments", categoryService.listWithDocuments(checklistType));
        model.addAttribute("categoriesWithInventories", categoryService.listWithInventories(checklistType));

        // Maps document id to the folder's check so the page can find each document's check
        // directly. Checks without a document are skipped, and if two checks share a document id
        // the later one replaces the earlier. For example, checks on documents 5, 7 and none give
        // keys 5 and 7.
        Map<Long, DocumentCheck> documentChecks = new HashMap<>();
        folder.getDocumentChecks().forEach((check) -> {
            if (null != check.getDocument()) {
                documentChecks.put(check.getDocument().getId(), check);
            }
        });
        model.addAttribute("documentChecks", documentChecks);

        // Built the same way as the document map, but keyed by inventory id.
        Map<Long, InventoryCheck> inventoryChecks = new HashMap<>();
        folder.getInventoryChecks()
                .forEach((check) -> {
                    if (null != check.getInventory()) {
                        inventoryChecks.put(check.getInventory().getId(), check);
                    }
                });
        model.addAttribute("inventoryChecks", inventoryChecks);
    }

    @RequestMapping("/add_onboarding")
    public String add(Model model) {
        // A new folder starts with the current language preset before step one is shown.
        Folder folder = new Folder();
        folder.setLanguage(languageService.getCurrent());
        model.addAttribute("folder", folder);
        return "/hra_ber/workflow/create/edit_onboarding1";
    }

    @RequestMapping("/{folderId}/edit1")
    public String edit1(@PathVariable Long folderId, Model model, User user) throws BPException {
        model.addAttribute("folder", folderService.edit(folderId, user, "actions"));
        return "/hra_ber/workflow/create/edit_onboarding1";
    }

    @RequestMapping("/{folderId}/edit2")
    public String edit2(@PathVariable Long folderId, Model model, User user) throws BPException {
        Folder folder = folderService.edit(folderId, user, "inventoryChecks", "documentChecks");
        model.addAttribute("folder", folder);
        // A readonly value of false lets the checklist fields be changed; the view pages set it to
        // true and also add viewonly.
        model.addAttribute("readonly", false);
        this.prepareCheckLists(model, folder);
        return "/hra_ber/workflow/create/edit_onboarding2";
    }

    @RequestMapping("/{folderId}/view1")
    public String view1(@PathVariable Long folderId, Model model, User user) throws BPException {
        model.addAttribute("folder", folderService.view(folderId, user));
        return "/hra_ber/workflow/create/view_onboarding1";
    }

    @RequestMapping("/{folderId}/view2")
    public String view2(@PathVariable Long folderId, Model model, User user) throws BPException {
        Folder folder = folderService.view(folderId, user, "inventoryChecks", "documentChecks");
        model.addAttribute("folder", folder);
        model.addAttribute("readonly", true);
        model.addAttribute("viewonly", true);
        this.prepareCheckLists(model, folder);
        return "/hra_ber/workflow/create/view_onboarding2";
    }

    /**
     * The {action} segment is matched but never read, so the response equals that of view2 for the
     * same folder.
     */
    @RequestMapping("/create/{folderId}/{action}/view")
    public String viewFromOverview(@PathVariable Long folderId, Model model, User user) throws BPException {
        Folder folder = folderService.view(folderId, user, "inventoryChecks", "documentChecks");
        model.addAttribute("folder", folder);
        model.addAttribute("readonly", true);
        model.addAttribute("viewonly", true);
        this.prepareCheckLists(model, folder);
        return "/hra_ber/workflow/create/view_onboarding2";
    }

    /**
     * Method-level rules replace the class-level ones, so the support role cannot post to this
     * handler or the other mutating handlers below.
     */
    @PreAuthorize("hasRole('HRA_ADMIN')or hasRole('HRA_MANAGER')")
    @RequestMapping(value = "", params = "reset")
    public ResponseEntity<Map<String, Object>> resetChecklist(@ModelAttribute Folder folder, BindingResult errors,
            User user) throws BPException {
        if (!errors.hasErrors()) {
            // Reassigns documents and inventory from the matching checklist using only the folder
            // id; the rest of the bound form is not used. The response redirects to step two
            // whether or not binding failed.
            folderService.assignDocumentsAndInventoryFromChecklist(folder.getId(), user);
        }
        return ResponseEntity.ok(JSONUtils.redirect("hra_ber/open_folders/" + folder.getId() + "/edit2"));
    }

    @PreAuthorize("hasRole('HRA_ADMIN')or hasRole('HRA_MANAGER')")
    @RequestMapping(value = "", params = "save")
    public ResponseEntity<Map<String, Object>> save(@ModelAttribute Folder folder, BindingResult errors, User user)
            throws BPException {
        // The validator adds its findings to the same BindingResult as binding, so the single
        // check below covers both.
        FolderValidator.validateOnboarding(folder, errors);
        // Read before saving so the redirect choice reflects the folder as submitted.
        boolean newFolder = folder.isNew();
        if (!errors.hasErrors()) {
            folderService.save(folder, user);
        }
        if (errors.hasErrors()) {
            return ResponseEntity.ok(JSONUtils.jsonResponse(errors));
        } else if (newFolder) {
            // The id in this link is read from the bound folder after saving. A new folder
            // therefore reaches its step-two page only if save sets the id on this instance.
            return ResponseEntity.ok(JSONUtils.redirect("hra_ber/open_folders/" + folder.getId() + "/edit2"));
        } else {
            return ResponseEntity.ok(JSONUtils.redirect("hra_ber/open_folders/list"));
        }
    }

    @PreAuthorize("hasRole('HRA_ADMIN')or hasRole('HRA_MANAGER')")
    @RequestMapping(value = "", params = "save2")
    public ResponseEntity<Map<String, Object>> save2(@ModelAttribute Folder folder, BindingResult errors, User user)
            throws BPException {
        if (!errors.hasErrors()) {
            // Unlike save, step two runs no extra validator, so only binding errors stop it.
            folderService.saveCheckList(folder, user);
        }
        if (errors.hasErrors()) {
            return ResponseEntity.ok(JSONUtils.jsonResponse(errors));
        } else {
            return ResponseEntity.ok(JSONUtils.redirect("hra_ber/open_folders/list"));
        }
    }

    @PreAuthorize("hasRole('HRA_ADMIN')or hasRole('HRA_MANAGER')")
    @RequestMapping(value = "", params = "create")
    public ResponseEntity<Map<String, Object>> create(@ModelAttribute Folder folder, BindingResult errors, User user)
            throws BPException {
        if (!errors.hasErrors()) {
            workflowService.createFolder(folder.getId(), user);
        }
        if (errors.hasErrors()) {
            return ResponseEntity.ok(JSONUtils.jsonResponse(errors));
        } else {
            return ResponseEntity.ok(JSONUtils.redirect("hra_ber/open_folders/list"));
        }
    }

    @PreAuthorize("hasRole('HRA_ADMIN')or hasRole('HRA_MANAGER')")
    @RequestMapping(value = "", params = "saveAndCreate")
    public ResponseEntity<Map<String, Object>> saveAndCreate(@ModelAttribute Folder folder, BindingResult errors,
            User user) throws BPException {
        if (!errors.hasErrors()) {
            // The checklist is saved before creation, doing in one request what separate save2 and
            // create posts would do.
            folderService.saveCheckList(folder, user);
            workflowService.createFolder(folder.getId(), user);
        }
        if (errors.hasErrors()) {
            return ResponseEntity.ok(JSONUtils.jsonResponse(errors));
        } else {
            return ResponseEntity.ok(JSONUtils.redirect("hra_ber/open_folders/list"));
        }
    }
}
