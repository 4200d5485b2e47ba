/*
 * Decides whether an instant falls in the early-morning stretch of a Vancouver day whose
 * daylight-saving state differs between midnight and noon. One shared instance keeps one calendar,
 * and each call moves it to the given date and then steps it through midnight, noon and a cutoff
 * hour.
 */
package com.brivivio.radar;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class DaylightSavingChecker {
    private static DaylightSavingChecker instance;

    private TimeZone timeZone = TimeZone.getTimeZone("America/Vancouver");
    private GregorianCalendar calendar;

    private DaylightSavingChecker() {
        calendar = new GregorianCalendar(this.timeZone, new Locale("en", "US", "POSIX"));
    }

    public synchronized static DaylightSavingChecker getInstance() {
        if (instance == null) {
            instance = new DaylightSavingChecker();
        }
        return instance;
    }

    public boolean isDstTransitionDay(Date date) {
        if (date == null) {
            return false;
        }

        // Example: on a spring transition day at 03:00, midnight is outside daylight time and noon
        // is inside, so the day qualifies, and 03:00 is before the 07:00 cutoff, so the result is
        // true.
        calendar.setTime(date);
        int month = calendar.get(Calendar.MONTH);

        // Set calendar to start of day and get timezone active at midnight.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date startOfDay = calendar.getTime();

        // Get timezone active at noon.
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        Date noonDate = calendar.getTime();
        boolean activeAtNoon = timeZone.inDaylightTime(noonDate);
        boolean activeAtMidnight = timeZone.inDaylightTime(startOfDay);

        if (activeAtMidnight == activeAtNoon) {
            return false;
        }

        // The window ends at 5am from August on and at 7am before that.
        if (month >= 7) {
            calendar.set(Calendar.HOUR_OF_DAY, 5);
        } else {
            calendar.set(Calendar.HOUR_OF_DAY, 7);
        }
        Date cutoff = calendar.getTime();

        // Both ends are inclusive, so midnight and the cutoff itself also return true.
        return date.compareTo(startOfDay) >= 0 && date.compareTo(cutoff) <= 0;
    }
}
