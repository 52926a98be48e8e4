package app.lottery.filter;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DateUtil {

	public static LocalDate parseDate(final String dateTime) {
		return LocalDate.a(dateTime, DateTimeFormatter.a("yyyyMMdd"));
	}

	public static boolean isFriday(final LocalDate date) {
		return date.e() == DayOfWeek.FRIDAY;
	}

	public static boolean isMonday(final LocalDate date) {
		return date.e() == DayOfWeek.MONDAY;
	}

	public static boolean isSaturday(final LocalDate date) {
		return date.e() == DayOfWeek.SATURDAY;
	}

	public static boolean isSunday(final LocalDate date) {
		return date.e() == DayOfWeek.SUNDAY;
	}

	public static boolean isThursday(final LocalDate date) {
		return date.e() == DayOfWeek.THURSDAY;
	}

	public static boolean isTuesday(final LocalDate date) {
		return date.e() == DayOfWeek.TUESDAY;
	}

	public static boolean isWednesday(final LocalDate date) {
		return date.e() == DayOfWeek.WEDNESDAY;
	}

	public static String formatDate(final LocalDate date) {
		return DateTimeFormatter.a("yyyyMMdd").a(date);
	}

	public static String formatDateTime(final LocalDateTime dateTime) {
		return DateTimeFormatter.a("yyyyMMddHHmmss").a(dateTime);
	}

	public static LocalDateTime parseDateTime(final String dateTime) {
		return LocalDateTime.a(dateTime, DateTimeFormatter.a("yyyyMMddHHmmss"));
	}

	public static LocalDate[] getPreviousMonthRange() {
		LocalDate[] result = new LocalDate[2];

		LocalDate today = LocalDate.n();

		int year = today.i();
		int month = today.h() - 1;

		if (month == 0) {
			year = year - 1;
			month = 12;
		}

		result[0] = LocalDate.a(year, month, 1);

		if (month == 12) {
			month = 0;
			year += 1;
		}

		result[1] = LocalDate.a(year, month + 1, 1);
		result[1] = result[1].a(1L);

		return result;
	}

	public static LocalDate[] getPreviousYearRange() {
		LocalDate[] result = new LocalDate[2];

		LocalDate today = LocalDate.n();

		result[0] = LocalDate.a(today.i() - 1, 1, 1);
		result[1] = LocalDate.a(today.i() - 1, 12, 31);

		return result;
	}

	public static LocalDate[] getCurrentMonthRange() {
		LocalDate[] result = new LocalDate[2];

		LocalDate today = LocalDate.n();

		result[0] = LocalDate.b(today.i(), today.g(), 1);

		int year = today.i();
		int month = today.h();

		if (month == 12) {
			year += 1;
			month = 0;
		}

		result[1] = LocalDate.a(year, month + 1, 1);
		result[1] = result[1].a(1L);

		return result;
	}

	public static LocalDate[] getCurrentYearRange() {
		LocalDate[] result = new LocalDate[2];

		LocalDate today = LocalDate.n();

		result[0] = LocalDate.a(today.i(), 1, 1);
		result[1] = LocalDate.a(today.i(), 12, 31);

		return result;
	}

	@Deprecated
	public static LocalDateTime toDateTime(final Calendar dateTime) {
		if (dateTime == null) {
			return null;
		}
		return  LocalDateTime.a(dateTime.get(Calendar.YEAR),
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
		return  LocalDate.a(date.get(Calendar.YEAR),
				date.get(Calendar.MONTH) + 1,
				date.get(Calendar.DAY_OF_MONTH));
	}

	@Deprecated
	public static Calendar toCalendar(final LocalDate date) {
		if (date == null) {
			return null;
		}
		Calendar ret = new GregorianCalendar(date.i(), date.h() - 1, date.d());
		return ret;
	}
}
