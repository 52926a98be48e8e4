/*
 * Builds a Calvoro drawing from text fields: a date, five main numbers, two distinct secondary
 * numbers, optional 12-entry prize and winner lists, and a next-jackpot value in millions. Both
 * constructors end in parseFields; the second first turns its jackpot text into a number. Number
 * limits come from the lottery that getLottery looks up. Malformed number fields raise
 * IllegalArgumentException.
 */
package app.calvoro;

import app.lottery.filter.DateUtil;
import app.lottery.filter.Drawing;
import app.lottery.filter.Lotteries;
import app.lottery.filter.Lottery2;

public class CalvoroDrawing extends Drawing {

	public CalvoroDrawing(String dateStr, String primString, String secString, String prizeStr, String winnersStr, int nextJackpotInM) {
		parseFields(dateStr, primString, secString, prizeStr, winnersStr, nextJackpotInM);
	}

	public CalvoroDrawing(String dateStr, String primString, String secString, String prizeStr, String winnersStr, String nextJackpotStr) {
		// Null or blank text means no next jackpot (0). The trimmed text is parsed, so " 12" is 12,
		// and "abc" or "-3" are rejected.
		int nextJackpot = 0;
		if (nextJackpotStr != null && nextJackpotStr.trim().length() > 0) {
			try {
				nextJackpot = Integer.parseInt(nextJackpotStr.trim());
				if (nextJackpot < 0)
					throw new IllegalArgumentException("nextJackpotInM String invalid: " + nextJackpotStr);
			}
			catch (NumberFormatException e) {
				throw new IllegalArgumentException("nextJackpotInM String invalid: " + nextJackpotStr);
			}
		}
		parseFields(dateStr, primString, secString, prizeStr, winnersStr, nextJackpot);
	}

	/**
	 * getLottery must find "Calvoro" in Lotteries before any drawing is built, since the
	 * number limits come from it.
	 */
	private void parseFields(String dateStr, String primString, String secString, String prizeStr, String winnersStr, int nextJackpotInM) {
		this.date = DateUtil.parseDate(dateStr);

		// String.split drops trailing empty parts, so "1,2,3,4," yields four parts and is rejected
		// like any count other than five.
		String[] parts = primString.split(",");
		if (parts.length != 5) {
			throw new IllegalArgumentException("gewinnZahlen50 String invalid: " + primString);
		}
		this.primaryNumbers = new int[5];
		for (int i = 0; i < parts.length; i++) {
			try {
				// Each part is trimmed, so "3, 17,22,41,50" is read as 3, 17, 22, 41 and 50.
				int nr = Integer.parseInt(parts[i].trim());
				if (nr < 1 || nr > getLottery().getMainNumberMax()) {
					throw new IllegalArgumentException("gewinnZahlen50 String invalid: " + primString);
				}
				this.primaryNumbers[i] = nr;
			}
			catch (NumberFormatException e) {
				throw new IllegalArgumentException("gewinnZahlen50 String invalid: " + primString);
			}
		}

		parts = secString.split(",");
		if (parts.length != 2) {
			throw new IllegalArgumentException("gewinnZahlen8 String invalid: " + secString);
		}
		this.secondaryNumbers = new int[2];
		for (int i = 0; i < parts.length; i++) {
			try {
				int nr = Integer.parseInt(parts[i].trim());
				if (nr < 1 || nr > getLottery().getSecondaryNumberMax()) {
					throw new IllegalArgumentException("gewinnZahlen8 String invalid: " + secString);
				}
				this.secondaryNumbers[i] = nr;
			}
			catch (NumberFormatException e) {
				throw new IllegalArgumentException("gewinnZahlen8 String invalid: " + secString);
			}
		}
		// The two secondary numbers must differ, so "4,4" is rejected.
		if (this.secondaryNumbers[0] == this.secondaryNumbers[1]) {
			throw new IllegalArgumentException("gewinnZahlen8 String invalid: " + secString);
		}

		// Null, blank or "0" leaves all twelve prizes at 0; any other text needs exactly twelve
		// comma-separated longs.
		this.prizes = new long[12];
		if (prizeStr != null && (prizeStr = prizeStr.trim()).length() > 0 && !"0".equals(prizeStr)) {
			parts = prizeStr.split(",");
			if (parts.length != 12) {
				throw new IllegalArgumentException("Prizes String invalid: " + prizeStr);
			}
			for (int i = 0; i < parts.length; i++) {
				try {
					this.prizes[i] = Long.parseLong(parts[i].trim());
				}
				catch (NumberFormatException e) {
					throw new IllegalArgumentException("Prizes String invalid: " + prizeStr);
				}
			}
		}

		// Same rule as the prizes: a missing list leaves all twelve winner counts at 0.
		this.winnerCounts = new int[12];
		if (winnersStr != null && (winnersStr = winnersStr.trim()).length() > 0 && !"0".equals(winnersStr)) {
			parts = winnersStr.split(",");
			if (parts.length != 12) {
				throw new IllegalArgumentException("Winners String invalid: " + winnersStr);
			}
			for (int i = 0; i < parts.length; i++) {
				try {
					this.winnerCounts[i] = Integer.parseInt(parts[i].trim());
				}
				catch (NumberFormatException e) {
					throw new IllegalArgumentException("Winners String invalid: " + winnersStr);
				}
			}
		}

		// Values above 5000 are rejected. An accepted value is scaled from millions, so 12 becomes
		// 12000000.
		if (nextJackpotInM > 5000) {
			throw new IllegalArgumentException("nextJackpotInM String invalid: " + nextJackpotInM);
		}

		this.nextJackpot = nextJackpotInM * 1000000;
	}

	@Override
	public Lottery2 getLottery() {
		return Lotteries.getInstance().getLotteryByInternalName("Calvoro");
	}

}
