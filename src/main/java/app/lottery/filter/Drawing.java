/*
 * Abstract base for one drawing of a lottery: it holds the date, the drawn primary and secondary
 * numbers, a prize and a winner count per tier, and the next jackpot, while the subclass names its
 * Lottery2. Time of day, preceding drawing date and previous jackpot are all looked up through
 * that Lottery2, so getLottery() must return a lottery before any of them is used. The static
 * formatDate turns a date-time into display text, and DrawingComparator orders drawings newest
 * first.
 */
package app.lottery.filter;

import de.callavan.lotto.R;

import de.callavan.lotto.util.FormatUtils;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

import java.util.Arrays;
import java.util.Comparator;

public abstract class Drawing {

	protected LocalDate date;
	protected int[] primaryNumbers;
	protected int[] secondaryNumbers;
	protected long[] prizes;
	protected int[] winnerCounts;
	protected int nextJackpot;

	public LocalDate getDate() {
		return date;
	}

	public LocalDateTime getDateTime() {
		return LocalDateTime.of(getDate(), getTime());
	}

	public LocalTime getTime() {
		return getLottery().getDrawingTime(date);
	}

	/**
	 * Walks back one drawing: the lottery supplies the preceding date and then the drawing stored
	 * on it. If there is no such drawing the result is 0.
	 */
	public int getPreviousJackpot() {
		Drawing prevDrawing = getLottery().getDrawingOn(getPreviousDrawingDate());

		if (prevDrawing == null) {
			return 0;
		}

		return prevDrawing.getNextJackpot();
	}

	public int getNextJackpot() {
		return nextJackpot;
	}

	/**
	 * Integer division truncates, so 2,500,000 gives 2 and anything under 1,000,000 gives 0.
	 */
	public int getNextJackpotMillions() {
		return nextJackpot / 1000000;
	}

	public LocalDate getPreviousDrawingDate() {
		return getLottery().getPrecedingDrawing(date);
	}

	public int[] getPrimaryNumbers() {
		return primaryNumbers;
	}

	public long[] getPrizes() {
		return prizes;
	}

	public int[] getSecondaryNumbers() {
		return secondaryNumbers;
	}

	public int[] getWinnerCounts() {
		return winnerCounts;
	}

	/**
	 * prizes must have been set; a null array throws NullPointerException, and an empty one gives
	 * false.
	 */
	public boolean hasPrizes() {
		for (long prize : prizes) {
			if (prize > 0) {
				return true;
			}
		}
		return false;
	}

	public boolean hasWinners() {
		for (int winnerCount : winnerCounts) {
			if (winnerCount > 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return getLottery().getCode() + " drawing of " + getDate()
				+ ", primNumbers = " + Arrays.toString(primaryNumbers) + ", secNumber = "
				+ Arrays.toString(secondaryNumbers) + ", hasPrizes = " + hasPrizes()
				+ ", nextJackpot = " + nextJackpot;
	}

	public String describeDate(final boolean doRelativeDate, final boolean useWeekday) {
	    return formatDate(getDateTime(), doRelativeDate, useWeekday);
	}

	public String formatSecondaryNumbers(final boolean leadingZeroes) {
		return FormatUtils.intsToStringWith(secondaryNumbers, leadingZeroes);
	}
	  
	public String describeDate(final boolean doRelativeDate, final boolean useWeekday,
			final boolean useFullYear) {
		return formatDate(getDateTime(), doRelativeDate, useWeekday, useFullYear);
	}

	abstract public Lottery2 getLottery();

	public void setNextJackpot(int nextJackpot) {
		this.nextJackpot = nextJackpot;
	}

	public static String formatDate(final LocalDateTime dateTime, final boolean doRelativeDate,
			final boolean useWeekday) {
		return formatDate(dateTime, doRelativeDate, useWeekday, true);
	}

	/**
	 * The today/yesterday test compares the date converted to the device zone with the device's
	 * today. The printed weekday and date, however, come from the unconverted lottery date, so the
	 * two can differ by a day. useFullYear picks FormatStyle.LONG, otherwise SHORT.
	 */
	public static String formatDate(final LocalDateTime dateTime, final boolean doRelativeDate,
			final boolean useWeekday, boolean useFullYear) {

		LocalDate localDate = LocalDate.from(dateTime);
		LocalDate zoneDate = LocalDate.from(ZoneTimeUtil.toDeviceZone(dateTime));

		if (doRelativeDate) {
			LocalDate today = LocalDate.now();

			if (zoneDate.equals(today)) {
				return Texts.getText(R.string.misc_today);
			} else if (zoneDate.equals(today.minusDays(1L))) {
				return Texts.getText(R.string.misc_yesterday);
			}
		}

		return (useWeekday ? Lottery2.getShortDayName(localDate.getDayOfWeek()) + " "
				: "")
				+ DateTimeFormatter.ofLocalizedDate(useFullYear ? FormatStyle.LONG
						: FormatStyle.SHORT).format(localDate);
	}

	public String formatPrimaryNumbers(final boolean leadingZeroes) {
		return FormatUtils.intsToStringWith(primaryNumbers, leadingZeroes);
	}
	  
	public void setPrizes(final long[] prizes) {
		this.prizes = prizes;
	}

	public void setWinnerCounts(final int[] winnerCounts) {
		this.winnerCounts = winnerCounts;
	}

	/**
	 * A first-tier winner always counts as below the limit. hasWinners() runs first, so
	 * winnerCounts[0] is only read on an array with a positive entry, never on an empty one. A
	 * next jackpot of 0 or a limit of 0 gives false; otherwise, for example, 5,000,000 against
	 * 10,000,000 gives true.
	 */
	public boolean isJackpotBelow(final int maxJackpot) {
		if (hasWinners() && winnerCounts[0] > 0) {
			return true;
		} else if (getNextJackpot() == 0) {
			return false;
		} else if (maxJackpot == 0) {
			return false;
		}
		return getNextJackpot() < maxJackpot;
	}


	public static class DrawingComparator implements Comparator<Drawing> {

		public DrawingComparator() {
		}

		/**
		 * Returns 1 when item1 is earlier, so sorting puts the latest drawing first. Equal dates
		 * are ordered by drawing time the same way, later first.
		 */
		@Override
		public int compare(final Drawing item1, Drawing item2) {
			if (item1.getDate().equals(item2.getDate())) {
				if (item1.getTime().equals(item2.getTime())) {
					return 0;
				}

				return item1.getTime().isBefore(item2.getTime()) ? 1 : -1;
			}

			return item1.getDate().isBefore(item2.date) ? 1 : -1;
		}
	}
}
