package com.callalin.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class NXDateUtil {
    private NXDateUtil() {
    }

    /**
     * The date text (in format; now when null) moved by hours, written in the same format. Text
     * that does not parse is returned as it is.
     */
    public static String changeHour(String date, String format, int hours) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(date == null ? new Date() : dateFormat.parse(date));
        } catch (ParseException e) {
            return date;
        }
        calendar.add(Calendar.HOUR_OF_DAY, hours);
        return dateFormat.format(calendar.getTime());
    }
}
