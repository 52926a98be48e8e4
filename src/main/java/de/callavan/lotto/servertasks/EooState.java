/*
 * Records in one pref int per task id whether that task has already run in the background, in the
 * foreground, or both.
 */
package de.callavan.lotto.servertasks;

import de.callavan.lotto.util.Prefs;

/**
 * "Execute only once" state of one server task id, kept in prefs: bit 1 background, bit 2
 * foreground execution.
 */
public class EooState {

    private final String key;

    public EooState(String id) {
        this.key = "eooState_" + id;
    }

    public String getKey() {
        return key;
    }

    public boolean isEooReached(boolean foreground) {
        // A missing pref reads as 0, so a new id has reached neither level.
        return (Prefs.getInstance().getInt(key, 0) & levelBit(foreground)) != 0;
    }

    public void setEooLevel(boolean foreground) {
        Prefs prefs = Prefs.getInstance();
        // ORs the bit in, so levels accumulate: background then foreground gives 1 | 2 = 3.
        prefs.putInt(key, prefs.getInt(key, 0) | levelBit(foreground));
    }

    private static int levelBit(boolean foreground) {
        return foreground ? 2 : 1;
    }
}
