/*
 * Builds a Cash4life drawing result from text fields and stores them in the inherited Drawing
 * fields. The constructor parses the optional jackpot-in-millions text, then parseFields fills in
 * the date, five main numbers, the single cash ball, nine prize values and nine winner counts. Any
 * malformed field raises IllegalArgumentException. The range checks ask getLottery() for the
 * number maxima, so the lottery registered under "Cash4lifeDaily" must exist before a drawing is
 * built.
 */
package app.games.cash4life;

import app.lottery.filter.DateUtil;
import app.lottery.filter.Drawing;
import app.lottery.filter.Lottery2;
import app.lottery.filter.Lotteries;

public class Cash4lifeDrawing extends Drawing {
	
	public Cash4lifeDrawing(String dateStr, String primaryNumbers, String secondaryNumbers, String aPrizeValuesArrayString, String aWinnersPerClassArrayString, String nextJackpotInMStr) {
		
		// Null or blank jackpot text leaves 0; otherwise the trimmed text must be a non-negative
		// int, e.g. " 12 " gives 12 while "-1" or "12.5" throws.
		int nextJackpotInM = 0;
		if (nextJackpotInMStr != null && nextJackpotInMStr.trim().length() > 0) {
			try {
				nextJackpotInM = Integer.parseInt(nextJackpotInMStr.trim());
				if (nextJackpotInM < 0) {
					throw new IllegalArgumentException("nextJackpotInM String invalid: "+nextJackpotInMStr);
				}
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("nextJackpotInM String invalid: "+nextJackpotInMStr);
			}
		} 
		parseFields(dateStr, primaryNumbers, secondaryNumbers, aPrizeValuesArrayString, aWinnersPerClassArrayString, nextJackpotInM);

	}

	/**
	 * The cashball parameter receives the constructor's secondaryNumbers string.
	 */
	private void parseFields(String dateStr, String primaryNumbersStr, String cashball, String aPrizeValuesArrayString,
			String aWinnersPerClassArrayString, int nextJackpotInM) 
	{
		// parse date
		date = DateUtil.parseDate(dateStr);
		// parse primary numbers
		String[] part = primaryNumbersStr.split(",");
		// split drops trailing empty strings, so "1,2,3,4," yields four parts and is rejected;
		// repeated numbers are not checked.
		if (part.length != 5) {
			throw new IllegalArgumentException("primNumbers String invalid: "+primaryNumbersStr);
		}
		primaryNumbers = new int[5];
		try {
			for (int i=0; i<part.length; i++) {
				int number = Integer.parseInt(part[i].trim());
				// The bounds come from the registered lottery; Cash4lifeGame supplies 60 here and
				// 4 for the cash ball.
				if (number < 1 || number > getLottery().getMainNumberMax()) {
					throw new IllegalArgumentException("primNumbers String invalid: "+primaryNumbersStr);
				}
				this.primaryNumbers[i] = number; 
			}
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("primNumbers String invalid: "+primaryNumbersStr);
		}

		// parse cashball
		try {
			int cashballNumber = Integer.parseInt(cashball.trim());
			if (cashballNumber < 1 || cashballNumber > getLottery().getSecondaryNumberMax()) {
				throw new IllegalArgumentException("cashBall String invalid: "+cashball);
			}
			// Stored as a one-element array so that getCashBall can read index 0.
			secondaryNumbers = new int[] { cashballNumber };
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("cashBall String invalid: "+cashball);
		}

		// Null, blank or the single value "0" leaves all nine prizes at zero; anything else needs
		// exactly nine values, and Cash4lifePrize reads them as prizes[tier-1].
		prizes = new long[9];
		if (aPrizeValuesArrayString != null) {
			aPrizeValuesArrayString = aPrizeValuesArrayString.trim();
			if (aPrizeValuesArrayString.length() > 0 && !"0".equals(aPrizeValuesArrayString)) {
				part = aPrizeValuesArrayString.split(",");
				if (part.length != 9) {
					throw new IllegalArgumentException("prizes String invalid: "+aPrizeValuesArrayString);
				}
				try {
					for (int i=0; i<part.length; i++) {
						prizes[i] = Long.parseLong(part[i].trim());
					}
				} catch (NumberFormatException e) {
					throw new IllegalArgumentException("prizes String invalid: "+aPrizeValuesArrayString);
				}
			}
		}

		// Follows the same rules as prizes: missing data gives nine zero counts, and anything else
		// must have exactly nine integers.
		winnerCounts = new int[9];
		if (aWinnersPerClassArrayString != null) {
			aWinnersPerClassArrayString = aWinnersPerClassArrayString.trim();
			if (aWinnersPerClassArrayString.length() > 0 && !"0".equals(aWinnersPerClassArrayString)) {
				part = aWinnersPerClassArrayString.split(",");
				if (part.length != 9) {
					throw new IllegalArgumentException("winnersPerClassArray String invalid: "+aWinnersPerClassArrayString);
				}
				try {
					for (int i=0; i<part.length; i++) {
						winnerCounts[i] = Integer.parseInt(part[i].trim());
					}
				} catch (NumberFormatException e) {
					throw new IllegalArgumentException("winnersPerClassArray String invalid: "+aWinnersPerClassArrayString);
				}
			}
		}
		// This cap is checked only after every other field has parsed; a value of 7 passes and
		// becomes 7000000.
		if (nextJackpotInM > 5000) {
			throw new IllegalArgumentException("nextJackpotInM String invalid: "+nextJackpotInM);
		}
		nextJackpot = nextJackpotInM * 1000 * 1000;
	}


	@Override
	public Lottery2 getLottery() {
		return Lotteries.getInstance().getLotteryByInternalName("Cash4lifeDaily");
	}

	/**
	 * Valid only after parsing; returns the one entry of secondaryNumbers.
	 */
	public int getCashBall() {
		return secondaryNumbers[0];
	}

}
