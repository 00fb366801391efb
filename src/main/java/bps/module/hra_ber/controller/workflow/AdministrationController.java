/*
 * Drives the administration step of a folder's workflow for the admin, manager and support roles.
 * The two page handlers load the action through the workflow service, one for editing and one
 * read-only. Both render the same template, and the view variant only adds a viewonly flag.
 * Posting with save stores the bound action. Posting with confirm stores it and then confirms the
 * step. Both answer with a JSON redirect to the open folders list, or with the binding errors when
 * binding failed.
 */
package bps.module.hra_ber.controller.workflow;

import bps.core.util.BPException;
import bps.core.util.JSONUtils;
import bps.module.admin.model.User;
import bps.module.hra_ber.model.WorkflowAction;
import bps.module.hra_ber.service.WorkflowService;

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
@RequestMapping("/hra_ber/open_folders/administration")
@PreAuthorize("hasRole('HRA_ADMIN')or hasRole('HRA_MANAGER') or hasRole('HRA_SUPPORT')")
public class AdministrationController {

    @Autowired
    private WorkflowService workflowService;

    /**
     * Both path ids go to the service together with the user. The folder shown is taken from the
     * returned action rather than loaded separately by folderId.
     */
    @RequestMapping("/{folderId}/{actionId}")
    public String edit(@PathVariable Long folderId, @PathVariable Long actionId, Model model, User user)
            throws BPException {
        WorkflowAction action = workflowService.getActionForEdit(folderId, actionId, user);
        model.addAttribute("folder", action.getFolder());
        model.addAttribute("action", action);
        return "/hra_ber/workflow/administration";
    }

    @RequestMapping("/{folderId}/{actionId}/view")
    public String view(@PathVariable Long folderId, @PathVariable Long actionId, Model model, User user)
            throws BPException {
        WorkflowAction action = workflowService.getActionForView(folderId, actionId, user);
        model.addAttribute("folder", action.getFolder());
        model.addAttribute("action", action);
        model.addAttribute("viewonly", true);
        return "/hra_ber/workflow/administration";
    }

    @RequestMapping(value = "/{folderId}", params = "save")
    public ResponseEntity<Map<String, Object>> save(@PathVariable Long folderId, @ModelAttribute WorkflowAction action,
            BindingResult errors, User user) throws BPException {
        // When binding failed the errors go back as JSON and nothing is stored.
        if (errors.hasErrors())
            return ResponseEntity.ok(JSONUtils.jsonResponse(errors));
        workflowService.saveAdministration(folderId, action, user);
        return ResponseEntity.ok(JSONUtils.redirect("hra_ber/open_folders/list"));
    }

    @RequestMapping(value = "/{folderId}", params = "confirm")
    public ResponseEntity<Map<String, Object>> confirm(@PathVariable Long folderId,
            @ModelAttribute WorkflowAction action, BindingResult errors, User user) throws BPException {
        if (errors.hasErrors())
            return ResponseEntity.ok(JSONUtils.jsonResponse(errors));
        // Saving comes before confirming so the confirmation runs on the values just submitted.
        // The action id comes from the bound form, not from the path.
        workflowService.saveAdministration(folderId, action, user);
        workflowService.confirmAdministration(folderId, action.getId(), user);
        return ResponseEntity.ok(JSONUtils.redirect("hra_ber/open_folders/list"));
    }
}
