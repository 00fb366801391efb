/*
 * Handles the scan-departure workflow action. The two GET handlers load the action through
 * WorkflowService, for editing or read-only viewing, and render one shared template with the
 * action's folder. The two POST handlers share one URL and are chosen by the save or confirm
 * parameter. save stores the posted action, while confirm stores it and then confirms it. Both
 * return binding errors as JSON or redirect to the folder list.
 */
package bps.module.hra_ber.controller.workflow.offboarding;

import bps.core.util.BPException;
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

import static bps.core.util.JSONUtils.jsonResponse;
import static bps.core.util.JSONUtils.redirect;
import static org.springframework.http.ResponseEntity.ok;

@Controller
@RequestMapping("/hra_ber/open_folders/scan_departure")
@PreAuthorize("hasRole('HRA_ADMIN')or hasRole('HRA_MANAGER') or hasRole('HRA_SUPPORT')")
public class ScanDepartureController {
    @Autowired private WorkflowService workflowService;

    @RequestMapping("/{folderId}/{actionId}")
    public String edit(@PathVariable Long folderId, @PathVariable Long actionId, Model model, User user) throws BPException {
        // The folder shown on the page comes from the returned action, so it matches the action
        // rather than a separate folder lookup.
        WorkflowAction action = workflowService.getActionForEdit(folderId, actionId, user);
        model.addAttribute("folder", action.getFolder());
        model.addAttribute("action", action);
        return "/hra_ber/workflow/scan_departure";
    }

    @RequestMapping("/{folderId}/{actionId}/view")
    public String view(@PathVariable Long folderId, @PathVariable Long actionId, Model model, User user) throws BPException {
        WorkflowAction action = workflowService.getActionForView(folderId, actionId, user);
        model.addAttribute("folder", action.getFolder());
        model.addAttribute("action", action);
        // viewonly is set only on this path, which switches the shared template to read-only.
        model.addAttribute("viewonly", true);
        return "/hra_ber/workflow/scan_departure";
    }

    @RequestMapping(value = "/{folderId}", params = "save")
    public ResponseEntity<Map<String, Object>> save(@PathVariable Long folderId,
                                                    @ModelAttribute WorkflowAction action,
                                                    BindingResult errors, User user) throws BPException {
        // Binding errors are returned before any service call, so a malformed post changes
        // nothing.
        if (errors.hasErrors()) {
            return ok(jsonResponse(errors));
        } else {
            workflowService.saveScanDeparture(folderId, action, user);
            return ok(redirect("hra_ber/open_folders/list"));
        }
    }

    @RequestMapping(value = "/{folderId}", params = "confirm")
    public ResponseEntity<Map<String, Object>> confirm(@PathVariable Long folderId,
                                                    @ModelAttribute WorkflowAction action,
                                                    BindingResult errors, User user) throws BPException {
        if (errors.hasErrors()) {
            return ok(jsonResponse(errors));
        } else {
            // The action is saved before it is confirmed, so confirmation acts on the values just
            // posted.
            workflowService.saveScanDeparture(folderId, action, user);
            // The action id comes from the posted form, not from the URL; only folderId is a path
            // variable here.
            workflowService.confirmScanDeparture(folderId, action.getId(), user);
            return ok(redirect("hra_ber/open_folders/list"));
        }
    }
}
