/*
 * Turns a Folder into text substitutions for user-written templates. fillMap writes an entry for
 * each token, formatting dates and resolving localized titles and messages for the chosen locale.
 * replacePlaceholders then replaces every map key found in a template with its value as literal
 * text. The folder-based overload chains the two, and DocumentGenerationServiceImpl uses the same
 * map for Word templates. The token constants feed both the map keys and the list offered by
 * getAvailablePlaceholders.
 */
package bps.module.hra_ber.service;

import bps.core.component.BPS;
import bps.core.util.DateUtils;
import bps.core.util.MessageUtils;
import bps.core.util.StringUtils;
import bps.module.hra_ber.model.Folder;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

/**
 * Service for placeholder replacement to generate texts from user defined
 * templates in folder.
 */
@Service
public class PlaceholdersServiceImpl implements PlaceholdersService {
	/** Replacers */

	private static String FIRST_NAME = "{FirstName}", //
			LAST_NAME = "{LastName}", //
			ENTRY_DATE = "{EntryDate}", //
			JOB_PROFILE = "{JobProfile}", //
			COMPANY = "{Company}", //
			SENIORITY = "{Seniority}", //
			FUNCTION = "{Function}", //
			PERSONAL_NUMBER = "{PersonalNumber}", //
			TITLE = "{Title}", //
			BIRTHDAY = "{Birthday}", //
			GENDER = "{Gender}", //
			GREETING = "{Greeting}", //
			MONTHLY_SALARY_ENTRY_MONTH = "{MonthlySalaryEntryMonth}", //
			TARGET_WORKTIME_CURRENT_MONTH = "{TargetWorktimeCurrentMonth}", //
			VACATION_CURRENT_YEAR = "{VacationCurrentYear}", //
			STREET = "{Street}", //
			NUMBER = "{Amendment}", //
			ZIP = "{Zip}", //
			PLACE = "{Place}", //
			WELCOME_DATE = "{WelcomeDate}", //
			WELCOME_TIME = "{WelcomeTime}", //
			ADDITIONAL_GREETER = "{AdditionalGreeter}", //
			PROBATION_TIME = "{ProbationTime}", //
			PROBATION_DATE = "{ProbationDate}", //
			DURATION_PROBATION = "{DurationProbation}", //
			LETTER_DATE = "{LetterDate}", //
			FOLDER_URL = "{FolderUrl}", //
			LINE_MANAGER = "{LineManager}", //
			DEPARTURE_DATE = "{DepartureDate}", //
			LAST_WORKING_DATE = "{LastWorkingDate}", //
			DEPARTURE_ADVISER = "{DepartureAdviser}", //
			VOCATION_BALANCE = "{VocationBalance}", //
			FLEXTIME = "{Flextime}", //
			MONTHLY_SALARY_DEPARTURE_MONTH = "{MonthlySalaryDepartureMonth}",//
			HOLIDAY_PAYOUT = "{HolidayPayout}", //
			OVERTIME_PAYOUT = "{OvertimePayout}", //
			HOLIDAY_COMPENSATION = "{HolidayCompensation}", //
			CLOSEDAY_COMPENSATION = "{CloseDayCompensation}", //
			THIRTEENTH_MONTHLY_WAGE = "{ThirteenthMonthlyWage}";

	/** the placeholder names. */
	private static final List<String> available = new ArrayList<>(
			Arrays.asList(FIRST_NAME, LAST_NAME, ENTRY_DATE, JOB_PROFILE, COMPANY, SENIORITY, FUNCTION,
					PERSONAL_NUMBER, TITLE, BIRTHDAY, GENDER, GREETING, MONTHLY_SALARY_ENTRY_MONTH,
					TARGET_WORKTIME_CURRENT_MONTH, VACATION_CURRENT_YEAR, STREET, NUMBER, ZIP, PLACE,
					WELCOME_DATE, WELCOME_TIME, ADDITIONAL_GREETER, PROBATION_TIME, PROBATION_DATE,
					DURATION_PROBATION, LETTER_DATE, FOLDER_URL, LINE_MANAGER, DEPARTURE_DATE, LAST_WORKING_DATE,
					DEPARTURE_ADVISER, VOCATION_BALANCE, FLEXTIME, MONTHLY_SALARY_DEPARTURE_MONTH, HOLIDAY_PAYOUT,
					OVERTIME_PAYOUT, HOLIDAY_COMPENSATION, CLOSEDAY_COMPENSATION, THIRTEENTH_MONTHLY_WAGE));

	/**
	 * Supplies the application base URL used to build the folder link.
	 */
	@Autowired
	private BPS bps;

	@Override
	public Map<String, String> fillMap(Folder folder, String language, Map<String, String> map) {
		// A null or empty language falls back to the locale of the current request context;
		// otherwise a language tag such as "de" or "en-US" is parsed.
		final Locale locale = StringUtils.isEmpty(language) ? LocaleContextHolder.getLocale()
				: Locale.forLanguageTag(language);
		// Values may be null here; replacePlaceholders turns a null value into an empty string.
		map.put(FIRST_NAME, folder.getFirstName());
		map.put(LAST_NAME, folder.getLastName());
		map.put(ENTRY_DATE, DateUtils.formatDate(folder.getEntryDate(), false));
		// These three keys are left out when the reference is absent, so their tokens stay in the
		// output unchanged rather than being blanked.
		if (folder.getJobProfile() != null)
			map.put(JOB_PROFILE, folder.getJobProfile().getTitle(locale));
		if (folder.getCompany() != null)
			map.put(COMPANY, folder.getCompany().getTitle(locale));
		if (folder.getSeniority() != null)
			map.put(SENIORITY, folder.getSeniority().getTitle(locale));
		map.put(FUNCTION, folder.getFunction());
		map.put(PERSONAL_NUMBER, folder.getPersonalNumber());
		map.put(TITLE, folder.getTitle());
		map.put(BIRTHDAY, DateUtils.formatDate(folder.getBirthday(), false));
		// The message keys are built from the gender value, so each gender value needs both a
		// gender and a greeting message; without a gender both tokens stay unchanged.
		if (folder.getGender() != null) {
			map.put(GENDER, MessageUtils.getMessage(locale, "hra_ber.gender." + folder.getGender()));
			map.put(GREETING, MessageUtils.getMessage(locale, "hra_ber.greeting." + folder.getGender()));
		}
		// Null numbers are mapped to "" explicitly, because concatenating null with "" would
		// produce the text "null".
		map.put(MONTHLY_SALARY_ENTRY_MONTH,
				folder.getMonthlySalaryEntryMonth() == null ? "" : folder.getMonthlySalaryEntryMonth() + "");
		map.put(TARGET_WORKTIME_CURRENT_MONTH,
				folder.getTargetWorktimeCurrentMonth() == null ? "" : folder.getTargetWorktimeCurrentMonth() + "");
		map.put(VACATION_CURRENT_YEAR,
				folder.getVacationCurrentYear() == null ? "" : folder.getVacationCurrentYear() + "");
		map.put(STREET, folder.getStreet());
		map.put(NUMBER, folder.getNumber());
		map.put(ZIP, folder.getZip());
		map.put(PLACE, folder.getPlace());
		// The welcome date is converted with DateUtils.toDate before it reaches the same formatter
		// as the other dates.
		map.put(WELCOME_DATE, DateUtils.formatDate(DateUtils.toDate(folder.getWelcomeDate()), false));
		// The time pattern comes from the "time-format" message, which is read without the
		// folder's locale and shared by welcome time and probation time.
		final DateTimeFormatter dtf = DateTimeFormatter.ofPattern(MessageUtils.getMessage("time-format"));
		if (folder.getWelcomeTime() != null)
			map.put(WELCOME_TIME, folder.getWelcomeTime().format(dtf));
		// When the box is checked and a name is given, the value is a space, the localized joining
		// word, another space and the name, so the token can follow the first greeter directly.
		// Otherwise it maps to "" and the token disappears.
		if (folder.getAdditionalGreeterChecked() && !StringUtils.isEmpty(folder.getAdditionalGreeter()))
			map.put(ADDITIONAL_GREETER, " " + MessageUtils.getMessage(locale, "hra_ber.additional_greeter.union") + " "
					+ folder.getAdditionalGreeter());
		else
			map.put(ADDITIONAL_GREETER, "");
		if (folder.getProbationTime() != null)
			map.put(PROBATION_TIME, folder.getProbationTime().format(dtf));
		map.put(PROBATION_DATE, DateUtils.formatDate(DateUtils.toDate(folder.getProbationDate()), false));
		map.put(DURATION_PROBATION, folder.getDurationProbation());
		// The letter date is the current date at generation time, not a folder field.
		map.put(LETTER_DATE, DateUtils.formatDate(new Date(), false));
		// For folder id 42 the link path ends in /hra_ber/open_folders/42/view. The value is an
		// HTML anchor whose visible text is that same URL.
		final String url = bps.getBaseURL() + "/hra_ber/open_folders/" + folder.getId() + "/view";
		map.put(FOLDER_URL, "<a href=\"" + url + "\">" + url + "</a>");
		map.put(LINE_MANAGER, folder.getNameLineManager());
		map.put(DEPARTURE_DATE, DateUtils.formatDate(folder.getDepartureDate(), false));
		map.put(LAST_WORKING_DATE, DateUtils.formatDate(folder.getLastWorkingDate(), false));
		map.put(DEPARTURE_ADVISER, folder.getDepartureAdviser());
		map.put(VOCATION_BALANCE, folder.getVocationBalance());
		map.put(FLEXTIME, folder.getFlextime());
		map.put(MONTHLY_SALARY_DEPARTURE_MONTH, folder.getMonthlySalaryDepartureMonth());
		map.put(HOLIDAY_PAYOUT, folder.getHolidayPayout());
		map.put(OVERTIME_PAYOUT, folder.getOvertimePayout());
		map.put(HOLIDAY_COMPENSATION, folder.getHolidayCompensation());
		map.put(CLOSEDAY_COMPENSATION, folder.getCloseDayCompensation());
		map.put(THIRTEENTH_MONTHLY_WAGE, folder.getThirteenthMonthlyWage());
		return map;
	}

	@Override
	public String replacePlaceholders(String messageTemplate, Map<String, String> map) {
		// A null or empty template gives "", never null.
		if (StringUtils.isEmpty(messageTemplate))
			return "";
		// The one-element array lets the lambda overwrite the running result. Each key becomes a
		// regex with only its braces escaped, so keys must contain no other regex metacharacters.
		// Keys are applied in the map's iteration order, so a value that itself contains a token
		// may or may not be expanded by a later key.
		String[] message = { messageTemplate };
		// values are inserted literally, so "$" and "\" in them are not treated as group references
		map.entrySet().stream().forEach(
				e -> message[0] = message[0].replaceAll(e.getKey().replace("{", "\\{").replace("}", "\\}"),
						e.getValue() == null ? "" : Matcher.quoteReplacement(e.getValue())));
		return message[0];
	}

	@Override
	public String replacePlaceholders(String messageTemplate, Folder folder, String language) {
		// A fresh map is built on every call, so no state is shared between calls.
		Map<String, String> map = new HashMap<>();
		fillMap(folder, language, map);
		return replacePlaceholders(messageTemplate, map);
	}

	@Override
	public List<String> getAvailablePlaceholders() {
		// Returns the static list itself, not a copy, with the tokens in declaration order.
		return available;
	}

}
