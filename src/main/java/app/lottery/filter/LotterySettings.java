/*
 * Static read-only access to tunable lottery timings and amounts kept in Prefs. Each getter asks
 * the Prefs singleton for one int under a fixed key and falls back to a built-in default when
 * nothing is stored. Nothing is cached in this class, so every call reads the preference again.
 * Hour and Min getters come in pairs that together give one clock time, and the deadline pairs are
 * kept apart from the drawing-time pairs.
 */
package app.lottery.filter;

import de.callavan.lotto.util.Prefs;

public class LotterySettings {

	/**
	 * The key strings are what tie these values to stored data: changing one orphans anything
	 * saved under the old key, and the getter then silently returns its default. This default of
	 * 30 pairs with the Hour getter of the same prefix at the end of the class.
	 */
	public static int getLottolandDeadlineEuromillionsMin() {
        return Prefs.getInstance().getInt("lottolandDeadlineEuromillionsMin", 30);
    }

    /**
     * With the defaults, this deadline of 19:00 is ten minutes ahead of the keno drawing time of
     * 19:10.
     */
    public static int getLottolandDeadlineKenoHour() {
        return Prefs.getInstance().getInt("lottolandDeadlineKenoHour", 19);
    }

    public static int getLottolandDeadlineKenoMin() {
        return Prefs.getInstance().getInt("lottolandDeadlineKenoMin", 0);
    }

    /**
     * Saturday and Wednesday use separate keys. By default they give deadlines of 19:00 and 18:00,
     * each 25 minutes before the drawing time for the same day.
     */
    public static int getLottolandDeadlineLottoSatHour() {
        return Prefs.getInstance().getInt("lottolandDeadlineLottoSatHour", 19);
    }

    public static int getLottolandDeadlineLottoSatMin() {
        return Prefs.getInstance().getInt("lottolandDeadlineLottoSatMin", 0);
    }

    public static int getLottolandDeadlineLottoWedHour() {
        return Prefs.getInstance().getInt("lottolandDeadlineLottoWedHour", 18);
    }

    public static int getLottolandDeadlineLottoWedMin() {
        return Prefs.getInstance().getInt("lottolandDeadlineLottoWedMin", 0);
    }

    /**
     * These two weekday deadline pairs, and the two further down, each default to 4:00, an hour
     * before the matching drawing time of 5:00.
     */
    public static int getLottolandDeadlineMegamillionsSatHour() {
        return Prefs.getInstance().getInt("lottolandDeadlineMegamillionsSatHour", 4);
    }

    public static int getLottolandDeadlineMegamillionsSatMin() {
        return Prefs.getInstance().getInt("lottolandDeadlineMegamillionsSatMin", 0);
    }

    public static int getLottolandDeadlineMegamillionsWedHour() {
        return Prefs.getInstance().getInt("lottolandDeadlineMegamillionsWedHour", 4);
    }

    public static int getLottolandDeadlineMegamillionsWedMin() {
        return Prefs.getInstance().getInt("lottolandDeadlineMegamillionsWedMin", 0);
    }

    /**
     * Together with the Min getter below this defaults to 20:40, one hour before the matching
     * drawing time of 21:40.
     */
    public static int getLottolandDeadlineMinilottoHour() {
        return Prefs.getInstance().getInt("lottolandDeadlineMinilottoHour", 20);
    }

    public static int getLottolandDeadlineMinilottoMin() {
        return Prefs.getInstance().getInt("lottolandDeadlineMinilottoMin", 40);
    }

    public static int getLottolandDeadlinePowerballSunHour() {
        return Prefs.getInstance().getInt("lottolandDeadlinePowerballSunHour", 4);
    }

    public static int getLottolandDeadlinePowerballSunMin() {
        return Prefs.getInstance().getInt("lottolandDeadlinePowerballSunMin", 0);
    }

    public static int getLottolandDeadlinePowerballThuHour() {
        return Prefs.getInstance().getInt("lottolandDeadlinePowerballThuHour", 4);
    }

    public static int getLottolandDeadlinePowerballThuMin() {
        return Prefs.getInstance().getInt("lottolandDeadlinePowerballThuMin", 0);
    }

    /**
     * The AvailableOffset getters return a raw int with no unit given in this class. Defaults
     * differ per game, from 5 up to 180, and callers decide how to apply them.
     */
    public static int getLottoDrawingAvailableOffset() {
        return Prefs.getInstance().getInt("lottoDrawingAvailableOffset", 5);
    }

    public static int getLottoDrawingHourSat() {
        return Prefs.getInstance().getInt("lottoDrawingHourSat", 19);
    }

    public static int getLottoDrawingHourWed() {
        return Prefs.getInstance().getInt("lottoDrawingHourWed", 18);
    }

    public static int getLottoDrawingMinSat() {
        return Prefs.getInstance().getInt("lottoDrawingMinSat", 25);
    }

    public static int getLottoDrawingMinWed() {
        return Prefs.getInstance().getInt("lottoDrawingMinWed", 25);
    }

    /**
     * The prize offsets are kept per drawing day and are far larger than the drawing offsets: 2255
     * for Saturday and 875 for Wednesday.
     */
    public static int getLottoPrizesAvailableOffsetSat() {
        return Prefs.getInstance().getInt("lottoPrizesAvailableOffsetSat", 2255);
    }

    public static int getLottoPrizesAvailableOffsetWed() {
        return Prefs.getInstance().getInt("lottoPrizesAvailableOffsetWed", 875);
    }

    public static int getMegamillionsDrawingAvailableOffset() {
        return Prefs.getInstance().getInt("megamillionsDrawingAvailableOffset", 120);
    }

    /**
     * The drawing-time getters from here on are interleaved rather than grouped by game, so find a
     * game's values by key prefix, not by position.
     */
    public static int getMegamillionsDrawingHour() {
        return Prefs.getInstance().getInt("megamillionsDrawingHour", 5);
    }

    public static int getCash4lifeDrawingAvailableOffset() {
        return Prefs.getInstance().getInt("cash4lifeDrawingAvailableOffset", 180);
    }

    public static int getMegamillionsDrawingMin() {
        return Prefs.getInstance().getInt("megamillionsDrawingMin", 0);
    }

    public static int getCash4lifeDrawingHour() {
        return Prefs.getInstance().getInt("cash4lifeDrawingHour", 3);
    }

    public static int getMinilottoDrawingAvailableOffset() {
        return Prefs.getInstance().getInt("minilottoDrawingAvailableOffset", 30);
    }

    public static int getCash4lifeDrawingMin() {
        return Prefs.getInstance().getInt("cash4lifeDrawingMin", 0);
    }

    public static int getMinilottoDrawingHour() {
        return Prefs.getInstance().getInt("minilottoDrawingHour", 21);
    }

    public static int getBeltemexDrawingAvailableOffset() {
        return Prefs.getInstance().getInt("beltemexDrawingAvailableOffset", 90);
    }

    public static int getMinilottoDrawingMin() {
        return Prefs.getInstance().getInt("minilottoDrawingMin", 40);
    }

    /**
     * The day and month defaults give a drawing on day 22 of month 12, and ticket selling starts
     * on day 1 of month 7. These are plain ints with no range check, so a stored out-of-range
     * value passes through unchanged.
     */
    public static int getBeltemexDrawingDay() {
        return Prefs.getInstance().getInt("beltemexDrawingDay", 22);
    }

    /**
     * Defaults to 90000 and is returned as is; as an int, any stored amount is capped at
     * Integer.MAX_VALUE.
     */
    public static int getMinilottoJackpot() {
        return Prefs.getInstance().getInt("minilottoJackpot", 90000);
    }

    public static int getBeltemexDrawingHour() {
        return Prefs.getInstance().getInt("beltemexDrawingHour", 13);
    }

    /**
     * Defaults to 15. Unlike the other deadline getters, this is a single count named in minutes
     * rather than an Hour/Min pair.
     */
    public static int getMinutesBeforeLlDeadline() {
        return Prefs.getInstance().getInt("minutesBeforeLlDeadline", 15);
    }

    public static int getBeltemexDrawingMin() {
        return Prefs.getInstance().getInt("beltemexDrawingMin", 0);
    }

    public static int getPowerballDrawingAvailableOffset() {
        return Prefs.getInstance().getInt("powerballDrawingAvailableOffset", 120);
    }

    public static int getBeltemexDrawingMonth() {
        return Prefs.getInstance().getInt("beltemexDrawingMonth", 12);
    }

    public static int getPowerballDrawingHour() {
        return Prefs.getInstance().getInt("powerballDrawingHour", 5);
    }

    public static int getBeltemexStartTicketSellingDay() {
        return Prefs.getInstance().getInt("beltemexStartTicketSellingDay", 1);
    }

    public static int getPowerballDrawingMin() {
        return Prefs.getInstance().getInt("powerballDrawingMin", 0);
    }

    public static int getBeltemexStartTicketSellingMonth() {
        return Prefs.getInstance().getInt("beltemexStartTicketSellingMonth", 7);
    }

    public static int getCalvoroDrawingAvailableOffset() {
        return Prefs.getInstance().getInt("calvoroDrawingAvailableOffset", 15);
    }

    public static int getCalvoroDrawingHour() {
        return Prefs.getInstance().getInt("calvoroDrawingHour", 21);
    }

    public static int getCalvoroDrawingMin() {
        return Prefs.getInstance().getInt("calvoroDrawingMin", 0);
    }

    public static int getEuromillionsDrawingAvailableOffset() {
        return Prefs.getInstance().getInt("euromillionsDrawingAvailableOffset", 70);
    }

    public static int getEuromillionsDrawingHour() {
        return Prefs.getInstance().getInt("euromillionsDrawingHour", 21);
    }

    public static int getEuromillionsDrawingMin() {
        return Prefs.getInstance().getInt("euromillionsDrawingMin", 20);
    }

    public static int getKenoDrawingAvailableOffset() {
        return Prefs.getInstance().getInt("kenoDrawingAvailableOffset", 60);
    }

    public static int getKenoDrawingHour() {
        return Prefs.getInstance().getInt("kenoDrawingHour", 19);
    }

    public static int getKenoDrawingMin() {
        return Prefs.getInstance().getInt("kenoDrawingMin", 10);
    }

    /**
     * Deadline defaults for the remaining games are 2:00, 7:00 and 19:00, against matching drawing
     * times of 3:00, 13:00 and 21:00.
     */
    public static int getLottolandDeadlineCash4lifeHour() {
        return Prefs.getInstance().getInt("lottolandDeadlineCash4lifeHour", 2);
    }

    public static int getLottolandDeadlineCash4lifeMin() {
        return Prefs.getInstance().getInt("lottolandDeadlineCash4lifeMin", 0);
    }

    public static int getLottolandDeadlineBeltemexHour() {
        return Prefs.getInstance().getInt("lottolandDeadlineBeltemexHour", 7);
    }

    public static int getLottolandDeadlineBeltemexMin() {
        return Prefs.getInstance().getInt("lottolandDeadlineBeltemexMin", 0);
    }

    public static int getLottolandDeadlineCalvoroHour() {
        return Prefs.getInstance().getInt("lottolandDeadlineCalvoroHour", 19);
    }

    public static int getLottolandDeadlineCalvoroMin() {
        return Prefs.getInstance().getInt("lottolandDeadlineCalvoroMin", 0);
    }

    /**
     * Defaults to 20, which with the Min getter at the top of the class gives 20:30, fifty minutes
     * before the matching drawing time of 21:20.
     */
    public static int getLottolandDeadlineEuromillionsHour() {
        return Prefs.getInstance().getInt("lottolandDeadlineEuromillionsHour", 20);
    }
}
