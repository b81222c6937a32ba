/*
 * Turns a call's date into the short text shown in the recording lists, judged against the current
 * day.
 */
package com.prilavio.acr.utis;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date texts for the recording lists.
 */
public class DateUtil {

    /**
     * A short time for today, "Yesterday" for the day before, otherwise a short date, all in the
     * default locale. For example 09:30 today gives "9:30 AM" in en_US.
     */
    public static String formatCallLogDate(Date date) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        if (isSameDay(now, then)) {
            return DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
        }
        // Moving today back one day lets Calendar handle month and year ends. On the first day of
        // a year it becomes the last day of the year before, which isSameDay then matches by year
        // and day of year.
        now.add(Calendar.DAY_OF_YEAR, -1);
        if (isSameDay(now, then)) {
            return "Yesterday";
        }
        return DateFormat.getDateInstance(DateFormat.SHORT).format(date);
    }

    private static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
