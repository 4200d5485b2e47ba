/*
 * Checks that DaylightSavingChecker flags a time as a clock-change warning only on the 2026
 * Vancouver transition days, up to 7:00 in spring and before 5:00 in autumn, and never on other
 * days or for null. Each instant is built from Vancouver wall-clock fields, so the results do not
 * depend on the JVM's default zone.
 */
package com.brivivio.radar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DaylightSavingCheckerTest {
    private final DaylightSavingChecker checker = DaylightSavingChecker.getInstance();

    private static Date vancouver(int month, int day, int hour, int minute) {
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("America/Vancouver"));
        // clear() zeroes seconds and milliseconds, which set() leaves alone, so 7:00 is exactly
        // 7:00:00.000 and the 7:00 against 7:01 boundary is exact.
        calendar.clear();
        calendar.set(2026, month, day, hour, minute);
        return calendar.getTime();
    }

    @Test
    public void changeDaysWarnUntil7InSpringAnd5InAutumn() {
        assertTrue(checker.isDstTransitionDay(vancouver(Calendar.MARCH, 8, 1, 0)));
        assertTrue(checker.isDstTransitionDay(vancouver(Calendar.MARCH, 8, 7, 0)));
        assertFalse(checker.isDstTransitionDay(vancouver(Calendar.MARCH, 8, 7, 1)));
        assertTrue(checker.isDstTransitionDay(vancouver(Calendar.NOVEMBER, 1, 4, 59)));
        assertFalse(checker.isDstTransitionDay(vancouver(Calendar.NOVEMBER, 1, 5, 1)));
    }

    @Test
    public void otherDaysAndNoDateNeverWarn() {
        assertFalse(checker.isDstTransitionDay(vancouver(Calendar.MARCH, 9, 1, 0)));
        assertFalse(checker.isDstTransitionDay(vancouver(Calendar.DECEMBER, 16, 3, 0)));
        assertFalse(checker.isDstTransitionDay(null));
    }
}
