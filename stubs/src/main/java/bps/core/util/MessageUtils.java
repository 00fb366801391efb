/* Stand-in for the host platform: messages of the platform's bundles in the request's locale. */
package bps.core.util;

import java.util.Locale;

import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Component;

@Component
public class MessageUtils {

    private static MessageSource messageSource;

    public MessageUtils(MessageSource messageSource) {
        MessageUtils.messageSource = messageSource;
    }

    public static String getMessage(String key) {
        return getMessage(LocaleContextHolder.getLocale(), key);
    }

    public static String getMessage(String key, Object... args) {
        return getMessage(LocaleContextHolder.getLocale(), key, args);
    }

    /** The text of the key, or the key itself when no bundle has it. */
    public static String getMessage(Locale locale, String key, Object... args) {
        if (key == null) return null;
        return messageSource.getMessage(key, args == null || args.length == 0 ? null : args, key, locale);
    }

    public static MessageSource getMessageSource() {
        return messageSource;
    }
}
