/*
 * Drives a folder's workflow for an employee's entry or departure as a list of WorkflowAction
 * steps. Confirm methods validate the active step, finish it and usually create the next one.
 * Entry runs CREATE, PRE_ENTRY, SCAN, INVENTORY_ORDER, INVENTORY_CONFIRMATION plus ADMINISTRATION,
 * FINALIZING and POST_ENTRY; departure runs CREATE_DEPARTURE, SEND_DEPARTURE and SCAN_DEPARTURE.
 * Save methods copy edited fields onto the stored action once
 * checkFolderStatusOpenAndActionAvailable passes. The folder's assignedTo and openActions
 * summaries are rebuilt from active actions after changes, so the recalc helpers run last. Closing
 * either path sends the collected documents and a checklist PDF to AttributesService.
 */
package bps.module.hra_ber.service;

import bps.core.component.BPS;
import bps.core.repository.CommonRepository;
import bps.core.util.BPException;
import bps.core.util.MessageUtils;
import bps.core.util.ObjectUtils;
import bps.core.util.StringUtils;
import bps.module.admin.model.BPSFile;
import bps.module.admin.model.BPSFileContent;
import bps.module.admin.model.EMail;
import bps.module.admin.model.User;
import bps.module.admin.service.EMailService;
import bps.module.epd.model.InfogroupField;
import bps.module.epd.service.AttributesService;
import bps.module.hra_ber.model.ActionDocument;
import bps.module.hra_ber.model.ActionInventory;
import bps.module.hra_ber.model.Folder;
import bps.module.hra_ber.model.Settings;
import bps.module.hra_ber.model.WorkflowAction;
import bps.module.hra_ber.model.master.Category;
import bps.module.hra_ber.model.master.Checklist;
import bps.module.hra_ber.model.master.ChecklistAllocation;
import bps.module.hra_ber.model.master.ChecklistType;
import bps.module.hra_ber.model.master.Document;
import bps.module.hra_ber.model.master.DocumentCheck;
import bps.module.hra_ber.model.master.DocumentType;
import bps.module.hra_ber.model.master.FolderType;
import bps.module.hra_ber.model.master.Inventory;
import bps.module.hra_ber.model.master.InventoryCheck;
import bps.module.hra_ber.model.master.InventorySendType;
import bps.module.hra_ber.service.master.CategoryService;
import bps.module.hra_ber.service.master.ChecklistService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.persistence.EntityManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.util.HtmlUtils;

/**
 * Spring service bean whose fields are only injected collaborators, the logger and a constant, so
 * it holds no per-request state between calls.
 */
@Service
public class WorkflowServiceImpl implements WorkflowService {

    /**
     * Used only by the two ZIP builders, which log a failing document or checklist and carry on
     * with the rest of the archive.
     */
    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Regex character class matching backslash, slash, colon, asterisk, question mark, double
     * quote, less-than, greater-than and pipe; each match in a document title is replaced by an
     * underscore to build a file name, so a title "Offer A/B: Sales" becomes "Offer A_B_ Sales".
     */
    private final static String EXCEPT_FILENAME_SYMBOLS = "[\\\\/:*?\"<>|]";

    @Autowired
    private CommonRepository commonRepository;

    @Autowired
    private DocumentGenerationService documentGenerationService;

    @Autowired
    private EntityManager entityManager;

    @Autowired
    private EMailService eMailService;

    @Autowired
    private PlaceholdersService placeholdersService;

    @Autowired
    private AttributesService attributesService;

    @Autowired
    private SettingsService settingsService;

    @Autowired
    private BPS bps;

    @Autowired
    private CategoryService categoryService;

    @Autowired
    private ChecklistService checklistService;

    @Autowired
    private PDFGenerationService pdfGenerationService;

    /**
     * Never returns normally; callers still follow it with "return null" because the compiler
     * cannot see that the call always throws.
     */
    private void throwAccessDenied() throws BPException {
        throw new BPException("ACCESS_DENIED", "errors.access_denied");
    }

    /**
     * Raises the same WRONG_STATUS error that other methods build inline; the message takes no
     * parameters.
     */
    private void throwWrongFolderStatus(long id) throws BPException {
        throw new BPException("WRONG_STATUS", "hra_ber.errors.wrong_folder_status");
    }

    /**
     * Guard run by each save and confirm method: the folder must be in PROGRESS, and
     * getActionForEdit must grant the user the action, otherwise it throws ACCESS_DENIED. The
     * folder status is tested first, so on a closed folder the caller gets WRONG_STATUS rather
     * than an access error.
     */
    private WorkflowAction checkFolderStatusOpenAndActionAvailable(Folder folder, long actionId, User user) throws BPException {
        if (folder.getStatus() != Folder.Status.PROGRESS)
            throw new BPException("WRONG_STATUS", "hra_ber.errors.wrong_folder_status");

        // getActionForEdit also hands back non-active PRE_ENTRY, SCAN and SEND_DEPARTURE actions,
        // so this ACTIVE test is what stops edits to those steps once they are finished or
        // cancelled.
        WorkflowAction dbAction = getActionForEdit(folder.getId(), actionId, user);
        if (dbAction == null || dbAction.getStatus() != WorkflowAction.Status.ACTIVE) {
            throw new BPException("WRONG_ACTION_STATUS", "hra_ber.errors.wrong_action_status");
        }

        return dbAction;
    }

    /**
     * Builds a NOT_FOUND error whose message parameters are the localised folder label and the
     * requested id.
     */
    private void throwFolderNotFound(Long id) throws BPException {
        throw new BPException("NOT_FOUND", "errors.not_found",
                new BPException.WEP("folder", MessageUtils.getMessage("hra_ber.folder")),
                new BPException.WEP("id", id));
    }

    /**
     * Loads the folder, picks the user's action through the Folder overload and sorts that
     * action's document and inventory lists by title in place, so callers see them alphabetically;
     * null lists are left alone and a null action is returned as is.
     */
    @Override
    @Transactional(readOnly = true)
    public WorkflowAction findActionForUser(long folderId, User user) throws BPException {
        Folder folder = commonRepository.acquireLock(Folder.class, folderId);
        WorkflowAction action = findActionForUser(folder, user);
        if (action != null) {
            if (action.getActionDocuments() != null) {
                action.getActionDocuments().sort(new ActionDocumentComparator());
            }
            if (action.getActionInventory() != null) {
                action.getActionInventory().sort(new ActionInventoryComparator());
            }
        }
        return action;
    }

    /**
     * Finds the action by id among the folder's own actions, so an id belonging to another folder
     * is never matched and ends in ACCESS_DENIED. Both lists are sorted in place before returning.
     */
    @Override
    @Transactional(readOnly = true)
    public WorkflowAction getActionForEdit(long folderId, long actionId, User user) throws BPException {
        Folder folder = commonRepository.acquireLock(Folder.class, folderId);
        for (WorkflowAction a : folder.getActions()) {
            if (a.getId().equals(actionId)) {
                // The first half is true when the action is ACTIVE or is of type PRE_ENTRY, SCAN
                // or SEND_DEPARTURE in any status; the second half needs the HRA_ADMIN right via
                // hasAtLeastRight or the user being the assignee. Example: a FINISHED SCAN passes
                // the first half, a FINISHED ADMINISTRATION does not.
                if (!(a.getStatus() != WorkflowAction.Status.ACTIVE && !a.getType().equals(WorkflowAction.Type.PRE_ENTRY) &&
                        !a.getType().equals(WorkflowAction.Type.SCAN) && !a.getType().equals(WorkflowAction.Type.SEND_DEPARTURE)) &&
                        (user.hasAtLeastRight("HRA_ADMIN") || (a.getAssignedTo() != null &&
                                a.getAssignedTo().equals(user)))) {
                    a.getActionInventory().sort(new ActionInventoryComparator());
                    a.getActionDocuments().sort(new ActionDocumentComparator());
                    return a;
                }
            }
        }
        throwAccessDenied();
        return null;
    }

    /**
     * Same lookup as getActionForEdit but with no status or type restriction, so finished and
     * cancelled actions can be viewed by their assignee or an admin.
     */
    @Override
    @Transactional(readOnly = true)
    public WorkflowAction getActionForView(long folderId, long actionId, User user) throws BPException {
        Folder folder = commonRepository.acquireLock(Folder.class, folderId);
        for (WorkflowAction a : folder.getActions()) {
            if (a.getId().equals(actionId)) {
                if (user.hasAtLeastRight("HRA_ADMIN") || (a.getAssignedTo() != null && a.getAssignedTo().equals(user))) {
                    a.getActionInventory().sort(new ActionInventoryComparator());
                    a.getActionDocuments().sort(new ActionDocumentComparator());
                    return a;
                }
            }
        }
        throwAccessDenied();
        return null;
    }

    /**
     * Works on a sorted copy so the folder's own list keeps its order. ActionComparator puts
     * actions without a perform date last, by creation date, so scanning from the end visits the
     * newest unperformed actions first.
     */
    @Override
    public WorkflowAction findActionForUser(Folder folder, User user) throws BPException {
        WorkflowAction result = null;
        List<WorkflowAction> actions = new ArrayList<>(folder.getActions());
        actions.sort(new ActionComparator());
        // Example: an admin with two ACTIVE actions, X created before Y, both without a perform
        // date. Y is visited first and remembered; if X is assigned to that admin, X is returned
        // because assignment wins, otherwise Y is returned. The admin test here uses hasRight,
        // whereas the other methods use hasAtLeastRight.
        for (int i = actions.size() - 1; i >= 0; i--) {
            WorkflowAction a = actions.get(i);
            if (a.getStatus() == WorkflowAction.Status.ACTIVE) {
                /* if user is admin, return last active action */
                if (user.hasRight("HRA_ADMIN") && result == null) {
                    result = a;
                }
                /* if user is assigned to action, return it */
                if (a.getAssignedTo() != null && a.getAssignedTo().equals(user)) {
                    return a;
                }
            }
        }
        return result;
    }

    /**
     * Streams a ZIP of the action's documents rendered now: each action document whose master
     * document has a non-null file in the document's language and a non-empty title becomes one
     * entry, and DYNAMIC documents are generated for this folder first. CREATE and SEND_DEPARTURE
     * actions also get the checklist PDF. The action is loaded by id alone; folderId is used only
     * to load and check the folder.
     */
    @Override
    @Transactional(readOnly = true)
    public void generateDocumentsZip(long folderId, long actionId, OutputStream os, User user)
            throws BPException {
        // Rights are checked before anything is loaded, so an unauthorised user gets ACCESS_DENIED
        // even for an unknown folder id.
        if (!user.hasAtLeastRight("HRA_MANAGER", "HRA_ADMIN")) {
            throwAccessDenied();
        }

        Folder folder = commonRepository.getStateful(Folder.class, folderId);
        if (folder == null || folder.isDeleted())
            throwFolderNotFound(folderId);

        WorkflowAction action = commonRepository.get(WorkflowAction.class, actionId);
        if (action == null)
            throw new BPException("ACTION_NOT_FOUND", "hra_ber.errors.action_not_found");

        // Closing the ZipOutputStream in the finally block also closes the caller's OutputStream,
        // as DeflaterOutputStream.close closes the stream it wraps.
        ZipOutputStream zip = new ZipOutputStream(os);
        try {
            for (ActionDocument ad : action.getActionDocuments()) {
                // Each document is wrapped on its own, so a generation or write failure is logged
                // and only that entry is missing from the archive.
                try {
                    Map<String, BPSFile> files = ad.getDocument().getFiles();
                    // The files map may hold a language key whose value is null, hence the
                    // separate null test after containsKey.
                    if (files.containsKey(ad.getLanguage())) {
                        BPSFile file = files.get(ad.getLanguage());
                        if (file != null) {
                            // Documents with an empty title are left out here, whereas
                            // downloadGeneratedDocumentsZip names them "_" plus the extension.
                            if (!StringUtils.isEmpty(ad.getDocument().getTitle())) {
                                if (DocumentType.DYNAMIC.equals(ad.getDocument().getType())) {
                                    file = documentGenerationService.generateDocument(folder, file, ad.getLanguage());
                                }
                                // ZipOutputStream rejects a second entry with the same name; two
                                // documents with equal titles and extensions therefore lead to an
                                // exception that the surrounding catch logs, and the second
                                // document is skipped.
                                zip.putNextEntry(new ZipEntry(getDocumentFileName(file, ad.getDocument())));
                                zip.write(file.getBytes());
                                zip.closeEntry();
                            }
                        }
                    }
                } catch (Exception e) {
                    logger.error("", e);
                }
            }

            // Only these two action types carry the checklist; a missing checklist configuration
            // raises CHECKLIST_NOT_FOUND, which is logged and leaves the ZIP without the PDF.
            if (WorkflowAction.Type.CREATE.equals(action.getType())
                    || WorkflowAction.Type.SEND_DEPARTURE.equals(action.getType())) {
                try {
                    Map<String, Object> checklistDocumentMap = new HashMap<>();
                    prepareChecklistDocumentModel(folder, checklistDocumentMap);
                    BPSFile checklistDocument = generateChecklistDocument(checklistDocumentMap);
                    zip.putNextEntry(new ZipEntry(checklistDocument.getName()));
                    zip.write(checklistDocument.getBytes());
                    zip.closeEntry();
                } catch (Exception e) {
                    logger.error("Failed to generate Checklist Document", e);
                }
            }

        } finally {
            // An error while closing is ignored, so the method still returns normally after every
            // entry has been attempted.
            try {
                zip.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Like generateDocumentsZip, but packs the files already stored on each action document as
     * generatedDocument (generated or uploaded earlier) instead of rendering templates, and does
     * not skip untitled documents. The folder is loaded with get rather than getStateful.
     */
    @Override
    @Transactional(readOnly = true)
    public void downloadGeneratedDocumentsZip(long folderId, long actionId, OutputStream os, User user)
            throws BPException {
        if (!user.hasAtLeastRight("HRA_MANAGER", "HRA_ADMIN")) {
            throwAccessDenied();
        }

        Folder folder = commonRepository.get(Folder.class, folderId);
        if (folder == null || folder.isDeleted()) {
            throwFolderNotFound(folderId);
        }
        WorkflowAction action = commonRepository.get(WorkflowAction.class, actionId);
        if (action == null) {
            throw new BPException("ACTION_NOT_FOUND", "hra_ber.errors.action_not_found");
        }
        ZipOutputStream zip = new ZipOutputStream(os);
        try {
            for (ActionDocument ad : action.getActionDocuments()) {
                try {
                    // Action documents without a stored generated document are left out silently.
                    BPSFile file = ad.getGeneratedDocument();
                    if (file != null) {
                        zip.putNextEntry(new ZipEntry(getDocumentFileName(file, ad.getDocument())));
                        zip.write(file.getBytes());
                        zip.closeEntry();
                    }
                } catch (Exception e) {
                    logger.error("", e);
                }
            }

            if (WorkflowAction.Type.CREATE.equals(action.getType())
                    || WorkflowAction.Type.SEND_DEPARTURE.equals(action.getType())) {
                try {
                    Map<String, Object> checklistDocumentMap = new HashMap<>();
                    prepareChecklistDocumentModel(folder, checklistDocumentMap);
                    BPSFile checklistDocument = generateChecklistDocument(checklistDocumentMap);
                    zip.putNextEntry(new ZipEntry(checklistDocument.getName()));
                    zip.write(checklistDocument.getBytes());
                    zip.closeEntry();
                } catch (Exception e) {
                    logger.error("Failed to generate Checklist Document", e);
                }
            }

        } finally {
            try {
                zip.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Loads the action with the association path actionDocuments.document.files, the same path the
     * other document listing methods pass, and throws ACTION_NOT_FOUND for an unknown id.
     */
    @Override
    @Transactional(readOnly = true)
    public List<ActionDocument> getForCreatingManuallyDocuments(long actionId) throws BPException {
        WorkflowAction action = commonRepository.getStateful(WorkflowAction.class, actionId, "actionDocuments.document.files");
        if (action == null) {
            throw new BPException("ACTION_NOT_FOUND", "hra_ber.errors.action_not_found");
        }
        return getForCreatingManuallyDocuments(action);
    }

    /**
     * Keeps the action's documents whose master document is tagged PRE_ENTRY and has no non-null
     * file in any language, i.e. the ones with no template to generate. Example: files {de: null}
     * is kept, files {de: file} is dropped, and an empty files map is kept. The returned list is
     * the stream result, sorted by title.
     */
    private List<ActionDocument> getForCreatingManuallyDocuments(WorkflowAction action) throws BPException {
        List<ActionDocument> result = new ArrayList<>();
        result.addAll(action.getActionDocuments());
        result = action.getActionDocuments().stream().filter(ad -> {
            if (ad.getDocument() != null && ad.getDocument().getFolderTypes().contains(FolderType.PRE_ENTRY)) {
                for (BPSFile f : ad.getDocument().getFiles().values()) {
                    if (f != null) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }).collect(Collectors.toList());
        result.sort(new ActionDocumentComparator());
        return result;
    }

    /**
     * Complement of the manual list within PRE_ENTRY documents: keeps those with at least one
     * non-null file in any language. Documents without the PRE_ENTRY tag, or with a null document,
     * are dropped by both filters.
     */
    private List<ActionDocument> getPreEntryDocuments(WorkflowAction action) throws BPException {
        List<ActionDocument> result = new ArrayList<>();
        result.addAll(action.getActionDocuments());
        result = result.stream().filter(ad -> {
            if (ad.getDocument() != null && ad.getDocument().getFolderTypes().contains(FolderType.PRE_ENTRY)) {
                for (BPSFile f : ad.getDocument().getFiles().values()) {
                    if (f != null) {
                        return true;
                    }
                }
                return false;
            }
            return false;
        }).collect(Collectors.toList());
        result.sort(new ActionDocumentComparator());
        return result;
    }

    @Override
    @Transactional(readOnly = true)
    public List<ActionDocument> getPreEntryDocuments(long actionId) throws BPException {
        WorkflowAction action = commonRepository.getStateful(WorkflowAction.class, actionId, "actionDocuments.document.files");
        if (action == null) {
            throw new BPException("ACTION_NOT_FOUND", "hra_ber.errors.action_not_found");
        }
        return getPreEntryDocuments(action);
    }

    /**
     * Returns every document of the action, copied into a new list so that sorting by title does
     * not reorder the entity's own collection.
     */
    @Override
    @Transactional(readOnly = true)
    public List<ActionDocument> getEntryDocuments(long actionId) throws BPException {
        WorkflowAction action = commonRepository.getStateful(WorkflowAction.class, actionId, "actionDocuments.document.files");
        if (action == null) {
            throw new BPException("ACTION_NOT_FOUND", "hra_ber.errors.action_not_found");
        }
        List<ActionDocument> result = new ArrayList<>();
        result.addAll(action.getActionDocuments());
        result.sort(new ActionDocumentComparator());
        return result;
    }

    /**
     * Same result as getEntryDocuments: all of the action's documents in a sorted copy.
     */
    @Override
    @Transactional(readOnly = true)
    public List<ActionDocument> getDepartureDocuments(long actionId) throws BPException {
        WorkflowAction action = commonRepository.getStateful(WorkflowAction.class, actionId, "actionDocuments.document.files");
        if (action == null) {
            throw new BPException("ACTION_NOT_FOUND", "hra_ber.errors.action_not_found");
        }
        List<ActionDocument> result = new ArrayList<>();
        result.addAll(action.getActionDocuments());
        result.sort(new ActionDocumentComparator());
        return result;
    }

    /**
     * Goes through getActionForView, so the caller must be the assignee or an admin; keeps rows
     * whose onChecklist flag converts to true via ObjectUtils.toBoolean.
     */
    @Override
    @Transactional(readOnly = true)
    public List<ActionInventory> getInventoriesOnChecklist(long folderId, long actionId, User user) throws BPException {
        WorkflowAction action = getActionForView(folderId, actionId, user);
        List<ActionInventory> result = action.getActionInventory().stream()
                .filter(ai -> ObjectUtils.toBoolean(ai.getOnChecklist())).collect(Collectors.toList());
        result.sort(new ActionInventoryComparator());
        return result;
    }

    /**
     * Exact complement of getInventoriesOnChecklist for the same action: every row falls into one
     * of the two lists.
     */
    @Override
    @Transactional(readOnly = true)
    public List<ActionInventory> getInventoriesNotOnChecklist(long folderId, long actionId, User user) throws BPException {
        WorkflowAction action = getActionForView(folderId, actionId, user);
        List<ActionInventory> result = action.getActionInventory().stream()
                .filter(ai -> !ObjectUtils.toBoolean(ai.getOnChecklist())).collect(Collectors.toList());
        result.sort(new ActionInventoryComparator());
        return result;
    }

    // Utility Actions

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void reassignAction(long folderId, long actionId, User assignTo, User user) throws BPException {
        // getActionForEdit throws instead of returning null, so a user without access gets
        // ACCESS_DENIED from that call.
        WorkflowAction action = getActionForEdit(folderId, actionId, user);
        if (action == null) {
            throwAccessDenied();
        }
        // Non-active PRE_ENTRY, SCAN and SEND_DEPARTURE actions pass getActionForEdit, so this
        // test is what rejects reassigning them.
        if (action.getStatus() != WorkflowAction.Status.ACTIVE) {
            throwWrongFolderStatus(folderId);
        }
        action.setAssignedTo(assignTo);
        // Uses the id-based overload, which reloads the folder before rebuilding its assignee
        // summary from the new assignment.
        recalcAssignedToFolder(folderId, action);
        // Only INVENTORY_CONFIRMATION actions mail their new assignee, using the configured notify
        // text.
        if (WorkflowAction.Type.INVENTORY_CONFIRMATION.equals(action.getType())) {
            notifyInventoryManager(folderId, actionId);
        }
    }

    /**
     * Deletes the action record outright rather than cancelling it, for any status; the caller
     * must be an admin or the assignee.
     */
    @Override
    @Transactional
    public void removeAction(long folderId, long actionId, User user) throws BPException {
        Folder folder = commonRepository.acquireLock(Folder.class, folderId);
        for (WorkflowAction a : folder.getActions()) {
            if (a.getId().equals(actionId)) {
                if (user.hasAtLeastRight("HRA_ADMIN") || (a.getAssignedTo() != null && a.getAssignedTo().equals(user))) {
                    // The loop returns right after removing the element; carrying on with the
                    // for-each over the modified list could throw ConcurrentModificationException.
                    folder.getActions().remove(a);
                    // Clearing the back reference keeps the in-memory folder and action consistent
                    // before the delete.
                    a.setFolder(null);
                    commonRepository.delete(a);
                    recalcAssignedToFolder(folder, null);
                    recalcOpenActionsFolder(folder);
                    return;
                }
            }
        }
        throwAccessDenied();
    }

    /**
     * Marks the action CANCELLED, whatever its current status, and stamps the perform date, so
     * ActionComparator sorts it among performed actions. Cancelled actions are ignored by
     * transferDocumentsToEPD and count as done in isCanBeUpdated.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void cancelAction(long folderId, long actionId, User user) throws BPException {
        Folder folder = commonRepository.acquireLock(Folder.class, folderId);
        for (WorkflowAction a : folder.getActions()) {
            if (a.getId().equals(actionId)) {
                if (user.hasAtLeastRight("HRA_ADMIN") || (a.getAssignedTo() != null && a.getAssignedTo().equals(user))) {
                    a.setStatus(WorkflowAction.Status.CANCELLED);
                    a.setPerformDate(new Date());
                    commonRepository.save(a);
                    recalcAssignedToFolder(folder, null);
                    recalcOpenActionsFolder(folder);
                    return;
                }
            }
        }
        throwAccessDenied();
    }

    /**
     * Answers whether a step of the given type may be redone after an UPDATE_* marker, walking
     * actions from newest to oldest as ordered by ActionComparator. An ACTIVE action of the type
     * met at any point gives false. A finished or cancelled one of the type met before any marker
     * gives false; met after a marker it gives true. Example, oldest first: [SCAN finished,
     * UPDATE_PI] with type SCAN is true; [UPDATE_PI, SCAN finished] is false. No action of the
     * type gives false.
     */
    @Override
    public boolean isCanBeUpdated(Folder folder, WorkflowAction.Type type) throws BPException {
        if (type == null) {
            return false;
        }
        if (folder.getActions() == null || folder.getActions().isEmpty()) {
            return false;
        } else {
            boolean updateFound = false;
            List<WorkflowAction> actions = new ArrayList<>(folder.getActions());
            actions.sort(new ActionComparator());
            for (int i = actions.size() - 1; i >= 0; i--) {
                WorkflowAction action = actions.get(i);
                if (action.getType().equals(type) && WorkflowAction.Status.ACTIVE.equals(action.getStatus())) {
                    return false;
                } else if (!updateFound && action.getType().equals(type) && (WorkflowAction.Status.FINISHED.equals(action.getStatus())
                        || WorkflowAction.Status.CANCELLED.equals(action.getStatus()))) {
                    return false;
                } else if (!updateFound && (action.getType().equals(WorkflowAction.Type.UPDATE_EI) || action.getType().equals(WorkflowAction.Type.UPDATE_MI)
                        || action.getType().equals(WorkflowAction.Type.UPDATE_PI) || action.getType().equals(WorkflowAction.Type.UPDATE_WI)
                        || action.getType().equals(WorkflowAction.Type.UPDATE_MI) || action.getType().equals(WorkflowAction.Type.UPDATE_DI)
                        || action.getType().equals(WorkflowAction.Type.UPDATE_SI))) {
                    updateFound = true;
                } else if (updateFound && action.getType().equals(type) && (WorkflowAction.Status.FINISHED.equals(action.getStatus())
                        || WorkflowAction.Status.CANCELLED.equals(action.getStatus()))) {
                    return true;
                }
            }
            return false;
        }
    }

    // Utility methods for actions

    private void closeAction(WorkflowAction action, User user) {
        // Marks the action FINISHED with performer and current time but does not save it; callers
        // either save afterwards or change an action already loaded in the running transaction.
        action.setStatus(WorkflowAction.Status.FINISHED);
        action.setPerformedBy(user);
        action.setPerformDate(new Date());
    }


    /**
     * Produces the generated file of each listed action document, reusing the action's matching
     * entry or creating one. DYNAMIC documents are regenerated on every call; STATIC ones are
     * skipped once they already have a generated document. Both callers pass the action's own
     * list, so the lookup below finds ad itself and the add at the end never runs while that list
     * is being iterated.
     */
    private void generateAndAttachDocuments(Folder folder, WorkflowAction action, List<ActionDocument> actionDocuments) throws BPException {
        for (ActionDocument ad : actionDocuments) {
            if (ad.getGeneratedDocument() != null && ad.getDocument() != null
                    && !DocumentType.DYNAMIC.equals(ad.getDocument().getType())) {
                continue;
            }

            ActionDocument foundAD = null;
            for (ActionDocument ead : action.getActionDocuments()) {
                if (ead.getDocument().equals(ad.getDocument())) {
                    foundAD = ead;
                    break;
                }
            }

            if (foundAD == null) {
                foundAD = new ActionDocument();
                foundAD.setDocument(ad.getDocument());
                foundAD.setLanguage(ad.getLanguage());
                foundAD.setWorkflowAction(action);
            }

            BPSFile file = null;
            // An action document without a language falls back to the folder's language ISO-2
            // code.
            String lang = foundAD.getLanguage();
            if (lang == null) {
                lang = folder.getLanguage().getIso2Code();
            }

            // A master document with no files at all is left without a generated document but
            // still saved; one that has files but none for this language stops the whole confirm
            // with DOCUMENT_LANGUAGE_NOT_FOUND.
            if (ad.getDocument().getFiles().size() > 0) {
                file = ad.getDocument().getFiles().get(lang);
                if (file == null) {
                    // The language is shown by name in the current user's locale; for example the
                    // tag "de" is displayed as "German" for an English-speaking user.
                    throw new BPException("DOCUMENT_LANGUAGE_NOT_FOUND", "hra_ber.errors.document_language_not_found",
                            new BPException.WEP("lang", Locale.forLanguageTag(lang).getDisplayLanguage(LocaleContextHolder.getLocale())),
                            new BPException.WEP("document", ad.getDocument().getTitle())
                    );
                }
            }

            if (file != null) {
                if (ad.getDocument().getType() == DocumentType.DYNAMIC) {
                    foundAD.setGenerationDate(new Date());
                    String ext = "";
                    // The extension is taken from the last dot, dot included: "tpl.v2.docx" gives
                    // ".docx", and a name without a dot gives an empty extension.
                    if (file.getName().contains(".")) {
                        ext = file.getName().substring(file.getName().lastIndexOf('.'));
                    }
                    String fileName = ad.getDocument().getTitle().replaceAll(EXCEPT_FILENAME_SYMBOLS, "_").concat(ext);
                    foundAD.setGeneratedDocument(documentGenerationService.generateDocument(folder, file, lang));
                    foundAD.getGeneratedDocument().setName(fileName);
                    // The newly generated file is saved here, before the action document that
                    // refers to it is saved below.
                    commonRepository.save(foundAD.getGeneratedDocument());
                } else if (ad.getDocument().getType() == DocumentType.STATIC) {
                    foundAD.setGenerationDate(new Date());

                    // A STATIC document points at the master file object itself; it is neither
                    // copied nor renamed.
                    foundAD.setGeneratedDocument(file);
                }
            }

            commonRepository.save(foundAD);
            if (!action.getActionDocuments().contains(foundAD)) {
                action.getActionDocuments().add(foundAD);
            }
        }
    }

    /**
     * Applies a client's upload state to the stored action, matching documents by master document
     * id. A client entry without a file clears the stored one. A client file without a guid and
     * with a positive size is treated as a new upload, named after the document title plus its
     * extension, saved and attached. A client file that already has a guid changes nothing. With a
     * null or empty client list nothing happens at all.
     */
    private void saveUploadedFilesIntoAction(WorkflowAction dbAction, WorkflowAction action) {
        // save uploaded files into dbAction
        if (action.getActionDocuments() != null && action.getActionDocuments().size() > 0) {
            for (ActionDocument dbad : dbAction.getActionDocuments()) {
                for (ActionDocument ad : action.getActionDocuments()) {
                    if (dbad.getDocument().getId().equals(ad.getDocument().getId())) {
                        if (ad.getGeneratedDocument() == null) {
                            if (dbad.getGeneratedDocument() != null) {
                                dbad.setGeneratedDocument(null);
                            }
                            // Only the first matching client entry is used for each stored
                            // document.
                            break;
                        }
                        if (ad.getGeneratedDocument().getGuid() == null && ad.getGeneratedDocument().getSize() > 0) {
                            if (dbad.getDocument().getId().equals(ad.getDocument().getId())) {
                                BPSFile file = ad.getGeneratedDocument();
                                String ext = "";
                                if (file.getName().contains(".")) {
                                    ext = file.getName().substring(file.getName().lastIndexOf('.'));
                                }
                                String fileName = dbad.getDocument().getTitle()
                                        .replaceAll(EXCEPT_FILENAME_SYMBOLS, "_").concat(ext);
                                file.setName(fileName);
                                commonRepository.save(file);
                                dbad.setGeneratedDocument(ad.getGeneratedDocument());
                                dbad.setGenerationDate(new Date());
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    // Create Entry Folder

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void createEntryFolder(long folderId, User user) throws BPException {
        // Only a NEW folder can be started; it moves to PROGRESS and gets its creation date.
        Folder folder = commonRepository.acquireLock(Folder.class, folderId);
        if (folder.getStatus() != Folder.Status.NEW) {
            throw new BPException("WRONG_STATUS", "hra_ber.errors.wrong_folder_status");
        }
        folder.setStatus(Folder.Status.PROGRESS);
        folder.setCreationDate(new Date());

        WorkflowAction createAction = new WorkflowAction();
        createAction.setAssignedTo(user);
        createAction.setType(WorkflowAction.Type.CREATE);
        createAction.setFolder(folder);
        folder.getActions().add(createAction);
        // The CREATE action records the ENTRY-tagged document checks; confirmFinalizing later
        // generates exactly these documents, and the ZIP methods pack them.
        for (DocumentCheck dc : folder.getDocumentChecks()) {
            if (dc.getDocument().getFolderTypes().contains(FolderType.ENTRY)) {
                ActionDocument ad = new ActionDocument();
                ad.setDocument(dc.getDocument());
                ad.setLanguage(dc.getLang());
                ad.setWorkflowAction(createAction);
                createAction.getActionDocuments().add(ad);
                commonRepository.save(ad);
            }
        }
        // The CREATE step is finished at once, and PRE_ENTRY becomes the first active step.
        closeAction(createAction, user);
        commonRepository.save(createAction);
        recalcAssignedToFolder(folder, createAction);
        createPreentryAction(folder, user);
        // Runs last so the open-actions summary already includes the new PRE_ENTRY action.
        recalcOpenActionsFolder(folder);
    }

    /**
     * Clones an existing action with the WorkflowAction(action, user) constructor; its document
     * and inventory rows are saved in bulk before the action itself. The folder comes from the
     * action, so folderId is used only in the not-found message.
     */
    @Override
    @Transactional
    public WorkflowAction startActionClone(long folderId, long actionId, User user) throws BPException {
        WorkflowAction action = commonRepository.get(WorkflowAction.class, actionId);
        if (action == null) {
            throw new BPException("ACTION_NOT_FOUND", "hra_ber.errors.action_not_found");
        }
        Folder folder = action.getFolder();
        if (folder == null) {
            throwFolderNotFound(folderId);
        }
        if (folder.getStatus() != Folder.Status.PROGRESS) {
            throw new BPException("WRONG_STATUS", "hra_ber.errors.wrong_folder_status");
        }
        WorkflowAction newAction = new WorkflowAction(action, user);
        commonRepository.saveBulk(newAction.getActionDocuments());
        commonRepository.saveBulk(newAction.getActionInventory());
        commonRepository.save(newAction);
        folder.getActions().add(newAction);
        recalcAssignedToFolder(folder, newAction);
        recalcOpenActionsFolder(folder);
        return newAction;
    }

    /**
     * Adds a further PRE_ENTRY action to a PROGRESS folder without looking at existing ones; the
     * folder's openActions summary is left as it was.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void startPreEntry(long folderId, User user) throws BPException {
        Folder folder = commonRepository.acquireLock(Folder.class, folderId);
        if (folder == null) {
            throwFolderNotFound(folderId);
        }
        if (folder.getStatus() != Folder.Status.PROGRESS) {
            throw new BPException("WRONG_STATUS", "hra_ber.errors.wrong_folder_status");
        }
        createPreentryAction(folder, user);
    }

    /**
     * Fills the checklist PDF model. The checklist is found from the folder's company, job
     * profile, seniority and process; none found raises CHECKLIST_NOT_FOUND. Document categories
     * lose their PRE_ENTRY documents, through setDocuments on the objects CategoryService
     * returned, and are kept only if a folder document check falls in them. Inventory categories
     * are kept only if a folder inventory check falls in them. Both lists are then spread over two
     * columns.
     */
    private void prepareChecklistDocumentModel(Folder folder, Map<String, Object> model) throws BPException {
        Checklist checklist = checklistService.findByAllocation(
                new ChecklistAllocation(folder.getCompany(), folder.getJobProfile(), folder.getSeniority()),
                folder.getProcess());
        if (checklist == null) {
            throw new BPException("CHECKLIST_NOT_FOUND", "hra_ber.errors.checklist_not_found");
        }
        ChecklistType checklistType = checklist.getChecklistType();
        List<Category> categoriesWithDocuments = categoryService.listWithDocuments(checklistType)
                .stream()
                .filter(c -> {
                    List<Document> documents = c.getDocuments().stream()
                            .filter(d -> !d.getFolderTypes().contains(FolderType.PRE_ENTRY))
                            .collect(Collectors.toList());
                    if (!documents.isEmpty()) {
                        c.setDocuments(documents);
                        return folder.getDocumentChecks().stream().anyMatch(dc -> {
                            if (dc.getDocument() != null && dc.getDocument().getCategory() != null) {
                                return c.getId().equals(dc.getDocument().getCategory().getId());
                            } else {
                                return false;
                            }
                        });
                    } else {
                        return false;
                    }
                })
                .collect(Collectors.toList());
        List<Category> categoriesWithInventories = categoryService.listWithInventories(checklistType)
                .stream()
                .filter(c -> folder.getInventoryChecks().stream().anyMatch(ic -> {
                    if (ic.getInventory() != null && ic.getInventory().getCategory() != null) {
                        return c.getId().equals(ic.getInventory().getCategory().getId());
                    } else {
                        return false;
                    }
                }))
                .collect(Collectors.toList());
        // Greedy column balancing: each category costs its item count plus 2 and goes to the left
        // column while the left total is not greater than the right one. Example with document
        // categories of 3, 1 and 2 items: left 5, then right 3, then right 7; an inventory
        // category of 1 item then goes left, making 8.
        List<Category> leftWithDocuments = new ArrayList<>();
        List<Category> rightWithDocuments = new ArrayList<>();
        int lCount = 0;
        int rCount = 0;
        for (Category c : categoriesWithDocuments) {
            if (lCount <= rCount) {
                lCount += c.getDocuments().size() + 2;
                leftWithDocuments.add(c);
            } else {
                rCount += c.getDocuments().size() + 2;
                rightWithDocuments.add(c);
            }
        }

        List<Category> leftWithInventories = new ArrayList<>();
        List<Category> rightWithInventories = new ArrayList<>();
        // The counters carry over from the document loop, so the columns balance across documents
        // and inventories together.
        for (Category c : categoriesWithInventories) {
            if (lCount <= rCount) {
                lCount += c.getInventories().size() + 2;
                leftWithInventories.add(c);
            } else {
                rCount += c.getInventories().size() + 2;
                rightWithInventories.add(c);
            }
        }

        model.put("leftWithDocuments", leftWithDocuments);
        model.put("rightWithDocuments", rightWithDocuments);
        model.put("leftWithInventories", leftWithInventories);
        model.put("rightWithInventories", rightWithInventories);
        model.put("folder", folder);
        model.put("checklistType", MessageUtils.getMessage(checklistType.getLabel()));
        // Keyed by master document id so the template can look up each document's check; checks
        // without a document are skipped.
        Map<Long, DocumentCheck> documentChecks = new HashMap<>();
        folder.getDocumentChecks().forEach(c -> {
            if (c.getDocument() != null) {
                documentChecks.put(c.getDocument().getId(), c);
            }
        });
        model.put("documentChecks", documentChecks);
        Map<Long, InventoryCheck> inventoryChecks = new HashMap<>();
        folder.getInventoryChecks().forEach(c -> {
            if (c.getInventory() != null) {
                inventoryChecks.put(c.getInventory().getId(), c);
            }
        });
        // Only the first finished INVENTORY_ORDER action found is merged in, and the merged map is
        // what the template shows.
        Optional<WorkflowAction> invOrderAction =
                folder.getActions().stream()
                        .filter(a -> (WorkflowAction.Type.INVENTORY_ORDER.equals(a.getType()) &&
                                WorkflowAction.Status.FINISHED.equals(a.getStatus())))
                        .findFirst();
        if (invOrderAction.isPresent()) {
            for (ActionInventory ai : invOrderAction.get().getActionInventory()) {
                if (ai.getInventory() != null) {
                    // A selected item without a folder check gets a new, unsaved InventoryCheck
                    // whose recipient flag is the ordered value.
                    if (!inventoryChecks.containsKey(ai.getInventory().getId())) {
                        if (ObjectUtils.toBoolean(ai.getSelected())) {
                            InventoryCheck ic = new InventoryCheck();
                            ic.setFolder(folder);
                            ic.setChecklist(checklist);
                            ic.setInventory(ai.getInventory());
                            ic.setCheckRecipient(ai.getOrdered());
                            inventoryChecks.put(ic.getInventory().getId(), ic);
                        }
                    } else {
                        // A selected item that already has a check gets the ordered value written
                        // onto the folder's own InventoryCheck object, not a copy; a deselected
                        // item is removed from the map only. An unselected item without a check is
                        // not added.
                        if (ObjectUtils.toBoolean(ai.getSelected())) {
                            InventoryCheck ic = inventoryChecks.get(ai.getInventory().getId());
                            ic.setCheckRecipient(ai.getOrdered());
                            inventoryChecks.put(ic.getInventory().getId(), ic);
                        } else {
                            inventoryChecks.remove(ai.getInventory().getId());
                        }
                    }
                }
            }
        }
        model.put("inventoryChecks", inventoryChecks);
        // Pre-resolved labels for the template, keyed by their message keys.
        Map<String, String> labels = new HashMap<>();
        labels.put("hra_ber.document.name", MessageUtils.getMessage("hra_ber.document.name"));
        labels.put("hra_ber.document.note", MessageUtils.getMessage("hra_ber.document.note"));
        labels.put("hra_ber.language", MessageUtils.getMessage("hra_ber.language"));
        labels.put("hra_ber.inventory", MessageUtils.getMessage("hra_ber.inventory"));
        labels.put("hra_ber.inventory.info", MessageUtils.getMessage("hra_ber.inventory.info"));
        labels.put("hra_ber.order_to", MessageUtils.getMessage("hra_ber.order_to"));
        labels.put("hra_ber.checklist_content", MessageUtils.getMessage("hra_ber.checklist_content"));
        model.put("labels", labels);
        // The file name comes from the message key "hra_ber.checklist_document_name." followed by
        // the checklist type's string form, with ".pdf" appended.
        model.put("filename", MessageUtils.getMessage("hra_ber.checklist_document_name." + checklistType) + ".pdf");
    }

    /**
     * Renders checklist_template.ftl with the model into memory and wraps the bytes in a new
     * BPSFile named from the model's filename entry, with size and PDF mime type set. The file is
     * not saved here: the ZIP methods stream it directly, and addChecklistToTransfer saves it
     * before reading its guid.
     */
    private BPSFile generateChecklistDocument(Map<String, Object> model) throws BPException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        pdfGenerationService.generatePDF("checklist_template.ftl", model, outputStream);
        BPSFile checklistFile = new BPSFile();
        checklistFile.setName(model.get("filename").toString());
        BPSFileContent content = new BPSFileContent();
        content.setBytes(outputStream.toByteArray());
        checklistFile.setContent(content);
        checklistFile.setSize(content.getBytes().length);
        checklistFile.setMimeType("application/pdf");
        return checklistFile;
    }

    /**
     * Creates an ACTIVE PRE_ENTRY action for the PRE_ENTRY-tagged document checks, assigned to and
     * performed by the user. It refreshes the assignee summary but not openActions, which
     * createEntryFolder rebuilds afterwards.
     */
    private void createPreentryAction(Folder folder, User user) throws BPException {
        WorkflowAction preentryAction = new WorkflowAction();
        preentryAction.setAssignedTo(user);
        preentryAction.setPerformedBy(user);
        preentryAction.setType(WorkflowAction.Type.PRE_ENTRY);
        preentryAction.setFolder(folder);
        folder.getActions().add(preentryAction);
        for (DocumentCheck dc : folder.getDocumentChecks()) {
            if (dc.getDocument().getFolderTypes().contains(FolderType.PRE_ENTRY)) {
                ActionDocument ad = new ActionDocument();
                ad.setDocument(dc.getDocument());
                ad.setLanguage(dc.getLang());
                ad.setWorkflowAction(preentryAction);
                preentryAction.getActionDocuments().add(ad);
                commonRepository.save(ad);
            }
        }
        preentryAction.setStatus(WorkflowAction.Status.ACTIVE);
        commonRepository.save(preentryAction);
        recalcAssignedToFolder(folder, preentryAction);
    }

    /**
     * Reloads the folder by id and returns quietly when it no longer exists.
     */
    private void recalcAssignedToFolder(long folderId, WorkflowAction action) {
        Folder folder = commonRepository.get(Folder.class, folderId);
        if (folder == null) {
            return;
        }
        recalcAssignedToFolder(folder, action);
    }

    /**
     * Rebuilds the folder's assignee summary: the names of assignees of ACTIVE actions, without
     * duplicates and in first-seen order, joined by ", ". The extra action is added as well,
     * covering one not yet in the folder's list. Example: active actions assigned to P, Q and P
     * again give "P, Q"; no active action gives an empty string. A folder without actions is not
     * touched at all.
     */
    private void recalcAssignedToFolder(Folder folder, WorkflowAction action) {
        if (folder.getActions() == null || folder.getActions().isEmpty()) return;
        Set<String> assigneeNames = new LinkedHashSet<>();
        for (WorkflowAction a : folder.getActions()) {
            if (a.getAssignedTo() != null && WorkflowAction.Status.ACTIVE.equals(a.getStatus())) {
                assigneeNames.add(a.getAssignedTo().getNameLF());
            }
        }
        if (action != null && action.getAssignedTo() != null && WorkflowAction.Status.ACTIVE.equals(action.getStatus())) {
            assigneeNames.add(action.getAssignedTo().getNameLF());
        }
        StringBuilder assignedTo = new StringBuilder();
        for (String name : assigneeNames) {
            if (!assignedTo.toString().isEmpty()) {
                assignedTo.append(", ");
            }
            assignedTo.append(name);
        }
        folder.setAssignedTo(assignedTo.toString());
        commonRepository.save(folder);
    }

    /**
     * Rebuilds openActions as the type names of ACTIVE actions in creation-date order, joined by a
     * bare comma, e.g. "INVENTORY_CONFIRMATION,ADMINISTRATION". It sorts a copy, so the folder's
     * own list order is kept.
     */
    private void recalcOpenActionsFolder(Folder folder) {
        List<WorkflowAction> actionList = new ArrayList<>(folder.getActions());
        actionList.sort((a1, a2) -> {
            return a1.getCreatedDate().compareTo(a2.getCreatedDate());
        });
        StringBuilder builder = new StringBuilder();
        for (WorkflowAction action : actionList) {
            if (WorkflowAction.Status.ACTIVE.equals(action.getStatus())) {
                if (!builder.toString().isEmpty()) {
                    builder.append(",");
                }
                builder.append(action.getType().name());
            }
        }
        folder.setOpenActions(builder.toString());
        commonRepository.save(folder);
    }

    // Pre-Entry

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void savePreEntry(long folderId, WorkflowAction action, User user) throws BPException {
        // Copies only the checked flag per action document, matched by id; Objects.equals also
        // pairs a client entry without an id with stored entries without an id.
        Folder dbFolder = commonRepository.acquireLock(Folder.class, folderId);
        WorkflowAction dbAction = checkFolderStatusOpenAndActionAvailable(dbFolder, action.getId(), user);
        action.getActionDocuments().forEach(ad ->
                dbAction.getActionDocuments().forEach(dbAd -> {
                    if (Objects.equals(ad.getId(), dbAd.getId())) {
                        dbAd.setChecked(ad.getChecked());
                        commonRepository.save(dbAd);
                    }
                })
        );
        recalcAssignedToFolder(dbFolder, dbAction);
    }

    /**
     * Every manual PRE_ENTRY document, one without a template file, must be ticked before anything
     * else happens, ahead of the folder and access checks. Then the action's documents are
     * generated, the step is closed, and a SCAN step is created only if the folder has no SCAN
     * action in any status.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void confirmPreEntry(long folderId, long actionId, User user) throws BPException {
        List<ActionDocument> documents = getForCreatingManuallyDocuments(actionId);
        for (ActionDocument ad : documents) {
            if (!ad.getChecked()) {
                throw new BPException("CHECKBOXES_MUST_BE_CHECKED", "hra_ber.errors.checkboxes_required");
            }
        }

        Folder folder = commonRepository.acquireLock(Folder.class, folderId);
        WorkflowAction dbAction = checkFolderStatusOpenAndActionAvailable(folder, actionId, user);
        dbAction.setAssignedTo(user);
        generateAndAttachDocuments(folder, dbAction, dbAction.getActionDocuments());
        closeAction(dbAction, user);
        recalcAssignedToFolder(folder, dbAction);
        Optional<WorkflowAction> sa = folder.getActions().stream()
                .filter(a -> WorkflowAction.Type.SCAN.equals(a.getType())).findFirst();
        if (!sa.isPresent()) {
            createScanAction(folder, user);
        }
        recalcOpenActionsFolder(folder);
    }

    // Scan


    @Override
    @Transactional(rollbackFor = Exception.class)
    public void startScan(long folderId, User user) throws BPException {
        // Adds another SCAN action to a PROGRESS folder unconditionally; unlike confirmPreEntry,
        // it does not rebuild openActions.
        Folder folder = commonRepository.acquireLock(Folder.class, folderId);
        if (folder == null) {
            throwFolderNotFound(folderId);
        }
        if (folder.getStatus() != Folder.Status.PROGRESS) {
            throw new BPException("WRONG_STATUS", "hra_ber.errors.wrong_folder_status");
        }
        createScanAction(folder, user);
    }

    /**
     * The scan step lists PRE_ENTRY-tagged documents whose signature flag is set; confirmScan
     * later requires a stored file for each of them.
     */
    private void createScanAction(Folder folder, User user) {
        WorkflowAction scanAction = new WorkflowAction();
        scanAction.setAssignedTo(user);
        scanAction.setType(WorkflowAction.Type.SCAN);
        scanAction.setFolder(folder);
        folder.getActions().add(scanAction);
        for (DocumentCheck dc : folder.getDocumentChecks()) {
            if (dc.getDocument().getFolderTypes().contains(FolderType.PRE_ENTRY) &&
                    ObjectUtils.toBoolean(dc.getDocument().getSignature())) {
                ActionDocument ad = new ActionDocument();
                ad.setDocument(dc.getDocument());
                ad.setLanguage(dc.getLang());
                ad.setWorkflowAction(scanAction);
                commonRepository.save(ad);
                scanAction.getActionDocuments().add(ad);
            }
        }
        scanAction.setStatus(WorkflowAction.Status.ACTIVE);
        commonRepository.save(scanAction);
        recalcAssignedToFolder(folder, scanAction);
    }

    /**
     * Takes the uploaded scans from the client action, then refreshes the assignee summary through
     * the id-based overload, which reloads the folder.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void saveScan(long folderId, WorkflowAction action, User user) throws BPException {
        Folder dbFolder = commonRepository.acquireLock(Folder.class, folderId);
        WorkflowAction dbAction = checkFolderStatusOpenAndActionAvailable(dbFolder, action.getId(), user);
        saveUploadedFilesIntoAction(dbAction, action);
        recalcAssignedToFolder(folderId, dbAction);
    }

    /**
     * setAssignedTo runs before the checks; because of rollbackFor = Exception.class, a failed
     * check rolls it back with the rest of the transaction. Every scan document needs a stored
     * file. An INVENTORY_ORDER step is created only if the folder has none in any status.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void confirmScan(long folderId, long actionId, User user) throws BPException {
        Folder folder = commonRepository.acquireLock(Folder.class, folderId);
        WorkflowAction dbAction = checkFolderStatusOpenAndActionAvailable(folder, actionId, user);
        dbAction.setAssignedTo(user);
        for (ActionDocument dbad : dbAction.getActionDocuments()) {
            if (dbad.getGeneratedDocument() == null) {
                throw new BPException("ALL_DOCUMENTS_MUST_BE_PROVIDED", "hra_ber.errors.documents_required");
            }
        }

        closeAction(dbAction, user);
        recalcAssignedToFolder(folder, dbAction);

        Optional<WorkflowAction> inventoryOrderAction = folder.getActions().stream()
                .filter(a -> WorkflowAction.Type.INVENTORY_ORDER.equals(a.getType())).findFirst();
        if (!inventoryOrderAction.isPresent()) {
            createInventoryOrderAction(folder, user);
        }
        recalcOpenActionsFolder(folder);
    }

    /**
     * Builds the inventory order from two sources. The folder's inventory checks become selected,
     * on-checklist rows whose ordered flag is the check's recipient flag. Then every inventory
     * from listWithInventories(null) with no checklist types becomes an off-checklist row,
     * pre-selected and ordered according to the inventory's own order flag.
     */
    private void createInventoryOrderAction(Folder folder, User user) {
        WorkflowAction inventoryOrderAction = new WorkflowAction();
        inventoryOrderAction.setAssignedTo(user);
        inventoryOrderAction.setType(WorkflowAction.Type.INVENTORY_ORDER);
        inventoryOrderAction.setFolder(folder);
        folder.getActions().add(inventoryOrderAction);

        for (InventoryCheck ic : folder.getInventoryChecks()) {
            ActionInventory ai = new ActionInventory();
            ai.setInventory(ic.getInventory());
            ai.setWorkflowAction(inventoryOrderAction);
            ai.setOrdered(ic.getCheckRecipient());
            ai.setSelected(true);
            ai.setOnChecklist(true);
            commonRepository.save(ai);
            inventoryOrderAction.getActionInventory().add(ai);
        }

        inventoryOrderAction.setStatus(WorkflowAction.Status.ACTIVE);
        commonRepository.save(inventoryOrderAction);

        List<Category> categories = categoryService.listWithInventories(null);

        for (Category c : categories) {
            c.getInventories().stream()
                    .filter(i -> i.getChecklistTypes().isEmpty())
                    .forEach(i -> {
                        ActionInventory ai = new ActionInventory();
                        ai.setInventory(i);
                        ai.setWorkflowAction(inventoryOrderAction);
                        ai.setOrdered(i.getOrder());
                        ai.setSelected(i.getOrder());
                        ai.setOnChecklist(false);
                        commonRepository.save(ai);
                        inventoryOrderAction.getActionInventory().add(ai);
                    });
        }

        recalcAssignedToFolder(folder, inventoryOrderAction);
    }

    /**
     * Copies only the ordered and selected flags, matching rows by inventory id; stored rows
     * without a match in the client action keep their values.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void saveInventoryOrder(long folderId, WorkflowAction action, User user) throws BPException {
        Folder dbFolder = commonRepository.acquireLock(Folder.class, folderId);
        WorkflowAction dbAction = checkFolderStatusOpenAndActionAvailable(dbFolder, action.getId(), user);
        if (action.getActionInventory() != null && action.getActionInventory().size() > 0) {
            for (ActionInventory dbai : dbAction.getActionInventory()) {
                for (ActionInventory ai : action.getActionInventory()) {
                    if (dbai.getInventory().getId().equals(ai.getInventory().getId())) {
                        dbai.setOrdered(ai.getOrdered());
                        dbai.setSelected(ai.getSelected());
                        break;
                    }
                }
            }
        }
        recalcAssignedToFolder(dbFolder, dbAction);
    }

    /**
     * Handles each row whose selected flag, ordered flag and inventory order flag are all true.
     * EMAIL inventories get a synchronous mail unless already sent or lacking a recipient address
     * or message. BPS_USER inventories are grouped by recipient, and each recipient gets one
     * INVENTORY_CONFIRMATION action. The step is closed, and an ADMINISTRATION step is created for
     * the confirming user.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void confirmInventoryOrder(long folderId, long actionId, User user) throws BPException {
        Folder folder = commonRepository.acquireLock(Folder.class, folderId);
        WorkflowAction dbAction = checkFolderStatusOpenAndActionAvailable(folder, actionId, user);
        dbAction.setAssignedTo(user);

        Map<User, List<Inventory>> confirmationUserInventoryMap = new HashMap<>();

        for (ActionInventory ai : dbAction.getActionInventory()) {
            if (ObjectUtils.toBoolean(ai.getSelected()) &&
                    ObjectUtils.toBoolean(ai.getOrdered()) &&
                    ObjectUtils.toBoolean(ai.getInventory().getOrder())) {

                if (ai.getInventory().getSendTo() == InventorySendType.EMAIL) {
                    if (!ObjectUtils.toBoolean(ai.getInventorySent()) &&
                            !StringUtils.isEmpty(ai.getInventory().getRecipientEmail())) {
                        if (!ObjectUtils.toBoolean(ai.getInventorySent()) &&
                                !StringUtils.isEmpty(ai.getInventory().getRecipientEmail())) {
                            String message = ai.getInventory().getEmailMessage();
                            // An empty message means no mail and inventorySent stays false.
                            if (!StringUtils.isEmpty(message)) {
                                // The template is HTML-escaped first so its own text shows
                                // literally in the HTML mail; placeholders are filled afterwards,
                                // then CR is removed and LF becomes <br/>, turning "a\r\nb" into
                                // "a<br/>b".
                                message = HtmlUtils.htmlEscape(message);
                                message = placeholdersService.replacePlaceholders(message, folder, null);
                                message = message.replaceAll("\\r", "").replaceAll("\\n", "<br/>");
                                EMail eMail = new EMail(ai.getInventory().getRecipientEmail(),
                                        MessageUtils.getMessage("hra_ber.inventory_confirmation_subject"), message);
                                eMail.setContentType("text/html");
                                eMailService.sendMail(eMail);
                                ai.setInventorySent(true);
                            }
                        }
                    }
                }

                if (ai.getInventory().getSendTo() == InventorySendType.BPS_USER) {
                    if (ai.getInventory().getRecipient() != null) {
                        // Grouping uses User as a HashMap key, so it follows User's equals and
                        // hashCode; BPS_USER inventories without a recipient are skipped.
                        List<Inventory> inventories =
                                confirmationUserInventoryMap.computeIfAbsent(ai.getInventory().getRecipient(),
                                        k -> new ArrayList<>());
                        inventories.add(ai.getInventory());
                    }
                }
            }
        }

        // HashMap iteration order is unspecified, so the order in which the confirmation actions
        // are created is not fixed.
        for (User recipient : confirmationUserInventoryMap.keySet()) {
            createInventoryConfirmationAction(folder, recipient, confirmationUserInventoryMap.get(recipient));
        }
        closeAction(dbAction, user);
        recalcAssignedToFolder(folder, dbAction);

        createAdministrationAction(folder, user);
        recalcOpenActionsFolder(folder);
    }

    /**
     * Creates one ACTIVE INVENTORY_CONFIRMATION action assigned to the recipient, with a plain row
     * for each inventory. It notifies only after saving, because notifyInventoryManager reloads
     * the action by id.
     */
    @Transactional(rollbackFor = Exception.class)
    private void createInventoryConfirmationAction(Folder folder, User recipient, List<Inventory> inventories) throws BPException {
        WorkflowAction inventoryConfirmationAction = new WorkflowAction();
        inventoryConfirmationAction.setAssignedTo(recipient);
        inventoryConfirmationAction.setType(WorkflowAction.Type.INVENTORY_CONFIRMATION);
        inventoryConfirmationAction.setFolder(folder);
        folder.getActions().add(inventoryConfirmationAction);
        for (Inventory inventory : inventories) {
            ActionInventory ai = new ActionInventory();
            ai.setInventory(inventory);
            ai.setWorkflowAction(inventoryConfirmationAction);
            commonRepository.save(ai);
            inventoryConfirmationAction.getActionInventory().add(ai);
        }
        inventoryConfirmationAction.setStatus(WorkflowAction.Status.ACTIVE);
        commonRepository.save(inventoryConfirmationAction);
        recalcAssignedToFolder(folder, inventoryConfirmationAction);
        notifyInventoryManager(folder.getId(), inventoryConfirmationAction.getId());
    }

    // Inventory confirmation

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void saveInventoryConfirmation(long folderId, WorkflowAction action, User user) throws BPException {
        // Copies only each row's comment, matched by inventory id.
        Folder folder = commonRepository.acquireLock(Folder.class, folderId);
        WorkflowAction dbAction = checkFolderStatusOpenAndActionAvailable(folder, action.getId(), user);

        if (action.getActionInventory() != null && action.getActionInventory().size() > 0) {
            for (ActionInventory dbai : dbAction.getActionInventory()) {
                for (ActionInventory ai : action.getActionInventory()) {
                    if (dbai.getInventory().getId().equals(ai.getInventory().getId())) {
                        dbai.setComment(ai.getComment());
                        break;
                    }
                }
            }
        }
        recalcAssignedToFolder(folder, dbAction);
    }

    /**
     * Every row must carry a non-empty comment. The comments are then copied onto the folder's
     * inventory checks with the same inventory id, where the checklist PDF can show them; rows
     * without a matching check are not copied. No next step is created here, since ADMINISTRATION
     * already exists.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void confirmInventoryConfirmation(long folderId, long actionId, User user) throws BPException {
        Folder folder = commonRepository.acquireLock(Folder.class, folderId);
        WorkflowAction dbAction = checkFolderStatusOpenAndActionAvailable(folder, actionId, user);
        dbAction.setAssignedTo(user);

        for (ActionInventory dbai : dbAction.getActionInventory()) {
            if (StringUtils.isEmpty(dbai.getComment())) {
                throw new BPException("INVENTORY_COMMENT_REQUIRED", "hra_ber.errors.inventory_comment_required");
            }
        }

        for (InventoryCheck ic : folder.getInventoryChecks()) {
            if (ic.getInventory() == null) {
                continue;
            }
            for (ActionInventory dbai : dbAction.getActionInventory()) {
                if (dbai.getInventory() == null || !dbai.getInventory().getId().equals(ic.getInventory().getId())) {
                    continue;
                }
                ic.setComment(dbai.getComment());
                commonRepository.save(ic);
            }
        }

        closeAction(dbAction, user);
        recalcAssignedToFolder(folder, dbAction);
        recalcOpenActionsFolder(folder);
    }

    // Administration

    private void createAdministrationAction(Folder folder, User user) {
        // Creates the ACTIVE ADMINISTRATION step for the user who confirmed the inventory order;
        // it is created straight away, alongside the confirmation steps.
        WorkflowAction administrationAction = new WorkflowAction();
        administrationAction.setAssignedTo(user);
        administrationAction.setType(WorkflowAction.Type.ADMINISTRATION);
        administrationAction.setFolder(folder);
        folder.getActions().add(administrationAction);
        administrationAction.setStatus(WorkflowAction.Status.ACTIVE);
        commonRepository.save(administrationAction);
        recalcAssignedToFolder(folder, administrationAction);
    }

    /**
     * Copies the six administration flags from the client action onto the stored one.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void saveAdministration(long folderId, WorkflowAction action, User user) throws BPException {
        Folder folder = commonRepository.acquireLock(Folder.class, folderId);

        WorkflowAction dbAction = checkFolderStatusOpenAndActionAvailable(folder, action.getId(), user);
        dbAction.setAhv(action.getAhv());
        dbAction.setPk(action.getPk());
        dbAction.setFak(action.getFak());
        dbAction.setNews(action.getNews());
        dbAction.setTopbau(action.getTopbau());
        dbAction.setTopbauNo(action.getTopbauNo());

        recalcAssignedToFolder(folder, dbAction);
    }

    /**
     * Needs ahv, pk, fak and news all true, plus topbau or topbauNo; for example topbau false with
     * topbauNo true passes, and both false fails. It is refused while any INVENTORY_CONFIRMATION
     * is still ACTIVE. FINALIZING is then assigned to the folder's creator, not to the confirming
     * user.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void confirmAdministration(long folderId, long actionId, User user) throws BPException {
        Folder folder = commonRepository.acquireLock(Folder.class, folderId);

        WorkflowAction dbAction = checkFolderStatusOpenAndActionAvailable(folder, actionId, user);
        dbAction.setAssignedTo(user);
        if (!ObjectUtils.toBoolean(dbAction.getAhv()) || !ObjectUtils.toBoolean(dbAction.getPk())
                || !ObjectUtils.toBoolean(dbAction.getFak()) || !ObjectUtils.toBoolean(dbAction.getNews())
                || (!ObjectUtils.toBoolean(dbAction.getTopbau()) && !ObjectUtils.toBoolean(dbAction.getTopbauNo()))) {
            throw new BPException("CHECKBOXES_MUST_BE_CHECKED", "hra_ber.errors.checkboxes_required");
        }

        for (WorkflowAction wa : folder.getActions()) {
            if (wa.getType() == WorkflowAction.Type.INVENTORY_CONFIRMATION
                    && wa.getStatus() == WorkflowAction.Status.ACTIVE) {
                throw new BPException("INVENTORY_CONFIRMATION_NOT_FINISHED",
                        "hra_ber.errors.inventory_confirmation_must_be_finished");
            }
        }
        // Topbau mail goes out asynchronously only when both the address and the text are
        // configured; otherwise the step finishes without a mail.
        if (ObjectUtils.toBoolean(dbAction.getTopbau())) {
            Settings settings = settingsService.get();
            if (!StringUtils.isEmpty(settings.getTopbauEmail()) && !StringUtils.isEmpty(settings.getTopbauNotifyText())) {
                String message = settings.getTopbauNotifyText();
                message = HtmlUtils.htmlEscape(message);
                message = placeholdersService.replacePlaceholders(message, folder, null);
                message = message.replaceAll("\\r", "").replaceAll("\\n", "<br/>");
                EMail eMail = new EMail(settings.getTopbauEmail(),
                        MessageUtils.getMessage("hra_ber.topbau_registration_subject"), message);
                eMail.setContentType("text/html");
                eMailService.sendMailAsync(eMail, null);
            }
        }

        closeAction(dbAction, user);
        recalcAssignedToFolder(folder, dbAction);
        createFinalizingAction(folder, folder.getCreatedBy());
        recalcOpenActionsFolder(folder);
    }

    /**
     * Creates the ACTIVE FINALIZING step assigned to the given user, which confirmAdministration
     * passes as the folder's creator.
     */
    private void createFinalizingAction(Folder folder, User user) throws BPException {
        WorkflowAction finalizingAction = new WorkflowAction();
        finalizingAction.setAssignedTo(user);
        finalizingAction.setType(WorkflowAction.Type.FINALIZING);
        finalizingAction.setFolder(folder);
        folder.getActions().add(finalizingAction);
        finalizingAction.setStatus(WorkflowAction.Status.ACTIVE);
        commonRepository.save(finalizingAction);
        recalcAssignedToFolder(folder, finalizingAction);
    }

    // Finalizing


    @Override
    @Transactional(rollbackFor = Exception.class)
    public void saveFinalizing(long folderId, WorkflowAction action, User user) throws BPException {
        // Stores only the departmentInformed flag.
        Folder dbFolder = commonRepository.acquireLock(Folder.class, folderId);
        WorkflowAction dbAction = checkFolderStatusOpenAndActionAvailable(dbFolder, action.getId(), user);
        dbAction.setDepartmentInformed(action.getDepartmentInformed());
        recalcAssignedToFolder(dbFolder, dbAction);
    }

    /**
     * Requires departmentInformed, then generates the documents recorded on the first CREATE
     * action, the ENTRY-tagged ones, before closing the step and opening POST_ENTRY.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void confirmFinalizing(long folderId, long actionId, User user) throws BPException {
        Folder folder = commonRepository.acquireLock(Folder.class, folderId);
        WorkflowAction dbAction = checkFolderStatusOpenAndActionAvailable(folder, actionId, user);
        dbAction.setAssignedTo(user);
        if (!ObjectUtils.toBoolean(dbAction.getDepartmentInformed())) {
            throw new BPException("CHECKBOXES_MUST_BE_CHECKED", "hra_ber.errors.checkboxes_required");
        }

        Optional<WorkflowAction> createAction = folder.getActions().stream()
                .filter(a -> WorkflowAction.Type.CREATE.equals(a.getType())).findFirst();
        if (createAction.isPresent()) {
            generateAndAttachDocuments(folder, createAction.get(), createAction.get().getActionDocuments());
        }
        closeAction(dbAction, user);
        recalcAssignedToFolder(folder, dbAction);
        createPostEntryAction(folder, user);
        recalcOpenActionsFolder(folder);
    }

    /**
     * Lists signed documents tagged ENTRY but not PRE_ENTRY; signed PRE_ENTRY documents were
     * already collected by the SCAN step. Unlike most create helpers, it rebuilds openActions
     * itself.
     */
    private void createPostEntryAction(Folder folder, User user) {
        WorkflowAction postEntryAction = new WorkflowAction();
        postEntryAction.setAssignedTo(user);
        postEntryAction.setType(WorkflowAction.Type.POST_ENTRY);
        postEntryAction.setFolder(folder);
        folder.getActions().add(postEntryAction);

        for (DocumentCheck dc : folder.getDocumentChecks()) {
            if (ObjectUtils.toBoolean(dc.getDocument().getSignature())
                    && dc.getDocument().getFolderTypes().contains(FolderType.ENTRY)
                    && !dc.getDocument().getFolderTypes().contains(FolderType.PRE_ENTRY)) {
                ActionDocument ad = new ActionDocument();
                ad.setDocument(dc.getDocument());
                ad.setLanguage(dc.getLang());
                ad.setWorkflowAction(postEntryAction);
                commonRepository.save(ad);
                postEntryAction.getActionDocuments().add(ad);
            }
        }
        postEntryAction.setStatus(WorkflowAction.Status.ACTIVE);
        commonRepository.save(postEntryAction);
        recalcAssignedToFolder(folder, postEntryAction);
        recalcOpenActionsFolder(folder);
    }


    // Post-Entry

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void savePostEntry(long folderId, WorkflowAction action, User user) throws BPException {
        // Stores the photo flag and the EPD transfer user, then applies uploaded files.
        Folder folder = commonRepository.acquireLock(Folder.class, folderId);

        WorkflowAction dbAction = checkFolderStatusOpenAndActionAvailable(folder, action.getId(), user);
        dbAction.setPhoto(action.getPhoto());
        dbAction.setTransferToEPDUser(action.getTransferToEPDUser());
        saveUploadedFilesIntoAction(dbAction, action);
        recalcAssignedToFolder(folder, dbAction);
    }

    /**
     * Sorts the folder's own action list by creation date in place and walks the non-cancelled
     * actions. The latest POST_ENTRY or SCAN_DEPARTURE action sets the target employee, even to
     * null. Each document with an infogroup field contributes its stored generated file, or else
     * the master file in the folder language, generated first if DYNAMIC, as a
     * "file:guid|active:true" value under that field's id. It fails without an employee, then adds
     * the checklist and saves everything through AttributesService.
     */
    private void transferDocumentsToEPD(Folder folder, User user) throws BPException {
        User employee = null;
        Map<Long, List<String>> transferDocuments = new HashMap<>();
        Map<String, BPSFile> filesMap = new HashMap<>();
        Map<String, String> docNameGuidMap = new HashMap<>();
        folder.getActions().sort((a1, a2) -> {
            return a1.getCreatedDate().compareTo(a2.getCreatedDate());
        });
        for (WorkflowAction wa : folder.getActions()) {
            if (WorkflowAction.Status.CANCELLED.equals(wa.getStatus())) {
                continue;
            }
            if (wa.getType() == WorkflowAction.Type.POST_ENTRY
                    || wa.getType() == WorkflowAction.Type.SCAN_DEPARTURE) {
                employee = wa.getTransferToEPDUser();
            }
            for (ActionDocument ad : wa.getActionDocuments()) {
                if (ad.getDocument().getInfogroupField() != null) {
                    BPSFile file = null;
                    // A folder without a language looks up files under an empty key.
                    String lang = folder.getLanguage() == null ? "" : folder.getLanguage().getIso2Code();
                    if (ad.getGeneratedDocument() != null) {
                        file = ad.getGeneratedDocument();
                    } else if (ad.getDocument().getFiles().containsKey(lang)
                            && ad.getDocument().getFiles().get(lang) != null) {
                        file = ad.getDocument().getFiles().get(lang);
                        if (ad.getDocument().getType().equals(DocumentType.DYNAMIC)) {
                            file = documentGenerationService.generateDocument(folder, file, lang);
                        }
                        // Only a generated copy is named after the document; a static document's
                        // stored file is shared with the master data and keeps its name.
                        if (file != null && ad.getDocument().getType().equals(DocumentType.DYNAMIC)) {
                            String ext = "";
                            if (file.getName().contains(".")) {
                                ext = file.getName().substring(file.getName().lastIndexOf('.'));
                            }
                            String fileName = ad.getDocument().getTitle().replaceAll(EXCEPT_FILENAME_SYMBOLS, "_").concat(ext);
                            file.setName(fileName);
                            commonRepository.save(file);
                        }
                    }
                    if (file != null) {
                        List<String> fieldValues = transferDocuments.computeIfAbsent(ad.getDocument().getInfogroupField().getId(),
                                k -> new ArrayList<>());
                        fieldValues.add("file:" + file.getGuid() + "|active:true");
                        // a later document with the same title replaces the earlier one
                        if (docNameGuidMap.containsKey(ad.getDocument().getTitle())) {
                            String oldGuid = docNameGuidMap.get(ad.getDocument().getTitle());
                            filesMap.remove(oldGuid);
                            for (Map.Entry<Long, List<String>> e : transferDocuments.entrySet()) {
                                if (e.getValue().remove("file:" + oldGuid + "|active:true")) {
                                    break;
                                }
                            }
                        }
                        filesMap.put(file.getGuid(), file);
                        docNameGuidMap.put(ad.getDocument().getTitle(), file.getGuid());
                    }
                }
            }
        }
        if (employee == null) {
            throw new BPException("EPD_EMPLOYEE_NOT_SPECIFIED", "hra_ber.errors.employee_not_specified");
        }
        addChecklistToTransfer(folder, transferDocuments, filesMap);
        attributesService.saveEmployeeAttributes(employee.getId(), true, null, transferDocuments, filesMap, "Exporting data from HR Administration", user);
    }

    /**
     * Chooses the offboarding infogroup field when the folder process is OFFBOARDING and the
     * onboarding one otherwise, failing if it is not configured. The rendered checklist is saved
     * before its guid is added to the transfer.
     */
    private void addChecklistToTransfer(Folder folder, Map<Long, List<String>> transferDocuments, Map<String, BPSFile> filesMap) throws BPException {
        Settings settings = settingsService.get();
        InfogroupField checklistInfogroupField = ChecklistType.OFFBOARDING.equals(folder.getProcess())
                ? settings.getOffboardingDocumentInfogroupField() : settings.getOnboardingDocumentInfogroupField();
        if (checklistInfogroupField == null) {
            throw new BPException("CHECKLIST_INFOGROUP_NOT_SPECIFIED", "hra_ber.errors.checklist_infogroup_not_specified");
        }
        Map<String, Object> model = new HashMap<>();
        prepareChecklistDocumentModel(folder, model);
        BPSFile file = generateChecklistDocument(model);
        if (file != null) {
            commonRepository.save(file);
            List<String> fieldValues = transferDocuments.computeIfAbsent(checklistInfogroupField.getId(),
                    k -> new ArrayList<>());
            fieldValues.add("file:" + file.getGuid() + "|active:true");
            filesMap.put(file.getGuid(), file);
        }
    }


    /**
     * Needs the photo flag and no ACTIVE action other than POST_ENTRY ones. Any failure during the
     * transfer rolls back the whole transaction, so the folder stays in PROGRESS.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void confirmPostEntry(long folderId, long actionId, User user) throws BPException {
        Folder folder = commonRepository.acquireLock(Folder.class, folderId);
        WorkflowAction dbAction = checkFolderStatusOpenAndActionAvailable(folder, actionId, user);
        dbAction.setAssignedTo(user);
        if (!ObjectUtils.toBoolean(dbAction.getPhoto())) {
            throw new BPException("CHECKBOXES_MUST_BE_CHECKED", "hra_ber.errors.checkboxes_required");
        }
        Optional<WorkflowAction> notFinished = folder.getActions().stream()
                .filter(a -> WorkflowAction.Status.ACTIVE.equals(a.getStatus()) && !WorkflowAction.Type.POST_ENTRY.equals(a.getType())).findFirst();
        if (notFinished.isPresent()) {
            throw new BPException("NOT_FINISHED_ACTION_FOUND", "hra_ber.errors.all_actions_must_be_finished");
        }
        closeAction(dbAction, user);
        transferDocumentsToEPD(folder, user);
        folder.setStatus(Folder.Status.CLOSED);
        folder.setClosingDate(new Date());

        recalcAssignedToFolder(folder, dbAction);
        recalcOpenActionsFolder(folder);
    }

    // Create Departure Folder

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void createDepartureFolder(long folderId, User user) throws BPException {
        // Mirrors createEntryFolder: a NEW folder moves to PROGRESS and gets a finished
        // CREATE_DEPARTURE action without documents, followed by an ACTIVE SEND_DEPARTURE step.
        Folder folder = commonRepository.acquireLock(Folder.class, folderId);
        if (folder.getStatus() != Folder.Status.NEW) {
            throw new BPException("WRONG_STATUS", "hra_ber.errors.wrong_folder_status");
        }
        folder.setStatus(Folder.Status.PROGRESS);
        folder.setCreationDate(new Date());
        WorkflowAction createAction = new WorkflowAction();
        createAction.setAssignedTo(user);
        createAction.setType(WorkflowAction.Type.CREATE_DEPARTURE);
        createAction.setFolder(folder);
        folder.getActions().add(createAction);
        closeAction(createAction, user);
        commonRepository.save(createAction);
        recalcAssignedToFolder(folder, createAction);
        createSendDepartureAction(folder, user);
        recalcOpenActionsFolder(folder);
    }

    /**
     * The send step lists DEPARTURE-tagged document checks with their languages;
     * confirmSendDeparture generates them.
     */
    private void createSendDepartureAction(Folder folder, User user) throws BPException {
        WorkflowAction sendDepartureAction = new WorkflowAction();
        sendDepartureAction.setAssignedTo(user);
        sendDepartureAction.setType(WorkflowAction.Type.SEND_DEPARTURE);
        sendDepartureAction.setFolder(folder);
        folder.getActions().add(sendDepartureAction);
        sendDepartureAction.setStatus(WorkflowAction.Status.ACTIVE);
        for (DocumentCheck dc : folder.getDocumentChecks()) {
            if (dc.getDocument().getFolderTypes().contains(FolderType.DEPARTURE)) {
                ActionDocument ad = new ActionDocument();
                ad.setDocument(dc.getDocument());
                ad.setLanguage(dc.getLang());
                ad.setWorkflowAction(sendDepartureAction);
                sendDepartureAction.getActionDocuments().add(ad);
                commonRepository.save(ad);
            }
        }
        commonRepository.save(sendDepartureAction);
        recalcAssignedToFolder(folder, sendDepartureAction);
    }

    // Send Departure

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void saveSendDeparture(long folderId, WorkflowAction action, User user) throws BPException {
        // Stores nothing from the client action; it only runs the status and access guard and
        // refreshes the assignee summary.
        Folder dbFolder = commonRepository.acquireLock(Folder.class, folderId);
        WorkflowAction dbAction = checkFolderStatusOpenAndActionAvailable(dbFolder, action.getId(), user);
        recalcAssignedToFolder(dbFolder, dbAction);
    }

    /**
     * Generates the departure documents, closes the step and creates SCAN_DEPARTURE only if the
     * folder has none in any status.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void confirmSendDeparture(long folderId, long actionId, User user) throws BPException {
        Folder folder = commonRepository.acquireLock(Folder.class, folderId);
        WorkflowAction dbAction = checkFolderStatusOpenAndActionAvailable(folder, actionId, user);

        dbAction.setAssignedTo(user);
        generateAndAttachDocuments(folder, dbAction, dbAction.getActionDocuments());

        closeAction(dbAction, user);
        recalcAssignedToFolder(folder, dbAction);

        Optional<WorkflowAction> sa = folder.getActions().stream()
                .filter(a -> WorkflowAction.Type.SCAN_DEPARTURE.equals(a.getType())).findFirst();
        if (!sa.isPresent()) {
            createScanDepartureAction(folder, user);
        }
        recalcOpenActionsFolder(folder);
    }


    /**
     * Lists signed DEPARTURE documents for scanning back in and rebuilds openActions itself.
     */
    private void createScanDepartureAction(Folder folder, User user) {
        WorkflowAction scanDepartureAction = new WorkflowAction();
        scanDepartureAction.setAssignedTo(user);
        scanDepartureAction.setType(WorkflowAction.Type.SCAN_DEPARTURE);
        scanDepartureAction.setFolder(folder);
        folder.getActions().add(scanDepartureAction);

        for (DocumentCheck dc : folder.getDocumentChecks()) {
            if (ObjectUtils.toBoolean(dc.getDocument().getSignature()) &&
                    dc.getDocument().getFolderTypes().contains(FolderType.DEPARTURE)) {
                ActionDocument ad = new ActionDocument();
                ad.setDocument(dc.getDocument());
                ad.setLanguage(dc.getLang());
                ad.setWorkflowAction(scanDepartureAction);
                commonRepository.save(ad);
                scanDepartureAction.getActionDocuments().add(ad);
            }
        }

        scanDepartureAction.setStatus(WorkflowAction.Status.ACTIVE);
        commonRepository.save(scanDepartureAction);
        recalcAssignedToFolder(folder, scanDepartureAction);
        recalcOpenActionsFolder(folder);
    }

    /**
     * Copies the ten departure checklist flags and the EPD transfer user, then applies uploaded
     * files.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void saveScanDeparture(long folderId, WorkflowAction action, User user) throws BPException {
        Folder folder = commonRepository.acquireLock(Folder.class, folderId);
        WorkflowAction dbAction = checkFolderStatusOpenAndActionAvailable(folder, action.getId(), user);
        dbAction.setPtopbau(action.getPtopbau());
        dbAction.setAa(action.getAa());
        dbAction.setAi(action.getAi());
        dbAction.setPka(action.getPka());
        dbAction.setPkeag(action.getPkeag());
        dbAction.setFaka(action.getFaka());
        dbAction.setBbn(action.getBbn());
        dbAction.setArbeiteg(action.getArbeiteg());
        dbAction.setMe(action.getMe());
        dbAction.setGaa(action.getGaa());
        dbAction.setTransferToEPDUser(action.getTransferToEPDUser());
        saveUploadedFilesIntoAction(dbAction, action);
        recalcAssignedToFolder(folder, dbAction);
    }

    /**
     * All ten flags must be true, otherwise CHECKBOXES_MUST_BE_CHECKED. Then no ACTIVE action
     * other than SCAN_DEPARTURE may remain before the step is closed, the documents are
     * transferred and the folder is closed.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void confirmScanDeparture(long folderId, long actionId, User user) throws BPException {
        Folder folder = commonRepository.acquireLock(Folder.class, folderId);
        WorkflowAction dbAction = checkFolderStatusOpenAndActionAvailable(folder, actionId, user);
        dbAction.setAssignedTo(user);
        if (ObjectUtils.toBoolean(dbAction.getPtopbau()) &&
                ObjectUtils.toBoolean(dbAction.getAa()) &&
                ObjectUtils.toBoolean(dbAction.getAi()) &&
                ObjectUtils.toBoolean(dbAction.getPka()) &&
                ObjectUtils.toBoolean(dbAction.getPkeag()) &&
                ObjectUtils.toBoolean(dbAction.getFaka()) &&
                ObjectUtils.toBoolean(dbAction.getBbn()) &&
                ObjectUtils.toBoolean(dbAction.getArbeiteg()) &&
                ObjectUtils.toBoolean(dbAction.getMe()) &&
                ObjectUtils.toBoolean(dbAction.getGaa())
        ) {
            Optional<WorkflowAction> notFinished = folder.getActions().stream()
                    .filter(a -> WorkflowAction.Status.ACTIVE.equals(a.getStatus()) && !WorkflowAction.Type.SCAN_DEPARTURE.equals(a.getType())).findFirst();
            if (notFinished.isPresent()) {
                throw new BPException("NOT_FINISHED_ACTION_FOUND", "hra_ber.errors.all_actions_must_be_finished");
            }
            closeAction(dbAction, user);
            transferDocumentsToEPD(folder, user);
            folder.setStatus(Folder.Status.CLOSED);
            folder.setClosingDate(new Date());
            recalcAssignedToFolder(folder, dbAction);
            recalcOpenActionsFolder(folder);
        } else {
            throw new BPException("CHECKBOXES_MUST_BE_CHECKED", "hra_ber.errors.checkboxes_required");
        }
    }


    // Comfort actions section

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void insertUpdatePersonalInformationAction(long folderId, User user) throws BPException {
        // Records an already finished UPDATE_PI marker, which isCanBeUpdated looks for. Only the
        // action's folder reference is set; the loaded folder's action list and summaries are not
        // touched.
        Folder folder = commonRepository.acquireLock(Folder.class, folderId);
        WorkflowAction updateAction = new WorkflowAction();
        updateAction.setAssignedTo(user);
        updateAction.setType(WorkflowAction.Type.UPDATE_PI);
        updateAction.setFolder(folder);
        closeAction(updateAction, user);
        commonRepository.save(updateAction);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void insertUpdateEntryInformationAction(long folderId, User user) throws BPException {
        Folder folder = commonRepository.acquireLock(Folder.class, folderId);
        WorkflowAction updateAction = new WorkflowAction();
        updateAction.setAssignedTo(user);
        updateAction.setType(WorkflowAction.Type.UPDATE_EI);
        updateAction.setFolder(folder);
        closeAction(updateAction, user);
        commonRepository.save(updateAction);
    }

    @Override
    public void insertUpdateWelcomeInformationAction(long folderId, User user) throws BPException {
        Folder folder = commonRepository.acquireLock(Folder.class, folderId);
        WorkflowAction updateAction = new WorkflowAction();
        updateAction.setAssignedTo(user);
        updateAction.setType(WorkflowAction.Type.UPDATE_WI);
        updateAction.setFolder(folder);
        closeAction(updateAction, user);
        commonRepository.save(updateAction);
    }

    @Override
    public void insertUpdateProbationInformationAction(long folderId, User user) throws BPException {
        Folder folder = commonRepository.acquireLock(Folder.class, folderId);
        WorkflowAction updateAction = new WorkflowAction();
        updateAction.setAssignedTo(user);
        updateAction.setType(WorkflowAction.Type.UPDATE_MI);
        updateAction.setFolder(folder);
        closeAction(updateAction, user);
        commonRepository.save(updateAction);
    }

    @Override
    public void insertUpdateDepartureInformationAction(long folderId, User user) throws BPException {
        Folder folder = commonRepository.acquireLock(Folder.class, folderId);
        WorkflowAction updateAction = new WorkflowAction();
        updateAction.setAssignedTo(user);
        updateAction.setType(WorkflowAction.Type.UPDATE_DI);
        updateAction.setFolder(folder);
        closeAction(updateAction, user);
        commonRepository.save(updateAction);
    }

    @Override
    public void insertUpdateSalaryInformationAction(long folderId, User user) throws BPException {
        Folder folder = commonRepository.acquireLock(Folder.class, folderId);
        WorkflowAction updateAction = new WorkflowAction();
        updateAction.setAssignedTo(user);
        updateAction.setType(WorkflowAction.Type.UPDATE_SI);
        updateAction.setFolder(folder);
        closeAction(updateAction, user);
        commonRepository.save(updateAction);
    }

    // Utils

    @Override
    public void notifyInventoryManager(long folderId, long actionId) throws BPException {
        // Despite the name, mails the assignee of the given action. It returns quietly when no
        // notify text is configured (checked before anything is loaded) or when the assignee has
        // no email address, and throws when the action or the folder is missing. The mail is sent
        // asynchronously as HTML.
        Settings settings = settingsService.get();
        if (StringUtils.isEmpty(settings.getInventoryConfirmationNotifyText())) {
            return;
        }
        WorkflowAction action = commonRepository.get(WorkflowAction.class, actionId);
        if (action == null) {
            throw new BPException("ACTION_NOT_FOUND", "hra_ber.errors.action_not_found");
        }
        Folder folder = commonRepository.getStateful(Folder.class, folderId);
        if (folder == null) {
            throw new BPException("FOLDER_NOT_FOUND", "hra_ber.errors.folder_not_found");
        }
        User assignee = action.getAssignedTo();
        if (assignee == null || StringUtils.isEmpty(assignee.getEmail())) {
            return;
        }
        EMail email = new EMail();
        email.setTo(assignee.getEmail());
        email.setSubject(MessageUtils.getMessage("hra_ber.inventory_confirmation"));
        String message = settings.getInventoryConfirmationNotifyText();
        message = HtmlUtils.htmlEscape(message);
        message = placeholdersService.replacePlaceholders(message, folder, null);
        message = message.replaceAll("\\r", "").replaceAll("\\n", "<br/>");
        email.setContentType("text/html");
        email.setText(message);
        eMailService.sendMailAsync(email, null);
    }

    /**
     * Names an archive entry after the document title with forbidden characters replaced, keeping
     * the file's extension; an empty title gives "_" plus the extension, e.g. "_.pdf".
     */
    private String getDocumentFileName(BPSFile file, Document document) {
        String ext = "";
        if (file.getName().contains(".")) {
            ext = file.getName().substring(file.getName().lastIndexOf('.'));
        }
        if (StringUtils.isEmpty(document.getTitle())) {
            return "_".concat(ext);
        }
        return document.getTitle().replaceAll(EXCEPT_FILENAME_SYMBOLS, "_").concat(ext);
    }

    // Comparators

    class ActionComparator implements Comparator<WorkflowAction> {

        /**
         * Orders by perform date ascending, puts actions without a perform date after all others
         * and breaks ties by creation date; for example a finished action sorts before an active
         * one.
         */
        @Override
        public int compare(WorkflowAction a1, WorkflowAction a2) {
            // This is a reference comparison, true when both perform dates are null or are the
            // same Date object; such pairs are ordered by creation date.
            if (a1.getPerformDate() == a2.getPerformDate()) {
                return a1.getCreatedDate().compareTo(a2.getCreatedDate());
            }
            if (a1.getPerformDate() == null) {
                return 1;
            }
            if (a2.getPerformDate() == null) {
                return -1;
            }

            int res = a1.getPerformDate().compareTo(a2.getPerformDate());
            if (res == 0) {
                return a1.getCreatedDate().compareTo(a2.getCreatedDate());
            }
            return res;
        }
    }


    /**
     * Orders action documents by master document title, ignoring case, so "apple" comes before
     * "Banana". Entries with a missing document or title sort first and count as equal to each
     * other.
     */
    class ActionDocumentComparator implements Comparator<ActionDocument> {

        @Override
        public int compare(ActionDocument d1, ActionDocument d2) {
            if (d1 == null || d1.getDocument() == null || d1.getDocument().getTitle() == null) {
                return d2 == null || d2.getDocument() == null || d2.getDocument().getTitle() == null ? 0 : -1;
            } else if (d2 == null || d2.getDocument() == null || d2.getDocument().getTitle() == null) {
                return 1;
            } else {
                return d1.getDocument().getTitle().compareToIgnoreCase(d2.getDocument().getTitle());
            }
        }
    }

    /**
     * Same ordering for inventory rows by inventory title, ignoring case, with missing inventories
     * or titles first.
     */
    class ActionInventoryComparator implements Comparator<ActionInventory> {
        @Override
        public int compare(ActionInventory i1, ActionInventory i2) {
            if (i1 == null || i1.getInventory() == null || i1.getInventory().getTitle() == null) {
                return i2 == null || i2.getInventory() == null || i2.getInventory().getTitle() == null ? 0 : -1;
            } else if (i2 == null || i2.getInventory() == null || i2.getInventory().getTitle() == null) {
                return 1;
            } else {
                return i1.getInventory().getTitle().compareToIgnoreCase(i2.getInventory().getTitle());
            }
        }
    }
}
