/*
 * Handles the send-departure workflow action. The edit and view pages show the action with its
 * folder and departure documents, plus a confirmSend flag. The edit page also decides whether the
 * refuse-update option is offered. One URL serves four posts, chosen by parameter: save stores the
 * action, confirm stores and confirms it and then sends the user to the generated-documents
 * download, and refuse_update cancels it. update starts a clone of an action and opens the clone's
 * edit page.
 */
package bps.module.hra_ber.controller.workflow.offboarding;

import bps.core.util.BPException;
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
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;

import static bps.core.util.JSONUtils.redirect;
import static org.springframework.http.ResponseEntity.ok;

@Controller
@RequestMapping("/hra_ber/open_folders/send_departure")
@PreAuthorize("hasRole('HRA_ADMIN')or hasRole('HRA_MANAGER') or hasRole('HRA_SUPPORT')")
public class SendDepartureController {
    @Autowired private WorkflowService workflowService;
    @Autowired private FolderService folderService;

    @RequestMapping("/{folderId}/{actionId}")
    public String edit(@PathVariable Long folderId, @PathVariable Long actionId, Model model, User user) throws BPException {
        WorkflowAction action = workflowService.getActionForEdit(folderId, actionId, user);
        model.addAttribute("folder", action.getFolder());
        model.addAttribute("action", action);
        // confirmSend is true only when the action's status is FINISHED.
        model.addAttribute("confirmSend", WorkflowAction.Status.FINISHED.equals(action.getStatus()));
        model.addAttribute("departureDocuments", workflowService.getDepartureDocuments(action.getId()));

        // Refusal is offered only for a later send-departure action. If the folder's first
        // SEND_DEPARTURE action has id 10, an action with id 14 can refuse and action 10 cannot. A
        // folder with no such action gives false.
        boolean canRefuseUpdate = false;
        WorkflowAction firstInFolder = folderService.findFirstActionByType(folderId, WorkflowAction.Type.SEND_DEPARTURE);
        if (firstInFolder != null && !action.getId().equals(firstInFolder.getId())) {
            canRefuseUpdate = true;
        }
        model.addAttribute("canRefuseUpdate", canRefuseUpdate);
        return "/hra_ber/workflow/send_departure";
    }

    @RequestMapping("/{folderId}/{actionId}/view")
    public String view(@PathVariable Long folderId, @PathVariable Long actionId, Model model, User user) throws BPException {
        WorkflowAction action = workflowService.getActionForView(folderId, actionId, user);
        model.addAttribute("folder", action.getFolder());
        model.addAttribute("action", action);
        model.addAttribute("confirmSend", WorkflowAction.Status.FINISHED.equals(action.getStatus()));
        model.addAttribute("departureDocuments", workflowService.getDepartureDocuments(action.getId()));
        model.addAttribute("viewonly", true);
        return "/hra_ber/workflow/send_departure";
    }

    /**
     * With no BindingResult parameter, a binding failure makes Spring raise an exception instead
     * of returning error JSON.
     */
    @RequestMapping(value = "/{folderId}", params = "save")
    public ResponseEntity<Map<String, Object>> save(@PathVariable Long folderId,
                                                    @ModelAttribute WorkflowAction action,
                                                    User user) throws BPException {
        workflowService.saveSendDeparture(folderId, action, user);
        return ok(redirect("hra_ber/open_folders/list"));
    }

    @RequestMapping(value = "/{folderId}", params = "confirm")
    public ResponseEntity<Map<String, Object>> confirm(@PathVariable Long folderId,
                                                       @ModelAttribute WorkflowAction action,
                                                       User user) throws BPException {
        workflowService.saveSendDeparture(folderId, action, user);
        workflowService.confirmSendDeparture(folderId, action.getId(), user);
        // After confirmation, the client is redirected to the download of the documents generated
        // for this action.
        return ok(redirect("hra_ber/open_folders/"+folderId+"/"+action.getId()+"/document/download_generated_documents"));
    }

    @RequestMapping(value = "/{folderId}", params = "refuse_update")
    public ResponseEntity<Map<String, Object>> refuseUpdate(@PathVariable Long folderId,
                                                    @Valid @ModelAttribute WorkflowAction action,
                                                    User user) throws BPException {
        workflowService.cancelAction(folderId, action.getId(), user);
        return ok(redirect("/hra_ber/open_folders/"+folderId+"/view"));
    }

    @RequestMapping("/{folderId}/{actionId}/update")
    public String update(@PathVariable Long folderId, @PathVariable Long actionId, Model model, User user) throws BPException {
        // startActionClone returns a new action. The Spring "redirect:" prefix then opens the edit
        // page of that clone, not of actionId.
        WorkflowAction action = workflowService.startActionClone(folderId, actionId, user);
        return "redirect:/hra_ber/open_folders/send_departure/"+folderId+"/"+action.getId();
    }
}
