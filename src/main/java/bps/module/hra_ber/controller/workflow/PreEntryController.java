/*
 * Serves the pre-entry step of a folder's workflow. Edit and view fetch the action from
 * WorkflowService and add three more attributes: whether the folder is finalized, according to
 * FolderService, and two document lists from WorkflowService. One list depends on the folder alone
 * and the other on folder and action. Save returns binding errors as JSON. Confirm instead
 * validates with @Valid, saves, confirms, and redirects to a preview download of the PRE_ENTRY
 * documents rather than to the list.
 */
package bps.module.hra_ber.controller.workflow;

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
    
	@RequestMapping(value = "/{folderId}/{actionId}")
	public String edit(
			@PathVariable Long folderId,
			@PathVariable Long actionId,
			Model model, 
			User user) throws BPException {
		WorkflowAction action = workflowService.getActionForEdit(folderId, actionId, user);
		model.addAttribute("folder", action.getFolder());
		model.addAttribute("action", action);
		model.addAttribute("finalizedFolder", folderService.isFinalizedFolder(folderId, user));
		// getPreEntryDocuments takes only the folder id, whereas the next list also depends on the
		// action id.
		model.addAttribute("preEntryDocuments", workflowService.getPreEntryDocuments(folderId, user));
		model.addAttribute("forCreatingManuallyDocuments", workflowService.getForCreatingManuallyDocuments(folderId, actionId, user));
		return "/hra_ber/workflow/pre_entry";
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
		model.addAttribute("finalizedFolder", folderService.isFinalizedFolder(folderId, user));
		model.addAttribute("preEntryDocuments", workflowService.getPreEntryDocuments(folderId, user));
		model.addAttribute("forCreatingManuallyDocuments", workflowService.getForCreatingManuallyDocuments(folderId, actionId, user));
		// View repeats every query of edit; only the action lookup and this flag differ.
		model.addAttribute("viewonly", true);
		return "/hra_ber/workflow/pre_entry";
	}

	@RequestMapping(value = "/{folderId}", params = "save")
	public ResponseEntity<Map<String, Object>> save(@PathVariable Long folderId,
			@ModelAttribute WorkflowAction action,
			BindingResult errors, 
			User user) throws BPException {
		// On binding errors the JSON error body is returned before savePreEntry runs.
		if (errors.hasErrors())
			return ResponseEntity.ok(JSONUtils.jsonResponse(errors));
		workflowService.savePreEntry(folderId, action, user);
		return ResponseEntity.ok(JSONUtils.redirect("hra_ber/open_folders/list"));
	}

	@RequestMapping(value = "/{folderId}", params = "confirm")
	public ResponseEntity<Map<String, Object>> confirm(@PathVariable Long folderId,
			@Valid @ModelAttribute WorkflowAction action, 
			User user) throws BPException {
		workflowService.savePreEntry(folderId, action, user);
		workflowService.confirmPreEntry(folderId, action.getId(), user);
		// For folder 12 the client is sent to
		// hra_ber/open_folders/12/document/PRE_ENTRY/download_preview_documents.
		return ResponseEntity.ok(JSONUtils.redirect("hra_ber/open_folders/" + folderId + "/document/PRE_ENTRY/download_preview_documents"));
	}
}
