/*
 * Evaluates tickets for a lottery with six drawn numbers from 1 to 49, a Superzahl and the add-on
 * games Spiel77, Super6 and GluecksSpirale, and gives Lottery2 its schedule. The deadline, drawing
 * time and prize offset read per-weekday hours, minutes or offsets from LotterySettings.
 * getWinningTips is the entry point for evaluation. It casts to BrileLiaDrawing and LottoTicket
 * and passes each main-game play to addPrizes, which picks an old-type or new-type result class by
 * whether the drawing has a Zusatzzahl. It then compares the ticket number's trailing digits with
 * the add-on numbers through the static count methods.
 */
package app.brilelia;

import de.callavan.lotto.R;

import app.lottery.filter.Drawing;
import app.lottery.filter.DateUtil;
import app.lottery.filter.DrawingsDownloader;
import app.lottery.filter.Lottery2;
import app.lottery.filter.LotteryException;
import app.lottery.filter.LotterySettings;
import app.lottery.filter.Play;
import app.lottery.filter.PlayResult;
import app.lottery.filter.PlayType;
import app.lottery.filter.Texts;
import app.lottery.filter.Ticket;
import app.lottery.filter.ZoneTimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import org.threeten.bp.DayOfWeek;
import org.threeten.bp.Duration;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;

/**
 * German Lotto with drawings on Wednesday and Saturday. Deadline, drawing time and prizes offset
 * throw LotteryException for any other weekday.
 */
public class BrileLia extends Lottery2 {

	/**
	 * Empty until setTicketTypes replaces it; getTicketTypes hands out this array itself.
	 */
	private Ticket[] tickets = new Ticket[0];
	/**
	 * Empty until setDrawings, which rejects any element that is not a BrileLiaDrawing.
	 */
	private Drawing[] drawings = new Drawing[0];

	@Override
	public Ticket[] getTicketTypes() {
		return tickets;
	}

	@Override
	protected LocalTime computeDeadline(LocalDate d) {
		// Any weekday other than these two throws, so callers may only pass dates on the days
		// getWeekdays lists.
		if (DateUtil.isSaturday(d)) {
			return LocalTime.of(LotterySettings.getLottolandDeadlineLottoSatHour(), LotterySettings.getLottolandDeadlineLottoSatMin());

		} else if (DateUtil.isWednesday(d)) {
			return LocalTime.of(LotterySettings.getLottolandDeadlineLottoWedHour(), LotterySettings.getLottolandDeadlineLottoWedMin());

		} else {
			throw new LotteryException(d.getDayOfWeek() + " is not a drawing weekday for this lottery.");
		}
	}

	@Override
	public List<PlayResult> getWinningTips(Drawing drawing, Ticket ticket) {
		// Main-game results come first, followed by at most one entry per add-on game that the
		// ticket plays on this weekday and that matches at least one trailing digit.
		List<PlayResult> list = new ArrayList<PlayResult>();

		// Both casts throw ClassCastException for other types; setDrawings keeps stored drawings
		// to BrileLiaDrawing.
		BrileLiaDrawing gDrawing = (BrileLiaDrawing) drawing;
		LottoTicket lottoTicket = (LottoTicket) ticket;
		// Ticket-level Superzahl comparison; addPrizes starts from it and replaces it for plays
		// that carry their own Superzahl.
		boolean winnerCategoryPending = lottoTicket.getSuperzahl() == gDrawing.getSuperZahl();
		addPrizes(gDrawing, lottoTicket, winnerCategoryPending, list);

		// Spiel77
		boolean isSaturday = DateUtil.isSaturday(gDrawing.getDate());
		boolean isWednesday = DateUtil.isWednesday(gDrawing.getDate());
		// Participation is booked per weekday, so a ticket with only the Saturday flag is not
		// checked against a Wednesday drawing.
		if (isSaturday && lottoTicket.isSpiel77Sat() || isWednesday && lottoTicket.isSpiel77Wed()) {

			String ticketNumber = lottoTicket.formatTicketNo();
			int matches = countSpiel77Matches(ticketNumber, gDrawing.getSpiel77String());

			// The count is 0 when the last digit differs; otherwise it is a class from 7 (last
			// digit only) down to 1 (all seven digits).
			if (matches > 0) {
				list.add(new Spiel77Prize(getCurrencyCode(), matches, lottoTicket));
			}
		}

		// Super6
		if (isSaturday && lottoTicket.isSuper6Sat() || isWednesday && lottoTicket.isSuper6Wed()) {

			String ticketNumber = lottoTicket.formatTicketNo();
			int matches = countSuper6Matches(ticketNumber, gDrawing.getSuper6String());
			if (matches > 0) {
				list.add(new Super6Prize(getCurrencyCode(), matches, lottoTicket));
			}
		}

		// GluecksSpirale
		// (Saturday drawings only)
		if (lottoTicket.isGluecksSpirale() && gDrawing.hasGluecksSpirale()) {
			String ticketNumber = lottoTicket.formatTicketNo();
			// The result is the number of matching trailing digits, 1 to 7, which
			// GluecksSpiralePrize takes as its class.
			int matches = countGluecksSpiraleMatches(ticketNumber, gDrawing);

			if (matches > 0) {
				list.add(new GluecksSpiralePrize(getCurrencyCode(), matches, lottoTicket, gDrawing.getDate()));
			}
		}

		return list;
	}

	@Override
	public Duration getDrawingAvailableOffset(LocalDate d) {
		// Both weekdays use the same offset; the date is ignored.
		return Duration.ofMinutes(LotterySettings.getLottoDrawingAvailableOffset());
	}

	@Override
	public LocalTime getDrawingTime(LocalDate d) {
		LocalTime drawingTime = null;
		if (DateUtil.isSaturday(d)) {
			drawingTime = LocalTime.of(LotterySettings.getLottoDrawingHourSat(),
					LotterySettings.getLottoDrawingMinSat());

		} else if (DateUtil.isWednesday(d)) {
			drawingTime = LocalTime.of(LotterySettings.getLottoDrawingHourWed(),
					LotterySettings.getLottoDrawingMinWed());

		} else {
			throw new LotteryException(d.getDayOfWeek() + " is not a drawing weekday for this lottery.");
		}

		// The weekday drawing time is adjusted by the DST offset that ZoneTimeUtil gives for the
		// secondary code and this date.
		return drawingTime.plusMinutes((long) ZoneTimeUtil.getDstAdjustment(getDrawingTimeZoneId(), d));
	}

	@Override
	public Duration getPrizesAvailableOffset(LocalDate date) {
		if (DateUtil.isSaturday(date)) {
			// Unlike getDrawingAvailableOffset, prize availability has separate Saturday and
			// Wednesday offsets.
			return Duration.ofMinutes(LotterySettings.getLottoPrizesAvailableOffsetSat());
		} else if (DateUtil.isWednesday(date)) {
			return Duration.ofMinutes(LotterySettings.getLottoPrizesAvailableOffsetWed());
		}
		throw new LotteryException(date.getDayOfWeek() + " is not a drawing weekday for this lottery.");
	}

	@Override
	public DayOfWeek[] getWeekdays() {
		return new DayOfWeek[]{
				DayOfWeek.WEDNESDAY,
				DayOfWeek.SATURDAY
		};
	}


	@Override
	public String getName() {
		return "GL";
	}

	@Override
	public String getCode() {
		return "BrileLia";
	}

	@Override
	public Drawing[] getDrawings() {
		return drawings;
	}

	@Override
	public DrawingsDownloader getDrawingsLoader() {
		return new LottoDataSource(this);
	}

	@Override
	public String getDescription() {
		return Texts.getText(R.string.brilelia_name);
	}

	@Override
	public int getPicksPerTip() {
		return 12;
	}

	@Override
	public PlayType[] getPickRules() {
		throw new RuntimeException("getPlayTypes() not implemented by " + BrileLia.class.getSimpleName());
	}

	public boolean isBrileLiaDrawing(Drawing drawing) {
		return drawing instanceof BrileLiaDrawing;
	}

	@Override
	public void setDrawings(Drawing[] drawings) {
		// Every element must be a BrileLiaDrawing; getWinningTips casts drawings without
		// checking.
		this.drawings = drawings;
		// check all drawings are BrileLia drawings
		for (Drawing drawing : drawings) {
			if (!isBrileLiaDrawing(drawing)) {
				throw new LotteryException("setDrawings(): Array drawings contains non BrileLia drawing: "
						+ drawing);
			}
		}
	}

	@Override
	public void setTicketTypes(Ticket[] ticketTypes) {
		this.tickets = ticketTypes;
	}

	private void addPrizes(BrileLiaDrawing drawing, LottoTicket lottoTicket, boolean winCategoryPending,
	                       List<PlayResult> list) {
		// Holds one amount per prize class, 8 or 9 entries depending on the drawing date; every
		// result object below receives the whole array.
		long[] prizes = drawing.getPrizes();

		for (Play play : lottoTicket.getPlays()) {

			LottoPlay tip = (LottoPlay) play;

			// -1 marks a play without its own Superzahl. Such a play keeps whatever the flag holds
			// at this point: the ticket-level comparison, unless an earlier play replaced it.
			if (tip.getSuperzahl() != -1) {
				winCategoryPending = (drawing.getSuperZahl() == tip.getSuperzahl());
			}

			// winNumer counts the tip numbers found among the six drawn numbers; winExtra records
			// whether any tip number equals the Zusatzzahl.
			int winNumer = 0;
			boolean winExtra = false; // only set for drawings with Zusatzzahl
			int[] tipNumbers = tip.getPrimNumbers();
			// The inner loop stops at the first drawn number above the tip number. This relies on
			// the drawn numbers rising strictly, which BrileLiaDrawing enforces when parsing.
			for (int tipNumber : tipNumbers) {
				// Example with drawn 2,5,17,30,41,49: for tip 3 the loop passes 2 and stops at 5;
				// for tip 17 the match is counted and 30 ends the scan.
				for (int winningNumber : drawing.getPrimaryNumbers()) {
					if (tipNumber == winningNumber) {
						winNumer++;
					} else if (winningNumber > tipNumber) {
						break;
					}
				}

				// New-type drawings have no Zusatzzahl and getZusatzzahl returns 0 for them, so
				// the comparison is skipped.
				if (!drawing.hasNoZusatzzahl()) {
					if (tipNumber == drawing.getZusatzzahl()) {
						winExtra = true;
					}
				}
			}

			if (drawing.hasNoZusatzzahl()) {
				// new type drawing (no Zusatzzahl)
				if (tip.isSystemPlayType()) {
					// Variants for which isVew is true are evaluated against the drawn numbers
					// themselves; other system plays are evaluated from the match count alone.
					if (tip.getVariant().isVew()) {
						list.addAll(BrileLiaSystemNewTypeWin
								.computeWins(tip, getCurrencyCode(),
										drawing.getPrimaryNumbers(),
										winCategoryPending, prizes));

					} else {
						list.addAll(BrileLiaFullNewTypeWin.computeWins(tip, getCurrencyCode(),
								winNumer, winCategoryPending, prizes));
					}

				} else { // single play
					list.add(new BrileLiaSingleWin(tip, getCurrencyCode(), winNumer,
							winCategoryPending, prizes));
				}

			} else {
				// old type drawing (with Zusatzzahl)
				if (tip.isSystemPlayType()) {
					// Same split for old-type drawings, with the Zusatzzahl or winExtra passed on
					// for the extra classes.
					if (tip.getVariant().isVew()) {
						list.addAll(BrileLiaSystemOldTypeWin
								.computeWins(tip, getCurrencyCode(),
										drawing.getPrimaryNumbers(), drawing.getZusatzzahl(),
										winCategoryPending, prizes));

					} else {

						list.addAll(BrileLiaFullOldTypeWin.computeWins(tip, getCurrencyCode(),
								winNumer, winExtra, winCategoryPending, prizes));
					}

				} else { // single play
					list.add(new BrileLiaSuperWin(tip, getCurrencyCode(),
							winNumer, winCategoryPending, winExtra, prizes));
				}
			}
		}
	}

	/**
	 * Compares the six Super6 digits with ticket digits 2 to 7 from the right and stops at the
	 * first mismatch. Example: ticket "1234567" and Super6 "999967" match 7 and 6, then 5 differs
	 * from 9, so the result is 5. Strings of the wrong length throw IllegalArgumentException.
	 */
	public static int countSuper6Matches(String ticketNumber, String super6Number) {

		if (ticketNumber.length() != 7 || super6Number.length() != 6) {
			throw new IllegalArgumentException("Argument ticketNo = \"" + ticketNumber + "\"" +
					" or super6 = \"" + super6Number + "\" invalid.");
		}

		// Starting at 7 makes a longer match give a lower number: all six matching gives 1, and no
		// match is turned into 0 below.
		int matches = 7;

		// compare the last 6 digits of the ticket number from the right
		for (int i = 5; i >= 0; i--) {
			if (ticketNumber.charAt(i + 1) == super6Number.charAt(i)) {
				matches--;
			} else {
				break;
			}
		}

		if (matches == 7) {
			matches = 0;
		}

		return matches;
	}

	/**
	 * Same scheme over all seven digits, starting at 8: the last digit alone gives 7, all seven
	 * give 1, and none gives 0.
	 */
	public static int countSpiel77Matches(String ticketNumber, String spiel77Number) {

		if (ticketNumber.length() != 7 || spiel77Number.length() != 7) {
			throw new IllegalArgumentException("Argument ticketNo = \"" + ticketNumber + "\"" +
					" or spiel77 = \"" + spiel77Number + "\" invalid.");
		}

		int matches = 8;

		for (int i = 6; i >= 0; i--) {
			if (ticketNumber.charAt(i) == spiel77Number.charAt(i)) {
				matches--;
			} else {
				break;
			}
		}

		if (matches == 8) {
			matches = 0;
		}

		return matches;
	}

	/**
	 * ticketNumber must have 7 characters, because substring(7 - n) is taken for n up to 7; the
	 * drawing must hold exactly nine numbers.
	 */
	public static int countGluecksSpiraleMatches(String ticketNumber, BrileLiaDrawing drawing) {

		int[] gluecksSpiraleNumbers = drawing.getGluecksSpiraleNumbers();

		if (gluecksSpiraleNumbers.length != 9) {
			throw new IllegalArgumentException("Invalid number of GluecksSpirale numbers = "
					+ gluecksSpiraleNumbers.length
					+ ". Should be 9");
		}

		// Check the GluecksSpirale numbers from the last one down to the first
		// (ticketNumber has 7 digits)
		for (int i = gluecksSpiraleNumbers.length - 1; i >= 0; i--) {

			// GluecksSpirale number string with its number of digits
			String gameNumber = drawing.formatGluecksSpiraleNumber(i);

			// numbers 0 ... 5 have 1 ... 6 digits
			int matchCountThisCategory = i + 1;

			// Indexes 5 and 6 both give 6 digits, and indexes 7 and 8 both give 7, so two drawn
			// numbers lead to each of these classes.
			if (i == 6) {
				// number 6 has 6 digits
				matchCountThisCategory = 6;

			} else if (i > 6) {
				// numbers 7 and 8 have 7 digits
				matchCountThisCategory = 7;
			}

			// rightmost digits of the ticket number, as many as the game number has
			String ticketNumberPart = ticketNumber.substring(7 - matchCountThisCategory);

			// Scanning from index 8 downward finds the longest matching suffix first, so a ticket
			// that matches a 7-digit number returns 7 even if shorter numbers also match its end.
			if (ticketNumberPart.equals(gameNumber)) {
				// ticket wins this category
				return matchCountThisCategory;
			}
		}

		// None of the nine numbers matches the ticket's trailing digits.
		return 0;
	}

	@Override
	public Ticket createTicket() {
		return new LottoTicket();
	}

	@Override
	public Play createTip(Ticket lottoTicket) {
		return new LottoPlay(lottoTicket);
	}

	@Override
	public PlayType createPickRules(String lottoPickRules) {
		return new LottoPlayType(lottoPickRules);
	}

	@Override
	public Ticket generateTips(String resultString, int multiplier, LocalDate endDate, String participationString) {
		// The base class builds the plays; only the ticket number is set here.
		Ticket lottoTicket = super.generateTips(resultString, multiplier, endDate, participationString);
		// assign random ticket number (1..9999998)
		Random rnd = new Random(System.currentTimeMillis());
		// The bound is exclusive, so n has at most seven digits, the length that the Spiel77 and
		// GluecksSpirale checks compare.
		int n = rnd.nextInt(9999999);
		if (n == 0) {
			n = 1; // ticket number must not be 0
		}
		lottoTicket.setTicketNo(n);
		return lottoTicket;
	}

	@Override
	public int getMainNumberMax() {
		return 49;
	}

	@Override
	public int getSecondaryNumberMax() {
		return 1;
	}

	@Override
	public boolean hasExtraDraw() {
		return true;
	}


}
