/*
 * Computes the result of one bet against a drawing. getTier maps primary hits to classes 1 to 3.
 * The constructor prices a winning class from the drawing's prize array, doubles class 1 on a
 * double-jackpot ticket and scales the amount by the multiplier. Secondary hits are always passed
 * as 0.
 */
package lottery.minilotto;

import app.lottery.filter.Play;
import app.lottery.filter.PlayResult;
import app.lottery.filter.PrizeResult;

public class MinilottoWin extends PrizeResult {

    public MinilottoWin(Play play, String currencyCode, int primTier, int multiplier, long[] prizes) {

        // Bonus hits are 0 because the game has no secondary number.
        super(play, currencyCode, primTier, 0, multiplier);

        // Determine prize amount.
        prize = isWinning() ? play.getTicket().applyJackpotRatio(prizes[getTier() - 1]) : 0L;

        // Tier t reads prizes[t - 1] after the ticket's jackpot ratio is applied, so the array
        // needs three entries; with two hits the tier is 0 and the prize stays 0. Class 1 is then
        // doubled on a double-jackpot ticket.
        if (getTier() == 1 && play.getTicket().isDoubleJackpot()) {

            prize = 2 * prize;
        }

        // The multiplier is the match count; e.g. a class 2 amount of 1200 after the ratio, with a
        // multiplier of 3, gives 3600.
        prize = multiplier * prize;
    }

    @Override
    public long getPrize() {

        return this.prize;
    }

    @Override
    public boolean isJackpot() {

        return this.isWinning() && this.getTier() == 1;
    }

    @Override
    public boolean isWinning() {

        return getTier() > 0;       // For Minilotto: tier == 1 (= "5 hits") is max prize class
    }

    @Override
    protected String getPrizeName() {

        String prizeName = null;

        // Tier 0, or any value outside 1 to 3, gets the no-win label.
        switch (getTier())

        {
            case 1: {

                prizeName = "5 " + PlayResult.hitsLabel;
                break;
            }

            case 2: {

                prizeName = "4 " + PlayResult.hitsLabel;
                break;
            }

            case 3: {

                prizeName = "3 " + PlayResult.hitsLabel;
                break;
            }

            default: {

                prizeName = PlayResult.noWinLabel;
            }
        }

        return prizeName;
    }

    /**
     * Maps the primary hits to a prize class; anything under three hits gives 0, which
     * isWinning reads as no win.
     */
    public int getTier() {

        // Tiers: 1 = 5 hits, 2 = 4 hits, 3 = 3 hits
        if (primaryHits == 5) {                 // 5 hits
            return 1;
        }
        else if (primaryHits == 4) {           // 4 hits
            return 2;
        }
        else if (primaryHits == 3) {           // 3 hits
            return 3;
        }
        else {

            return 0;                           // No win
        }
    }
}
