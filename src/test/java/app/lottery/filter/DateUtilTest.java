package app.lottery.filter;

import org.junit.Test;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;

import java.util.Calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** Date ranges and the database date formats. */
public class DateUtilTest {

    @Test
    public void monthAndYearRanges() {
        LocalDate today = LocalDate.now();
        LocalDate firstOfMonth = today.withDayOfMonth(1);
        LocalDate firstOfPrevious = firstOfMonth.minusMonths(1);
        assertArrayEquals(new LocalDate[]{firstOfMonth, firstOfMonth.plusMonths(1).minusDays(1)},
                DateUtil.getCurrentMonthRange());
        assertArrayEquals(new LocalDate[]{firstOfPrevious, firstOfMonth.minusDays(1)},
                DateUtil.getPreviousMonthRange());
        assertArrayEquals(new LocalDate[]{LocalDate.of(today.getYear(), 1, 1), LocalDate.of(today.getYear(), 12, 31)},
                DateUtil.getCurrentYearRange());
        assertArrayEquals(new LocalDate[]{LocalDate.of(today.getYear() - 1, 1, 1), LocalDate.of(today.getYear() - 1, 12, 31)},
                DateUtil.getPreviousYearRange());
    }

    @Test
    public void formatsAndCalendars() {
        assertEquals(LocalDate.of(2021, 1, 2), DateUtil.parseDate("20210102"));
        assertEquals("20211231", DateUtil.formatDate(LocalDate.of(2021, 12, 31)));
        LocalDateTime time = LocalDateTime.of(2021, 3, 4, 5, 6, 7);
        assertEquals("20210304050607", DateUtil.formatDateTime(time));
        assertEquals(time, DateUtil.parseDateTime("20210304050607"));
        Calendar calendar = DateUtil.toCalendar(LocalDate.of(2021, 12, 31));
        assertEquals(Calendar.DECEMBER, calendar.get(Calendar.MONTH));
        assertEquals(LocalDate.of(2021, 12, 31), DateUtil.toDate(calendar));
        calendar.set(Calendar.HOUR_OF_DAY, 20);
        assertEquals(LocalDateTime.of(2021, 12, 31, 20, 0), DateUtil.toDateTime(calendar));
    }
}
