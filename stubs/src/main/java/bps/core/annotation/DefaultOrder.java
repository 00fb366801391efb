/* Stand-in for the host platform: names a list's Table state and gives its default order. */
package bps.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface DefaultOrder {

    /** Key under which the table's page and order are kept in the session. */
    String name();

    /** Comma list of attributes or join aliases to sort by when the request gives none. */
    String order() default "";
}
