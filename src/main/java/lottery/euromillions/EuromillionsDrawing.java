/*
 * Holds one drawing: its date, five primary numbers, two secondary numbers, 13 prizes, 13 winner
 * counts and the next jackpot. Both constructors end in parseDrawing, which validates each field
 * and throws IllegalArgumentException on bad input. The String constructor first turns the jackpot
 * text into an int. Number ranges come from getLottery(), so the Lotteries registry must already
 * hold the "Euromillions" entry when a drawing is built.
 */
package lottery.euromillions;

import app.lottery.filter.DateUtil;
import app.lottery.filter.Drawing;
import app.lottery.filter.Lotteries;
import app.lottery.filter.Lottery2;

public class EuromillionsDrawing extends Drawing {
	
	public EuromillionsDrawing(final String dateStr, final String primNumbersStr, final String secNumbersStr, 
			             final String prizesArrayStr, final String winnersPerClassArrayStr, final int nextJackpotInM) {
		super();
		parseDrawing(dateStr, primNumbersStr, secNumbersStr, prizesArrayStr, winnersPerClassArrayStr, nextJackpotInM);
	}
	
	public EuromillionsDrawing(final String dateStr, final String primNumbersStr, final String secNumbersStr, 
						final String prizesArrayStr, final String winnersPerClassArrayStr, final String nextJackpotInMStr) {
		super();
		int nextJackpotInM = 0;
		// Null or blank jackpot text leaves the value at 0; negative or non-numeric text is
		// rejected.
		if (nextJackpotInMStr != null && nextJackpotInMStr.trim().length() > 0) {
			try {
				nextJackpotInM = Integer.parseInt(nextJackpotInMStr.trim());
				if (nextJackpotInM < 0) {
					throw(new IllegalArgumentException("nextJackpotInM String invalid: " + nextJackpotInMStr));
				}
			} catch (NumberFormatException e) {
				throw(new IllegalArgumentException("nextJackpotInM String invalid: " + nextJackpotInMStr));
			}
		} 
		parseDrawing(dateStr, primNumbersStr, secNumbersStr, prizesArrayStr, winnersPerClassArrayStr, nextJackpotInM);
	}
	
	private void parseDrawing(final String dateStr, final String primNumbersStr, final String secNumbersStr, 
			                  final String prizesArrayStr, final String winnersPerClassArrayStr,
			                  final int nextJackpotInM) {
		this.date = DateUtil.parseDate(dateStr);
		// parse primary numbers
		String[] primNumberStrs = primNumbersStr.split(",");
		// Exactly five comma-separated values are required. For example, "1,2,3,4" fails here
		// before any value is parsed.
		if (primNumberStrs.length != 5) {
			throw(new IllegalArgumentException("primNumbers String invalid: " + primNumbersStr));
		}
		this.primaryNumbers = new int[5];  // 5 primary numbers
		for (int n = 0; n < primNumberStrs.length; n++) {
			try {
				int primNumber = Integer.parseInt(primNumberStrs[n].trim());
				// The out-of-range IllegalArgumentException is thrown inside the try but is not a
				// NumberFormatException, so it passes the catch unchanged.
				if (primNumber >= 1 && primNumber <= getLottery().getMainNumberMax()) {
					this.primaryNumbers[n] = primNumber; 
				} else {
					throw(new IllegalArgumentException("primNumbers String invalid: " + primNumbersStr));
				}
			} catch (NumberFormatException e) {
				throw(new IllegalArgumentException("primNumbers String invalid: " + primNumbersStr));
			}
		}
		// parse secondary numbers
		String[] secNumberStrs = secNumbersStr.split(",");
		// Exactly two values are required, each from 1 to the lottery's getSecondaryNumberMax().
		if (secNumberStrs.length != 2) {
			throw(new IllegalArgumentException("secNumbers String invalid: " + secNumbersStr));
		}
		this.secondaryNumbers = new int[2];  // 2 secondary numbers
		for (int n = 0; n < secNumberStrs.length; n++) {
			try {
				int secNumber = Integer.parseInt(secNumberStrs[n].trim());
				if (secNumber >= 1 && secNumber <= getLottery().getSecondaryNumberMax()) {
					this.secondaryNumbers[n] = secNumber; 
				} else {
					throw(new IllegalArgumentException("secNumbers String invalid: " + secNumbersStr));
				}
			} catch (NumberFormatException e) {
				throw(new IllegalArgumentException("secNumbers String invalid: " + secNumbersStr));
			}
		}
		// The two secondary numbers must differ, so "3,3" is rejected even though each value is in
		// range.
		if (this.secondaryNumbers[0] == this.secondaryNumbers[1]) {
			throw(new IllegalArgumentException("secNumbers String invalid: " + secNumbersStr));
		}
		// parse prizes
		this.prizes = new long[13];
		// A null, blank or lone "0" prizes string leaves all 13 prizes at 0. Any other string must
		// split into exactly 13 long values, in the order later indexed by EuromillionsPrize tier
		// minus one.
		if (prizesArrayStr != null) {
			String prizesArrayStr_ = prizesArrayStr.trim();
			if (prizesArrayStr_.length() > 0 && !"0".equals(prizesArrayStr_)) {
				String[] prizesStrs = prizesArrayStr_.split(",");
				if (prizesStrs.length != 13) {
					throw(new IllegalArgumentException("prizes String invalid: " + prizesArrayStr_));
				}
				for (int n = 0; n < 13; n++) {
					try {
						this.prizes[n] = Long.parseLong(prizesStrs[n].trim());
					} catch (NumberFormatException e) {
						throw(new IllegalArgumentException("prizes String invalid: " + prizesArrayStr_));
					}
				}
			}
		}
		// parse winnerCounts
		this.winnerCounts = new int[13];
		// Same rules as for prizes: null, blank or "0" means all 13 counts stay 0; otherwise
		// exactly 13 ints are required.
		if (winnersPerClassArrayStr != null) {
			String winnersPerClassArrayStr_ = winnersPerClassArrayStr.trim();
			if (winnersPerClassArrayStr_.length() > 0 && !"0".equals(winnersPerClassArrayStr_)) {
				String[] winnersPerClassStrs = winnersPerClassArrayStr_.split(",");
				if (winnersPerClassStrs.length != 13) {
					throw(new IllegalArgumentException("winnersPerClassArray String invalid: " + winnersPerClassArrayStr_));
				}
				for (int n = 0; n < 13; n++) {
					try {
						this.winnerCounts[n] = Integer.parseInt(winnersPerClassStrs[n].trim());
					} catch (NumberFormatException e) {
						throw(new IllegalArgumentException("winnersPerClassArray String invalid: " + winnersPerClassArrayStr_));
					}
				}
			}
		}
		// The jackpot is given in millions and capped at 5000 here. Negative values can only
		// arrive through the int constructor, which does not check the sign.
		if (nextJackpotInM > 5000) {
			throw(new IllegalArgumentException("nextJackpotInM String invalid: " + nextJackpotInM));
		}
		// Scales millions to units, e.g. an input of 25 is stored as 25 * 1000000 = 25000000.
		nextJackpot = nextJackpotInM * 1000000;
	}
	
	/**
	 * Looks the game up in the shared Lotteries registry by internal name on every call; the range
	 * checks in parseDrawing depend on it.
	 */
	@Override
	public Lottery2 getLottery() {
		return Lotteries.getInstance().getLotteryByInternalName("Euromillions");
	}

}
