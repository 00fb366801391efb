package bps.module.hra_ber.service;

import bps.core.util.BPException;

import java.io.OutputStream;
import java.util.Map;

/**
 * The service for the PDF generation.
 */
public interface PDFGenerationService {
	/**
	 * Generates the PDF.
	 * 
	 * @param templateFilename
	 *            the template filename reachable as file resource.
	 * @param model
	 *            the input model and its values.
	 * @param outputStream
	 *            the output stream where the PDF document will be streamed to.
	 * 
	 * @throws BPException
	 *             if error occurs.
	 */
	void generatePDF(String templateFilename, Map<String, Object> model, OutputStream outputStream) throws BPException;
}
