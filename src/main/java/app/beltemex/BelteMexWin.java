/*
 * Prices a Beltemex win from its win class and its ticket. Each class has a fixed amount, and the
 * top three classes are doubled on double-jackpot tickets. The amount is then scaled by the
 * ticket's share and passed through the ticket's jackpot ratio. getDescription fills the class
 * number and a share text into a format string. That string is loaded lazily on first use and then
 * kept in the static field.
 */
package app.beltemex;

import app.lottery.filter.Play;
import app.lottery.filter.PlayResult;

import de.callavan.lotto.lottery.gui.beltemex.BeltemexShareText;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public final class BelteMexWin extends PlayResult {
    public static final Companion Companion = new Companion();
    private static final kotlin.Lazy<String> winClassText = kotlin.LazyKt.lazy(WinClassText.INSTANCE);
    private final int winClass;
    private final BelteMexTicket ticket;

    public BelteMexWin(@NotNull String currencyIsoCode, int winClass, @NotNull BelteMexTicket ticket) {
        // No Play is attached; the ticket held here supplies every prize input.
        super((Play) null, currencyIsoCode);
        this.winClass = winClass;
        this.ticket = ticket;
    }


    private final long computePrize() {
        // Example: class 2 on a double-jackpot ticket gives 125000000 * 2 = 250000000, while class
        // 4 gets no multiplier and stays at 20000000.
        int multiplier = ticket.isDoubleJackpot() ? 2 : 1;

        // only the three top classes are doubled
        switch(winClass) {
            case 1:
                return 400000000L * multiplier;
            case 2:
                return 125000000L * multiplier;
            case 3:
                return 50000000L * multiplier;
            case 4:
                return 20000000L;
            case 5:
                return 6000000L;
            case 6:
                return 2000000L;
            case 7:
                return 1250000L;
            case 8:
                return 960000L;
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return 100000L;
            case 16:
                return 20000L;
            case 17:
                return 100000L;
            default:
                // Class numbers outside 1 to 17 fail here, so getPrize and isJackpot throw for
                // them too.
                throw new RuntimeException("Invalid El Gordo winClass = " + this.winClass);
        }
    }

    @Override
    public long getPrize() {
        long prize = this.computePrize();
        // Multiplying before the integer division keeps the result exact where it can be. Class 4
        // with a share divisor of 25 gives 20000000 * 25 / 100 = 5000000 before the jackpot ratio.
        return ticket.applyJackpotRatio(prize * (long)ticket.getShareDivisor() / (long)100);
    }

    @NotNull
    @Override
    public String getDescription() {
        // A full share of 100 adds no share text to the description.
        String shareText = ticket.getShareDivisor() == 100 ? "" : BeltemexShareText.formatShareText(ticket.getShareDivisor());

        String description = String.format(Companion.getWinClassTextValue(BelteMexWin.Companion), Arrays.copyOf(new Object[]{this.winClass, shareText}, 2));


        return description;

    }

    @Override
    public boolean isJackpot() {
        // Compares the amount after share and jackpot ratio, not the class amount: class 8 with a
        // share divisor of 50 starts from 480000.
        return this.getPrize() > 500000;
    }

    @NotNull
    public static final kotlin.Lazy<String> getWinClassText() {
        return winClassText;
    }

    public static final class Companion {

        public static final String getWinClassTextValue(BelteMexWin.Companion companion)  {
            return companion.getWinClassTextValueInternal();
        }

        private Companion() {
        }

        @NotNull
        private final String getWinClassTextValueInternal() {
            kotlin.Lazy<String> lazyText = BelteMexWin.getWinClassText();
            return (String)lazyText.getValue();
        }
    }
}
