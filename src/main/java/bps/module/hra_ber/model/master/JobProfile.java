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
@Loggable(name = "JobProfile")
public class JobProfile extends DBPermanentEntity implements Titled
{
    /**
     * Keys must be uppercase language codes such as "EN", because getTitle uppercases the locale
     * language before the lookup. Eager fetch loads the titles with the profile.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @MapKeyColumn(name = "lang")
    @Column(name = "title")
    @CollectionTable(name = "hra_ber_JobProfileTitles", joinColumns = @JoinColumn(name = "jobProfileId"))
    @LoggableField(name = "title")
    private Map<String, String> titles = new HashMap<>();

    /**
     * Gets title in current locale. If there is no title in current locale, empty string is returned
     * @return Title
     */
    @Override
    public String getTitle() {
        // Uses the current locale. See getTitle(Locale).
        return getTitle(null);
    }

    /**
     * Gets title in given locale.
     * If there is no title in given locale, empty string is returned
     * @param locale Locale
     * @return Title
     */
    public String getTitle(Locale locale)
    {
        if(titles != null)
        {
            // A null argument means the locale of the current thread from LocaleContextHolder.
            Locale loc = (locale == null) ? LocaleContextHolder.getLocale() : locale;

            // Only the language is used. For example, Locale.GERMANY resolves to key "DE".
            String title = titles.get(loc.getLanguage().toUpperCase());
            // An empty stored title is treated the same as a missing one.
            return StringUtils.isEmpty(title) ? "" : title;
        }
        // Only when the map itself was set to null. Callers get null here, not "".
        return null;
    }

    /**
     * Gets all titles in each language stored in map with language code as a key
     * @return Map with languageCode-title pairs
     */
    public Map<String, String> getTitles() {
        // Returns the live map, so edits through it change this profile's titles.
        return titles;
    }

    /**
     * Sets titles in different languages for this job profile
     * @param titles Map of pairs (ISO 2-char language code; job profile title)
     */
    public void setTitles(Map<String, String> titles) {
        this.titles = titles;
    }
}
