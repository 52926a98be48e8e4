/*
 * Prices 6aus49 tickets on top of PriceCalculator. getLinePrice turns the list's single-line price
 * into a per-play price using the play's combination count. calculatePrice then adds the
 * additional lotteries to the base result, counted by draws or by weeks.
 */
package app.lottery.provider;

import app.brilelia.LottoPlay;
import app.brilelia.LottoTicket;
import app.lottery.filter.Ticket;
import de.callavan.lotto.provider.ProviderInfo;

import org.json.JSONObject;

/**
 * Prices German 6aus49 tickets. The price list holds the price of a normal line (lines/6/0), which
 * a system play pays once per combination. Spiel 77, Super 6 and GlücksSpirale are priced by the
 * "additionalLotteryPrice" entries with the ids spiel77, super6 and gluecksspirale.
 */
public class BrileLiaPriceCalculator extends PriceCalculator {

    public BrileLiaPriceCalculator(JSONObject jPlayRule) {
        super(jPlayRule);
    }

    /**
     * Example: VOLL7 has 7 combinations, so at 120 per line it costs 840, and with a double
     * jackpot surcharge of 20 per line 980.
     */
    @Override
    protected int getLinePrice(Ticket ticket, int lineIndex) {
        // Assumes every play is a LottoPlay; lineIndex is the play's position in getPlays.
        int combinations = ((LottoPlay) ticket.getPlays().get(lineIndex)).getVariant().getCombinations();
        int[] prices = getLinePrices(6, 0);
        if (prices == null || prices.length == 0) {
            return 0;
        }
        // lines beyond the price array use its last entry
        int result = prices[lineIndex >= prices.length ? prices.length - 1 : lineIndex] * combinations;
        if (ticket.isDoubleJackpot()) {
            result += getDyjPerLinePrice() * combinations;
        }
        return result;
    }

    /**
     * Adds the additional lotteries with the draw count of the base price: Spiel 77 and Super 6 at
     * each draw, GlücksSpirale (drawn on Saturdays) once a week.
     */
    @Override
    public ProviderInfo calculatePrice(Ticket ticket) {
        ProviderInfo info = super.calculatePrice(ticket);
        LottoTicket lottoTicket = (LottoTicket) ticket;
        // Unlimited and jackpot hunt tickets count as one week, and a jackpot hunt as one draw.
        // Example: 4 weeks on Wednesday and Saturday gives 8 draws, so Spiel 77 is charged 8 times
        // and GlücksSpirale 4 times.
        int weeks = ticket.isUnlimited() || ticket.isJackpotHunt() ? 1 : ticket.getDurationInWeeks();
        int draws = ticket.isJackpotHunt() ? 1 : weeks * ticket.getWeekdayCount();
        if (lottoTicket.isSpiel77()) {
            // The cast makes the multiplication by draws run in long arithmetic.
            info.costs += (long) findValueById("additionalLotteryPrice", "spiel77") * draws;
        }
        if (lottoTicket.isSuper6()) {
            info.costs += (long) findValueById("additionalLotteryPrice", "super6") * draws;
        }
        if (lottoTicket.isGluecksSpirale()) {
            info.costs += (long) findValueById("additionalLotteryPrice", "gluecksspirale") * weeks;
        }
        return info;
    }
}
