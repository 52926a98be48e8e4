/*
 * Checks the four DateUtil filter ranges against bounds rebuilt from today: each range is a
 * two-element array holding its first and last day, both inclusive.
 */
package app.lottery.filter;

import org.junit.Test;
import org.threeten.bp.LocalDate;

import static org.junit.Assert.assertArrayEquals;

/** Date ranges of the filters. */
public class DateUtilTest {

    @Test
    public void monthAndYearRanges() {
        LocalDate today = LocalDate.now();
        LocalDate firstOfMonth = today.withDayOfMonth(1);
        LocalDate firstOfPrevious = firstOfMonth.minusMonths(1);
        // The last day is the day before the next month's first, which covers every month length,
        // e.g. the 28th or 29th for February.
        assertArrayEquals(new LocalDate[]{firstOfMonth, firstOfMonth.plusMonths(1).minusDays(1)},
                DateUtil.getCurrentMonthRange());
        assertArrayEquals(new LocalDate[]{firstOfPrevious, firstOfMonth.minusDays(1)},
                DateUtil.getPreviousMonthRange());
        assertArrayEquals(new LocalDate[]{LocalDate.of(today.getYear(), 1, 1), LocalDate.of(today.getYear(), 12, 31)},
                DateUtil.getCurrentYearRange());
        assertArrayEquals(new LocalDate[]{LocalDate.of(today.getYear() - 1, 1, 1), LocalDate.of(today.getYear() - 1, 12, 31)},
                DateUtil.getPreviousYearRange());
    }
}
