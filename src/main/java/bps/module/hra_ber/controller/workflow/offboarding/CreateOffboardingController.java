/*
 * Runs a two-step wizard for creating and editing offboarding folders. Step 1 edits the folder
 * itself through add or edit1, and step 2 edits its document and inventory checks through edit2.
 * Every form posts to the same base path, and Spring picks the handler by which submit parameter
 * is present: saveOffboarding1, nextOffboarding, saveOffboarding2, backOffboarding,
 * resetOffboarding or saveAndCreateOffboarding. Each write handler answers with JSON that holds
 * either the binding errors or a redirect target. The edit and view pages for step 2 share
 * prepareCheckLists, which adds the category lists and per-item lookup maps to the model.
 */
package bps.module.hra_ber.controller.workflow.offboarding;

import bps.core.component.UniversalFieldTransformer;
import bps.core.util.BPException;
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
import org.springframework.web.bind.annotation.RequestParam;

import static bps.core.util.JSONUtils.jsonResponse;
import static bps.core.util.JSONUtils.redirect;
import static org.springframework.http.ResponseEntity.ok;

/**
 * The class-level rule lets all three roles in, including support. Methods with their own
 * PreAuthorize replace it, so every write handler is limited to admin and manager.
 */
@Controller
@RequestMapping("/hra_ber/open_folders")
@PreAuthorize("hasRole('HRA_ADMIN')or hasRole('HRA_MANAGER') or hasRole('HRA_SUPPORT')")
public class CreateOffboardingController {
    @Autowired private LanguageService languageService;
    @Autowired private FolderService folderService;
    @Autowired private WorkflowService workflowService;
    @Autowired private ChecklistService checklistService;
    @Autowired private UniversalFieldTransformer universalFieldTransformer;
    @Autowired private CategoryService categoryService;

    /** Step 1 of the create-offboarding wizard. */
    @RequestMapping("/add_offboarding")
    public String add(Model model) {
        // A new folder starts with its process set to OFFBOARDING and the current language
        // selected. It is rendered with the same template as edit1.
        Folder folder = new Folder();
        folder.setProcess(ChecklistType.OFFBOARDING);
        folder.setLanguage(languageService.getCurrent());
        model.addAttribute("folder", folder);
        return "/hra_ber/workflow/create/edit_offboarding1";
    }
    /**
     * After a save, a folder that was new when posted moves on to step 2, and an existing folder
     * returns to the list.
     */
    @PreAuthorize("hasRole('HRA_ADMIN')or hasRole('HRA_MANAGER')")
    @RequestMapping(value = "", params = "saveOffboarding1")
    public ResponseEntity<Map<String, Object>> save(
            @ModelAttribute Folder folder, BindingResult errors,
            User user) throws BPException {
        // Validation runs before any write, so a folder with errors is never saved and only the
        // error JSON comes back.
        FolderValidator.validateOffboarding(folder, errors);
        // The new-or-existing flag is read before the save, so the branch follows the folder as it
        // was submitted. The step-2 URL then uses getId() read after the save.
        boolean newFolder = folder.isNew();
        if (!errors.hasErrors()) {
            // The process is forced to OFFBOARDING whatever the form posted.
            folder.setProcess(ChecklistType.OFFBOARDING);
            folderService.save(folder, user);
        }
        if (errors.hasErrors()) {
            return ok(jsonResponse(errors));
        } else {
            if (newFolder)
                return ok(redirect("hra_ber/open_folders/"+folder.getId()+"/offboarding/edit2"));
            return ok(redirect("hra_ber/open_folders/list"));
        }
    }
    @RequestMapping("/{folderId}/offboarding/edit1")
    public String edit1(@PathVariable Long folderId, Model model, User user) throws BPException {
        // The folder is loaded for editing with "actions" passed as the extra argument. A folder
        // whose process is not OFFBOARDING is rejected with ACCESS_DENIED, so folders of other
        // processes cannot be opened through this URL.
        Folder folder = folderService.edit(folderId, user, "actions");
        if (!ChecklistType.OFFBOARDING.equals(folder.getProcess())) {
            throw new BPException("ACCESS_DENIED", "hra_ber.errors.access_denied");
        }
        model.addAttribute("folder", folder);
        return "/hra_ber/workflow/create/edit_offboarding1";
    }

    // editing
    @RequestMapping("/{folderId}/offboarding/edit2")
    public String edit2(@PathVariable Long folderId, Model model, User user) throws BPException {
        // Step 2 loads the folder with its document and inventory checks, because
        // prepareCheckLists iterates over both collections.
        Folder folder = folderService.edit(folderId, user, "documentChecks", "inventoryChecks");
        if (!ChecklistType.OFFBOARDING.equals(folder.getProcess())) {
            throw new BPException("ACCESS_DENIED", "hra_ber.errors.access_denied");
        }
        model.addAttribute("folder", folder);
        // readonly false lets the shared step-2 template render its inputs as editable.
        model.addAttribute("readonly", false);
        prepareCheckLists(model, folder);
        return "/hra_ber/workflow/create/edit_offboarding2";
    }

    @RequestMapping("/{folderId}/offboarding/view1")
    public String view1(@PathVariable Long folderId, Model model, User user) throws BPException {
        // Only the folder is added to the model. The step-1 view needs no checklist data.
        model.addAttribute("folder", folderService.view(folderId, user));
        return "/hra_ber/workflow/create/view_offboarding1";
    }

    // viewing
    @RequestMapping("/{folderId}/offboarding/view2")
    public String view2(@PathVariable Long folderId, Model model, User user) throws BPException {
        // readonly and viewonly are both set here, while edit2 sets readonly to false and never
        // sets viewonly.
        Folder folder = folderService.view(folderId, user, "documentChecks", "inventoryChecks");
        model.addAttribute("folder", folder);
        model.addAttribute("readonly", true);
        model.addAttribute("viewonly", true);
        prepareCheckLists(model, folder);
        return "/hra_ber/workflow/create/view_offboarding2";
    }

    // viewing (reusable)
    @RequestMapping("/create_departure/{folderId}/{action}/view")
    public String viewFromOverview(@PathVariable Long folderId, Model model, User user) throws BPException {
        // Builds the same model and uses the same template as view2, but is reached through a
        // different URL.
        Folder folder = folderService.view(folderId, user, "documentChecks", "inventoryChecks");
        model.addAttribute("folder", folder);
        model.addAttribute("readonly", true);
        model.addAttribute("viewonly", true);
        prepareCheckLists(model, folder);
        return "/hra_ber/workflow/create/view_offboarding2";
    }

    @PreAuthorize("hasRole('HRA_ADMIN')or hasRole('HRA_MANAGER')")
    @RequestMapping(value = "", params = "resetOffboarding")
    public ResponseEntity<Map<String, Object>> resetChecklist(
            @ModelAttribute Folder folder, BindingResult errors,
            User user) throws BPException {
        // The reset runs only when binding succeeded. Either way the reply is the step-2 redirect,
        // never error JSON.
        if (!errors.hasErrors()) {
            // Only the posted folder id is used. No other submitted field is saved by this
            // handler.
            folderService.assignDocumentsAndInventoryFromChecklist(folder.getId(), user);
        }
        return ok(redirect("hra_ber/open_folders/"+folder.getId()+"/offboarding/edit2"));
    }

    // save the folder, then go to step 2
    @PreAuthorize("hasRole('HRA_ADMIN')or hasRole('HRA_MANAGER')")
    @RequestMapping(value = "", params = "nextOffboarding")
    public ResponseEntity<Map<String, Object>> next(
            @ModelAttribute Folder folder, BindingResult errors,
            User user) throws BPException {
        // Same validation and save as saveOffboarding1, but it always redirects to step 2 on
        // success, whether or not the folder was new.
        FolderValidator.validateOffboarding(folder, errors);
        if (!errors.hasErrors()) {
            folder.setProcess(ChecklistType.OFFBOARDING);
            folderService.save(folder, user);
        }
        if (errors.hasErrors()) {
            return ok(jsonResponse(errors));
        } else {
            return ok(redirect("hra_ber/open_folders/"+folder.getId()+"/offboarding/edit2"));
        }
    }

    // save documents and inventories
    @PreAuthorize("hasRole('HRA_ADMIN')or hasRole('HRA_MANAGER')")
    @RequestMapping(value = "", params = "saveOffboarding2")
    public ResponseEntity<Map<String, Object>> save2(
            @ModelAttribute Folder folder, BindingResult errors,
            User user) throws BPException {
        // Step 2 runs no validator, so the only errors that can stop the save are binding errors.
        if (!errors.hasErrors()) {
            folderService.saveCheckList(folder, user);
        }
        if (errors.hasErrors()) {
            return ok(jsonResponse(errors));
        } else {
            return ok(redirect("hra_ber/open_folders/list"));
        }
    }

    // save documents and inventories, then to step 1 again
    @PreAuthorize("hasRole('HRA_ADMIN')or hasRole('HRA_MANAGER')")
    @RequestMapping(value = "", params = "backOffboarding")
    public ResponseEntity<Map<String, Object>> back(
            @ModelAttribute Folder folder, BindingResult errors,
            User user) throws BPException {
        if (!errors.hasErrors()) {
            // The checks are saved before the redirect to step 1, so going back keeps the edits
            // made in step 2.
            folderService.saveCheckList(folder, user);
        }
        if (errors.hasErrors()) {
            return ok(jsonResponse(errors));
        } else {
            return ok(redirect("hra_ber/open_folders/"+folder.getId()+"/offboarding/edit1"));
        }
    }

    @PreAuthorize("hasRole('HRA_ADMIN')or hasRole('HRA_MANAGER')")
    @RequestMapping(value = "", params = "saveAndCreateOffboarding")
    public ResponseEntity<Map<String, Object>> saveAndCreate(
            @ModelAttribute Folder folder, BindingResult errors,
            User user) throws BPException {
        if (!errors.hasErrors()) {
            // The checklist is stored before the departure folder is created, so the posted checks
            // are already saved when createDepartureFolder runs.
            folderService.saveCheckList(folder, user);
            // also create the departure folder
            workflowService.createDepartureFolder(folder.getId(), user);
        }
        if (errors.hasErrors()) {
            return ok(jsonResponse(errors));
        } else {
            return ok(redirect("hra_ber/open_folders/list"));
        }
    }

    @RequestMapping("/employee_info.json")
    public ResponseEntity<Folder> employeeInfo(@RequestParam(required = false) Long employeeId) throws BPException {
        // A missing employeeId fails with WRONG_ID instead of passing null to the import lookup.
        if (employeeId == null) {
            throw new BPException("WRONG_ID", "hra_ber.errors.wrong_employee_id");
        }
        // The imported Folder is returned as the JSON body, so the step-1 form can fill in its
        // fields from it.
        Folder folder = folderService.getImportFromEPD(employeeId);
        return ok(folder);
    }

    /**
     * Finds the OFFBOARDING checklist allocated to the folder's company, job profile and
     * seniority. When none is allocated, the category lists are requested with a null type.
     */
    private void prepareCheckLists(Model model, Folder folder) {
        Checklist checklist = checklistService.findByAllocation(
                new ChecklistAllocation(folder.getCompany(), folder.getJobProfile(),
                        folder.getSeniority()),
                ChecklistType.OFFBOARDING);
        // type of the allocated checklist, if any
        ChecklistType checklistType = checklist == null? null : checklist.getChecklistType();
        // These labels fill the language choices on the shared step-2 template.
        model.addAttribute("languages", universalFieldTransformer.getLabels(Language.class));
        model.addAttribute("categoriesWithDocuments", categoryService.listWithDocuments(checklistType));
        model.addAttribute("categoriesWithInventories", categoryService.listWithInventories(checklistType));
        // Indexes the folder's checks by document id so the template can find the check for each
        // listed document. Checks without a document are skipped, and if two checks share an id,
        // the later one in iteration order wins. For example, checks for documents 5 and 9 give
        // the map {5, 9}.
        Map<Long, DocumentCheck> documentChecks = new HashMap<>();
        folder.getDocumentChecks().forEach(check -> {
            if (check.getDocument() != null) {
                documentChecks.put(check.getDocument().getId(), check);
            }
        });
        model.addAttribute("documentChecks", documentChecks);
        Map<Long, InventoryCheck> inventoryChecks = new HashMap<>();
        // The same indexing for inventory checks, keyed by inventory id. Checks without an
        // inventory are left out.
        folder.getInventoryChecks().forEach(check -> {
            if (check.getInventory() != null) {
                inventoryChecks.put(check.getInventory().getId(), check);
            }
        });
        model.addAttribute("inventoryChecks", inventoryChecks);
    }
}
