/*
 * Adds weekday tests, a check against the current day and a short text form to GregorianCalendar;
 * clearTime() sets the time of day to midnight, and isSameDay() builds on it.
 */
package de.callavan.lotto.util;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A {@link GregorianCalendar} with a few special interfaces.
 */
public class DayCalendar extends GregorianCalendar {

	public DayCalendar(int i, int j, int k) {
		super(i, j, k);
	}

	public DayCalendar() {
		super();
	}

	public DayCalendar(long millis) {
		super();
		setTimeInMillis(millis);
	}

	public DayCalendar(Calendar calendar) {
		super();
		setTimeInMillis(calendar.getTimeInMillis());
	}

	public boolean isFriday() {
		return get(DAY_OF_WEEK) == Calendar.FRIDAY;
	}

	public boolean isMonday() {
		return get(DAY_OF_WEEK) == Calendar.MONDAY;
	}

	public boolean isThursday() {
		return get(DAY_OF_WEEK) == Calendar.THURSDAY;
	}

	/**
	 * Returns true if this calendar is on the current day.
	 */
	public boolean isSameDay() {
		// Both sides are copies cut to midnight, so only the day is compared and this instance
		// keeps its time.
		DayCalendar d0 = new DayCalendar();
		d0.clearTime();
		DayCalendar d1 = new DayCalendar(this);
		d1.clearTime();
		return d1.getTimeInMillis() == d0.getTimeInMillis();
	}

	public boolean isTuesday() {
		return get(DAY_OF_WEEK) == Calendar.TUESDAY;
	}

	public DayCalendar clearTime(){
		set(HOUR_OF_DAY,0);
		set(MINUTE,0);
		set(SECOND,0);
		set(MILLISECOND,0);
		return this;
	}

	@Override
	public String toString() {
		// A time of exactly midnight prints the date alone; MONTH is zero-based, hence the +1, and
		// the year prints as year minus 2000 with at least two digits.
		if( get(HOUR_OF_DAY) == 0
			&& get(MINUTE) == 0
			&& get(SECOND) == 0
			&& get(MILLISECOND) == 0 )
			return String.format("%02d.%02d.%02d",
				get(DAY_OF_MONTH),
				get(MONTH)+1,
				get(YEAR)-2000);
		return String.format("%02d.%02d.%02d %02d:%02d:%02d",
				get(DAY_OF_MONTH),
				get(MONTH)+1,
				get(YEAR)-2000,
				get(HOUR_OF_DAY),
				get(MINUTE),
				get(SECOND));
	}

}
