/*
 * Holds one legacy lotto play: its position on a LottoSchein, its variant and its drawn numbers.
 * The variant fixes how many numbers there are, so setSpielType must be called before
 * setGewinnZahlen. Changing the variant later is refused when the count no longer matches.
 */
package app.legacy;

import app.brilelia.LottoVariant;

import de.callavan.lotto.util.FormatUtils;

/**
 * Lottoschein
 * 
 */
@Deprecated
public class LegacyLottoTicket extends LegacyTicket {

	private int[] gewinnZahlen;
	private LottoVariant spielType;

	public LegacyLottoTicket(ScheinBase aSchein) {
		super(aSchein);
		
		if (!(aSchein instanceof LottoSchein)) {
			throw new IllegalArgumentException("Invalid constr. argument type "+aSchein.getClass().getName());
		}
	}

	public void setGewinnZahlen (String aNumbers) {
		if (spielType == null) {
			throw new IllegalStateException("spielType must be set before calling setGewinnZahlen().");
		}
		// "2,14,15,28,38,49";
		String[] part = aNumbers.split(",");
		// The count must equal the variant's number count and each value must be 1..49; five
		// values for a six-number variant throw.
		if (part.length != spielType.getNumbers()) {
			throw new IllegalArgumentException("gewinnZahlen String invalid: "+aNumbers);
		}
		// ex. [2, 14, 15, 28, 38, 49]

		gewinnZahlen = new int[spielType.getNumbers()];

		try {
			for (int i=0; i<part.length; i++) {
				int number = Integer.parseInt(part[i].trim());
				if (number < 1 || number > 49) {
					throw new IllegalArgumentException("gewinnZahlen String invalid: "+aNumbers);
				}
				gewinnZahlen[i] = number; 
			}
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("gewinnZahlen String invalid: "+aNumbers);
		}
	}

	public int[] getGewinnZahlen() {
		// Returns the field array itself, so a caller that changes it changes this ticket.
		return gewinnZahlen;
	}

	public String getGewinnZahlenString() {
		return FormatUtils.joinInts(gewinnZahlen);
	}

	public LottoVariant getSpielType() {
		return spielType;
	}

	@Override
	public String toString() {
		String gewinnzahlenString = getGewinnZahlenString();
		return "Spiel [scheinPosition=" + scheinPosition + ", gewinnZahlen=" + gewinnzahlenString + ", spielType="
				+ spielType + "]";
	}

	public void setSpielType(LottoVariant spielType) {
		if (gewinnZahlen != null) {
			// Checked only once numbers exist; before that, any variant is accepted.
			if (gewinnZahlen.length != spielType.getNumbers()) {
				throw new IllegalArgumentException("spielType (="+spielType+") doesn't match size of gewinnZahlen = "+gewinnZahlen.length);
			}
		}
		this.spielType = spielType;
	}

}
