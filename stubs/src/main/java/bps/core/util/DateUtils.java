/* Stand-in for the host platform: date helpers. */
package bps.core.util;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

public final class DateUtils {

    private DateUtils() {
    }

    /** dd.MM.yyyy, with the time (HH:mm) when asked; "" for null. */
    public static String formatDate(Date date, boolean withTime) {
        if (date == null) return "";
        return new SimpleDateFormat(withTime ? "dd.MM.yyyy HH:mm" : "dd.MM.yyyy").format(date);
    }

    public static Date toDate(LocalDate date) {
        return date == null ? null : Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
