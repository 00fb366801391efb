package bps.module.hra_ber.service;

import bps.core.util.BPException;
import bps.module.admin.model.BPSFile;
import bps.module.hra_ber.model.Folder;

/**
 * Turns a template file into a document filled with the values of one folder, with texts in the
 * requested language.
 */
public interface DocumentGenerationService {
	/**
	 * Generates the document for given folder.
	 * 
	 * @param folder
	 *            the folder.
	 * @param file
	 *            the template file.
	 * @param language
	 *            the language.
	 * @return the generated document.
	 * @throws BPException
	 *             if the template cannot be loaded or document cannot be
	 *             generated.
	 */
	BPSFile generateDocument(Folder folder, BPSFile file, String language) throws BPException;
}
