/*
 * Spring MVC controller for the finalizing step of an onboarding workflow. The edit and view
 * routes load the action and its folder, add whether the folder counts as finalized, and look up
 * the folder's last CREATE action to list its entry documents. The save route stores the
 * finalizing data. The confirm route saves, confirms, and then redirects the client to download
 * the generated documents for that CREATE action. Unlike the other step controllers, no handler
 * takes a BindingResult.
 */
package bps.module.hra_ber.controller.workflow.onboarding;

import bps.core.util.BPException;
import bps.core.util.JSONUtils;
import bps.module.admin.model.User;
import bps.module.hra_ber.model.WorkflowAction;
import bps.module.hra_ber.service.FolderService;
import bps.module.hra_ber.service.WorkflowService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/hra_ber/open_folders/finalizing")
@PreAuthorize("hasRole('HRA_ADMIN')" +
"or hasRole('HRA_MANAGER') or hasRole('HRA_SUPPORT')") 
public class FinalizingController {

    @Autowired
    private WorkflowService workflowService;

    @Autowired
    private FolderService folderService;
    
    /**
     * Entry documents belong to the last CREATE action rather than to the action being edited, so
     * its id goes into the model too.
     */
    @RequestMapping("/{folderId}/{actionId}")
    public String edit(@PathVariable Long folderId, @PathVariable Long actionId, Model model, User user) throws BPException {
        WorkflowAction action = workflowService.getActionForEdit(folderId, actionId, user);
        model.addAttribute("folder", action.getFolder());
        model.addAttribute("action", action);
        model.addAttribute("finalizedFolder", folderService.isFinalizedFolder(folderId, user));
        WorkflowAction createAction = folderService.findLastActionByType(folderId, WorkflowAction.Type.CREATE);
        // A folder with no CREATE action cannot show entry documents, so the page is refused with
        // a BPException instead of rendering.
        if (createAction == null) 
            throw new BPException("ACTION_NOT_FOUND", "hra_ber.errors.action_not_found");
        model.addAttribute("entryDocuments", workflowService.getEntryDocuments(createAction.getId()));
        model.addAttribute("createActionId", createAction.getId());
        return "/hra_ber/workflow/finalizing";
    }
    
    
    /**
     * Builds the same model as edit plus viewonly, through getActionForView, and renders the same
     * template.
     */
    @RequestMapping("/{folderId}/{actionId}/view")
    public String view(@PathVariable Long folderId, @PathVariable Long actionId, Model model, User user) throws BPException {
        WorkflowAction action = workflowService.getActionForView(folderId, actionId, user);
        model.addAttribute("folder", action.getFolder());
        model.addAttribute("action", action);
        model.addAttribute("finalizedFolder", folderService.isFinalizedFolder(folderId, user));
        WorkflowAction createAction = folderService.findLastActionByType(folderId, WorkflowAction.Type.CREATE);
        if (createAction == null) 
            throw new BPException("ACTION_NOT_FOUND", "hra_ber.errors.action_not_found");
        model.addAttribute("entryDocuments", workflowService.getEntryDocuments(createAction.getId()));
        model.addAttribute("createActionId", createAction.getId());
        model.addAttribute("viewonly", true);
        return "/hra_ber/workflow/finalizing";
    }
    
    /**
     * Without a BindingResult parameter, a binding failure on the action raises a Spring binding
     * exception instead of a JSON error body.
     */
    @RequestMapping(value = "/{folderId}", params="save")
    public ResponseEntity<Map<String, Object>> save(@PathVariable Long folderId, @ModelAttribute WorkflowAction action, User user) throws BPException {
        workflowService.saveFinalizing(folderId, action, user);
        return ResponseEntity.ok(JSONUtils.redirect("hra_ber/open_folders/list"));
    }
    
    @RequestMapping(value = "/{folderId}", params="confirm")
    public ResponseEntity<Map<String, Object>> confirm(@PathVariable Long folderId, @ModelAttribute WorkflowAction action, User user) throws BPException {
        // The order matters: save the posted data, confirm the action, then look up the CREATE
        // action, whose id becomes part of the download redirect path, for example
        // hra_ber/open_folders/5/9/document/download_generated_documents for folder 5 and CREATE
        // action 9.
        workflowService.saveFinalizing(folderId, action, user);
        workflowService.confirmFinalizing(folderId, action.getId(), user);
        WorkflowAction createAction = folderService.findLastActionByType(folderId, WorkflowAction.Type.CREATE);
        return ResponseEntity.ok(JSONUtils.redirect("hra_ber/open_folders/" + folderId + "/" + createAction.getId() + "/document/download_generated_documents"));
    }
}
