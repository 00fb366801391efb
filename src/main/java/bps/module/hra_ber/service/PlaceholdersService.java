package bps.module.hra_ber.service;

import bps.module.hra_ber.model.Folder;

import java.util.List;
import java.util.Map;

/**
 * Service for placeholder replacement to generate texts from user defined
 * templates in folder.
 */
public interface PlaceholdersService {
	/**
	 * Fills java map using placeholders and its values from folder.
	 * 
	 * @param folder
	 *            folder.
	 * @param language
	 *            selected folder language.
	 * @param map
	 *            java map which is to fill.
	 * @return java map filled with placeholders and its values as string.
	 */
	public Map<String, String> fillMap(Folder folder, String language, Map<String, String> map);

	/**
	 * Replaces placeholders by values from map.
	 * 
	 * @param messageTemplate
	 *            given text template
	 * @param map
	 *            java map which holds placeholders and its values
	 * @return generated text where the placeholders are replaced by its
	 *         corresponding values.
	 */
	public String replacePlaceholders(String messageTemplate, Map<String, String> map);

	/**
	 * Replaces placeholders by values from folder.
	 * 
	 * @param messageTemplate
	 *            given text template
	 * @param folder
	 *            folder which holds the values to put at the placeholder
	 *            positions
	 * @param language
	 *            language ID
	 * @return generated text where the placeholders are replaced by its
	 *         corresponding values.
	 */
	public String replacePlaceholders(String messageTemplate, Folder folder, String language);

	/**
	 * return a list of available placeholders.
	 * 
	 * @return list of placeholders.
	 */
	public List<String> getAvailablePlaceholders();
}
