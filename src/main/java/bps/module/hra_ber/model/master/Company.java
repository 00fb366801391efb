/*
 * Persists a company whose display title is kept per language in hra_ber_CompanyTitles and picked
 * by a given locale or the current one.
 */
package bps.module.hra_ber.model.master;

import bps.core.annotation.loggable.Loggable;
import bps.core.annotation.loggable.LoggableField;
import bps.core.model.DBPermanentEntity;
import bps.core.model.Titled;
import bps.core.util.StringUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.MapKeyColumn;

import org.springframework.context.i18n.LocaleContextHolder;

@Entity
@Loggable(name = "Company")
public class Company extends DBPermanentEntity implements Titled {

	/**
	 * Keyed by upper-case language code, e.g. "FR" for Locale.FRENCH, to match the lookup in
	 * getTitle(Locale).
	 */
	@ElementCollection(fetch = FetchType.EAGER)
	@MapKeyColumn(name = "lang")
	@Column(name = "title")
	@CollectionTable(name = "hra_ber_CompanyTitles", joinColumns = @JoinColumn(name = "companyId"))
	@LoggableField(name = "title")
	private Map<String, String> titles = new HashMap<String, String>();
	
	@Override
	public String getTitle() {
		return getTitle(null);
	}

	/**
	 * Uses LocaleContextHolder's locale when none is passed; an empty title yields "" and a null
	 * titles map yields null.
	 */
	public String getTitle(Locale locale) {
		if (titles != null) {
			Locale loc = locale;
			if (locale == null) loc = LocaleContextHolder.getLocale();
			String title = titles.get(loc.getLanguage().toUpperCase());
			return StringUtils.isEmpty(title) ? "" : title;
		}
		return null;
	}

	//Getters
	public Map<String, String> getTitles() {
		return titles;
	}

	//Setters
	public void setTitles(Map<String, String> titles) {
		this.titles = titles;
	}
	
}
