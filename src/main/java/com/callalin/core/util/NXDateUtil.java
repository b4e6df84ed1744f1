package com.callalin.core.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class NXDateUtil {
    private NXDateUtil() {
    }

    /** The date (now when null) moved by hours, in the given SimpleDateFormat pattern. */
    public static String changeHour(Date date, String format, int hours) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date == null ? new Date() : date);
        calendar.add(Calendar.HOUR_OF_DAY, hours);
        try {
            return new SimpleDateFormat(format, Locale.US).format(calendar.getTime());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
