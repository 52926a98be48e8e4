package app.lottery.filter;

import f.a.a.b_2;
import f.a.a.e_2;
import f.a.a.f_2;
import f.a.a.q.c_2;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DateUtil {

	public static e_2 parseDate(final String dateTime) {
		return e_2.a(dateTime, c_2.a("yyyyMMdd"));
	}

	public static boolean isFriday(final e_2 date) {
		return date.e() == b_2.FRIDAY;
	}

	public static boolean isMonday(final e_2 date) {
		return date.e() == b_2.MONDAY;
	}

	public static boolean isSaturday(final e_2 date) {
		return date.e() == b_2.SATURDAY;
	}

	public static boolean isSunday(final e_2 date) {
		return date.e() == b_2.SUNDAY;
	}

	public static boolean isThursday(final e_2 date) {
		return date.e() == b_2.THURSDAY;
	}

	public static boolean isTuesday(final e_2 date) {
		return date.e() == b_2.TUESDAY;
	}

	public static boolean isWednesday(final e_2 date) {
		return date.e() == b_2.WEDNESDAY;
	}

	public static String formatDate(final e_2 date) {
		return c_2.a("yyyyMMdd").a(date);
	}

	public static String formatDateTime(final f_2 dateTime) {
		return c_2.a("yyyyMMddHHmmss").a(dateTime);
	}

	public static f_2 parseDateTime(final String dateTime) {
		return f_2.a(dateTime, c_2.a("yyyyMMddHHmmss"));
	}

	public static e_2[] getPreviousMonthRange() {
		e_2[] result = new e_2[2];

		e_2 today = e_2.n();

		int year = today.i();
		int month = today.h() - 1;

		if (month == 0) {
			year = year - 1;
			month = 12;
		}

		result[0] = e_2.a(year, month, 1);

		if (month == 12) {
			month = 0;
			year += 1;
		}

		result[1] = e_2.a(year, month + 1, 1);
		result[1] = result[1].a(1L);

		return result;
	}

	public static e_2[] getPreviousYearRange() {
		e_2[] result = new e_2[2];

		e_2 today = e_2.n();

		result[0] = e_2.a(today.i() - 1, 1, 1);
		result[1] = e_2.a(today.i() - 1, 12, 31);

		return result;
	}

	public static e_2[] getCurrentMonthRange() {
		e_2[] result = new e_2[2];

		e_2 today = e_2.n();

		result[0] = e_2.b(today.i(), today.g(), 1);

		int year = today.i();
		int month = today.h();

		if (month == 12) {
			year += 1;
			month = 0;
		}

		result[1] = e_2.a(year, month + 1, 1);
		result[1] = result[1].a(1L);

		return result;
	}

	public static e_2[] getCurrentYearRange() {
		e_2[] result = new e_2[2];

		e_2 today = e_2.n();

		result[0] = e_2.a(today.i(), 1, 1);
		result[1] = e_2.a(today.i(), 12, 31);

		return result;
	}

	@Deprecated
	public static f_2 toDateTime(final Calendar dateTime) {
		if (dateTime == null) {
			return null;
		}
		return  f_2.a(dateTime.get(Calendar.YEAR),
				dateTime.get(Calendar.MONTH) + 1,
				dateTime.get(Calendar.DAY_OF_MONTH),
				dateTime.get(Calendar.HOUR_OF_DAY),
				dateTime.get(Calendar.MINUTE),
				dateTime.get(Calendar.SECOND));
	}

	@Deprecated
	public static e_2 toDate(final Calendar date) {
		if (date == null) {
			return null;
		}
		return  e_2.a(date.get(Calendar.YEAR),
				date.get(Calendar.MONTH) + 1,
				date.get(Calendar.DAY_OF_MONTH));
	}

	@Deprecated
	public static Calendar toCalendar(final e_2 date) {
		if (date == null) {
			return null;
		}
		Calendar ret = new GregorianCalendar(date.i(), date.h() - 1, date.d());
		return ret;
	}
}
