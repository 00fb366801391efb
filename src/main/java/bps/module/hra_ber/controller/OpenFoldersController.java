/*
 * Serves the screens for folders still being worked on: a filtered list, per-status routing into
 * the edit and view pages, deletion, and downloads of single documents or zipped document sets.
 * The list filter lives in the HTTP session under FILTER_NAME, is built once by initFilter and is
 * dropped by reset so the next request rebuilds it. Edit and view read the folder's status and
 * process and then forward or redirect to a process- or action-specific URL, or throw a
 * BPException for a status they do not handle. All data access goes through FolderService and
 * WorkflowService, except the bulk rebuild of each folder's open-action string, which uses
 * CommonRepository directly.
 */
package bps.module.hra_ber.controller;

import bps.core.annotation.DefaultOrder;
import bps.core.repository.CommonRepository;
import bps.core.repository.Table;
import bps.core.util.BPException;
import bps.core.util.MessageUtils;
import bps.module.admin.model.BPSFile;
import bps.module.admin.model.User;
import bps.module.hra_ber.filter.FolderFilter;
import bps.module.hra_ber.model.ActionDocument;
import bps.module.hra_ber.model.Folder;
import bps.module.hra_ber.model.WorkflowAction;
import bps.module.hra_ber.model.master.ChecklistType;
import bps.module.hra_ber.service.FolderService;
import bps.module.hra_ber.service.WorkflowService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.SessionAttributes;
import org.springframework.web.bind.support.SessionStatus;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
@RequestMapping("/hra_ber/open_folders")
@PreAuthorize("hasRole('HRA_ADMIN')" +
        "or hasRole('HRA_MANAGER') or hasRole('HRA_SUPPORT')")
@SessionAttributes("HRA_BER_OPEN_FOLDERS_FILTER")
public class OpenFoldersController {
  public static final String FILTER_NAME = "HRA_BER_OPEN_FOLDERS_FILTER";

  @Autowired
  private FolderService folderService;
  @Autowired
  private WorkflowService workflowService;
  @Autowired
  private CommonRepository commonRepository;

  /**
   * Spring calls this only when no filter is already in the session or model. It clears the
   * folder's single-status criterion and seeds the status list with NEW and PROGRESS as the
   * starting criteria.
   */
  @ModelAttribute(FILTER_NAME)
  public FolderFilter initFilter() {
    FolderFilter filter = new FolderFilter();
    filter.getFolder().setStatus(null);
    filter.getStatuses().add(Folder.Status.NEW);
    filter.getStatuses().add(Folder.Status.PROGRESS);
    return filter;
  }

  /**
   * Chosen over plain /list when a "reset" parameter is present; completing the session status
   * removes the stored filter, so the redirected /list request gets a new one from initFilter.
   */
  @RequestMapping(value = "/list", params = "reset")
  public String reset(SessionStatus sessionStatus) {
    sessionStatus.setComplete();
    return "redirect:/hra_ber/open_folders/list";
  }

  /**
   * Adds the admin and manager flags for the view, then hands the session filter, the ordered
   * table and the "actions" argument to folderService.list; its return value, if any, is ignored,
   * so results reach the view through the objects passed in.
   */
  @RequestMapping("/list")
  public String list(@ModelAttribute(FILTER_NAME) FolderFilter filter,
                     @DefaultOrder(name = "HRA_BER_OPEN_FOLDERS_TABLE") Table<Folder> table,
                     Model model, User user) {
    model.addAttribute("userAdmin", user.hasAtLeastRight(new String[]{"HRA_ADMIN"}));
    model.addAttribute("userManager", user.hasAtLeastRight(new String[]{"HRA_MANAGER"}));
    folderService.list(filter, table, user, "actions");
    return "/hra_ber/open_folders/list";
  }

  /**
   * Routes by status: NEW folders go to a process-specific first edit page, PROGRESS folders to
   * the page of the action assigned to this user, and any other status, or a PROGRESS folder with
   * no action for the user, raises WRONG_STATUS.
   */
  @RequestMapping("/{folderId}/edit")
  public String edit(@PathVariable Long folderId, Model model, User user) throws BPException {
    Folder folder = folderService.edit(folderId, user, "actions");
    model.addAttribute("folder", folder);
    if (folder.getStatus() == Folder.Status.NEW) {
      // With no process the segment is empty, giving a path like /hra_ber/open_folders/5//edit1; a
      // process name that lowercases to "onboarding" gives
      // /hra_ber/open_folders/5/onboarding/edit1.
      String process = folder.getProcess() != null ? folder.getProcess().getName()
          .toLowerCase() : "";
      return "forward:/hra_ber/open_folders/" + folderId + "/" + process + "/edit1";
    } else if (folder.getStatus() == Folder.Status.PROGRESS) {
      WorkflowAction action = workflowService.findActionForUser(folderId, user);
      if (action != null) {
        // Redirect, not forward, so the browser shows the action URL; for a SCAN action with id 9
        // on folder 5 the target is /hra_ber/open_folders/scan/5/9.
        return "redirect:/hra_ber/open_folders/" + action.getType().name().toLowerCase() + "/" + folderId + "/" + action.getId();
      } else {
        throw new BPException("WRONG_STATUS", "hra_ber.errors.wrong_folder_status");
      }
    } else {
      throw new BPException("WRONG_STATUS", "hra_ber.errors.wrong_folder_status");
    }
  }

  /**
   * Two-variable pattern; literal paths such as /5/edit or /5/view match the more specific
   * mappings above first. The forward puts the lowercased action type before the folder and action
   * ids.
   */
  @RequestMapping("/{folderId}/{actionId}")
  public String edit(@PathVariable Long folderId,
                     @PathVariable Long actionId, Model model, User user) throws BPException {
    WorkflowAction action = workflowService.getActionForEdit(folderId, actionId, user);
    if (action == null) {
      throw new BPException("WRONG_STATUS", "hra_ber.errors.wrong_folder_status");
    }
    return "forward:/hra_ber/open_folders/" + action.getType().name().toLowerCase() + "/" + folderId + "/" + actionId;
  }

  @RequestMapping("/{folderId}/view")
  public String view(@PathVariable Long folderId, Model model, User user)
      throws BPException {

    // Loads the folder together with each action's documents, because the overview pages show
    // them.
    Folder folder = folderService.view(folderId, user, "actions.actionDocuments");
    model.addAttribute("folder", folder);
    List<WorkflowAction> actions = folder.getActions();
    if (actions != null) {
      // Sorts the folder's own action list in place, so "folder" and "actions" in the model see
      // the same order: ascending perform date, actions without one last, ties broken by created
      // date. Two actions whose perform dates are the same reference, including both null, go
      // straight to created date. Example: perform dates null, d1, d2 with d1 before d2 end up d1,
      // d2, null.
      actions.sort((a1, a2) -> {
        if (a1.getPerformDate() == a2.getPerformDate()) {
          return a1.getCreatedDate().compareTo(a2.getCreatedDate());
        } else if (a1.getPerformDate() == null) {
          return 1;
        } else if (a2.getPerformDate() == null) {
          return -1;
        } else {
          int res = a1.getPerformDate().compareTo(a2.getPerformDate());
          if (res == 0) {
            return a1.getCreatedDate().compareTo(a2.getCreatedDate());
          } else {
            return res;
          }
        }
      });
    }
    model.addAttribute("actions", actions);
    model.addAttribute("userManager", user.hasAtLeastRight(new String[]{"HRA_MANAGER"}));
    model.addAttribute("userAdmin", user.hasAtLeastRight(new String[]{"HRA_ADMIN"}));
    model.addAttribute("user", user);
    String process = folder.getProcess() != null ? folder.getProcess().getName()
        .toLowerCase() : "";

    // NEW is tested first, so a new folder always gets the view1 page whatever its process.
    if (folder.getStatus() == Folder.Status.NEW) {
      return "forward:/hra_ber/open_folders/" + folderId + "/" + process + "/view1";
    } else if (folder.getStatus() == Folder.Status.PROGRESS && folder.getProcess() == ChecklistType.ONBOARDING) {
      WorkflowAction createAction = folderService.findLastActionByType(folder, WorkflowAction.Type.CREATE);
      WorkflowAction preEntryAction = folderService.findLastActionByType(folder, WorkflowAction.Type.PRE_ENTRY);
      WorkflowAction scanAction = folderService.findLastActionByType(folder, WorkflowAction.Type.SCAN);
      if (preEntryAction == null) {
        throw new BPException("ACTION_NOT_FOUND",
            "hra_ber.errors.pre_entry_action_not_found");
      }
      if (createAction == null) {
        throw new BPException("ACTION_NOT_FOUND",
            "hra_ber.errors.create_action_not_found");
      }
      model.addAttribute("preEntryAction", preEntryAction);
      model.addAttribute("createAction", createAction);
      model.addAttribute("scanAction", scanAction);
      model.addAttribute("preEntryDocuments", workflowService.getPreEntryDocuments(preEntryAction.getId()));
      model.addAttribute("entryDocuments", workflowService.getEntryDocuments(createAction.getId()));
      model.addAttribute("finalizedFolder",
          folderService.isFinalizedFolder(folderId, user));
      // True only once the pre-entry action's status is FINISHED.
      model.addAttribute("confirmPreEntry",
          WorkflowAction.Status.FINISHED.equals(preEntryAction.getStatus()));
      model.addAttribute("canBeUpdatedPreEntry",
          workflowService.isCanBeUpdated(folder, WorkflowAction.Type.PRE_ENTRY));
      model.addAttribute("canBeUpdatedScan",
          workflowService.isCanBeUpdated(folder, WorkflowAction.Type.SCAN));

      return "/hra_ber/open_folders/onboarding_overview";
    } else if (folder.getStatus() == Folder.Status.PROGRESS && folder.getProcess() == ChecklistType.OFFBOARDING) {
      WorkflowAction sendAction = folderService.findLastActionByType(folder, WorkflowAction.Type.SEND_DEPARTURE);
      if (sendAction == null) {
        throw new BPException("ACTION_NOT_FOUND",
            "hra_ber.errors.send_departure_action_not_found");
      }
      model.addAttribute("sendAction", sendAction);
      model.addAttribute("generatedDocuments",
          WorkflowAction.Status.FINISHED.equals(sendAction.getStatus()));
      model.addAttribute("departureDocuments", workflowService.getDepartureDocuments(sendAction.getId()));
      model.addAttribute("canBeUpdatedSend",
          workflowService.isCanBeUpdated(folder, WorkflowAction.Type.SEND_DEPARTURE));

      return "/hra_ber/open_folders/offboarding_overview";
    } else if (folder.getStatus() == Folder.Status.CLOSED) {
      // Closed folders are shown by the archive screens, so the browser is sent there.
      return "redirect:/hra_ber/archive/" + folder.getId() + "/view";
    } else {
      // Any other combination, such as PROGRESS with a process that is neither ONBOARDING nor
      // OFFBOARDING, renders a view named after the lowercased process.
      return "/hra_ber/open_folders/" + process + "_overview";
    }
  }

  /**
   * POST only. Both the success message and the service's error message go into the same
   * "flasherror" flash attribute, which the redirected list page reads once.
   */
  @RequestMapping(value = "/{folder}/delete", method = RequestMethod.POST)
  public String delete(@PathVariable("folder") Folder folder, User user, RedirectAttributes ra)
      throws BPException {
    // Looked up before the try so the success message can read "deleted <label> <title>" using the
    // folder object bound from the path.
    String label = MessageUtils.getMessage("hra_ber.folder");
    try {
      folderService.delete(folder.getId(), user);
      ra.addFlashAttribute("flasherror",
              MessageUtils.getMessage("messages.deleted", new Object[]{label, folder.getTitle()}));
    } catch (BPException e) {
      ra.addFlashAttribute("flasherror", e.getMessage());
    }
    return "redirect:/hra_ber/open_folders/list";
  }

  /**
   * This method-level rule replaces the class-level one, so support users cannot download.
   */
  @RequestMapping("/{folderId}/template_document/{guid}")
  @PreAuthorize("hasRole('HRA_ADMIN')or " +
          "hasRole('HRA_MANAGER')")
  public ResponseEntity<byte[]> templateDocumentDownload(
      @PathVariable Long folderId, @PathVariable String guid,
      HttpServletRequest request, User user) throws BPException {
    // A null file from the service is reported as ACCESS_DENIED, not as not found.
    BPSFile file = folderService.getTemplateDocument(folderId, guid, user);
    if (file != null) {
      HttpHeaders headers = new HttpHeaders();
      headers.setContentType(MediaType.valueOf(file.getMimeType()));
      headers.add("Content-Length", file.getSize() + "");
      // Headers are filled from the file record: its MIME type, its stored size as Content-Length
      // and its name as the attachment filename.
      headers.add("Content-Disposition", "attachment; filename=\"" + file.getName() + "\"");
      return new ResponseEntity<>(file.getContent().getBytes(), headers, HttpStatus.OK);
    } else {
      throw new BPException("ACCESS_DENIED", "errors.access_denied");
    }
  }

  @RequestMapping("/{folderId}/document/{guid}")
  @PreAuthorize("hasRole('HRA_ADMIN')or " +
          "hasRole('HRA_MANAGER')")
  public ResponseEntity<byte[]> documentDownload(
      @PathVariable Long folderId, @PathVariable String guid,
      User user) throws BPException {
    ActionDocument actionDocument = folderService.getGeneratedDocumentWithContent(folderId,
        guid, user);
    // Unlike the template download, a missing document or a missing generated document returns a
    // bare 404 with no body.
    if (actionDocument != null && actionDocument.getGeneratedDocument() != null) {
      HttpHeaders headers = new HttpHeaders();
      headers.setContentType(MediaType.valueOf(actionDocument.getGeneratedDocument().getMimeType()));
      headers.add("Content-Length", actionDocument.getGeneratedDocument().getSize() + "");
      headers.add("Content-Disposition", "attachment; filename=\"" +
          actionDocument.getGeneratedDocument().getName() + "\"");
      return new ResponseEntity<>(actionDocument.getGeneratedDocument().getContent().getBytes(),
          headers, HttpStatus.OK);
    } else {
      return new ResponseEntity<>(HttpStatus.NOT_FOUND);
    }
  }

  /**
   * Streams a zip directly to the servlet response rather than returning a view or entity.
   */
  @RequestMapping("/{folderId}/{actionId}/document/download_generated_documents")
  @PreAuthorize("hasRole('HRA_ADMIN')or " +
          "hasRole('HRA_MANAGER')")
  public void downloadGeneratedDocuments(
      @PathVariable Long folderId, @PathVariable Long actionId,
      User user, HttpServletResponse response) throws BPException {
    try {
      // Content type and filename must be set before the service writes to the output stream,
      // because headers cannot change once the response is committed.
      response.setContentType("application/zip");
      response.addHeader("Content-Disposition", "attachment; filename=\""
          + folderService.getDocumentsZipFileName(folderId, actionId) + ".zip\"");
      workflowService.downloadGeneratedDocumentsZip(folderId, actionId, response.getOutputStream(), user);
    } catch (IOException e) {
      // An IOException from writing is rethrown as ZIP_ERROR with the original message attached
      // under "reason".
      throw new BPException("ZIP_ERROR",
          "hra_ber.errors.zip_error",
          new BPException.WEP("reason", e.getMessage()));
    }
  }

  /**
   * Same flow as the generated-documents download, but the zip comes from generateDocumentsZip and
   * the character encoding is also set to "binary".
   */
  @RequestMapping("/{folderId}/{actionId}/document/download_preview_documents")
  @PreAuthorize("hasRole('HRA_ADMIN')or " +
          "hasRole('HRA_MANAGER')")
  public void downloadPreviewDocuments(
      @PathVariable Long folderId, @PathVariable Long actionId,
      User user, HttpServletResponse response) throws BPException {
    try {
      response.setContentType("application/zip");
      response.setCharacterEncoding("binary");
      response.addHeader("Content-Disposition", "attachment; filename=\""
          + folderService.getDocumentsZipFileName(folderId, actionId) + ".zip\"");
      workflowService.generateDocumentsZip(folderId, actionId, response.getOutputStream(), user);
    } catch (IOException e) {
      throw new BPException("ZIP_ERROR",
          "hra_ber.errors.zip_error",
          new BPException.WEP("reason", e.getMessage()));
    }
  }

  /**
   * Rebuilds each folder's openActions string from its actions inside a single transaction; for
   * ACTIVE actions CREATE and then SCAN by created date the value is "CREATE,SCAN", and a folder
   * with no active action gets an empty string.
   */
  @RequestMapping("/fix")
  @Transactional
  public void fixOpenActions() throws BPException {
    List<Folder> all = commonRepository.all(Folder.class);
    for (Folder folder : all) {
      // Sorting a copy leaves the order of the folder's mapped actions collection unchanged.
      List<WorkflowAction> actionList = new ArrayList<>(folder.getActions());
      actionList.sort((a1, a2) -> a1.getCreatedDate().compareTo(a2.getCreatedDate()));
      StringBuilder builder = new StringBuilder();
      for (WorkflowAction action : actionList) {
        if (WorkflowAction.Status.ACTIVE.equals(action.getStatus())) {
          // Adds a comma only between names, so the string never starts or ends with one.
          if (!builder.toString().isEmpty()) {
            builder.append(",");
          }
          builder.append(action.getType().name());
        }
      }
      folder.setOpenActions(builder.toString());
      commonRepository.save(folder);
    }
  }
}
