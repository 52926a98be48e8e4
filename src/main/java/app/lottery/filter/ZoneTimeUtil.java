package app.lottery.filter;

import f.a.a.e_2;
import f.a.a.f_2;
import f.a.a.g;
import f.a.a.s.b_2;

import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Conversions between the device time zone and the lottery time zone.
 */
public class ZoneTimeUtil {

	public static e_2 getToday() {
		return getNow().b();
	}

	public static f_2 getNow() {
		final long now = System.currentTimeMillis();

		// Offsets in minutes of the device and the lottery time zone
		final int defOffset = (TimeZone.getDefault().getOffset(now)) / 60000;
		final int zoneOffset = (TimeZone.getTimeZone(Lottery2.getTimeZoneId())
				.getOffset(now)) / 60000;

		f_2 zoneNow = f_2.m().d(zoneOffset - defOffset);
		return zoneNow;
	}

	public static long getNowMillis() {
		final long now = System.currentTimeMillis();
		final int defOffset = TimeZone.getDefault().getOffset(now);
		final int zoneOffset = TimeZone.getTimeZone(Lottery2.getTimeZoneId()).getOffset(now);
		return now - (zoneOffset - defOffset);
	}

	public static int getZoneOffsetMinutes() {
		return (TimeZone.getTimeZone(Lottery2.getTimeZoneId()).getOffset(System
				.currentTimeMillis())) / 60000;
	}

	public static int getDstAdjustment(final String timeZoneId, final e_2 date) {
		if (timeZoneId == null) {
			return 0;
		}

		final GregorianCalendar dayCal = new GregorianCalendar(date.i(), date.h() - 1, date.d());
		final long day = dayCal.getTimeInMillis();
		final TimeZone defTz = TimeZone.getTimeZone(Lottery2.getTimeZoneId());
		final boolean defInDst = defTz.inDaylightTime(dayCal.getTime());
		final int defOffset = defTz.getOffset(day);
		final TimeZone zoneTz = TimeZone.getTimeZone(timeZoneId);
		final boolean inDst = zoneTz.inDaylightTime(dayCal.getTime());
		final int zoneOffset = zoneTz.getOffset(day);
		int dstTime = 0;
		if (inDst && !defInDst) {
			dstTime = -zoneTz.getDSTSavings() / 60000;
		}
		if (!inDst && defInDst) {
			dstTime = (defTz.getDSTSavings() / 60000);
		}

		return (zoneOffset > defOffset ? -dstTime : dstTime);
	}

	public static f_2 toLotteryZone(final f_2 dateTime) {
		// Date time as if all are in the same Zone
		final long day = new GregorianCalendar(dateTime.l(),
				dateTime.i() - 1, dateTime.d(), dateTime.f(), dateTime.g(),
				dateTime.k()).getTimeInMillis();

		// Lottery time zone
		final TimeZone zone = TimeZone.getTimeZone(Lottery2.getTimeZoneId());
		// Shift by the zone's raw offset
		final long utcDay = day - zone.getRawOffset();
		// Device default time zone offset
		final int defOffset = (TimeZone.getDefault().getOffset(utcDay)) / 60000;
		// Timezone defined by zoneId
		final int zoneOffset = (zone.getOffset(utcDay)) / 60000;

		// Calculate date time in the zoneId
		return dateTime.a(zoneOffset - defOffset);
	}

	public static long daysSinceEpoch(final e_2 date) {
		return b_2.MILLIS.a(f_2.a(1970, 1, 1, 0, 0, 0),
				f_2.a(date, g.a(0,0,0)));
	}


	public static f_2 startOfDay(final e_2 date) {
		return f_2.a(date, g.a(0,0,0));
	}

	public static f_2 asDateTime(f_2 dateTime) {
		return dateTime;
	}
}
