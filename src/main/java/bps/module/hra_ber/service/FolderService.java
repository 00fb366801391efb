package bps.module.hra_ber.service;

import bps.core.repository.Table;
import bps.core.util.BPException;
import bps.module.admin.model.BPSFile;
import bps.module.admin.model.User;
import bps.module.hra_ber.filter.FolderFilter;
import bps.module.hra_ber.model.ActionDocument;
import bps.module.hra_ber.model.Folder;
import bps.module.hra_ber.model.WorkflowAction;

/**
 * Callers of findFirstActionByType and findLastActionByType must check for null, because a folder
 * without an action of that type gives null, not an exception.
 */
public interface FolderService {
	/**
	 * Returns the list of the folders.
	 * 
	 * @param filter
	 *            the filter.
	 * @param tbl
	 *            the table structure.
	 * @param user
	 *            the user that makes the request.
	 * @param fields
	 *            the fields to be retrieved.
	 */
	void list(FolderFilter filter, Table<Folder> tbl, User user, String... fields);

	/**
	 * Finds the folder having given ID and returns it.
	 * 
	 * @param folderId
	 *            the folder ID.
	 * @param fields
	 *            the fields to be retrieved.
	 * @return the folder or <code>null</code> if no such one exists.
	 * @throws BPException
	 *             if folder not found.
	 */
	Folder get(long folderId, String... fields) throws BPException;

	/**
	 * Returns the folder to be viewed by a different user or
	 * <code>null</code> if the user is authorized to view the folder.
	 * 
	 * @param folderId
	 *            the folder id.
	 * @param user
	 *            the user.
	 * @param fields
	 *            the fields to retrieve.
	 * @return the folder.
	 * @throws BPException
	 *             if user is not authorized to view the folder or folder has
	 *             not been found.
	 */
	Folder view(long folderId, User user, String... fields) throws BPException;

	/**
	 * Returns the folder to be edited by a different user or <code>null</code>
	 * if the user is authorized to view the folder.
	 * 
	 * @param folderId
	 *            the folder id.
	 * @param user
	 *            the user.
	 * @param fields
	 *            the fields to retrieve.
	 * @return the folder.
	 * @throws BPException
	 *             if user is not authorized to view the folder.
	 */
	Folder edit(long folderId, User user, String... fields) throws BPException;

	/**
	 * Returns the folder imported from EPD.
	 * 
	 * @param employeeId
	 *            the employee ID.
	 * @return the folder.
	 * @throws BPException
	 */
	Folder getImportFromEPD(long employeeId) throws BPException;

	/**
	 * Creates the initial set of document and the inventory starting with the
	 * HR process check-list, also save the folder into to data base.
	 * 
	 * @param folderId
	 *            the folder id.
	 * @param user
	 *            the current user.
	 * @throws BPException
	 */
	void assignDocumentsAndInventoryFromChecklist(Long folderId, User user) throws BPException;

	/**
	 * Saves given folder or creates a new one.
	 * 
	 * @param folder
	 *            the folder.
	 * @param user
	 *            the user that requests the update.
	 * @throws BPException
	 *             if user has no sufficient rights to update the folder.
	 */
	void save(Folder folder, User user) throws BPException;

	/**
	 * Saves given folder or creates a new one.
	 * 
	 * @param folder
	 *            the folder.
	 * @param user
	 *            the user that requests the update.
	 * @throws BPException
	 *             if user has no sufficient rights to update the folder.
	 */
	void saveCheckList(Folder folder, User user) throws BPException;

	/**
	 * Deletes the folder.
	 * 
	 * @param folderId
	 *            the folder ID.
	 * @param user
	 *            the user that requests the deletion.
	 * @throws BPException
	 *             if user has no sufficient rights to delete the folder.
	 */
	void delete(long folderId, User user) throws BPException;

	/**
	 * Updates the personal information.
	 * 
	 * @param folder
	 *            the folder.
	 * @param user
	 *            the user.
	 * @throws BPException
	 *             if error occurs or fields of the folder are invalid.
	 */
	void updatePersonalInformation(Folder folder, User user) throws BPException;

	/**
	 * Updates the entry information.
	 * 
	 * @param folder
	 *            the folder.
	 * @param user
	 *            the user.
	 * @throws BPException
	 *             if error occurs or fields of the folder are invalid.
	 */
	void updateEntryInformation(Folder folder, User user) throws BPException;

	/**
	 * Updates the welcome information.
	 * 
	 * @param folder
	 *            the folder.
	 * @param user
	 *            the user.
	 * @throws BPException
	 *             if error occurs or fields of the folder are invalid.
	 */
	void updateWelcomeInformation(Folder folder, User user) throws BPException;

	/**
	 * Updates the probation information.
	 * 
	 * @param folder
	 *            the folder.
	 * @param user
	 *            the user.
	 * @throws BPException
	 *             if error occurs or fields of the folder are invalid.
	 */
	void updateProbationInformation(Folder folder, User user) throws BPException;

	/**
	 * Updates the departure information.
	 * 
	 * @param folder
	 *            the folder.
	 * @param user
	 *            the user.
	 * @throws BPException
	 *             if error occurs or fields of the folder are invalid.
	 */
	void updateDepartureInformation(Folder folder, User user) throws BPException;

	/**
	 * Updates the salary information.
	 * 
	 * @param folder
	 *            the folder.
	 * @param user
	 *            the user.
	 * @throws BPException
	 *             if error occurs or fields of the folder are invalid.
	 */
	void updateSalaryInformation(Folder folder, User user) throws BPException;

	/**
	 * Returns the contract document generated on current folder values.
	 * 
	 * @param folderId
	 *            the folder ID.
	 * @param guid
	 *            the file GUID.
	 * @param user
	 *            the user that makes the request.
	 * @return the contract file.
	 * @throws BPException
	 *             if folder cannot be retrieved.
	 */
	BPSFile getTemplateDocument(long folderId, String guid, User user) throws BPException;

	/**
	 * Returns the document generated on current folder values for given
	 * document type.
	 * 
	 * @param folderId
	 *            the folder ID.
	 * @param guid
	 *            the GUID of the generated document.
	 * @param user
	 *            the user that makes the request.
	 * @return the document.
	 * @throws BPException
	 *             if folder cannot be retrieved or document cannot be
	 *             generated.
	 */
	ActionDocument getGeneratedDocumentWithContent(long folderId, String guid, User user) throws BPException;

	/**
	 * Prepare and returns the file name for zip file contain of data base
	 * documents and assigned when assigning documents regarding template
	 * folderId and actionId.
	 * 
	 * @param actionId
	 *            the workflow action id.
	 * @param folderId
	 *            The folder id.
	 * @return filename for zipping file
	 * @throws BPException
	 *             if user is not admin or has not role READER.
	 */
	String getDocumentsZipFileName(long folderId, long actionId) throws BPException;

	/**
	 * Checks whether all the mandatory data is set and the folder is ready to
	 * be set as finalized.
	 * 
	 * @param folderId
	 *            the folder id.
	 * @param user
	 *            currently logged in user
	 * @return true if finalized otherwise false
	 * @throws BPException
	 */

	boolean isFinalizedFolder(long folderId, User user) throws BPException;

	/**
	 * Returns the last workflow action of the specified type among the workflow
	 * actions of the specified folder.
	 * 
	 * @param folder
	 *            the folder.
	 * @param type
	 *            the workflow type we're looking for.
	 * @return the workflow action or <code>null</code> if the folder has no
	 *         workflow action of such type.
	 * 
	 * @throws BPException
	 *             if error occurs.
	 */
	WorkflowAction findLastActionByType(Folder folder, WorkflowAction.Type type) throws BPException;

	/**
	 * Returns the last workflow action of the specified type among the workflow
	 * actions of the folder identified by given folder id.
	 * 
	 * @param folderId
	 *            the id of the folder.
	 * @param type
	 *            the workflow type we're looking for.
	 * @return the workflow action or <code>null</code> if the folder has no
	 *         workflow action of such type.
	 * 
	 * @throws BPException
	 *             if error occurs.
	 */
	WorkflowAction findLastActionByType(long folderId, WorkflowAction.Type type) throws BPException;

	/**
	 * Returns the first workflow action of the specified type among the
	 * workflow actions of the folder identified by given folder id.
	 * 
	 * @param folderId
	 *            the id of the folder.
	 * @param type
	 *            the workflow type we're looking for.
	 * @return the workflow action or <code>null</code> if the folder has no
	 *         workflow action of such type.
	 * 
	 * @throws BPException
	 *             if error occurs.
	 */
	WorkflowAction findFirstActionByType(long folderId, WorkflowAction.Type type) throws BPException;

	/**
	 * Returns the first workflow action of the specified type among the
	 * workflow actions of the folder identified by given folder.
	 * 
	 * @param folder
	 *            the folder.
	 * @param type
	 *            the workflow type we're looking for.
	 * @return the workflow action or <code>null</code> if the folder has no
	 *         workflow action of such type.
	 * 
	 * @throws BPException
	 *             if error occurs.
	 */
	WorkflowAction findFirstActionByType(Folder folder, WorkflowAction.Type type) throws BPException;
}
