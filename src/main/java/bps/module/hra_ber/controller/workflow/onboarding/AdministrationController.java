/*
 * Spring MVC controller for the administration step of an onboarding folder's workflow. The edit
 * and view routes load one workflow action through WorkflowService and put it and its folder into
 * the model for the shared administration template; view also sets a viewonly flag. The save and
 * confirm routes share one URL and are chosen by a request parameter. Both bind a WorkflowAction
 * and return binding errors as JSON; otherwise they save it, and confirm also confirms it. Both
 * then answer with a JSON redirect to the open folders list.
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

/**
 * The role check on the class applies to every handler below, because none declares its own.
 */
@Controller
@RequestMapping("/hra_ber/open_folders/administration")
@PreAuthorize("hasRole('HRA_ADMIN')" +
"or hasRole('HRA_MANAGER') or hasRole('HRA_SUPPORT')") 
public class AdministrationController {

    @Autowired
    private WorkflowService workflowService;

    /**
     * The folder is taken from the loaded action rather than loaded separately, so the "folder"
     * and "action" model entries always belong together.
     */
    @RequestMapping("/{folderId}/{actionId}")
    public String edit(@PathVariable Long folderId, @PathVariable Long actionId, Model model, User user) throws BPException {
        WorkflowAction action = workflowService.getActionForEdit(folderId, actionId, user);
        model.addAttribute("folder", action.getFolder());
        model.addAttribute("action", action);
        return "/hra_ber/workflow/administration";
    }
    
    @RequestMapping("/{folderId}/{actionId}/view")
    public String view(@PathVariable Long folderId, @PathVariable Long actionId, Model model, User user) throws BPException {
        WorkflowAction action = workflowService.getActionForView(folderId, actionId, user);
        model.addAttribute("folder", action.getFolder());
        model.addAttribute("action", action);
        // The viewonly flag is the only model difference from edit, so both routes can render the
        // same template.
        model.addAttribute("viewonly", true);
        return "/hra_ber/workflow/administration";
    }
    
    @RequestMapping(value = "/{folderId}", params="save")
    public ResponseEntity<Map<String, Object>> save(@PathVariable Long folderId, @ModelAttribute WorkflowAction action, BindingResult errors,  User user) throws BPException {
        // Binding errors come back as an HTTP 200 JSON body, so the client must inspect the body
        // rather than the status.
        if(errors.hasErrors()) {
            return ResponseEntity.ok(JSONUtils.jsonResponse(errors));
        }
        workflowService.saveAdministration(folderId, action, user);
        return ResponseEntity.ok(JSONUtils.redirect("hra_ber/open_folders/list"));
    }
    
    @RequestMapping(value = "/{folderId}", params="confirm")
    public ResponseEntity<Map<String, Object>> confirm(@PathVariable Long folderId, @ModelAttribute WorkflowAction action, BindingResult errors,  User user) throws BPException {
        if(errors.hasErrors()) {
            return ResponseEntity.ok(JSONUtils.jsonResponse(errors));
        }
        workflowService.saveAdministration(folderId, action, user);
        // Saving runs first so the confirmation acts on the submitted data; the action id comes
        // from the bound form, so the form must post it.
        workflowService.confirmAdministration(folderId, action.getId(), user);
        return ResponseEntity.ok(JSONUtils.redirect("hra_ber/open_folders/list"));
    }
}
