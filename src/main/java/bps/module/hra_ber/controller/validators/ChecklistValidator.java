/*
 * Rejects a checklist with an empty code field by delegating the reflective check to
 * NotEmptyFieldValidator, which records any error on the binding result.
 */
package bps.module.hra_ber.controller.validators;

import bps.module.hra_ber.model.master.Checklist;

import java.util.Arrays;
import java.util.List;

import org.springframework.validation.BindingResult;

public class ChecklistValidator {

	public static void validate(Checklist checklist, BindingResult br) {
		List<String> validationFields = Arrays.asList("code");
		NotEmptyFieldValidator.validate(validationFields, checklist, Checklist.class, br);
	}
}
