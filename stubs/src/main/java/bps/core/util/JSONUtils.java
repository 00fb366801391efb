/* Stand-in for the host platform: the JSON answers to the forms the host script posts. */
package bps.core.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;
import org.springframework.validation.ObjectError;

public final class JSONUtils {

    private JSONUtils() {
    }

    /** {"success":true} or {"success":false,"errors":[{"field":..,"message":..}]}. */
    public static Map<String, Object> jsonResponse(BindingResult result) {
        final Map<String, Object> body = new LinkedHashMap<>();
        body.put("success", !result.hasErrors());
        if (result.hasErrors()) {
            final List<Map<String, String>> errors = new ArrayList<>();
            for (ObjectError error : result.getAllErrors()) {
                final Map<String, String> e = new LinkedHashMap<>();
                e.put("field", error instanceof FieldError ? ((FieldError) error).getField() : null);
                e.put("message", MessageUtils.getMessageSource().getMessage(error, LocaleContextHolder.getLocale()));
                errors.add(e);
            }
            body.put("errors", errors);
        }
        return body;
    }

    /** Tells the host script to go to the URL, relative to the application root. */
    public static Map<String, Object> redirect(String url) {
        final Map<String, Object> body = new LinkedHashMap<>();
        body.put("success", true);
        body.put("redirect", url);
        return body;
    }

    /** The answer for an error that is no field's, such as a refused confirm. */
    public static Map<String, Object> error(String message) {
        final Map<String, Object> body = new LinkedHashMap<>();
        body.put("success", false);
        body.put("errors", List.of(Map.of("message", message == null ? "" : message)));
        return body;
    }
}
