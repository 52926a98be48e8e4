/*
 * Parses one drawing's date, five main numbers, three prize amounts and three winner counts from
 * strings into the base Drawing fields, and throws IllegalArgumentException on any malformed part.
 * Both constructors end in parseFields; the String constructor first checks the jackpot text. The
 * main-number limit comes from the lottery that getLottery looks up under "Minilotto", so that
 * lottery must be registered before a drawing is built. The next jackpot is read from
 * LotterySettings rather than from the input.
 */
package lottery.minilotto;

import app.lottery.filter.DateUtil;
import app.lottery.filter.Drawing;
import app.lottery.filter.Lottery2;
import app.lottery.filter.Lotteries;
import app.lottery.filter.LotterySettings;

public class MinilottoDrawing extends Drawing {

    /**
     * The int jackpot argument is ignored; parseFields takes nextJackpot from LotterySettings.
     */
    public MinilottoDrawing(String date, String numbers, String prizes, String winners, int nextJackpotInM) {

        parseFields(date, numbers, prizes, winners);
    }

    /**
     * The next jackpot is only validated, the value itself is not used.
     */
    public MinilottoDrawing(String date, String numbers, String prizes, String winners, String nextJackpotInM) {

        // Null or blank text skips the check; otherwise the trimmed text must be a non-negative
        // int, e.g. " 12 " passes while "-1" or "12M" throws.
        if ((nextJackpotInM != null) && (nextJackpotInM.trim().length() > 0)) {

            try {

                int nextJackpot = Integer.parseInt(nextJackpotInM.trim());
                if (nextJackpot < 0) {

                    throw new IllegalArgumentException("nextJackpotInM String invalid: " + nextJackpotInM);
                }
            }
            catch (NumberFormatException ex) {

                throw new IllegalArgumentException("nextJackpotInM String invalid: " + nextJackpotInM);
            }
        }

        parseFields(date, numbers, prizes, winners);
    }

    private void parseFields(String date, String numbers, String prizes, String winners) {

        this.date = DateUtil.parseDate(date);

        // Say: 8,10,22,27,32
        String[] primArray = numbers.split(",");
        // Exactly five comma-separated parts are required; "8,10,22,27" throws.
        if (primArray.length != 5) {

            throw new IllegalArgumentException("numbers String invalid: " + numbers);
        }

        this.primaryNumbers = new int[5];
        for (int i = 0; i < primArray.length; i++) {

            try {

                int number = Integer.parseInt(primArray[i].trim());
                // The valid range is 1 to getMainNumberMax, which is 42 for MinilottoGame, so "0"
                // or "43" throws.
                if ((number < 1) || (number > getLottery().getMainNumberMax()))
                    throw new IllegalArgumentException("numbers String invalid: " + numbers);
                this.primaryNumbers[i] = number;
            }
            catch (NumberFormatException ex) {

                throw new IllegalArgumentException("numbers String invalid: " + numbers);
            }
        }

        // Null, blank or "0" leave all three prizes at 0; anything else must split into exactly
        // three longs, e.g. "250000,1200,15".
        this.prizes = new long[3];
        if (prizes != null) {

            prizes = prizes.trim();
            if (prizes.length() > 0 && !"0".equals(prizes)) {

                String[] prizeArr = prizes.split(",");
                if (prizeArr.length != 3)
                    throw new IllegalArgumentException("Prizes String invalid: " + prizes);

                for (int i = 0; i < 3; i++) {

                    try {

                        this.prizes[i] = Long.parseLong(prizeArr[i].trim());
                    }
                    catch (NumberFormatException ex) {

                        throw new IllegalArgumentException("Prizes String invalid: " + prizes);
                    }
                }
            }
        }

        // Same rule as for prizes: null, blank or "0" give three zero counts, and anything else
        // must be exactly three ints.
        this.winnerCounts = new int[3];
        if (winners != null) {

            winners = winners.trim();
            if (winners.length() > 0 && !"0".equals(winners)) {

                String[] winnerArr = winners.split(",");
                if (winnerArr.length != 3)
                    throw new IllegalArgumentException("Winners String invalid: " + winners);

                for (int i = 0; i < 3; i++) {

                    try {

                        this.winnerCounts[i] = Integer.parseInt(winnerArr[i].trim());
                    }
                    catch (NumberFormatException ex) {

                        throw new IllegalArgumentException("Winners String invalid: " + winners);
                    }
                }
            }
        }

        // The jackpot is a setting, so every drawing parsed takes the value current at the time it
        // is built.
        this.nextJackpot = LotterySettings.getMinilottoJackpot();
    }

    @Override
    public Lottery2 getLottery() {

        // The lottery is looked up on each call, so parseFields needs the registry entry while the
        // constructor runs.
        return Lotteries.getInstance().getLotteryByInternalName("Minilotto");
    }
}
