/*
 * Parses one drawing into five main numbers, one Powerball, a Power Play multiplier, nine prize
 * amounts, nine winner counts and a jackpot, and throws IllegalArgumentException on bad input. The
 * drawing date decides which number limits apply: dates on or after FORMAT_CHANGE_DATE use
 * PowerballGame's current maxima, and earlier dates use its legacy maxima. parseFields casts the
 * lottery registered under "Powerball" to PowerballGame, so that entry must exist and must be a
 * PowerballGame before any drawing is parsed. Both constructors end in parseFields.
 */
package lottery.powerball;

import app.lottery.filter.DateUtil;
import app.lottery.filter.Drawing;
import app.lottery.filter.Lotteries;
import app.lottery.filter.Lottery2;
import org.threeten.bp.LocalDate;

public class PowerballDrawing extends Drawing {

    /**
     * Data format change for newer drawings.
     */
    public static final LocalDate FORMAT_CHANGE_DATE                    = LocalDate.of(2015, 10, 7);

    /**
     * Power Play multiplier of this drawing.
     */
    private int powerPlay                                               = 0;

    /**
     * True when the date is on or after FORMAT_CHANGE_DATE; set in parseFields and read by
     * isCurrentFormat.
     */
    private boolean currentFormat                                       = false;

    /**
     * The int form goes straight to parseFields, where only values above 5000 are rejected.
     */
    public PowerballDrawing(String date, String primaries, String powerball, String powerplay, String prizes, String winners, int nextJackpotInM) {

        parseFields(date, primaries, powerball, powerplay, prizes, winners, nextJackpotInM);
    }

    public PowerballDrawing(String date, String primaries, String powerball, String powerplay, String prizes, String winners, String nextJackpotInM) {

        int nextJackpot = 0;

        // Null or blank text leaves the jackpot at 0; otherwise the text must parse as a
        // non-negative int.
        if ((nextJackpotInM != null) && (nextJackpotInM.trim().length() > 0)) {

            try {

                nextJackpot = Integer.parseInt(nextJackpotInM.trim());
                if (nextJackpot < 0) {

                    throw new IllegalArgumentException("nextJackpotInM String invalid: " + nextJackpotInM);
                }
            }
            catch (NumberFormatException ex) {

                throw new IllegalArgumentException("nextJackpotInM String invalid: " + nextJackpotInM);
            }
        }

        parseFields(date, primaries, powerball, powerplay, prizes, winners, nextJackpot);
    }

    private void parseFields(String date, String primaries, String powerball, String powerplay,
                                    String prizes, String winners, int nextJackpotInM) {

        PowerballGame lottery = (PowerballGame) this.getLottery();

        this.date = DateUtil.parseDate(date);
        // isBefore returns false on the change date itself, so that date already uses the current
        // limits.
        this.currentFormat = !this.date.isBefore(FORMAT_CHANGE_DATE);

        // Say: 8,10,22,27,32
        String[] primArray = primaries.split(",");
        if (primArray.length != 5) {

            throw new IllegalArgumentException("primNumbers String invalid: " + primaries);
        }

        this.primaryNumbers = new int[5];
        for (int i = 0; i < primArray.length; i++) {

            try {

                int number = Integer.parseInt(primArray[i].trim());
                if (number < 1) {

                    throw new IllegalArgumentException("primNumbers String invalid: " + primaries);
                }
                // && binds tighter than ||, so this reads (current and above the main max) or
                // (legacy and above the legacy max); e.g. 65 passes on a current drawing (max 69)
                // but throws on a legacy one (max 59).
                if (this.currentFormat && number > lottery.getMainNumberMax() || !this.currentFormat && number > lottery.getLegacyMainMax()) {

                    throw new IllegalArgumentException("primNumbers String invalid: " + primaries);
                }
                this.primaryNumbers[i] = number;
            }
            catch (NumberFormatException ex) {

                throw new IllegalArgumentException("primNumbers String invalid: " + primaries);
            }
        }

        // Say: 22
        try {

            int number = Integer.parseInt(powerball.trim());
            if (number < 1) {

                throw new IllegalArgumentException("powerball String invalid: " + powerball);
            }
            // The Powerball is split the same way: up to 26 in the current format and up to 35 in
            // the legacy one, so 30 is valid only for legacy dates.
            if (this.currentFormat && number > lottery.getSecondaryNumberMax() || !this.currentFormat && number > lottery.getLegacyPowerMax()) {

                throw new IllegalArgumentException("powerball String invalid: " + powerball);
            }
            this.secondaryNumbers = new int[] { number };
        }
        catch (NumberFormatException ex) {

            throw new IllegalArgumentException("powerball String invalid: " + powerball);
        }

        // Power Play multiplier, at least 2
        try {

            final int number = Integer.parseInt(powerplay.trim());
            // The multiplier must be at least 2; no upper bound is checked here.
            if (number < 2) {

                throw new IllegalArgumentException("powerplay String invalid: " + powerplay);
            }
            this.powerPlay = number;
        }
        catch (NumberFormatException ex) {

            throw new IllegalArgumentException("powerplay String invalid: " + powerplay);
        }

        // Prizes as class 1 - class 9
        this.prizes = new long[9];
        // Null, blank or "0" leave nine zero prizes; otherwise exactly nine comma-separated longs
        // are required.
        if (prizes != null) {

            prizes = prizes.trim();
            if (prizes.length() > 0 && !"0".equals(prizes)) {

                String[] prizeArr = prizes.split(",");
                if (prizeArr.length != 9)
                    throw new IllegalArgumentException("prizes String invalid: " + prizes);
                for (int i = 0; i < 9; i++) {

                    try {

                        this.prizes[i] = Long.parseLong(prizeArr[i].trim());
                    }
                    catch (NumberFormatException ex) {

                        throw new IllegalArgumentException("prizes String invalid: " + prizes);
                    }
                }
            }
        }

        this.winnerCounts = new int[9];
        // Winner counts follow the same rule, with nine ints.
        if (winners != null) {

            winners = winners.trim();
            if (winners.length() > 0 && !"0".equals(winners)) {

                String[] winnerArr = winners.split(",");
                if (winnerArr.length != 9)
                    throw new IllegalArgumentException("winnersPerClassArray String invalid: " + winners);
                for (int i = 0; i < 9; i++) {

                    try {

                        this.winnerCounts[i] = Integer.parseInt(winnerArr[i].trim());
                    }
                    catch (NumberFormatException ex) {

                        throw new IllegalArgumentException("winnersPerClassArray String invalid: " + winners);
                    }
                }
            }
        }

        // The jackpot is given in millions and capped at 5000 before scaling; e.g. 150 becomes
        // 150000000.
        if (nextJackpotInM > 5000) {

            throw new IllegalArgumentException("nextJackpotInM String invalid: " + nextJackpotInM);
        }
        this.nextJackpot = 1000000 * nextJackpotInM;
    }

    @Override
    public Lottery2 getLottery() {

        return Lotteries.getInstance().getLotteryByInternalName("Powerball");
    }

    public int getPowerball() {

        // parseFields stores exactly one secondary number, so index 0 is the Powerball.
        return this.secondaryNumbers[0];
    }

    public int getPowerPlay() {

        // At least 2 for any drawing that was constructed without an exception.
        return this.powerPlay;
    }

    public boolean isCurrentFormat() {

        return this.currentFormat;
    }
}
