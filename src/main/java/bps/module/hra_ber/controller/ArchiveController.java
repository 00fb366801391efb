package bps.module.hra_ber.controller;

import bps.core.annotation.DefaultOrder;
import bps.core.repository.Table;
import bps.core.util.BPException;
import bps.module.admin.model.User;
import bps.module.hra_ber.constants.Permissions;
import bps.module.hra_ber.filter.FolderFilter;
import bps.module.hra_ber.model.ActionDocument;
import bps.module.hra_ber.model.Folder;
import bps.module.hra_ber.model.WorkflowAction;
import bps.module.hra_ber.model.master.ChecklistType;
import bps.module.hra_ber.service.FolderService;
import bps.module.hra_ber.service.WorkflowService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.SessionAttributes;
import org.springframework.web.bind.support.SessionStatus;

/**
 * The whole controller is ADMIN-only. The filter is kept in the session under FILTER_NAME, so it
 * survives between list requests until reset.
 */
@Controller
@RequestMapping(value = "/hra_ber/archive")
@PreAuthorize(Permissions.Controller.ADMIN)
@SessionAttributes(names = {ArchiveController.FILTER_NAME})
public class ArchiveController {

  public static final String FILTER_NAME = "HRA_BER_ARCHIVE_FILTER";

  @Autowired
  private FolderService folderService;

  @Autowired
  private WorkflowService workflowService;

  /**
   * metoda vracejici vychozi filtr folderu v archivu
   *
   * @return vychozi filtr folderu
   */
  @ModelAttribute(FILTER_NAME)
  public FolderFilter initFilter() {
    // Only called when the session holds no filter yet. The status is preset to CLOSED, so by
    // default the archive shows closed folders.
    final FolderFilter filter = new FolderFilter();
    filter.getFolder().setStatus(Folder.Status.CLOSED);
    return filter;
  }

  /**
   * metoda resetujici filtr folderu v archivu
   *
   * @param sessionStatus session status
   * @return presmerovani na seznam folderu
   */
  @RequestMapping(value = "/list", params = "reset")
  public String reset(final SessionStatus sessionStatus) {
    // Drops this controller's session attributes. The redirect then gets a fresh filter from
    // initFilter.
    sessionStatus.setComplete();
    return "redirect:/hra_ber/archive/list";
  }

  /**
   * metoda pro zobrazeni seznamu folderu v archivu
   *
   * @param filter filtr na zobrazovane folderu
   * @param table  tabulka s folderem
   * @param user   uzivatel
   * @return jmeno sablony seznamu folderu
   */
  @RequestMapping(value = "/list")
  public String list(@ModelAttribute(FILTER_NAME) final FolderFilter filter, @DefaultOrder(name = "HRA_BER_ARCHIVE_FOLDERS_TABLE") final Table<Folder> table, final User user) {
    // "actions" is passed here and also in view, where getActions() is read from the result.
    folderService.list(filter, table, user, "actions");
    return "/hra_ber/archive/list";
  }

  /**
   * metoda pro zobrazeni informaci o zavrenem folderu
   *
   * @param folderId id folderu
   * @param model    model
   * @param user     uzivatel
   * @return jmeno sablony s informacemi o folderu
   */
  @RequestMapping(value = "/{folderId}/view")
  public String view(@PathVariable Long folderId, Model model, User user) throws BPException {
    final Folder folder = folderService.view(folderId, user, "actions");
    final List<WorkflowAction> actions = folder.getActions();
    model.addAttribute("actions", actions);
    model.addAttribute("folder", folder);
    model.addAttribute("userManager", user.hasAtLeastRight(Permissions.MANAGER));
    model.addAttribute("userAdmin", user.hasAtLeastRight(Permissions.ADMIN));
    model.addAttribute("user", user);

    // Onboarding needs both a PRE_ENTRY and a CREATE action. If either is missing, an exception is
    // thrown instead of rendering a partial page. The last action of each type is used.
    if (ChecklistType.ONBOARDING.equals(folder.getProcess())) {
      final WorkflowAction preEntryAction = folderService.findLastActionByType(folder, WorkflowAction.Type.PRE_ENTRY);
      final WorkflowAction createAction = folderService.findLastActionByType(folder, WorkflowAction.Type.CREATE);
      if (preEntryAction == null) {
        throw new BPException("ACTION_NOT_FOUND", "hra_ber.errors.pre_entry_action_not_found");
      }
      if (createAction == null) {
        throw new BPException("ACTION_NOT_FOUND", "hra_ber.errors.create_action_not_found");
      }
      model.addAttribute("preEntryAction", preEntryAction);
      model.addAttribute("createAction", createAction);
      model.addAttribute("preEntryDocuments", workflowService.getPreEntryDocuments(preEntryAction.getId()));
      // True only when the pre-entry action has status FINISHED.
      model.addAttribute("confirmPreEntry", WorkflowAction.Status.FINISHED.equals(preEntryAction.getStatus()));
      model.addAttribute("entryDocuments", workflowService.getEntryDocuments(createAction.getId()));
      model.addAttribute("finalizedFolder", folderService.isFinalizedFolder(folderId, user));
      return "/hra_ber/archive/onboarding_overview";
    } else if (ChecklistType.OFFBOARDING.equals(folder.getProcess())) {
      // Offboarding needs a SEND_DEPARTURE action; the last one found is used.
      final WorkflowAction sendAction = folderService.findLastActionByType(folder, WorkflowAction.Type.SEND_DEPARTURE);
      if (sendAction == null) {
        throw new BPException("ACTION_NOT_FOUND", "hra_ber.errors.send_departure_action_not_found");
      }
      model.addAttribute("sendAction", sendAction);
      // generatedDocuments is true only when the send action is FINISHED.
      model.addAttribute("generatedDocuments", WorkflowAction.Status.FINISHED.equals(sendAction.getStatus()));
      model.addAttribute("departureDocuments", workflowService.getDepartureDocuments(sendAction.getId()));
      return "/hra_ber/archive/offboarding_overview";
    } else {
      // Other processes use a template named after the lower-cased process name. A null process
      // gives "/hra_ber/archive/_overview".
      final String process = folder.getProcess() != null ? folder.getProcess().getName().toLowerCase() : "";
      return "/hra_ber/archive/" + process + "_overview";
    }
  }

  /**
   * forwarduje na metodu pro zobrazeni detailu akce ve folderu
   *
   * @param actionType název action type
   * @param folderId number of folder
   * @param actionId number of action
   * @return forward na detail akce ve folderu
   */
  @RequestMapping(value = "/{actionType}/{folderId}/{actionId}/view")
  public String viewFromOverview(@PathVariable String actionType, @PathVariable Long folderId, @PathVariable Long actionId) throws BPException {
    // Server-side forward to the open-folders handler, so the client URL stays under
    // /hra_ber/archive.
    return "forward:/hra_ber/open_folders/" + actionType + "/" + folderId + "/" + actionId + "/view";
  }

  /**
   * stahuje vygenerovany dokument ve folderu
   *
   * @param folderId   id folder
   * @param guid       guid dokumentu
   * @param model      model
   * @param user       uzivatel
   * @return HttpEntity
   * @throws BPException exception
   */
  @RequestMapping(value = "/{folderId}/document/{guid}")
  public ResponseEntity<byte[]> documentDownload(@PathVariable final Long folderId, @PathVariable final String guid, final Model model, final User user) throws BPException {
    final ActionDocument actionDocument = folderService.getGeneratedDocumentWithContent(folderId, guid, user);
    // Returns 404 when the action document or its generated document is null.
    if (actionDocument != null && actionDocument.getGeneratedDocument() != null) {
      final HttpHeaders headers = new HttpHeaders();
      // MediaType.valueOf throws InvalidMediaTypeException if the stored MIME type cannot be
      // parsed.
      headers.setContentType(MediaType.valueOf(actionDocument.getGeneratedDocument().getMimeType()));
      // Content-Length comes from the stored size field.
      headers.add(HttpHeaders.CONTENT_LENGTH, actionDocument.getGeneratedDocument().getSize() + "");
      headers.add(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"" + actionDocument.getGeneratedDocument().getName() + "\"");
      return new ResponseEntity<byte[]>(actionDocument.getGeneratedDocument().getContent().getBytes(), headers, HttpStatus.OK);
    } else {
      return new ResponseEntity<>(HttpStatus.NOT_FOUND);
    }
  }


  /**
   * umoznuje stahnuti vsech vygenerovanych dokumentu akce
   *
   * @param folderId id folderu
   * @param actionId    id akce
   * @param user     uzivatel
   * @return forward na stazeni vygenerovanych dokumentu
   * @throws BPException chyba
   */
  @RequestMapping(value = "/{folderId}/{actionId}/document/download_generated_documents")
  public String downloadGeneratedDocuments(@PathVariable final Long folderId, @PathVariable final Long actionId, final User user) throws BPException {
    // Forwards to the open-folders download of all generated documents of the action.
    return "forward:/hra_ber/open_folders/" + folderId + "/" + actionId + "/document/download_generated_documents";
  }
}
