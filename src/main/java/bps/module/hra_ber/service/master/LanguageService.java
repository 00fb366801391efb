/*
 * Contract for language master data: the shared entity operations, a listing, a bulk insert of new
 * codes, seeding of a default set, and a lookup of the language for the current locale.
 */
package bps.module.hra_ber.service.master;

import bps.core.repository.Table;
import bps.module.hra_ber.filter.LanguageFilter;
import bps.module.hra_ber.model.master.Language;

import java.util.Collection;

public interface LanguageService extends BaseEntityService<Language> {

    void list(final Table<Language> table, final LanguageFilter filter);

    void saveAll(final Collection<Language> languages);

    void defaultSet();

    Language getCurrent();
}
