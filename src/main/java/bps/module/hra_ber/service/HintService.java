package bps.module.hra_ber.service;

import bps.core.util.IdLabel;

import java.util.List;

/**
 * Service for retrieving the list of autocomplete hints.
 */
public interface HintService {
	/**
	 * Returns hint for job profiles.
	 * 
	 * @param term
	 *            the search term.
	 * @param limit
	 *            the maximal hint.
	 * @param lang
	 *            the language ID
	 * @param deleted
	 *            if true then also already deleted job profiles are returned.
	 * @return the list of hint
	 */
	public List<IdLabel> jobProfiles(String term, int limit, String lang, boolean deleted);

	/**
	 * Returns hint for companies.
	 * 
	 * @param term
	 *            the search term.
	 * @param limit
	 *            the maximal hint.
	 * @param lang
	 *            the language ID
	 * @param deleted
	 *            if true then also already deleted companies are returned.
	 * @return the list of hint
	 */
	public List<IdLabel> companies(String term, int limit, String lang, boolean deleted);

	/**
	 * Returns hint for seniorities.
	 * 
	 * @param term
	 *            the search term.
	 * @param limit
	 *            the maximal hint.
	 * @param lang
	 *            the language ID
	 * @param deleted
	 *            if true then also already deleted seniorities are returned.
	 * @return the list of hint
	 */
	public List<IdLabel> seniorities(String term, int limit, String lang, boolean deleted);

	/**
	 * Returns hint for categories.
	 * 
	 * @param term
	 *            the search term.
	 * @param limit
	 *            the maximal hint.
	 * @param lang
	 *            the language ID
	 * @param deleted
	 *            if true then also already deleted categories are returned.
	 * @return the list of hint
	 */
	public List<IdLabel> categories(String term, int limit, String lang, boolean deleted);

	/**
	 * Returns hint for actions.
	 * 
	 * @param term
	 *            the search term.
	 * @return the list of hint
	 */
	public List<IdLabel> actions(String term);
}
