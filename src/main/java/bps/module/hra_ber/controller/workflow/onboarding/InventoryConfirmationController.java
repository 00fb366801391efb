/*
 * Spring MVC controller for the inventory confirmation step of an onboarding workflow. The edit
 * and view routes load one action with its folder for the shared template, and view also sets
 * viewonly. The save and confirm routes share a path and are chosen by request parameter. They
 * report binding errors as JSON; otherwise they save, and confirm also confirms. A separate POST
 * route asks the service to notify the inventory manager and then redirects the browser to the
 * folder's view page.
 */
package bps.module.hra_ber.controller.workflow.onboarding;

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
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping("/hra_ber/open_folders/inventory_confirmation")
@PreAuthorize("hasRole('HRA_ADMIN')" +
"or hasRole('HRA_MANAGER') or hasRole('HRA_SUPPORT')") 
public class InventoryConfirmationController {

    @Autowired
    private WorkflowService workflowService;

    /**
     * getActionForEdit and getActionForView receive the user, so any access rules on the action
     * are applied there.
     */
    @RequestMapping("/{folderId}/{actionId}")
    public String edit(@PathVariable Long folderId, @PathVariable Long actionId, Model model, User user) throws BPException {
        WorkflowAction action = workflowService.getActionForEdit(folderId, actionId, user);
        model.addAttribute("folder", action.getFolder());
        model.addAttribute("action", action);
        return "/hra_ber/workflow/inventory_confirmation";
    }
    
    @RequestMapping("/{folderId}/{actionId}/view")
    public String view(@PathVariable Long folderId, @PathVariable Long actionId, Model model, User user) throws BPException {
        WorkflowAction action = workflowService.getActionForView(folderId, actionId, user);
        model.addAttribute("folder", action.getFolder());
        model.addAttribute("action", action);
        model.addAttribute("viewonly", true);
        return "/hra_ber/workflow/inventory_confirmation";
    }
    
    @RequestMapping(value = "/{folderId}", params="save")
    public ResponseEntity<Map<String, Object>> save(@PathVariable Long folderId, @ModelAttribute WorkflowAction action, BindingResult errors, User user) throws BPException {
        // Errors return an HTTP 200 JSON body and skip the service call, so nothing is saved.
        if(errors.hasErrors()) {
            return ResponseEntity.ok(JSONUtils.jsonResponse(errors));
        }
        workflowService.saveInventoryConfirmation(folderId, action, user);
        return ResponseEntity.ok(JSONUtils.redirect("hra_ber/open_folders/list"));
    }
    
    @RequestMapping(value = "/{folderId}", params="confirm")
    public ResponseEntity<Map<String, Object>> confirm(@PathVariable Long folderId, @ModelAttribute WorkflowAction action, BindingResult errors, User user) throws BPException {
        if(errors.hasErrors()) {
            return ResponseEntity.ok(JSONUtils.jsonResponse(errors));
        }
        // Saving before confirming lets the confirmation see the submitted data; action.getId()
        // must come from the posted form.
        workflowService.saveInventoryConfirmation(folderId, action, user);
        workflowService.confirmInventoryConfirmation(folderId, action.getId(), user);
        return ResponseEntity.ok(JSONUtils.redirect("hra_ber/open_folders/list"));
    }
    
    /**
     * Only POST is mapped here, and the user is not passed on, so the service call depends only on
     * the folder and action ids.
     */
    @RequestMapping(value = "/{folderId}/{actionId}/notify", method = RequestMethod.POST)
    public String notifyInventoryManager(@PathVariable Long folderId, @PathVariable Long actionId, User user) throws BPException {
        workflowService.notifyInventoryManager(folderId, actionId);
        // Returns a "redirect:" view name, which makes the browser navigate, unlike the JSON
        // redirects returned by the save and confirm handlers.
        return "redirect:/hra_ber/open_folders/" + folderId + "/view";
    }
}
