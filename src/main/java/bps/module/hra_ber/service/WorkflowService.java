/*
 * Declares the HR folder workflow: finding and loading a user's action in a folder, listing its
 * documents and inventories, reassigning, removing or cancelling it, and moving a folder through
 * entry and departure stages. Stages come as save and confirm pairs; save receives the edited
 * WorkflowAction while confirm receives only ids, so edits reach a stage only through its save
 * before it is confirmed. Every method declares BPException, and most take the acting User.
 */
package bps.module.hra_ber.service;

import bps.core.util.BPException;
import bps.module.admin.model.User;
import bps.module.hra_ber.model.ActionDocument;
import bps.module.hra_ber.model.ActionInventory;
import bps.module.hra_ber.model.Folder;
import bps.module.hra_ber.model.WorkflowAction;

import java.io.OutputStream;
import java.util.List;

/**
 * Methods are grouped under banner comments by phase: common functions, entry, departure, and the
 * personal, entry, departure and salary information actions.
 */
public interface WorkflowService {

    // *******************************************************
    // * Common functions
    // *******************************************************

    WorkflowAction findActionForUser(long folderId, User user) throws BPException;

    /**
     * Same lookup as above, keyed by the folder instead of its id.
     */
    WorkflowAction findActionForUser(Folder folder, User user) throws BPException;

    /**
     * An action is addressed by its folder id and action id together, always with the acting user.
     */
    WorkflowAction getActionForEdit(long folderId, long actionId, User user) throws BPException;

    WorkflowAction getActionForView(long folderId, long actionId, User user) throws BPException;

    /**
     * Returns nothing; the archive is written to the OutputStream the caller supplies.
     */
    void generateDocumentsZip(long folderId, long actionId, OutputStream os, User user) throws BPException;

    /**
     * Same arguments as generateDocumentsZip and likewise delivers through the caller's stream.
     */
    void downloadGeneratedDocumentsZip(long folderId, long actionId, OutputStream os, User user) throws BPException;

    /**
     * The four document lists take only an action id, with no folder id or user.
     */
    List<ActionDocument> getForCreatingManuallyDocuments(long actionId) throws BPException;

    List<ActionDocument> getPreEntryDocuments(long actionId) throws BPException;

    List<ActionDocument> getEntryDocuments(long actionId) throws BPException;

    List<ActionDocument> getDepartureDocuments(long actionId) throws BPException;

    /**
     * Unlike the document lists, both inventory lists take folder id, action id and the acting
     * user.
     */
    List<ActionInventory> getInventoriesOnChecklist(long folderId, long actionId, User user) throws BPException;

    List<ActionInventory> getInventoriesNotOnChecklist(long folderId, long actionId, User user) throws BPException;

    /**
     * The new assignee (assignTo) and the acting user are both passed as User objects.
     */
    void reassignAction(long folderId, long actionId, User assignTo, User user) throws BPException;

    void removeAction(long folderId, long actionId, User user) throws BPException;

    void cancelAction(long folderId, long actionId, User user) throws BPException;

    /**
     * Takes the Folder object and an action type, with no action id and no user.
     */
    boolean isCanBeUpdated(Folder folder, WorkflowAction.Type type) throws BPException;

    // *******************************************************
    // * Entry functions
    // *******************************************************

    void createEntryFolder(long folderId, User user) throws BPException;

    /**
     * Returns the WorkflowAction it produces, whereas the stage start methods return nothing.
     */
    WorkflowAction startActionClone(long folderId, long actionId, User user) throws BPException;

    // -------------------------------------------------------
    // Pre-entry
    // -------------------------------------------------------

    void startPreEntry(long folderId, User user) throws BPException;

    void savePreEntry(long folderId, WorkflowAction action, User user) throws BPException;

    void confirmPreEntry(long folderId, long actionId, User user) throws BPException;

    // -------------------------------------------------------
    // Scanning
    // -------------------------------------------------------

    void startScan(long folderId, User user) throws BPException;

    /**
     * Entry scanning is separate from departure scanning, which has its own save and confirm
     * methods with the same argument shape.
     */
    void saveScan(long folderId, WorkflowAction action, User user) throws BPException;

    void confirmScan(long folderId, long actionId, User user) throws BPException;

    // -------------------------------------------------------
    // Inventory order
    // -------------------------------------------------------

    void saveInventoryOrder(long folderId, WorkflowAction action, User user) throws BPException;

    void confirmInventoryOrder(long folderId, long actionId, User user) throws BPException;

    // -------------------------------------------------------
    // Inventory confirmation
    // -------------------------------------------------------

    void saveInventoryConfirmation(long folderId, WorkflowAction action, User user) throws BPException;

    void confirmInventoryConfirmation(long folderId, long actionId, User user) throws BPException;

    // -------------------------------------------------------
    // Administration
    // -------------------------------------------------------

    void saveAdministration(long folderId, WorkflowAction action, User user) throws BPException;

    void confirmAdministration(long folderId, long actionId, User user) throws BPException;

    // -------------------------------------------------------
    // Finalizing
    // -------------------------------------------------------

    void saveFinalizing(long folderId, WorkflowAction action, User user) throws BPException;

    void confirmFinalizing(long folderId, long actionId, User user) throws BPException;

    // -------------------------------------------------------
    // Post-entry
    // -------------------------------------------------------

    void savePostEntry(long folderId, WorkflowAction action, User user) throws BPException;

    void confirmPostEntry(long folderId, long actionId, User user) throws BPException;

    // *******************************************************
    // * Departure functions
    // *******************************************************

    void createDepartureFolder(long folderId, User user) throws BPException;

    // -------------------------------------------------------
    // Send departure
    // -------------------------------------------------------

    void saveSendDeparture(long folderId, WorkflowAction action, User user) throws BPException;

    /**
     * Departure has two stages, send and scan, each with save and confirm but no start method.
     */
    void confirmSendDeparture(long folderId, long actionId, User user) throws BPException;

    // -------------------------------------------------------
    // Scan departure
    // -------------------------------------------------------

    void saveScanDeparture(long folderId, WorkflowAction action, User user) throws BPException;

    void confirmScanDeparture(long folderId, long actionId, User user) throws BPException;

    // *******************************************************
    // * Personal information
    // *******************************************************

    void insertUpdatePersonalInformationAction(long folderId, User user) throws BPException;

    // *******************************************************
    // * Entry information
    // *******************************************************

    void insertUpdateEntryInformationAction(long folderId, User user) throws BPException;

    /**
     * Each insertUpdate method takes only the folder id and the user; no action id or action
     * object is passed in.
     */
    void insertUpdateWelcomeInformationAction(long folderId, User user) throws BPException;

    void insertUpdateProbationInformationAction(long folderId, User user) throws BPException;

    // *******************************************************
    // * Departure information
    // *******************************************************

    void insertUpdateDepartureInformationAction(long folderId, User user) throws BPException;

    // *******************************************************
    // * Salary information
    // *******************************************************

    void insertUpdateSalaryInformationAction(long folderId, User user) throws BPException;

    /**
     * Takes the action only as an id and no acting user.
     */
    void notifyInventoryManager(long folderId, long actionId) throws BPException;
}
