/*
 * Tests DateUtils' formatting and day counting, using times built by at. Some tests switch the
 * system 12/24-hour setting or the default time zone. at fixes the clock at 13:05:00, so every
 * expected string is known: "01:05" in 12-hour form and "13:05" in 24-hour form.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import testsupport.AppTest;

public class DateUtilsTest extends AppTest {

    /**
     * Goes back yearsBack years from now and, when dayOfYear is positive, moves to that day of the
     * year; dayOfYear 0 keeps today's date. Milliseconds are left as they are now.
     */
    private static long at(int yearsBack, int dayOfYear) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -yearsBack);
        if (dayOfYear > 0) {
            c.set(Calendar.DAY_OF_YEAR, dayOfYear);
        }
        c.set(Calendar.HOUR_OF_DAY, 13);
        c.set(Calendar.MINUTE, 5);
        c.set(Calendar.SECOND, 0);
        return c.getTimeInMillis();
    }

    /** Chat times: today the clock (12 or 24 h as set), this year month-day, earlier years the date. */
    @Test
    public void chatAndListTimesDependOnHowLongAgo() {
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.TIME_12_24, "12");
        long today = at(0, 0);
        // Chooses day 1, or day 2 when today is day 1, so thisYear is never today and falls in the
        // month-day case.
        int otherDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR) == 1 ? 2 : 1;
        long thisYear = at(0, otherDay);
        // In 12-hour mode 13:05 prints as 01:05, with no am/pm marker.
        assertEquals("01:05", DateUtils.formatChatTime(today));
        assertEquals(DateUtils.formatTime(thisYear, "MM-dd") + " 01:05", DateUtils.formatChatTime(thisYear));
        assertEquals(DateUtils.formatTime(thisYear, "MM-dd"), DateUtils.formatRelativeTime(thisYear));
        // One year back with day 0 is today's date last year, so both formatters use the full
        // yyyy-MM-dd form.
        assertEquals(DateUtils.formatTime(at(1, 0), "yyyy-MM-dd"), DateUtils.formatChatTime(at(1, 0)));
        assertEquals(DateUtils.formatTime(at(1, 0), "yyyy-MM-dd"), DateUtils.formatRelativeTime(at(1, 0)));

        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.TIME_12_24, "24");
        assertEquals("13:05", DateUtils.formatChatTime(today));
        assertEquals("13:05", DateUtils.formatRelativeTime(today));
    }

    /** A window holds 13:05 when it starts at 13:00 and ends in a later hour, not when it starts at 13:30. */
    @Test
    public void timeWindowHoldsTheTimesFromItsStartToItsEnd() {
        Date fivePastOne = new Date(at(0, 0));
        // 13:05 lies between 13:00 and 14:00. In the next check 13:05 is before 13:30, so that
        // window does not hold it.
        assertTrue(DateUtils.isTimeInWindow(fivePastOne, "13:00:00", "14:00:00"));
        assertFalse(DateUtils.isTimeInWindow(fivePastOne, "13:30:00", "13:45:00"));
    }

    /** The day the clocks go forward has 23 hours; it still counts as one day. */
    @Test
    public void dayCountsOverTheDaylightSavingChangeAreWhole() {
        TimeZone zone = TimeZone.getDefault();
        // New York puts the 23-hour change day between the test dates. The finally block restores
        // the zone so later tests are not affected.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // clocks went forward there on 10 March 2024
            assertEquals(1, DateUtils.daysBetweenStrings("2024-03-11", "2024-03-10"));
            // From 09:00 on 10 March to 09:00 on 11 March is only 23 elapsed hours. Whole 24-hour
            // blocks would give 0, so the expected 1 shows the count is by calendar day.
            assertEquals(1, DateUtils.daysBetweenDates(new GregorianCalendar(2024, Calendar.MARCH, 10, 9, 0).getTime(),
                    new GregorianCalendar(2024, Calendar.MARCH, 11, 9, 0).getTime()));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void callDurationsShowHoursOnlyFromOneHour() {
        // 59 s gives 00:59 and 3599 s gives 59:59, both without an hour field. 3601 s is 1 h 0 min
        // 1 s, which adds the hour field.
        assertEquals("00:59", DateUtils.formatClockDuration(59));
        assertEquals("59:59", DateUtils.formatClockDuration(3599));
        assertEquals("01:00:01", DateUtils.formatClockDuration(3601));
    }
}
