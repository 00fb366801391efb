/*
 * Serves the scan step of a folder's workflow. Edit and view put the workflow action and its
 * folder into the scan template, and view adds viewonly. Save and confirm bind the posted
 * WorkflowAction and stop with a JSON error map on binding errors; otherwise they pass it to
 * WorkflowService. Confirm calls saveScan and then confirmScan, so it stores the same edits as
 * save before confirming.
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
@RequestMapping("/hra_ber/open_folders/scan")
@PreAuthorize("hasRole('HRA_ADMIN')or hasRole('HRA_MANAGER') or hasRole('HRA_SUPPORT')")
public class ScanController {

	@Autowired
    private WorkflowService workflowService;
    
	/**
	 * The path carries both ids, so /hra_ber/open_folders/scan/3/8 calls getActionForEdit with
	 * folderId 3 and actionId 8.
	 */
	@RequestMapping(value = "/{folderId}/{actionId}")
	public String edit(
			@PathVariable Long folderId,
			@PathVariable Long actionId,
			Model model, 
			User user) throws BPException {
		WorkflowAction action = workflowService.getActionForEdit(folderId, actionId, user);
		model.addAttribute("folder", action.getFolder());
		model.addAttribute("action", action);
		return "/hra_ber/workflow/scan";
	}
	
	@RequestMapping(value = "/{folderId}/{actionId}/view")
	public String view(
			@PathVariable Long folderId,
			@PathVariable Long actionId,
			Model model,
			User user) throws BPException {
		WorkflowAction action = workflowService.getActionForView(folderId, actionId, user);
		model.addAttribute("folder", action.getFolder());
		model.addAttribute("action", action);
		model.addAttribute("viewonly", true);
		return "/hra_ber/workflow/scan";
	}

	/**
	 * This handler is matched only when a save parameter is present; a request carrying confirm
	 * instead goes to the next method on the same path.
	 */
	@RequestMapping(value = "/{folderId}", params = "save")
	public ResponseEntity<Map<String, Object>> save(@PathVariable Long folderId,
			@ModelAttribute WorkflowAction action,
			BindingResult errors, 
			User user) throws BPException {
		if (errors.hasErrors())
			return ResponseEntity.ok(JSONUtils.jsonResponse(errors));
		
		workflowService.saveScan(folderId, action, user);

		return ResponseEntity.ok(JSONUtils.redirect("hra_ber/open_folders/list"));
	}

	@RequestMapping(value = "/{folderId}", params = "confirm")
	public ResponseEntity<Map<String, Object>> confirm(@PathVariable Long folderId,
			@ModelAttribute WorkflowAction action, 
			BindingResult errors, 
			User user) throws BPException {
		if (errors.hasErrors())
			return ResponseEntity.ok(JSONUtils.jsonResponse(errors));
		
		workflowService.saveScan(folderId, action, user);
		// This runs only if saveScan returns without throwing, since a BPException from it ends
		// the request first.
		workflowService.confirmScan(folderId, action.getId(), user);

		return ResponseEntity.ok(JSONUtils.redirect("hra_ber/open_folders/list"));
	}
}
