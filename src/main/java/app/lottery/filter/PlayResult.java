/*
 * Base for one play's outcome, holding the play and currency code; subclasses supply the prize,
 * the description and the jackpot check.
 */
package app.lottery.filter;

import de.callavan.lotto.R;

public abstract class PlayResult {
    
    protected static String hitsLabel;
    protected static String noWinLabel;
    
    private Play play;
    private String currencyCode;

    public PlayResult(Play play, String currencyCode) {
        super();
        
        this.play = play;
        this.currencyCode = currencyCode;

        // The labels are static and loaded once. Without a text adapter, Texts.getText yields an
        // empty string, which is non-null and stays cached, so the adapter must be set before the
        // first result is built.
        if (hitsLabel == null) {
            hitsLabel = Texts.getText(R.string.lottery_result_hits);
        }
        if (noWinLabel == null) {
            noWinLabel = Texts.getText(R.string.lottery_result_no_win);
        }
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public Play getPlay() {
        return play;
    }
    
    public abstract long getPrize();

    public abstract String getDescription();

    public abstract boolean isJackpot();

    public boolean isWinning() {
        return true;
    }

    public boolean isPending() {
        return false;
    }

}
