/*
 * Builds a filled-in Word document from a template file and a folder. The template bytes are
 * parsed into a docx4j package, and PlaceholdersService.fillMap builds a token-to-value map from
 * the folder in the requested language. Docx4jUtils.fillTemplate writes those values into the
 * package, which is saved to memory and wrapped in a new BPSFile. Failures while loading, and
 * failures while filling or saving, become BPExceptions with different codes, each carrying the
 * underlying message as its "reason" parameter.
 */
package bps.module.hra_ber.service;

import bps.core.util.BPException;
import bps.module.admin.model.BPSFile;
import bps.module.admin.model.BPSFileContent;
import bps.module.hra_ber.model.Folder;
import bps.module.hra_ber.utils.Docx4jUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DocumentGenerationServiceImpl implements DocumentGenerationService {
	/** the logger. */
	private final Logger logger = LoggerFactory.getLogger(getClass());

	@Autowired
	private PlaceholdersService placeholdersService;

	@Override
	public BPSFile generateDocument(Folder folder, BPSFile file, String language) throws BPException {
		// load the docx file
		ByteArrayInputStream bais = new ByteArrayInputStream(file.getBytes());
		WordprocessingMLPackage template;
		try {
			// Any parse failure, such as bytes that are not a docx package, is reported as
			// CANNOT_LOAD_TEMPLATE and is not logged.
			template = WordprocessingMLPackage.load(bais);
		} catch (Exception e) {
			throw new BPException("CANNOT_LOAD_TEMPLATE",
					"hra_ber.errors.cannot_load_template",
					new BPException.WEP[] { new BPException.WEP("reason", e.getMessage()) });
		}
		try {
			// Closing an in-memory stream releases no outside resource, so a failure here is
			// swallowed.
			bais.close();
		} catch (Exception e) {
			// ignored
		}

		// The map starts empty and fillMap fills it in place, with brace-wrapped tokens such as
		// {FirstName} as keys.
		Map<String, String> map = new HashMap<>();
		placeholdersService.fillMap(folder, language, map);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			Docx4jUtils.fillTemplate(template, map, new HashMap<>());
			template.save(baos);
			baos.close();
		} catch (Exception e) {
			// Only generation failures are logged with their stack trace before being rethrown.
			logger.error("", e);
			throw new BPException("CANNOT_GENERATE_DOCUMENT",
					"hra_ber.errors.cannot_generate_document",
					new BPException.WEP[] { new BPException.WEP("reason", e.getMessage()) });
		}

		// construct the resulting file
		BPSFile outFile = new BPSFile();
		// The result keeps the template's MIME type and file name, and its size is the length of
		// the saved byte array.
		outFile.setMimeType(file.getMimeType());
		BPSFileContent content = new BPSFileContent();
		content.setBytes(baos.toByteArray());
		outFile.setContent(content);
		outFile.setSize(content.getBytes().length);
		outFile.setName(file.getName());

		return outFile;
	}
}
