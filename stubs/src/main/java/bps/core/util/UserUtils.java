/* Stand-in for the host platform: facts about the signed-in user's context. */
package bps.core.util;

import org.springframework.context.i18n.LocaleContextHolder;

public final class UserUtils {

    private UserUtils() {
    }

    /** The current language as an upper-case ISO code, the key of the title maps. */
    public static String getContextLanguage() {
        return LocaleContextHolder.getLocale().getLanguage().toUpperCase();
    }
}
