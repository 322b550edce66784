/*
 * Checks that DateUtils compares calendar days, not spans of 24 hours, for dates some days back
 * from now.
 */
package brinotix.com.cast.cache;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import brinotix.com.cast.util.DateUtils;

@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

    private static Date daysAgo(int days) {
        Calendar day = Calendar.getInstance();
        // Noon keeps the moved time far from midnight, so shifting by whole days cannot land on a
        // neighbouring day.
        day.set(Calendar.HOUR_OF_DAY, 12);
        day.add(Calendar.DAY_OF_YEAR, -days);
        return day.getTime();
    }

    @Test
    public void todayAndYesterdayAreCalendarDays() {
        assertTrue(DateUtils.isToday(new Date()));
        assertTrue(DateUtils.isToday(daysAgo(0)));
        assertFalse(DateUtils.isYesterday(daysAgo(0)));
        assertTrue(DateUtils.isYesterday(daysAgo(1)));
        assertFalse(DateUtils.isToday(daysAgo(1)));
        assertFalse(DateUtils.isYesterday(daysAgo(2)));
        // In most years 366 and 365 days back share a day of year with yesterday and today, so
        // only the year check rejects them.
        assertFalse(DateUtils.isYesterday(daysAgo(366)));
        assertFalse(DateUtils.isToday(daysAgo(365)));
    }
}
