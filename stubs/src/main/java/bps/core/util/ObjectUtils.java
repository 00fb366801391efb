/* Stand-in for the host platform: small object helpers. */
package bps.core.util;

public final class ObjectUtils {

    private ObjectUtils() {
    }

    public static boolean toBoolean(Boolean value) {
        return value != null && value;
    }
}
