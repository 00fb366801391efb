/*
 * Spring MVC controller for the two-page wizard that creates and edits an onboarding folder. Page
 * 1 holds the folder data (add, edit1, view1); page 2 holds the document and inventory checklists
 * (edit2, view2), whose model is built by prepareCheckLists. Several submit handlers on the base
 * path are chosen by request parameter: they save either page, move between pages, reset the
 * checklist or start the entry workflow, and each answers with JSON errors or a JSON redirect.
 * Viewing is allowed to three roles, while every write handler narrows access to admin and
 * manager. Three maintenance endpoints re-save all workflow actions or change column types with
 * native SQL.
 */
package bps.module.hra_ber.controller.workflow.onboarding;

import bps.core.component.UniversalFieldTransformer;
import bps.core.repository.CommonRepository;
import bps.core.util.BPException;
import bps.core.util.JSONUtils;
import bps.module.admin.model.User;
import bps.module.hra_ber.controller.validators.FolderValidator;
import bps.module.hra_ber.model.Folder;
import bps.module.hra_ber.model.WorkflowAction;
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

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.transaction.Transactional;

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
@PreAuthorize("hasRole('HRA_ADMIN')" +
"or hasRole('HRA_MANAGER') or hasRole('HRA_SUPPORT')") 
public class CreateOnboardingController {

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
     * The repository is used only by fixAssigned, and the entity manager only by the native ALTER
     * TABLE endpoints.
     */
    @Autowired
    CommonRepository commonRepository;

    @Autowired
    EntityManager em;
    
    
    /**
     * Finds the onboarding checklist allocated to the folder's company, job profile and seniority;
     * its type, or null when no checklist matches, filters the categories listed on page 2.
     */
    private void prepareCheckLists(Model model, Folder folder) {
        Checklist checklist = checklistService.findByAllocation(new ChecklistAllocation(folder.getCompany(), folder.getJobProfile(), folder.getSeniority()), ChecklistType.ONBOARDING);
        ChecklistType checklistType = checklist == null ? null : checklist.getChecklistType();
        
        model.addAttribute("languages", universalFieldTransformer.getLabels(Language.class));
        model.addAttribute("categoriesWithDocuments", categoryService.listWithDocuments(checklistType));
        model.addAttribute("categoriesWithInventories", categoryService.listWithInventories(checklistType));
       
        // The folder's existing document checks are indexed by document id so the template can
        // find the check for each listed document; if two checks share an id, the later one in
        // iteration order replaces the earlier.
        Map<Long, DocumentCheck> documentChecks = new HashMap<>();
        folder.getDocumentChecks().forEach(check -> {
            // Checks without a document have no key and are left out of the map.
            if (check.getDocument() != null)
                documentChecks.put(check.getDocument().getId(), check);
        });
        model.addAttribute("documentChecks", documentChecks);
        
        Map<Long, InventoryCheck> inventoryChecks = new HashMap<>();
        folder.getInventoryChecks().forEach(check -> {
            // Same indexing for inventory checks, keyed by inventory id and skipping checks
            // without an inventory.
            if (check.getInventory() != null)
                inventoryChecks.put(check.getInventory().getId(), check);
        });
        model.addAttribute("inventoryChecks", inventoryChecks);

    }
    
    @RequestMapping("/add_onboarding")
    public String add(Model model) {
        // The new folder has no id yet, so a later save1 treats it as new and redirects to page 2;
        // language and process are preset for the form.
        Folder folder = new Folder();
        folder.setLanguage(languageService.getCurrent());
        folder.setProcess(ChecklistType.ONBOARDING);
        model.addAttribute("folder", folder);
        return "/hra_ber/workflow/create/edit_onboarding1";
    }
    
    @RequestMapping("/{folderId}/onboarding/edit1")
    public String edit1(@PathVariable Long folderId, Model model, User user) throws BPException {
        model.addAttribute("folder", folderService.edit(folderId, user, "actions"));
        return "/hra_ber/workflow/create/edit_onboarding1";
    }
    
    @RequestMapping("/{folderId}/onboarding/edit2")
    public String edit2(@PathVariable Long folderId, Model model, User user) throws BPException {
        Folder folder = folderService.edit(folderId, user, "inventoryChecks", "documentChecks");
        model.addAttribute("folder", folder);
        // Page 2 edit and view share prepareCheckLists and differ by the readonly and viewonly
        // flags and the template.
        model.addAttribute("readonly", false);
        prepareCheckLists(model, folder);

        return "/hra_ber/workflow/create/edit_onboarding2";
    }
    
    @RequestMapping("/{folderId}/onboarding/view1")
    public String view1(@PathVariable Long folderId, Model model, User user) throws BPException {
        model.addAttribute("folder", folderService.view(folderId, user));
        return "/hra_ber/workflow/create/view_onboarding1";
    }
    
    @RequestMapping("/{folderId}/onboarding/view2")
    public String view2(@PathVariable Long folderId, Model model, User user) throws BPException {
        Folder folder = folderService.view(folderId, user, "inventoryChecks", "documentChecks");
        model.addAttribute("folder", folder);
        model.addAttribute("readonly", true);
        model.addAttribute("viewonly", true);
        prepareCheckLists(model, folder);

        return "/hra_ber/workflow/create/view_onboarding2";
    }
    
    /**
     * The {action} path segment is matched but not bound to any parameter; the page rendered is
     * the same as view2.
     */
    @RequestMapping("/create/{folderId}/{action}/view")
    public String viewFromOverview(@PathVariable Long folderId, Model model, User user) throws BPException {
        Folder folder = folderService.view(folderId, user, "inventoryChecks", "documentChecks");
        model.addAttribute("folder", folder);
        model.addAttribute("readonly", true);
        model.addAttribute("viewonly", true);
        prepareCheckLists(model, folder);

        return "/hra_ber/workflow/create/view_onboarding2";
    }
    
    /**
     * The method-level annotation overrides the class-level one, so support users cannot call this
     * handler.
     */
    @PreAuthorize("hasRole('HRA_ADMIN')" +
            "or hasRole('HRA_MANAGER')") 
    @RequestMapping(value="", params="reset")
    public ResponseEntity<Map<String, Object>> resetChecklist(@ModelAttribute Folder folder, BindingResult errors, User user) throws BPException {
        if(!errors.hasErrors())
            folderService.assignDocumentsAndInventoryFromChecklist(folder.getId(), user);
        return ResponseEntity.ok(JSONUtils.redirect("hra_ber/open_folders/" + folder.getId() + "/onboarding/edit2"));
    }
    
    @PreAuthorize("hasRole('HRA_ADMIN')" +
            "or hasRole('HRA_MANAGER')") 
    @RequestMapping(value="", params="save1")
    public ResponseEntity<Map<String, Object>> save(@ModelAttribute Folder folder, BindingResult errors, User user) throws BPException {
        // The validator adds its findings to the same BindingResult as binding, so both kinds stop
        // the save.
        FolderValidator.validateOnboarding(folder, errors);
        // isNew is read before saving so the redirect choice reflects the folder as submitted: a
        // new folder goes on to page 2, an existing one back to the list.
        boolean newFolder = folder.isNew();
        if(!errors.hasErrors()) {
            // The process is set on the server, whatever value the form posted.
            folder.setProcess(ChecklistType.ONBOARDING);
            folderService.save(folder, user);
        }
       
        if(errors.hasErrors()) {
            return ResponseEntity.ok(JSONUtils.jsonResponse(errors));
        }
       
        if(newFolder)
            return ResponseEntity.ok(JSONUtils.redirect("hra_ber/open_folders/" + folder.getId() + "/onboarding/edit2"));
        else
            return ResponseEntity.ok(JSONUtils.redirect("hra_ber/open_folders/list"));
    }
    
    @PreAuthorize("hasRole('HRA_ADMIN')" +
            "or hasRole('HRA_MANAGER')") 
    @RequestMapping(value="", params="next")
    public ResponseEntity<Map<String, Object>> next(@ModelAttribute Folder folder, BindingResult errors, User user) throws BPException {
        FolderValidator.validateOnboarding(folder, errors);
        if(!errors.hasErrors()) {
            folder.setProcess(ChecklistType.ONBOARDING);
            folderService.save(folder, user);
        }
        if(errors.hasErrors()) {
            return ResponseEntity.ok(JSONUtils.jsonResponse(errors));
        }
        
        return ResponseEntity.ok(JSONUtils.redirect("hra_ber/open_folders/" + folder.getId() + "/onboarding/edit2"));
    }
    
    @PreAuthorize("hasRole('HRA_ADMIN')" +
            "or hasRole('HRA_MANAGER')") 
    @RequestMapping(value="", params="save2")
    public ResponseEntity<Map<String, Object>> save2(@ModelAttribute Folder folder, BindingResult errors, User user) throws BPException {
        if(!errors.hasErrors())
            folderService.saveCheckList(folder, user);
       
        if(errors.hasErrors()) {
            return ResponseEntity.ok(JSONUtils.jsonResponse(errors));
        }
        
        return ResponseEntity.ok(JSONUtils.redirect("hra_ber/open_folders/list"));
    }
    
    @PreAuthorize("hasRole('HRA_ADMIN')" +
            "or hasRole('HRA_MANAGER')") 
    @RequestMapping(value="", params="back")
    public ResponseEntity<Map<String, Object>> back(@ModelAttribute Folder folder, BindingResult errors, User user) throws BPException {
        if(!errors.hasErrors())
            folderService.saveCheckList(folder, user);
       
        if(errors.hasErrors()) {
            return ResponseEntity.ok(JSONUtils.jsonResponse(errors));
        }
        
        return ResponseEntity.ok(JSONUtils.redirect("hra_ber/open_folders/" + folder.getId() + "/onboarding/edit1"));
    } 
    
    @PreAuthorize("hasRole('HRA_ADMIN')" +
            "or hasRole('HRA_MANAGER')") 
    @RequestMapping(value="", params="create")
    public ResponseEntity<Map<String, Object>> create(@ModelAttribute Folder folder, BindingResult errors, User user) throws BPException {
        if(!errors.hasErrors())
            workflowService.createEntryFolder(folder.getId(), user);
       
        if(errors.hasErrors()) {
            return ResponseEntity.ok(JSONUtils.jsonResponse(errors));
        }
        
        return ResponseEntity.ok(JSONUtils.redirect("hra_ber/open_folders/list"));
    } 
    
    @PreAuthorize("hasRole('HRA_ADMIN')" +
            "or hasRole('HRA_MANAGER')") 
    @RequestMapping(value="", params="saveAndCreate")
    public ResponseEntity<Map<String, Object>> saveAndCreate(@ModelAttribute Folder folder, BindingResult errors, User user) throws BPException {
        if(!errors.hasErrors()) {
            folder.setProcess(ChecklistType.ONBOARDING);
            // The checklist is saved before the entry workflow is created, so the workflow starts
            // from the submitted checklist.
            folderService.saveCheckList(folder, user);
            workflowService.createEntryFolder(folder.getId(), user);
        }
      
        if(errors.hasErrors()) {
            return ResponseEntity.ok(JSONUtils.jsonResponse(errors));
        }
        
        return ResponseEntity.ok(JSONUtils.redirect("hra_ber/open_folders/list"));
    } 

    @PreAuthorize("hasRole('HRA_ADMIN')or hasRole('HRA_MANAGER')")
    @RequestMapping("/fix-assigned")
    public ResponseEntity<Map<String, Object>> fixAssigned() throws BPException {
        // re-saves every action with a temporary perform date, then restores the original
        commonRepository.all(WorkflowAction.class).forEach((a) -> {
            Date originalPerformDate = a.getPerformDate();
            // The first save writes a different value than the stored one; the second writes the
            // original back, so the final stored perform date is unchanged, null included.
            a.setPerformDate(new Date());
            commonRepository.save(a);
            a.setPerformDate(originalPerformDate);
            commonRepository.save(a);
        });
        return ResponseEntity.ok().build();
    }

    @PreAuthorize("hasRole('HRA_ADMIN')or hasRole('HRA_MANAGER')")
    @RequestMapping("/fix-tables")
    @Transactional
    public ResponseEntity fixTables() throws BPException {
        em.createNativeQuery("ALTER TABLE HRA_BER_FOLDER ALTER COLUMN MONTHLYSALARYENTRYMONTH FLOAT")
                .executeUpdate();
        return ResponseEntity.ok().build();
    }

    @PreAuthorize("hasRole('HRA_ADMIN')or hasRole('HRA_MANAGER')")
    @RequestMapping("/fix-text-type")
    @Transactional
    public ResponseEntity fixTextType() throws BPException {
        em.createNativeQuery("ALTER TABLE HRA_BER_INVENTORY ALTER COLUMN EMAILMESSAGE TEXT")
                .executeUpdate();
        return ResponseEntity.ok().build();
    }
}
