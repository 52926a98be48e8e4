/*
 * Static helpers for compact digit-only date strings, weekday tests, inclusive first-to-last-day
 * ranges for the current or previous month and year, and deprecated Calendar conversions. The
 * range methods read LocalDate.now(), which uses the device's default zone rather than the lottery
 * zone that ZoneTimeUtil works with.
 */
package app.lottery.filter;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DateUtil {

	/**
	 * Expects eight digits: year, then month, then day. The formatter is rebuilt on every call,
	 * and any other input makes LocalDate.parse throw a DateTimeParseException.
	 */
	public static LocalDate parseDate(final String dateTime) {
		return LocalDate.parse(dateTime, DateTimeFormatter.ofPattern("yyyyMMdd"));
	}

	public static boolean isFriday(final LocalDate date) {
		return date.getDayOfWeek() == DayOfWeek.FRIDAY;
	}

	public static boolean isMonday(final LocalDate date) {
		return date.getDayOfWeek() == DayOfWeek.MONDAY;
	}

	public static boolean isSaturday(final LocalDate date) {
		return date.getDayOfWeek() == DayOfWeek.SATURDAY;
	}

	public static boolean isSunday(final LocalDate date) {
		return date.getDayOfWeek() == DayOfWeek.SUNDAY;
	}

	public static boolean isThursday(final LocalDate date) {
		return date.getDayOfWeek() == DayOfWeek.THURSDAY;
	}

	public static boolean isTuesday(final LocalDate date) {
		return date.getDayOfWeek() == DayOfWeek.TUESDAY;
	}

	public static boolean isWednesday(final LocalDate date) {
		return date.getDayOfWeek() == DayOfWeek.WEDNESDAY;
	}

	public static String formatDate(final LocalDate date) {
		return DateTimeFormatter.ofPattern("yyyyMMdd").format(date);
	}

	public static String formatDateTime(final LocalDateTime dateTime) {
		return DateTimeFormatter.ofPattern("yyyyMMddHHmmss").format(dateTime);
	}

	public static LocalDateTime parseDateTime(final String dateTime) {
		return LocalDateTime.parse(dateTime, DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
	}

	/**
	 * Returns {first day, last day}, both inclusive. Starting in January gives month 0, which is
	 * wrapped to December of the previous year.
	 */
	public static LocalDate[] getPreviousMonthRange() {
		LocalDate[] result = new LocalDate[2];

		LocalDate today = LocalDate.now();

		int year = today.getYear();
		int month = today.getMonthValue() - 1;

		if (month == 0) {
			year = year - 1;
			month = 12;
		}

		result[0] = LocalDate.of(year, month, 1);

		// The end is the first of the following month minus one day, so a December start has to
		// roll the year forward again. From January this yields the 31st of December; from March
		// it yields the 28th or 29th of February, as the year requires.
		if (month == 12) {
			month = 0;
			year += 1;
		}

		result[1] = LocalDate.of(year, month + 1, 1);
		result[1] = result[1].minusDays(1L);

		return result;
	}

	public static LocalDate[] getPreviousYearRange() {
		LocalDate[] result = new LocalDate[2];

		LocalDate today = LocalDate.now();

		result[0] = LocalDate.of(today.getYear() - 1, 1, 1);
		result[1] = LocalDate.of(today.getYear() - 1, 12, 31);

		return result;
	}

	public static LocalDate[] getCurrentMonthRange() {
		LocalDate[] result = new LocalDate[2];

		LocalDate today = LocalDate.now();

		result[0] = LocalDate.of(today.getYear(), today.getMonth(), 1);

		int year = today.getYear();
		int month = today.getMonthValue();

		// December becomes month 0 of the next year so that month + 1 names January; the first of
		// that month minus one day is the 31st of December.
		if (month == 12) {
			year += 1;
			month = 0;
		}

		result[1] = LocalDate.of(year, month + 1, 1);
		result[1] = result[1].minusDays(1L);

		return result;
	}

	public static LocalDate[] getCurrentYearRange() {
		LocalDate[] result = new LocalDate[2];

		LocalDate today = LocalDate.now();

		result[0] = LocalDate.of(today.getYear(), 1, 1);
		result[1] = LocalDate.of(today.getYear(), 12, 31);

		return result;
	}

	@Deprecated
	public static LocalDateTime toDateTime(final Calendar dateTime) {
		// Calendar.MONTH counts from 0, hence the + 1. Milliseconds are dropped, and the fields
		// are read in the calendar's own time zone. A null calendar gives null.
		if (dateTime == null) {
			return null;
		}
		return  LocalDateTime.of(dateTime.get(Calendar.YEAR),
				dateTime.get(Calendar.MONTH) + 1,
				dateTime.get(Calendar.DAY_OF_MONTH),
				dateTime.get(Calendar.HOUR_OF_DAY),
				dateTime.get(Calendar.MINUTE),
				dateTime.get(Calendar.SECOND));
	}

	@Deprecated
	public static LocalDate toDate(final Calendar date) {
		if (date == null) {
			return null;
		}
		return  LocalDate.of(date.get(Calendar.YEAR),
				date.get(Calendar.MONTH) + 1,
				date.get(Calendar.DAY_OF_MONTH));
	}

	@Deprecated
	public static Calendar toCalendar(final LocalDate date) {
		if (date == null) {
			return null;
		}
		// The month goes back to Calendar's 0-based count, and the result is midnight of that day
		// in the device's default time zone.
		Calendar ret = new GregorianCalendar(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
		return ret;
	}
}
