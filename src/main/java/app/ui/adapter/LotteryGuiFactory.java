/*
 * Picks the GUI adapter for a lottery by matching its code string, creating a new adapter object
 * on every call. Codes without a case end in a LotteryException.
 */
package app.ui.adapter;

import app.lottery.filter.Lottery2;
import app.lottery.filter.LotteryException;

import de.callavan.lotto.lottery.gui.cash4life.Cash4lifeLottery;
import de.callavan.lotto.lottery.gui.beltemex.BeltemexLotteryInfo;
import de.callavan.lotto.lottery.gui.calvoro.CalvoroLotteryDefinition;
import de.callavan.lotto.lottery.gui.euromillions.EuromillionsLottery;
import de.callavan.lotto.lottery.gui.germankeno.KenoLotteryFactory;
import de.callavan.lotto.lottery.gui.brilelia.BrileLiaFactory;
import de.callavan.lotto.lottery.gui.megamillions.MegamillionsGuiAdapter;
import de.callavan.lotto.lottery.gui.minilotto.MinilottoLotteryGui;
import de.callavan.lotto.lottery.gui.powerball.PowerballLottery;

public class LotteryGuiFactory {

	/**
	 * Returns the LotteryGuiAdapter for the given lottery.
	 *
	 * @param lottery the lottery
	 * @return the GUI adapter of the lottery
	 * @throws LotteryException if no adapter implemented for this lottery
	 */
	public static LotteryGuiAdapter createAdapter(Lottery2 lottery) {
		// String switch compares with equals, so matching is case-sensitive, and a null code
		// throws NullPointerException before any case is checked.
		switch ( lottery.getCode() ) {
			case "BrileLia":
				return new BrileLiaFactory();
			case "Calvoro":
				return new CalvoroLotteryDefinition();
			case "Euromillions":
				return new EuromillionsLottery();
			case "Megamillions":
				return new MegamillionsGuiAdapter();
			case "Powerball":
				return new PowerballLottery();
			case "Keno":
				return new KenoLotteryFactory();
			case "Minilotto":
				return new MinilottoLotteryGui();
			case "Cash4lifeDaily":
				return new Cash4lifeLottery();
			case "Beltemex":
				return new BeltemexLotteryInfo();
		}

		// Reached only when the code matched none of the cases above.
		throw new LotteryException("No LotteryGuiAdapter implemented for " + lottery);
	}
}
