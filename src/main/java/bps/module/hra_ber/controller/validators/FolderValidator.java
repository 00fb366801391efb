/*
 * Groups the folder's required fields by step and checks them through NotEmptyFieldValidator,
 * which adds one NotEmpty error to the binding result per empty field. The onboarding list is the
 * union of the personal, job, entry, welcome-day and probation lists. The offboarding list
 * combines the personal and job lists, the entry list without nameLineManager, and departureDate.
 * Because these lists are written out separately, a field added to a step method must also be
 * added to the combined list that includes it. Every name must match a field declared on Folder
 * that has a public getter.
 */
package bps.module.hra_ber.controller.validators;

import bps.module.hra_ber.model.Folder;

import java.util.Arrays;
import java.util.List;

import org.springframework.validation.BindingResult;

public class FolderValidator {
	/**
	 * Unlike onboarding, this leaves out the line manager, welcome-day and probation fields and
	 * adds departureDate.
	 */
	public static void validateOffboarding(Folder folder, BindingResult br) {
		List<String> validationFields = Arrays.asList("firstName", "lastName", "birthday", "gender", "language", "street", "zip", "place", "company", "jobProfile", "seniority", "personalNumber", "entryDate", "function","departureDate");
		NotEmptyFieldValidator.validate(validationFields, folder, Folder.class, br);
	}
	
	/**
	 * Covers every field of the personal, job, entry, welcome-day and probation step checks.
	 */
	public static void validateOnboarding(Folder folder, BindingResult br) {
		List<String> validationFields = Arrays.asList("firstName", "lastName", "birthday", "gender", "language", "street", "zip", "place", "company", "jobProfile", "seniority", "personalNumber", "entryDate", "function", "nameLineManager", "welcomeDate", "welcomeTime", "durationProbation", "probationDate", "probationTime");
		NotEmptyFieldValidator.validate(validationFields, folder, Folder.class, br);
	}
	
	/**
	 * Identity and address fields, the first part of both full checks.
	 */
	public static void validatePersonalInformation(Folder folder, BindingResult br) {
		List<String> validationFields = Arrays.asList("firstName", "lastName", "birthday", "gender", "language", "street", "zip", "place");
		NotEmptyFieldValidator.validate(validationFields, folder, Folder.class, br);
	}
	
	public static void validateJobInformation(Folder folder, BindingResult br) {
		List<String> validationFields = Arrays.asList("company", "jobProfile", "seniority");
		NotEmptyFieldValidator.validate(validationFields, folder, Folder.class, br);
	}
	
	public static void validateEntryInformation(Folder folder, BindingResult br) {
		// Offboarding checks the first three of these but not nameLineManager.
		List<String> validationFields = Arrays.asList("personalNumber", "entryDate", "function", "nameLineManager");
		NotEmptyFieldValidator.validate(validationFields, folder, Folder.class, br);
	}
	
	public static void validateWelcomeDayInformation(Folder folder, BindingResult br) {
		List<String> validationFields = Arrays.asList("welcomeDate", "welcomeTime");
		NotEmptyFieldValidator.validate(validationFields, folder, Folder.class, br);
	}
	
	public static void validateProbationInformation(Folder folder, BindingResult br) {
		List<String> validationFields = Arrays.asList("durationProbation", "probationDate", "probationTime");
		NotEmptyFieldValidator.validate(validationFields, folder, Folder.class, br);
	}
	
	public static void validateDepartureInformation(Folder folder, BindingResult br) {
		// Used on its own, this checks only the departure date; offboarding checks it together
		// with all its other fields.
		List<String> validationFields = Arrays.asList("departureDate");
		NotEmptyFieldValidator.validate(validationFields, folder, Folder.class, br);
	}
}
