/*
 * Handles the pre-entry step of a folder's workflow, including updates that run as cloned actions.
 * Edit and view fill the model with the action, its pre-entry documents and those to be created
 * manually. Edit also decides whether an update may be refused. Update clones an action and
 * redirects to its edit page, where refuse_update can cancel the clone again. FolderService is
 * used only to find the folder's first PRE_ENTRY action.
 */
package bps.module.hra_ber.controller.workflow.onboarding;

import bps.core.util.BPException;
import bps.core.util.JSONUtils;
import bps.module.admin.model.User;
import bps.module.hra_ber.model.WorkflowAction;
import bps.module.hra_ber.service.FolderService;
import bps.module.hra_ber.service.WorkflowService;

import java.util.Map;

import javax.validation.Valid;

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
@RequestMapping("/hra_ber/open_folders/pre_entry")
@PreAuthorize("hasRole('HRA_ADMIN')or hasRole('HRA_MANAGER') or hasRole('HRA_SUPPORT')")
public class PreEntryController {

    @Autowired
    private WorkflowService workflowService;

    @Autowired
    private FolderService folderService;

    @RequestMapping("/{folderId}/{actionId}")
    public String edit(@PathVariable Long folderId, @PathVariable Long actionId, Model model,
                       User user) throws BPException {
        WorkflowAction action =
                workflowService.getActionForEdit(folderId, actionId, user);

        model.addAttribute("folder", action.getFolder());
        model.addAttribute("action", action);
        // The page gets true only when the action's status is FINISHED; any other status, null
        // included, gives false.
        model.addAttribute("confirmPreEntry", WorkflowAction.Status.FINISHED.equals(action.getStatus()));
        // Both document lists are looked up by the action's own id, not by the path ids.
        model.addAttribute("preEntryDocuments", workflowService.getPreEntryDocuments(action.getId()));
        model.addAttribute("forCreatingManuallyDocuments", workflowService.getForCreatingManuallyDocuments(action.getId()));

        boolean canRefuseUpdate = false;
        //can refuse update only if not first action of that type
        WorkflowAction firstInFolder = folderService.findFirstActionByType(folderId, WorkflowAction.Type.PRE_ENTRY);
        // Example: if the folder's first PRE_ENTRY action has id 5, action 9 gets true and action
        // 5 gets false. If no PRE_ENTRY action is found, the flag stays false.
        if (firstInFolder != null && !action.getId().equals(firstInFolder.getId())) {
            canRefuseUpdate = true;
        }
        model.addAttribute("canRefuseUpdate", canRefuseUpdate);

        return "/hra_ber/workflow/pre_entry";
    }

    @RequestMapping("/{folderId}/{actionId}/view")
    public String view(@PathVariable Long folderId, @PathVariable Long actionId, Model model,
                       User user) throws BPException {
        WorkflowAction action = workflowService.getActionForView(folderId, actionId, user);

        model.addAttribute("folder", action.getFolder());
        model.addAttribute("action", action);

        model.addAttribute("confirmPreEntry", WorkflowAction.Status.FINISHED.equals(action.getStatus()));
        model.addAttribute("preEntryDocuments", workflowService.getPreEntryDocuments(action.getId()));
        model.addAttribute("forCreatingManuallyDocuments", workflowService.getForCreatingManuallyDocuments(action.getId()));
        // Apart from this flag and the absent canRefuseUpdate, view gives the template the same
        // attributes as edit.
        model.addAttribute("viewonly", true);

        return "/hra_ber/workflow/pre_entry";
    }

    @RequestMapping(value = "/{folderId}", params = {"save"})
    public ResponseEntity<Map<String, Object>> save(@PathVariable Long folderId, @ModelAttribute WorkflowAction action,
                                     BindingResult errors, User user) throws BPException {
        // Unlike confirm, save takes a BindingResult, so binding errors come back as JSON instead
        // of raising an exception.
        if (errors.hasErrors()) {
            return ResponseEntity.ok(JSONUtils.jsonResponse(errors));
        }
        workflowService.savePreEntry(folderId, action, user);

        return ResponseEntity.ok(JSONUtils.redirect("hra_ber/open_folders/list"));
    }

    @RequestMapping(value = "/{folderId}", params = {"confirm"})
    public ResponseEntity<Map<String, Object>> confirm(@PathVariable Long folderId, @Valid @ModelAttribute WorkflowAction action,
                                      User user) throws BPException {

        workflowService.savePreEntry(folderId, action, user);
        workflowService.confirmPreEntry(folderId, action.getId(), user);

        // After confirming, the client is sent to a download of preview documents for this folder
        // and action, not to the folder list.
        return ResponseEntity.ok(JSONUtils.redirect("hra_ber/open_folders/" + folderId + "/" + action .getId() + "/document/download_preview_documents"));
    }

    @RequestMapping(value = "/{folderId}", params = {"refuse_update"})
    public ResponseEntity<Map<String, Object>> refuseUpdate(@PathVariable Long folderId, @Valid @ModelAttribute WorkflowAction action,
                                           User user) throws BPException {
        // Only the bound action id is used; the rest of the submitted form is ignored. The client
        // is then sent to the folder's view page.
        workflowService.cancelAction(folderId, action.getId(), user);

        return ResponseEntity.ok(JSONUtils.redirect("/hra_ber/open_folders/" + folderId + "/view"));
    }

    @RequestMapping("/{folderId}/{actionId}/update")
    public String update(@PathVariable Long folderId, @PathVariable Long actionId, Model model,
                       User user) throws BPException {
        // The service makes a new action from the existing one, and the browser is redirected to
        // edit the new copy by its id.
        WorkflowAction action = workflowService.startActionClone(folderId, actionId, user);
        return "redirect:/hra_ber/open_folders/pre_entry/" + folderId + "/" + action.getId();
    }
}
