/*
 * Drives the finalizing step of a folder's workflow for the admin, manager and support roles. Both
 * pages load the action through the workflow service and add whether the folder is already
 * finalized and the document list of the folder's CREATE action. They render one template, and the
 * view variant adds a viewonly flag. Posting with save stores the bound action and returns to the
 * list. Posting with confirm stores it, confirms the step and redirects to the download of
 * documents generated for the CREATE action.
 */
package bps.module.hra_ber.controller.workflow;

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
@PreAuthorize("hasRole('HRA_ADMIN')or hasRole('HRA_MANAGER') or hasRole('HRA_SUPPORT')")
public class FinalizingController {

    @Autowired
    private WorkflowService workflowService;

    @Autowired
    private FolderService folderService;

    @RequestMapping("/{folderId}/{actionId}")
    public String edit(@PathVariable Long folderId, @PathVariable Long actionId, Model model, User user)
            throws BPException {
        WorkflowAction action = workflowService.getActionForEdit(folderId, actionId, user);
        model.addAttribute("folder", action.getFolder());
        model.addAttribute("action", action);
        model.addAttribute("finalizedFolder", folderService.isFinalizedFolder(folderId, user));
        // Entry documents always come from the folder's CREATE action, not from the action being
        // finalized.
        model.addAttribute("entryDocuments", workflowService.getActionDocumentList(folderId, WorkflowAction.Type.CREATE));
        return "/hra_ber/workflow/finalizing";
    }

    @RequestMapping("/{folderId}/{actionId}/view")
    public String view(@PathVariable Long folderId, @PathVariable Long actionId, Model model, User user)
            throws BPException {
        WorkflowAction action = workflowService.getActionForView(folderId, actionId, user);
        model.addAttribute("folder", action.getFolder());
        model.addAttribute("action", action);
        model.addAttribute("finalizedFolder", folderService.isFinalizedFolder(folderId, user));
        model.addAttribute("entryDocuments", workflowService.getActionDocumentList(folderId, WorkflowAction.Type.CREATE));
        model.addAttribute("viewonly", true);
        return "/hra_ber/workflow/finalizing";
    }

    @RequestMapping(value = "/{folderId}", params = "save")
    public ResponseEntity<Map<String, Object>> save(@PathVariable Long folderId, @ModelAttribute WorkflowAction action,
            User user) throws BPException {
        // No BindingResult is declared here, so Spring handles a binding failure on the action
        // before this method runs rather than reporting it as JSON.
        workflowService.saveFinalizing(folderId, action, user);
        return ResponseEntity.ok(JSONUtils.redirect("hra_ber/open_folders/list"));
    }

    @RequestMapping(value = "/{folderId}", params = "confirm")
    public ResponseEntity<Map<String, Object>> confirm(@PathVariable Long folderId, @ModelAttribute WorkflowAction action, User user)
            throws BPException {
        // Saving precedes confirming so the confirmation sees the submitted values. Afterwards the
        // user is sent straight to the generated CREATE documents instead of the list.
        workflowService.saveFinalizing(folderId, action, user);
        workflowService.confirmFinalizing(folderId, action.getId(), user);
        return ResponseEntity.ok(JSONUtils.redirect("hra_ber/open_folders/" + folderId + "/document/CREATE/download_generated_documents"));
    }
}
