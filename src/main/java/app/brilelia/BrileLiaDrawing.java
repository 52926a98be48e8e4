/*
 * Parses and validates one drawing record given as strings. The drawing date chooses the format:
 * before CHANGE_2013 it has 8 prize classes and a Zusatzzahl; from then on it has 9 classes, and
 * the Superzahl takes the secondary-number slot. Invalid input throws IllegalArgumentException
 * during construction. The format methods pad Spiel77, Super6 and GluecksSpirale numbers with
 * leading zeros to their digit counts, so BrileLia can compare them digit by digit with ticket
 * numbers.
 */
package app.brilelia;

import android.annotation.SuppressLint;

import app.lottery.filter.DateUtil;
import app.lottery.filter.Drawing;
import app.lottery.filter.Lotteries;
import app.lottery.filter.Lottery2;

import java.util.Arrays;
import org.threeten.bp.LocalDate;

public class BrileLiaDrawing extends Drawing {
	public static final LocalDate CHANGE_2013 = LocalDate.of(2013, 5, 3);
	/**
	 * Only GluecksSpirale class 6 uses this date, for drawings before CHANGE_2018. A drawing on
	 * exactly this date counts as before, because isAfter is strict.
	 */
	public static final LocalDate CHANGE_2005 = LocalDate.of(2005, 1, 1);
	/**
	 * From this date on, GluecksSpiralePrize uses its newer amount table.
	 */
	public static final LocalDate CHANGE_2018 = LocalDate.of(2018, 1, 5);
	/**
	 * 8 or 9; it sizes prizes and winnerCounts and sets how many elements their input strings must
	 * have.
	 */
	private int prizeClassCount;
	private boolean noZusatzzahl;

	private int superZahl;
	private int spiel77Number;
	private int super6Number;
	private int[] gluecksSpiraleNumbers;

	public BrileLiaDrawing(
			String drawing,
			String numbers,
			String zusatzzahl,
			String superZahl,
			String spiel77,
			String super6,
			String gluecksSpiraleNumber,
			String prizes,
			String winners,
			String nextJackpotM) {

		// Null or blank means 0; a negative or non-integer value throws before any other field is
		// parsed.
		int nextJackpotInM = 0; // in millions, default if not indicated
		if (nextJackpotM != null && nextJackpotM.trim().length() > 0) {
			try {
				nextJackpotInM = Integer.parseInt(nextJackpotM.trim());
				if (nextJackpotInM < 0) {
					throw new IllegalArgumentException("nextJackpotInM String invalid: "
							+ nextJackpotM);
				}
			} catch (NumberFormatException ex) {
				throw new IllegalArgumentException("nextJackpotInM String invalid: "
						+ nextJackpotM);
			}
		}

		initFromStrings(
				drawing,
				numbers,
				zusatzzahl,
				superZahl,
				spiel77,
				super6,
				gluecksSpiraleNumber,
				prizes,
				winners,
				nextJackpotInM
		);
	}

	public void initFromStrings(
			String drawing,
			String primaryNumbers,
			String secondaryNumber, 
			String superZahlParam,
			String spiel77NumberParam,
			String super6NumberParam,
			String gluecksSpiraleNumbersParam,
			String prizesParam,
			String winnerCountsParam,
			int nextJackpotInM) {

		// The date decides the record format, so it has to be parsed first.
		date = DateUtil.parseDate(drawing);
		// When date.isBefore(CHANGE_2013) holds, the drawing has 8 prize classes and a Zusatzzahl;
		// otherwise it has 9 classes and none.
		if (date.isBefore(CHANGE_2013)) {
			prizeClassCount = 8;
		} else {
			prizeClassCount = 9;
		}

		noZusatzzahl = (prizeClassCount == 9);

		String[] primaryNumbersStrings = primaryNumbers.split(",");
		if (primaryNumbersStrings.length != 6) {
			throw new IllegalArgumentException("primNumbers String invalid: " + primaryNumbers);
		}
		this.primaryNumbers = new int[6];
		// Each value must be 1 to 49 and greater than the one before: "3,11,17,25,33,49" passes,
		// "3,17,11,…" fails at the third element. addPrizes relies on this order to end its scan
		// early.
		for (int i = 0; i < primaryNumbersStrings.length; i++) {
			try {
				int primaryNumberByIDX = Integer.parseInt(primaryNumbersStrings[i].trim());
				if (primaryNumberByIDX < 1 || primaryNumberByIDX > 49) {
					throw new IllegalArgumentException("primNumbers String invalid: " + primaryNumbers);
				}
				this.primaryNumbers[i] = primaryNumberByIDX;

				// check that sequence is rising
				if (i > 0 && this.primaryNumbers[i] <= this.primaryNumbers[i - 1]) {
					throw new IllegalArgumentException("primNumbers String invalid: " + primaryNumbers);
				}
			} catch (NumberFormatException ex) {
				throw new IllegalArgumentException("primNumbers String invalid: " + primaryNumbers);
			}
		}

		// The Zusatzzahl is read only for drawings before CHANGE_2013 and is ignored for later
		// ones. It is parsed without trimming, so surrounding spaces throw.
		if (!hasNoZusatzzahl()) {
			try {
				this.secondaryNumbers = new int[]{Integer.parseInt(secondaryNumber)};
				if (this.secondaryNumbers[0] < 1 || this.secondaryNumbers[0] > 49) {
					throw new IllegalArgumentException("zusatzZahl String invalid: " + secondaryNumber);
				}
			} catch (NumberFormatException ex) {
				throw new IllegalArgumentException("zusatzZahl String invalid: " + secondaryNumber);
			}

			for (int ziffer : this.primaryNumbers) {
				if (this.secondaryNumbers[0] == ziffer) {
					// die zusatzzahl darf nicht mit einer hauptziffer übereinstimmen
					throw new IllegalArgumentException("zusatzZahl " + secondaryNumber + " matches a primNumber.");
				}
			}
		}

		try {
			this.superZahl = Integer.parseInt(superZahlParam);
			if (this.superZahl < 0 || this.superZahl > 9) {
				throw new IllegalArgumentException("superZahl String invalid: " + superZahlParam);
			}

		} catch (NumberFormatException ex) {
			throw new IllegalArgumentException("superZahl String invalid: " + superZahlParam);
		}

		// Because the Superzahl fills this slot for new-type drawings, getZusatzzahl returns 0 for
		// them instead of reading it.
		if (hasNoZusatzzahl()) {
			// use superzahl as secondary number
			this.secondaryNumbers = new int[]{this.superZahl};
		}

		try {
			this.spiel77Number = Integer.parseInt(spiel77NumberParam);
			// Values up to 9999999 fit the seven digits that getSpiel77String pads to.
			if (this.spiel77Number < 1 || this.spiel77Number > 9999999) {
				throw new IllegalArgumentException("spiel77 String invalid: " + spiel77NumberParam);
			}
		} catch (NumberFormatException ex) {
			throw new IllegalArgumentException("spiel77 String invalid: " + spiel77NumberParam);
		}

		try {
			this.super6Number = Integer.parseInt(super6NumberParam);
			// Values up to 999999 fit the six digits that getSuper6String pads to.
			if (this.super6Number < 1 || this.super6Number > 999999) {
				throw new IllegalArgumentException("super6 String invalid: " + super6NumberParam);
			}
		} catch (NumberFormatException ex) {
			throw new IllegalArgumentException("super6 String invalid: " + super6NumberParam);
		}

		this.gluecksSpiraleNumbers = new int[9];
		// Null or "0" leaves all nine numbers at 0; any other string needs exactly nine
		// comma-separated integers, with no range check on each.
		if (gluecksSpiraleNumbersParam != null && !"0".equals(gluecksSpiraleNumbersParam)) {
			String[] gsNumberStrings = gluecksSpiraleNumbersParam.split(",");
			if (gsNumberStrings.length != 9) {
				throw new IllegalArgumentException("gluecksSpirale String invalid: "
						+ gluecksSpiraleNumbersParam);
			}
			for (int i = 0; i < gsNumberStrings.length; i++) {
				try {
					this.gluecksSpiraleNumbers[i] = Integer.parseInt(gsNumberStrings[i].trim());
				} catch (NumberFormatException ex) {
					throw new IllegalArgumentException("gluecksSpirale String invalid: "
							+ gluecksSpiraleNumbersParam);
				}
			}
		}

		// The array is sized even when no values are given, so every class can be indexed and
		// reads 0.
		prizes = new long[prizeClassCount];
		if (prizesParam != null) {
			prizesParam = prizesParam.trim();
			// Null, blank or "0" keeps the zeros; otherwise the count must equal prizeClassCount,
			// for example 9 values for a drawing from CHANGE_2013 on.
			if (prizesParam.length() != 0 && !"0".equals(prizesParam)) {
				String prizesStrings[] = prizesParam.split(",");
				if (prizesStrings.length != prizeClassCount) {
					throw new IllegalArgumentException("prizes String invalid. Length = " + prizesStrings.length
							+ ", expected = " + prizeClassCount
							+ " -> " + prizesParam);
				}
				for (int i = 0; i < prizeClassCount; i++) {
					try {
						prizes[i] = Long.parseLong(prizesStrings[i].trim());
					} catch (NumberFormatException ex) {
						throw new IllegalArgumentException("prizes String invalid. Element "
								+ i + " is not a long value -> " + prizesParam);
					}
				}
			}
		}

		winnerCounts = new int[prizeClassCount];
		if (winnerCountsParam != null) {
			winnerCountsParam = winnerCountsParam.trim();
			// Same acceptance rules as the prize string.
			if (winnerCountsParam.length() != 0 && !"0".equals(winnerCountsParam)) {
				String winnerStrings[] = winnerCountsParam.split(",");
				if (winnerStrings.length != prizeClassCount) {
					throw new IllegalArgumentException("winners String invalid. Length = " + winnerStrings.length
							+ ", expected = " + prizeClassCount
							+ " -> " + winnerCountsParam);
				}
				for (int i = 0; i < prizeClassCount; i++) {
					try {
						winnerCounts[i] = Integer.parseInt(winnerStrings[i].trim());
					} catch (NumberFormatException ex) {
						throw new IllegalArgumentException("winners String invalid.  Element " + i
								+ " is not a int value -> " + Arrays.toString(winnerCounts));
					}
				}
			}
		}

		if (nextJackpotInM > 5000) {
			throw new IllegalArgumentException("nextJackpotInM String invalid: " + nextJackpotInM);
		}
		nextJackpot = nextJackpotInM * 1000000;
	}

	/**
	 * Example: index 2 with value 7 gives "007"; index 8 with value 123 gives "0000123".
	 */
	public String formatGluecksSpiraleNumber(int i) {
		int digits;
		if (i > 6) {
			digits = 7; // numbers 7 and 8 have 7 digits
		} else if (i == 6) {
			digits = 6; // number 6 has 6 digits
		} else {
			digits = 1 + i; // numbers 0 ... 5 have i+1 digits
		}

		// formatiert die Zahl mit fuehrenden Nullen
		return String.format("%0" + digits + "d", gluecksSpiraleNumbers[i]);
	}

	@Override
	public Lottery2 getLottery() {
		// Looks up the registered lottery by the same string that BrileLia.getCode returns.
		return Lotteries.getInstance().getLotteryByInternalName("BrileLia");
	}

	public String[] getGluecksSpiraleStrings() {
		String[] strings = new String[9];
		for (int i = 0; i < 9; i++) {
			strings[i] = formatGluecksSpiraleNumber(i);
		}
		return strings;
	}

	/**
	 * Joins the numbers with commas and no padding, the layout the constructor's GluecksSpirale
	 * argument accepts.
	 */
	public String joinGluecksSpiraleNumbers() {
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < 9; i++) {
			s.append(gluecksSpiraleNumbers[i]);
			if (i < 8) {
				s.append(",");
			}
		}
		return s.toString();
	}

	public int[] getGluecksSpiraleNumbers() {
		return gluecksSpiraleNumbers;
	}

	public int getSpiel77Number() {
		return spiel77Number;
	}

	@SuppressLint("DefaultLocale")
	public String getSpiel77String() {
		return String.format("%07d", spiel77Number);
	}

	public int getSuper6Number() {
		return super6Number;
	}

	@SuppressLint("DefaultLocale")
	public String getSuper6String() {
		return String.format("%06d", super6Number);
	}

	public int getSuperZahl() {
		return superZahl;
	}

	public int getZusatzzahl() {
		// Returns 0 for new-type drawings, whose secondary slot holds the Superzahl.
		if (noZusatzzahl) {
			return 0;
		}
		return secondaryNumbers[0];
	}

	public boolean hasGluecksSpiraleLastDigit() {
		// Also 0 when the GluecksSpirale string was null or "0", because all nine numbers then
		// stay 0.
		return gluecksSpiraleNumbers[8] != 0;
	}

	public boolean hasNoZusatzzahl() {
		return noZusatzzahl;
	}

	public boolean hasGluecksSpirale() {
		// Depends only on the weekday, not on whether GluecksSpirale numbers were parsed.
		return DateUtil.isSaturday(getDate());
	}
}
