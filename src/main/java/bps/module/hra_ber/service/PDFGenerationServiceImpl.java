/*
 * Renders a PDF in two steps. TemplateProcessingService first expands the named template with the
 * model into HTML bytes. Then openhtmltopdf's PdfRendererBuilder renders that HTML straight into
 * the caller's stream. Any rendering failure is logged and reported as a PDF_ERROR BPException.
 */
package bps.module.hra_ber.service;

import bps.core.util.BPException;
import bps.module.dgm.service.TemplateProcessingService;

import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;

import java.io.OutputStream;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PDFGenerationServiceImpl implements PDFGenerationService {
	/** the logger. */
	private static final Logger logger = LoggerFactory.getLogger(PDFGenerationServiceImpl.class);

	@Autowired
	private TemplateProcessingService templateProcessingService;

	@Override
	public void generatePDF(String templateFilename, Map<String, Object> model, OutputStream outputStream)
			throws BPException {
		byte[] bytes = templateProcessingService.processTemplate(templateFilename, model);

		// generate the PDF
		try {
			PdfRendererBuilder builder = new PdfRendererBuilder();
			builder.useFastMode();
			// The processed template bytes are decoded as UTF-8 before rendering, and an empty
			// string is passed as the base URI.
			builder.withHtmlContent(new String(bytes, "UTF-8"), "");
			builder.toStream(outputStream);
			builder.run();
		} catch (Exception e) {
			logger.error("", e);
			throw new BPException("PDF_ERROR", "hra_ber.failed_to_generate_pdf");
		}
	}
}
