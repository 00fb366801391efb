/*
 * Rejects a document whose category, type or titles is empty, adding one NotEmpty error to the
 * binding result for each empty field.
 */
package bps.module.hra_ber.controller.validators;

import bps.module.hra_ber.model.master.Document;

import java.util.Arrays;
import java.util.List;

import org.springframework.validation.BindingResult;

public class DocumentValidator {

	public static void validate(Document document, BindingResult br) {
		List<String> validationFields = Arrays.asList("category", "type", "titles");
		NotEmptyFieldValidator.validate(validationFields, document, Document.class, br);
	}
}
