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

/**
 * Represents a seniority level with titles in several languages.
 */
@Entity
@Loggable(name = "Seniority")
public class Seniority extends DBPermanentEntity implements Titled
{
    /**
     * Keys must be uppercase language codes such as "EN" so that getTitle finds them. The titles
     * are fetched eagerly with the seniority.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @MapKeyColumn(name = "lang")
    @Column(name = "title")
    @CollectionTable(name = "hra_ber_SeniorityTitles", joinColumns = @JoinColumn(name = "seniorityId"))
    @LoggableField(name = "title")
    private Map<String, String> titles = new HashMap<>();

    /**
     * Gets title of seniority in current locale. If there is no title in current locale, empty string is returned
     * @return Seniority title
     */
    @Override
    public String getTitle() {
        // Uses the current locale. See getTitle(Locale) for the fallbacks.
        return getTitle(null);
    }

    /**
     * Gets title of seniority in given locale.
     * If there is no title in given locale, empty string is returned
     * @param locale Locale
     * @return Title
     */
    public String getTitle(Locale locale) {

        if(titles != null)
        {
            // A null locale falls back to the one LocaleContextHolder holds for the current
            // thread.
            Locale loc = (locale == null) ? LocaleContextHolder.getLocale() : locale;

            // Only the language part is used, in upper case. For example, fr_CA gives "FR", and
            // the region never picks a different title.
            String title = titles.get(loc.getLanguage().toUpperCase());
            // Missing and empty titles both return "".
            return StringUtils.isEmpty(title) ? "" : title;
        }
        // Reached only when titles was set to null. This is the one case that returns null.
        return null;
    }

    /**
     * Gets titles of seniority in each language as map
     * @return Map of pairs (ISO 2-char language code; seniority title)
     */
    public Map<String, String> getTitles() {
        // Returns the live map, so modifying it changes this seniority's titles.
        return titles;
    }

    /**
     * Sets titles of given seniority in each language as map
     * @param titles Map of pairs (ISO 2-char language code; seniority title)
     */
    public void setTitles(Map<String, String> titles) {
        this.titles = titles;
    }
}
