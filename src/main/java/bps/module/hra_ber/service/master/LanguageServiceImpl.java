/*
 * Language master data service keyed by two-letter ISO codes. Besides the usual get, save, delete
 * and list, saveAll stores only the languages whose code is not stored yet, and defaultSet seeds a
 * fixed code list into an empty table. getCurrent maps the request locale to a stored, non-deleted
 * language.
 */
package bps.module.hra_ber.service.master;

import bps.core.repository.CommonRepository;
import bps.core.repository.Table;
import bps.core.repository.common.Condition;
import bps.core.repository.common.Filter;
import bps.core.util.BPException;
import bps.core.util.MessageUtils;
import bps.module.admin.model.User;
import bps.module.hra_ber.filter.LanguageFilter;
import bps.module.hra_ber.model.master.Language;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import javax.transaction.Transactional;

import lombok.AllArgsConstructor;

import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class LanguageServiceImpl implements LanguageService {

    /**
     * The codes that defaultSet inserts, one new language for each, when no language exists at
     * all.
     */
    private static List<String> DEFAULT_CODES = Arrays.asList("de", "fr", "it", "en", "es", "pt", "sr",
            "hr", "mk", "sq");

    private final CommonRepository commonRepository;

    @Override
    public Language get(final long id) throws BPException {
        final Language language = this.commonRepository.get(Language.class, id);
        if (language == null || language.isDeleted()) {
            throw new BPException("errors.not_found", "errors.not_found",
                    new BPException.WEP("0", MessageUtils.getMessage("hra_ber.language")),
                    new BPException.WEP("1", id));
        }

        return language;
    }

    @Override
    public void save(final Language language, final User executor) {
        this.commonRepository.save(language, executor);
    }

    @Override
    public void delete(final long id, final User executor) {
        this.commonRepository.delete(Language.class, id, executor);
    }

    @Override
    public void list(final Table<Language> table, final LanguageFilter filter) {
        this.commonRepository.list(Language.class, table, new Filter()
            .where(
                Condition.equal("deleted", Boolean.FALSE),
                Condition.anywhere("iso2Code", filter.getIso2Code()).ifNotEmpty()
            ));
    }

    @Override
    @Transactional
    public void saveAll(final Collection<Language> languages) {
        // A null or empty input returns at once without querying the repository.
        if (languages == null || languages.isEmpty()) return;

        // Codes are compared against every stored language as returned by all, so an incoming
        // language whose code matches an existing row is skipped rather than updated.
        final List<Language> existing = this.commonRepository.all(Language.class);

        final List<String> codes = existing.stream().map(Language::getIso2Code).collect(Collectors.toList());

        languages.stream().filter(language -> !codes.contains(language.getIso2Code())).forEach(commonRepository::save);
    }

    @Override
    @Transactional
    public void defaultSet() {
        final List<Language> existing = this.commonRepository.all(Language.class);
        // Seeding happens only when the table is completely empty. For example, a single stored
        // language "en" means none of the default codes are added.
        if (existing.isEmpty()) {
            final List<Language> languages = DEFAULT_CODES.stream().map(code -> {
                final Language language = new Language();
                language.setIso2Code(code);
                return language;
            }).collect(Collectors.toList());

            // All default languages are written in one bulk call, each carrying only its iso2Code.
            this.commonRepository.saveBulk(languages);
        }
    }

    @Override
    public Language getCurrent() {
        // Spring's LocaleContextHolder gives the locale of the current request or thread.
        // getLanguage returns only the language part, so a de-CH locale looks up "de".
        final Locale locale = LocaleContextHolder.getLocale();

        // Whatever find yields when no non-deleted language has that code is returned unchanged.
        return this.commonRepository.find(Language.class, new Filter()
                .where(
                        Condition.equal("deleted", false),
                        Condition.equal("iso2Code", locale.getLanguage())));
    }
}
