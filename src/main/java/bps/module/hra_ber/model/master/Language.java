package bps.module.hra_ber.model.master;

import bps.core.annotation.loggable.Loggable;
import bps.core.annotation.loggable.LoggableField;
import bps.core.model.DBPermanentEntity;
import bps.core.model.Titled;

import java.util.Locale;

import javax.persistence.Column;
import javax.persistence.Entity;

import org.springframework.context.i18n.LocaleContextHolder;

@Entity
@Loggable(name = "Language")
public class Language extends DBPermanentEntity implements Titled {

    /**
     * Gets language name in currently selected locale of user.
     * @return Title of language.
     */
    @Override
    public String getTitle() {
        // A null code yields "" instead of a display name.
        if(iso2Code == null) return "";
        // The name is localized to the current user's locale. For example, code "de" with an
        // English locale gives "German".
        return Locale.forLanguageTag(this.iso2Code).getDisplayLanguage(LocaleContextHolder.getLocale());
    }

    /**
     * Java language tags are case-insensitive, so "de" and "DE" resolve to the same language.
     */
    @Column(name = "iso2Code")
    @LoggableField(name = "iso2Code")
    private String iso2Code;

    /**
     * Gets the ISO 2-letter code of language
     * @return ISO 2-letter code
     */
    public String getIso2Code() {
        return iso2Code;
    }

    /**
     * Sets the ISO 2-letter code of language
     * @param iso2Code two-letter language code
     */
    public void setIso2Code(String iso2Code) {
        this.iso2Code = iso2Code;
    }
}
