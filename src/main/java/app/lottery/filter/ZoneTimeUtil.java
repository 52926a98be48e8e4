/*
 * Moves local date-times between the device's default zone and the zone named by
 * Lottery2.getTimeZoneId(). It takes both zones' offsets at one instant and shifts by their
 * difference.
 */
package app.lottery.filter;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.temporal.ChronoUnit;

import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Conversions between the device time zone and the lottery time zone.
 */
public class ZoneTimeUtil {

	public static LocalDate getToday() {
		return getNow().toLocalDate();
	}

	public static LocalDateTime getNow() {
		final long now = System.currentTimeMillis();

		// Offsets in minutes of the device and the lottery time zone
		final int defOffset = (TimeZone.getDefault().getOffset(now)) / 60000;
		final int zoneOffset = (TimeZone.getTimeZone(Lottery2.getTimeZoneId())
				.getOffset(now)) / 60000;

		// Example: a device at +60 and a lottery zone at −300 minutes give a shift of −360, so
		// 12:00 on the device reads as 06:00 lottery time.
		LocalDateTime zoneNow = LocalDateTime.now().plusMinutes(zoneOffset - defOffset);
		return zoneNow;
	}

	public static long getNowMillis() {
		final long now = System.currentTimeMillis();
		final int defOffset = TimeZone.getDefault().getOffset(now);
		final int zoneOffset = TimeZone.getTimeZone(Lottery2.getTimeZoneId()).getOffset(now);
		// Works in milliseconds throughout, and subtracts the difference here where getNow adds
		// it.
		return now - (zoneOffset - defOffset);
	}

	public static int getZoneOffsetMinutes() {
		return (TimeZone.getTimeZone(Lottery2.getTimeZoneId()).getOffset(System
				.currentTimeMillis())) / 60000;
	}

	/**
	 * Returns minutes, nonzero only when exactly one of the two zones is in DST at the date's
	 * device-zone midnight. A given zone in DST saving 60 minutes against a lottery zone without
	 * DST gives −60, or +60 if the given zone's offset is larger. A null id gives 0.
	 */
	public static int getDstAdjustment(final String timeZoneId, final LocalDate date) {
		if (timeZoneId == null) {
			return 0;
		}

		final GregorianCalendar dayCal = new GregorianCalendar(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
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

	/**
	 * With the lottery at −300 and the device at +60 minutes, a lottery time of 22:00 becomes
	 * 04:00 the next day, so the date can change. The raw-offset step only picks the instant at
	 * which both offsets are read.
	 */
	public static LocalDateTime toDeviceZone(final LocalDateTime dateTime) {
		// Date time as if all are in the same Zone
		final long day = new GregorianCalendar(dateTime.getYear(),
				dateTime.getMonthValue() - 1, dateTime.getDayOfMonth(), dateTime.getHour(), dateTime.getMinute(),
				dateTime.getSecond()).getTimeInMillis();

		// Lottery time zone
		final TimeZone zone = TimeZone.getTimeZone(Lottery2.getTimeZoneId());
		// Shift by the zone's raw offset
		final long utcDay = day - zone.getRawOffset();
		// Device default time zone offset
		final int defOffset = (TimeZone.getDefault().getOffset(utcDay)) / 60000;
		// Timezone defined by zoneId
		final int zoneOffset = (zone.getOffset(utcDay)) / 60000;

		// Calculate date time in the device time zone
		return dateTime.minusMinutes(zoneOffset - defOffset);
	}

	/**
	 * Both ends are zone-less, so this counts as if the date were in UTC; the device zone plays no
	 * part.
	 */
	public static long millisSinceEpoch(final LocalDate date) {
		return ChronoUnit.MILLIS.between(LocalDateTime.of(1970, 1, 1, 0, 0, 0),
				LocalDateTime.of(date, LocalTime.of(0,0,0)));
	}


	public static LocalDateTime startOfDay(final LocalDate date) {
		return LocalDateTime.of(date, LocalTime.of(0,0,0));
	}

	public static LocalDateTime asDateTime(LocalDateTime dateTime) {
		return dateTime;
	}
}
