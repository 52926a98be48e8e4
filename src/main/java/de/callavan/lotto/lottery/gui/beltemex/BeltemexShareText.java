/*
 * Formats a share of 100 through the share text resource. A divisor of 100 reduces to 1/n, so 4
 * gives 1/25; otherwise 3 gives 3/100. An input of 0 throws ArithmeticException.
 */
package de.callavan.lotto.lottery.gui.beltemex;

import de.callavan.lotto.R;

import app.lottery.filter.Texts;

public final class BeltemexShareText {
	
	public static final String formatShareText(int symbols) {
		int numerator = symbols;
		int divisor = 100;
		if (divisor % numerator == 0) {
			divisor /= numerator;
			numerator = 1;
		}
		String result = Texts.formatText(R.string.beltemex_ticket_activity_share_text, numerator, divisor);
		return result;
	}

}
