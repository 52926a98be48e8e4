/*
 * Prize for a GluecksSpirale result, with winClass the number of matching trailing ticket digits
 * (1 to 7). getPrize picks an amount table by drawing date, divides the amount by the ticket's
 * GluecksSpirale share divisor and applies the ticket's jackpot ratio. The description labels are
 * loaded once and shared by all instances.
 */
package app.brilelia;

import de.callavan.lotto.R;

import app.lottery.filter.PlayResult;
import app.lottery.filter.Texts;
import app.lottery.filter.Ticket;
import org.threeten.bp.LocalDate;

public class GluecksSpiralePrize extends PlayResult {

	/**
	 * Static and filled on the first construction only, then reused by getDescription.
	 */
	private static String oneEnddigitLabel;
	private static String xEnddigitsLabel;
	private LocalDate drawDate;
	private Ticket ticket;
	private int winClass;

	public GluecksSpiralePrize(String currencyCode, int winClass, Ticket ticket, LocalDate drawDate) {
		super(null, currencyCode);
		this.ticket = ticket;
		this.drawDate = drawDate;
		// A count of 0 (no match) is rejected; BrileLia creates a prize only for a positive count.
		if (winClass < 1 || winClass > 7) {
			throw new IllegalArgumentException("Invalid GluecksSpirale winClass = " + winClass);
		}
		this.winClass = winClass;

		if (oneEnddigitLabel == null) {
			oneEnddigitLabel = Texts.getText(R.string.brilelia_gluecksspirale_one_enddigit);
		}
		if (xEnddigitsLabel == null) {
			xEnddigitsLabel = Texts.getText(R.string.brilelia_gluecksspirale_x_enddigits);
		}
	}

	private long calcPrizeAmount() {
		if (drawDate.isBefore(BrileLiaDrawing.CHANGE_2018)) {
			// -> 1000, 2000, 5000, 50000, 500000, 10000000 or 250000, 750000
			return calcAmountBefore2018();
		} else {
			// -> 1000, 2500, 10000, 100000, 1000000, 10000000, 1000000
			return calcAmountSince2018();
		}
	}

	private long calcAmountSince2018() {
		// for SystemType-tickets, divide by calculated divisionRatio
		int divisionRatio = ((LottoTicket) ticket).getGsShareDivisor();

		switch (winClass) {
			case 1:
				// 1: last digit
				return 1000 / divisionRatio;
			case 2:
				// 2: last 2 digits
				return 2500 / divisionRatio;
			case 3:
				// 3: last 3 digits
				return 10000 / divisionRatio;
			case 4:
				// 4: last 4 digits
				return 100000 / divisionRatio;
			case 5:
				// 5: last 5 digits
				return 1000000 / divisionRatio;
			case 6:
				//  6: last 6 digits
				return 10000000 / divisionRatio;

			case 7:
				// 7: last 7 digits
				return 1000000 / divisionRatio;
		}
		throw new RuntimeException("Invalid GluecksSpirale winClass  = " + winClass);
	}

	private long calcAmountBefore2018() {
		// for SystemType-tickets, divide by calculated divisionRatio
		int divisionRatio = ((LottoTicket) ticket).getGsShareDivisor();

		int prize;

		switch (winClass) {
			case 1:
				// 1: last digit
				prize = 1000 / divisionRatio;
				break;
			case 2:
				// 2: last 2 digits
				prize = 2000 / divisionRatio;
				break;
			case 3:
				// 3: last 3 digits
				prize = 5000 / divisionRatio;
				break;
			case 4:
				// 4: last 4 digits
				prize = 50000 / divisionRatio;
				break;
			case 5:
				// 5: last 5 digits
				prize = 500000 / divisionRatio;
				break;

			case 6:
				//  6: last 6 digits
				// amount depends on whether the drawing is after CHANGE_2005
				if (drawDate.isAfter(BrileLiaDrawing.CHANGE_2005)) {
					// A drawing dated exactly on CHANGE_2005 gets 250000, because isAfter excludes
					// that day.
					prize = 10000000 / divisionRatio;
				} else {
					prize = 250000 / divisionRatio;
				}
				break;

			case 7:
				// 7: last 7 digits
				prize = 750000 / divisionRatio;
				break;

			default:
				throw new RuntimeException("Invalid GluecksSpirale winClass  = " + winClass);
		}

		return prize;
	}

	@Override
	public long getPrize() {
		// The share division happens first, then the jackpot ratio scales the result.
		return ticket.applyJackpotRatio(calcPrizeAmount());
	}

	@Override
	public String getDescription() {
		// For classes 2 to 7 the label is a format string that receives winClass.
		return winClass == 1 ? oneEnddigitLabel : String.format(xEnddigitsLabel, winClass);
	}

	@Override
	public boolean isJackpot() {
		// Classes 5, 6 and 7 count as jackpot.
		return winClass > 4;
	}

	@Override
	public boolean isPending() {
		// Only the two highest classes are marked pending.
		return winClass == 6 || winClass == 7;
	}
}
