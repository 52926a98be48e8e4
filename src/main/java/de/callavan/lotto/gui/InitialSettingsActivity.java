/*
 * Launcher activity whose constructor clears MainActivity.premiumActivated and sets gcmEnabled to
 * true.
 */
package de.callavan.lotto.gui;

public class InitialSettingsActivity extends LauncherActivity {

    public InitialSettingsActivity() {
        MainActivity.premiumActivated = false;
        MainActivity.gcmEnabled = true;
    }

}
