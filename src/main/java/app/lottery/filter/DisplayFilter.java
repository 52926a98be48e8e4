/*
 * Decides which lotteries and drawings are shown, using one boolean preference per lottery and
 * draw weekday. The constructor first copies legacy display settings into the newer preference
 * names once. It then reads the preference for each registered lottery and weekday, and stores the
 * enabled pairs in a set. Queries build a matching key from a drawing or lottery and test whether
 * the set contains it.
 */
package app.lottery.filter;

import de.callavan.lotto.util.Prefs;

import org.threeten.bp.DayOfWeek;

import java.util.HashSet;
import java.util.Set;

public class DisplayFilter {

    /**
     * Pairs a lottery with a draw weekday. The weekday is null for lotteries that declare no
     * weekdays.
     */
    private static class FilterKey {
        Lottery2 lottery;
        DayOfWeek weekday;

        public FilterKey(Lottery2 lottery, DayOfWeek weekday) {
            this.lottery = lottery;
            this.weekday = weekday;
        }

        @Override
        public boolean equals(Object other) {
            if (other == null)
                return false;
            if (other == this)
                return true;
            if (!(other instanceof FilterKey))
                return false;
            FilterKey fk = (FilterKey) other;

            // Lotteries are compared by reference, so a key matches only one built from the same
            // Lottery2 object.
            return lottery == fk.lottery && weekday == fk.weekday;
        }

        @Override
        public int hashCode() {
            // A null weekday adds 0 to the hash, which agrees with equals treating two null
            // weekdays as equal.
            return lottery.hashCode() + (weekday == null ? 0 : weekday.hashCode());
        }
    }


    private Set<FilterKey> enabledKeys;


    /**
     * Lotteries passed here default to hidden when no preference is stored, but a stored
     * preference still wins.
     */
    public DisplayFilter(Lottery2... excludeFromDefaultFilter) {
        // Migration runs before the reads, so settings saved under the old names carry over
        // instead of falling back to defaults.
        migrateOldProperties();
        enabledKeys = new HashSet<>();

        Prefs prefs = Prefs.getInstance();

        for (Lottery2 lot: Lotteries.getInstance().getLotteries()) {
            boolean useAsDefault = true;
            for (Lottery2 excluded : excludeFromDefaultFilter) {
                if (excluded == lot) {
                    useAsDefault = false;
                    break;
                }
            }

            // A lottery without weekdays uses a single preference and a key with a null weekday.
            if (lot.getWeekdays().length == 0) {
                if (prefs.getBoolean(preferenceKey(lot, (DayOfWeek) null), useAsDefault)) {
                    enabledKeys.add(new FilterKey(lot, null));
                }
            } else {
                for (DayOfWeek wd : lot.getWeekdays()) {
                    if (prefs.getBoolean(preferenceKey(lot, wd), useAsDefault)) {
                        enabledKeys.add(new FilterKey(lot, wd));
                    }
                }
            }
        }
    }

    private void migrateOldProperties() {
        Prefs prefs = Prefs.getInstance();
        Lotteries lotteries = Lotteries.getInstance();

        // The flag is written at the end, so migration runs once and later calls return here.
        if (prefs.getBoolean("oldFilterPropertiesAlreadyMigrated", false)) {
            return;
        }

        prefs.putBoolean(preferenceKey(
                    lotteries.getLotteryByInternalName("BrileLia"),
                    DayOfWeek.SATURDAY),
                prefs.getBoolean("displayLottoSat", true));

        prefs.putBoolean(preferenceKey(
                        lotteries.getLotteryByInternalName("BrileLia"),
                        DayOfWeek.WEDNESDAY),
                prefs.getBoolean("displayLottoWed", true));

        prefs.putBoolean(preferenceKey(
                    lotteries.getLotteryByInternalName("Calvoro"),
                    DayOfWeek.FRIDAY),
                prefs.getBoolean("displayEuroZiehungen", true));

        prefs.putBoolean(preferenceKey(
                    lotteries.getLotteryByInternalName("Euromillions"),
                    DayOfWeek.TUESDAY),
                prefs.getBoolean("displayEuromillionsDrawingsTue", true));

        prefs.putBoolean(preferenceKey(
                        lotteries.getLotteryByInternalName("Euromillions"),
                        DayOfWeek.FRIDAY),
                prefs.getBoolean("displayEuromillionsDrawingsFri", true));

        prefs.putBoolean("oldFilterPropertiesAlreadyMigrated", true);
    }


    public boolean isDrawingDisplayed(Drawing drawing) {

        // For a lottery without weekdays, the weekday is replaced by null so the key matches the
        // one the constructor stored.
        DayOfWeek wd = drawing.getDate().getDayOfWeek();

        if (drawing.getLottery().getWeekdays().length == 0)
            wd = null;

        FilterKey fk = new FilterKey(drawing.getLottery(), wd);
        return enabledKeys.contains(fk);
    }

    public boolean isLotteryDisplayed(Lottery2 lottery) {
        if (lottery.getWeekdays().length == 0) {
            return enabledKeys.contains(new FilterKey(lottery, null));
        } else {
            // Returns true as soon as any one weekday of the lottery is enabled.
            for (DayOfWeek wd: lottery.getWeekdays()) {
                if (enabledKeys.contains(new FilterKey(lottery, wd))) {
                    return true;
                }
            }
            return false;
        }
    }

    public boolean isEmpty() {
        // True when no pair is enabled, for example when every preference is switched off.
        return enabledKeys.size() == 0;
    }


    public static String preferenceKey(Lottery2 lottery, DayOfWeek weekday) {
        String key = "lotteryDisplayed_" + lottery.getCode();

        // For a lottery with code C and weekday SATURDAY, the key is
        // "lotteryDisplayed_C_SATURDAY". When allowsDeadlineOverride is true, the weekday is left
        // out, so one preference covers every weekday.
        if (lottery.allowsDeadlineOverride())
            return key;

        return key + "_" + weekday.toString();
    }

}
