/*
 * Offers edit dialogs for parts of a folder (personal, entry, welcome, probation, departure and
 * salary information) plus reassignment of a workflow action. Each part uses one URL twice: a
 * plain request renders the dialog with the folder loaded through folderService.edit, and the same
 * URL with a "save" parameter binds a Folder from the form, validates it and stores it only if
 * validation found nothing. Save handlers answer with the JSON built from the binding result, so
 * the dialog can show field errors or close.
 */
package bps.module.hra_ber.controller;

import bps.core.util.BPException;
import bps.core.util.JSONUtils;
import bps.module.admin.model.User;
import bps.module.hra_ber.controller.validators.FolderValidator;
import bps.module.hra_ber.model.Folder;
import bps.module.hra_ber.model.WorkflowAction;
import bps.module.hra_ber.service.FolderService;
import bps.module.hra_ber.service.WorkflowService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BeanPropertyBindingResult;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping("/hra_ber/open_folders")
@PreAuthorize("hasRole('HRA_ADMIN')or " +
        "hasRole('HRA_MANAGER')")
public class UpdateDialogsController {
  @Autowired
  private FolderService folderService;
  @Autowired
  private WorkflowService workflowService;

  @RequestMapping("/{folderId}/update_pi")
  public String updatePersonalInformationDialog(@PathVariable long folderId, Model model, User user)
      throws BPException {
    Folder folder = folderService.edit(folderId, user);
    model.addAttribute("folder", folder);
    return "hra_ber/open_folders/edit_personal_info_dialog";
  }

  /**
   * The "save" parameter picks this handler over the dialog one on the same path. The {id} path
   * segment is added to the binding values, so the bound folder receives it as its id.
   */
  @RequestMapping(value = "/{id}/update_pi", params = "save")
  public ResponseEntity<Map<String, Object>> savePersonalInformation(@ModelAttribute Folder folder,
                                                                    BindingResult errors, User user)
      throws BPException {
    // The validator records its errors in the same BindingResult, so one hasErrors check covers
    // both binding and validation failures.
    FolderValidator.validatePersonalInformation(folder, errors);
    if (!errors.hasErrors()) {
      folderService.updatePersonalInformation(folder, user);
    }
    // Returned with HTTP 200 even when errors exist; the JSON body carries the outcome.
    return ResponseEntity.ok(JSONUtils.jsonResponse(errors));
  }

  @RequestMapping("/{folderId}/update_ei")
  public String updateEntryInformationDialog(@PathVariable long folderId, Model model, User user)
      throws BPException {
    Folder folder = folderService.edit(folderId, user);
    model.addAttribute("folder", folder);
    return "hra_ber/open_folders/edit_entry_info_dialog";
  }

  @RequestMapping(value = "/{id}/update_ei", params = "save")
  public ResponseEntity<Map<String, Object>> saveEntryInformation(@ModelAttribute Folder folder,
                                                                 BindingResult errors, User user)
      throws BPException {
    FolderValidator.validateEntryInformation(folder, errors);
    if (!errors.hasErrors()) {
      folderService.updateEntryInformation(folder, user);
    }
    return ResponseEntity.ok(JSONUtils.jsonResponse(errors));
  }

  @RequestMapping("/{folderId}/update_wi")
  public String updateWelcomeInformationDialog(@PathVariable long folderId, Model model, User user)
      throws BPException {
    Folder folder = folderService.edit(folderId, user);
    model.addAttribute("folder", folder);
    return "hra_ber/open_folders/edit_welcome_info_dialog";
  }

  @RequestMapping(value = "/{id}/update_wi", params = "save")
  public ResponseEntity<Map<String, Object>> saveWelcomeInformation(@ModelAttribute Folder folder,
                                                                    BindingResult errors, User user)
      throws BPException {
    FolderValidator.validateWelcomeDayInformation(folder, errors);
    if (!errors.hasErrors()) {
      folderService.updateWelcomeInformation(folder, user);
    }
    return ResponseEntity.ok(JSONUtils.jsonResponse(errors));
  }

  @RequestMapping("/{folderId}/update_mi")
  public String updateProbationInformationDialog(@PathVariable long folderId, Model model, User user)
      throws BPException {
    Folder folder = folderService.edit(folderId, user);
    model.addAttribute("folder", folder);
    return "hra_ber/open_folders/edit_probation_info_dialog";
  }

  @RequestMapping(value = "/{id}/update_mi", params = "save")
  public ResponseEntity<Map<String, Object>> saveProbationInformation(@ModelAttribute Folder folder,
                                                                    BindingResult errors, User user)
      throws BPException {
    FolderValidator.validateProbationInformation(folder, errors);
    if (!errors.hasErrors()) {
      folderService.updateProbationInformation(folder, user);
    }
    return ResponseEntity.ok(JSONUtils.jsonResponse(errors));
  }

  @RequestMapping("/{folderId}/update_di")
  public String updateDepartureInformationDialog(@PathVariable long folderId, Model model, User user)
      throws BPException {
    Folder folder = folderService.edit(folderId, user);
    model.addAttribute("folder", folder);
    return "hra_ber/open_folders/edit_departure_info_dialog";
  }

  @RequestMapping(value = "/{id}/update_di", params = "save")
  public ResponseEntity<Map<String, Object>> saveDepartureInformation(@ModelAttribute Folder folder,
                                                                    BindingResult errors, User user)
      throws BPException {
    FolderValidator.validateDepartureInformation(folder, errors);
    if (!errors.hasErrors()) {
      folderService.updateDepartureInformation(folder, user);
    }
    return ResponseEntity.ok(JSONUtils.jsonResponse(errors));
  }

  @RequestMapping("/{folderId}/update_si")
  public String updateSalaryInformationDialog(@PathVariable long folderId, Model model, User user)
      throws BPException {
    Folder folder = folderService.edit(folderId, user);
    model.addAttribute("folder", folder);
    return "hra_ber/open_folders/edit_salary_info_dialog";
  }

  @RequestMapping(value = "/{id}/update_si", params = "save")
  public ResponseEntity<Map<String, Object>> saveSalaryInformation(@ModelAttribute Folder folder,
                                                                 BindingResult errors, User user)
      throws BPException {
    // Only errors from request binding are checked before saving.
    if (!errors.hasErrors()) {
      folderService.updateSalaryInformation(folder, user);
    }
    return ResponseEntity.ok(JSONUtils.jsonResponse(errors));
  }

  /**
   * This method-level rule replaces the class-level one, letting HRA_SUPPORT users open the
   * reassignment dialog too.
   */
  @PreAuthorize("hasRole('HRA_ADMIN')" +
          "or hasRole('HRA_MANAGER') or hasRole('HRA_SUPPORT')")
  @RequestMapping("/{folderId}/{actionId}/reassign")
  public String reassignDialog(@PathVariable long folderId, @PathVariable long actionId,
                               Model model, User user) throws BPException {
    // getActionForEdit receives the current user, and the dialog takes both the action and its
    // folder from the result.
    WorkflowAction wa = workflowService.getActionForEdit(folderId, actionId, user);
    model.addAttribute("action", wa);
    model.addAttribute("folder", wa.getFolder());
    return "hra_ber/open_folders/reassign_dialog";
  }

  /**
   * The target user is converted from the assignTo request parameter; the current user is passed
   * separately to reassignAction.
   */
  @PreAuthorize("hasRole('HRA_ADMIN')" +
          "or hasRole('HRA_MANAGER') or hasRole('HRA_SUPPORT')")
  @RequestMapping(value = "/{folderId}/{actionId}/reassign", params = "save")
  public ResponseEntity<Map<String, Object>> saveReassign(@PathVariable long folderId,
                                                          @PathVariable long actionId,
                                                          @RequestParam User assignTo, User user) throws BPException {
    workflowService.reassignAction(folderId, actionId, assignTo, user);
    // An empty binding result keeps the JSON response in the same shape as the other save
    // handlers, signalling success with no errors.
    return ResponseEntity.ok(JSONUtils.jsonResponse(new BeanPropertyBindingResult("", "")));
  }
}
