/*
 * Checks a list of named properties on an entity by reflection and rejects each empty one on the
 * binding result with code "NotEmpty", passing a localized field label as the message argument. A
 * value counts as empty when the getter returns null. A value declared as a Map is empty when it
 * holds no non-null, non-empty value, and one declared as a String is empty when it is blank after
 * trimming. The label key comes from the field's LoggableField name, or else from "hra_ber." plus
 * the field name.
 */
package bps.module.hra_ber.controller.validators;

import bps.core.annotation.loggable.LoggableField;
import bps.core.util.MessageUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.validation.BindingResult;

public class NotEmptyFieldValidator {

	public static <E> void validate(List<String> validationFields, E entity, Class<E> entityClass, BindingResult br) {
		try {
			for (String field : validationFields) {
				// getDeclaredField finds only fields declared on entityClass itself, not inherited
				// ones.
				Field f = entityClass.getDeclaredField(field);
				// Builds the getter name from the field name, e.g. "birthday" becomes
				// getBirthday().
				Method getter = entityClass.getMethod("get" + field.substring(0, 1).toUpperCase() + field.substring(1));
				Object value = getter.invoke(entity);
				boolean empty = value == null;
				// This matches only when the declared type is Map or a supertype of it, such as
				// Object; a field declared as HashMap falls through.
				if (!empty && f.getType().isAssignableFrom(Map.class)) {
					// a map counts as filled once any of its values is non-empty
					empty = true;
					@SuppressWarnings("unchecked")
					final Collection<Object> values = ((Map<Object, Object>) value).values();
					for (Object v : values) {
						if (v instanceof String) {
							if (!((String) v).isEmpty()) {
								empty = false;
								break; // for (Object v : values)
							}
						}
						else if (v != null) {
							empty = false;
							break; // for (Object v : values)
						}
					}
					
				} else if (!empty && f.getType().isAssignableFrom(String.class)) {
					// E.g. "  " trims to "" and is rejected, while " a " passes.
					empty = "".equals(value.toString().trim());
				}
				if (empty) {
					// check if LoggableField annotation is present
					LoggableField lfa = f.getAnnotation(LoggableField.class);
					String labelKey = "hra_ber." + field;
					if (lfa != null) {
						labelKey = lfa.name();
					}
					// The empty string is the default message, used when no text is found for the
					// "NotEmpty" code.
					br.rejectValue(field, "NotEmpty", new String[] { MessageUtils.getMessage(labelKey) }, "");
				}
			}
		} catch (Exception e) {
			

		}

	}
}
