/*
 * Shows developer switches, URLs and a newest-version code, and writes them back to the shared
 * Prefs store or to AppStorage flag files. onCreate loads every widget from Prefs or AppStorage
 * and registers this activity as the click listener. onClick then saves each checkbox as soon as
 * it is tapped and runs the one-shot action buttons. The three URL fields and the version code are
 * saved only by saveSettings, which runs when the user leaves through back or up. onCreate keeps
 * the loaded price-list URL and test-price-list flag so that saveSettings can tell whether prices
 * must be downloaded again.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import app.settings.AppSettings;
import app.lottery.filter.Drawing;
import app.lottery.filter.Lotteries;
import app.lottery.filter.Lottery2;
import app.db.tables.DrawDatabase;
import app.lottery.provider.LottolandPriceDownloader;
import de.callavan.lotto.provider.LottoProvider;
import de.callavan.lotto.util.AppStorage;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;
import de.callavan.lotto.util.Prefs;

public class DeveloperSettingsActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = AppUtils.getClassTag(DeveloperSettingsActivity.class);
    private CheckBox developModeCheckBox;
    private CheckBox saveToSdCardCheckBox;
    private CheckBox uploadToServerCheckBox;
    private CheckBox downloadTestFilesCheckBox;
    private CheckBox lottolandTestAccessCheckBox;
    private CheckBox lottolandTestPricelistsCheckBox;
    private CheckBox lottolandEncodedTicketCheckBox;
    private CheckBox lottolandDomStorageCheckBox;
    private CheckBox displayChildTicketsCheckBox;
    private CheckBox disableServerAccessPauseCheckBox;
    private CheckBox displayNewVersionCheckBox;
    private CheckBox espressoModeCheckBox;
	private EditText callavanServerUrlEdit;
	private EditText lottolandTestUrlEdit;
	private EditText lottolandPricelistsTestUrlEdit;
    /**
     * Value of the test-price-list flag as loaded in onCreate. onClick changes the stored flag but
     * not this field, so saveSettings can spot a toggle.
     */
    private boolean useTestPricelists;
    /**
     * Price-list URL as loaded in onCreate. saveSettings writes the field's text back only when it
     * differs from this value.
     */
    private String defaultPricelistUrl;
    /**
     * Stays null when MainActivity.lightActivated hides the redirect block, because onCreate then
     * never looks it up or registers a listener on it.
     */
    private CheckBox disableRedirectCheckBox;
    private EditText newestVersionCodeEdit;
    private CheckBox lottolandInvertDoubleJackpotCheckBox;
    private CheckBox onlineDeliverySelectableCheckBox;
    private CheckBox lottolandIgnoreResponseCheckBox;

    /**
     * Saves the values that onClick does not handle: the three URL fields and the newest version
     * code. Checkbox states are already stored by then.
     */
    private void saveSettings() {
        {
            final Prefs prefs = Prefs.getInstance();
            // Whatever the field holds is stored after trimming, so an emptied field stores an
            // empty string.
            String url = callavanServerUrlEdit.getText().toString().trim();
            prefs.putString("gcmManayvServer2Url", url);

            url = lottolandTestUrlEdit.getText().toString().trim();
            prefs.putString("lottolandTestUrl", url);

            boolean reload = false;
            url = lottolandPricelistsTestUrlEdit.getText().toString().trim();
            // Text typed since onCreate (for example a new host) is saved, and it also triggers
            // the price reload below.
            if (!defaultPricelistUrl.equals(url)) {
                prefs.putString("lottolandTestPricelistUrl", url);
                reload = true;
            }

            // onClick stores the checkbox at once, so comparing the stored flag with the snapshot
            // from onCreate shows a change made in this session. Toggling it twice leaves them
            // equal, and no reload happens.
            if (prefs.getBoolean("lottolandUseTestPricelists", false) != useTestPricelists) {
                reload = true;
            }

            if (reload) {
                // Clears the last price-check date, as the reset button also does. The update then
                // runs on a plain background thread, and the activity closes without waiting for
                // it.
                prefs.putLocalDate("lottolandPricesLastCheck", null);
                new Thread() {
                    public void run() {
                        new LottolandPriceDownloader().updatePrices();
                    }
                }.start();
            }

            // Example: "12" stores 12, and "0" or "-3" parse but are skipped silently. Non-numeric
            // text makes parseInt throw, which shows the toast instead.
            url = newestVersionCodeEdit.getText().toString();
            int intUrl = 0;
            try {
                intUrl = Integer.parseInt(url);
                if (intUrl > 0) {
                    prefs.putInt("codeNewestAppVersion", intUrl);
                }
            } catch (Exception e) {
                AppUtils.showToast(this, "Invalid newest app version code = " + url + " entered.", Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * The up arrow and back both save before closing. Any other way of leaving the screen skips
     * saveSettings.
     */
    @Override
    public boolean onSupportNavigateUp() {
        saveSettings();
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        saveSettings();
        finish();
    }

    /**
     * Each button or checkbox is matched by its own if block against the view id. Checkbox changes
     * are written to Prefs immediately, not in saveSettings.
     */
    @Override
    public void onClick(View view) {
        final Prefs prefs = Prefs.getInstance();
        // Developer mode is kept in two places: a flag file in AppStorage and the "developMode"
        // pref. A failure on the file is only logged, and the pref is still written.
        // MainActivity.developMode is then read back from the pref.
        if (view.getId() == R.id.develop_mode_active_checkbox) {
            try {
                if (developModeCheckBox.isChecked()) {
                    AppStorage.createDevEnabledFlag();
                } else {
                    AppStorage.clearDevEnabledFlag();
                }
            } catch (Exception e) {
                Log.e(TAG, "Creating or deleting of devEnabledFile failed.", e);
            }

            prefs.putBoolean("developMode", developModeCheckBox.isChecked());
            MainActivity.developMode = prefs.getBoolean("developMode", false);
        }

        if (view.getId() == R.id.develop_remove_sdcard_folder_button) {
            // The toast reports whether deleteAllAppData returned true.
            boolean ok = AppStorage.deleteAllAppData();
            AppUtils.showToast(this, "Cleaning app folder " + (ok ? "succeeded" : "failed"), Toast.LENGTH_LONG);
        }

        // Clears a fixed set of stored values and the current lotto provider. Dates and strings
        // become null, and the help flag becomes -1.
        if (view.getId() == R.id.develop_reset_properties_button) {
            prefs.putInt("noHelpForProvider", -1);
            LottoProvider.clearCurrentLottoProvider();
            prefs.putLocalDate("lottolandPricesLastCheck", null);
            prefs.putString("gcmRegistrationId", null);
            prefs.putString("gcmCallavanRegId", null);
            prefs.putLocalDate("lastTicketExpiredCheckDay", null);
            prefs.putLocalDate("germanLottoSpiel77JackpotValidUntil", null);
            prefs.putString("germanLottoSpiel77Jackpot", null);
            prefs.putString("gcmManayvServer2Url", null);
            prefs.putLocalDate("dailyTaskCheckDay", null);
            AppUtils.showToast(this, "Properties reset", Toast.LENGTH_SHORT);
        }

        // The alert text is a hand-written list of what the reset button clears. It is not built
        // from that code, so the two must be changed together.
        if (view.getId() == R.id.develop_reset_properties_comment) {
            AppUtils.showAlert(this,
                    "* NO_HELP_FOR_PROVIDER (don't show anymore flag)\n" +
                            "* CURRENT_PROVIDER\n" +
                            "* LOTTOLAND_LAST_PRICES_CHECK\n" +
                            "* DAILY_TASK_CHECK_DAY\n" +
                            "* GCM_REGISTRATION_ID\n" +
                            "* GCM_CALLAVAN_REG_ID\n" +
                            "* LAST_TICKET_EXPIRED_CHECK_DAY\n" +
                            "* SPIEL77_JP_DRAWING_DATE\n" +
                            "* SPIEL77_JP_VALUE\n"
            );
        }

        if (view.getId() == R.id.develop_delete_all_drawings_button) {
            try {
                // Empties the drawing tables first, then resets each lottery held in memory. The
                // in-memory drawings, last-update time and notification state then match the empty
                // database.
                DrawDatabase db = new DrawDatabase(this);
                db.deleteAllDrawings();

                Lotteries lotteries = Lotteries.getInstance();
                for (Lottery2 lot : lotteries.getLotteries()) {
                    lot.setDrawings(new Drawing[0]);
                    lot.setLastDbUpdate(0L);
                    lot.setLastNotifiedDrawing(null);
                    lot.setLastNotifiedPrizes(null);
                }
                AppUtils.showToast(this, "All drawing tables cleared.", Toast.LENGTH_SHORT);
            } catch (Exception e) {
                Log.e(TAG, "Clearing drawing tables failed.", e);
                AppUtils.showToast(this, "Clearing drawing tables failed.", Toast.LENGTH_LONG);
            }
        }

        if (view.getId() == R.id.develop_download_test_files_checkbox) {
            prefs.putBoolean("developDownloadTestFiles", downloadTestFilesCheckBox.isChecked());
        }

        if (view.getId() == R.id.develop_display_child_tickets_checkbox) {
            prefs.putBoolean("developDisplayChildTickets", displayChildTicketsCheckBox.isChecked());
            // Besides storing the flag, this reloads the tickets shown by TicketsFragment.current
            // so the change appears at once.
            TicketsFragment.current.reloadAndShowTickets();
        }

        if (view.getId() == R.id.develop_disable_server_access_pause_checkbox) {
            prefs.putBoolean("developNoSrvAccessPause", disableServerAccessPauseCheckBox.isChecked());
        }

        if (view.getId() == R.id.develop_display_new_version_checkbox) {
            prefs.putBoolean("developDisplayNewVersionBox", displayNewVersionCheckBox.isChecked());
        }

        if (view.getId() == R.id.develop_espresso_mode_checkbox) {
            prefs.putBoolean("espressoMode", espressoModeCheckBox.isChecked());
        }

        if (view.getId() == R.id.develop_online_delivery_selectable_checkbox) {
            prefs.putBoolean("onlineDeliverySelectable", onlineDeliverySelectableCheckBox.isChecked());
        }

        if (view.getId() == R.id.develop_lottoland_test_access_checkbox) {
            prefs.putBoolean("lottolandTestAccess", lottolandTestAccessCheckBox.isChecked());
        }

        if (view.getId() == R.id.develop_lottoland_test_pricelists_checkbox) {
            prefs.putBoolean("lottolandUseTestPricelists", lottolandTestPricelistsCheckBox.isChecked());
        }

        if (view.getId() == R.id.develop_lottoland_encoded_ticket_checkbox) {
            prefs.putBoolean("lottolandShowEncodedTicket", lottolandEncodedTicketCheckBox.isChecked());
        }

        if (view.getId() == R.id.develop_lottoland_ignore_response_checkbox) {
            prefs.putBoolean("lottolandIgnoreReturnUri", lottolandIgnoreResponseCheckBox.isChecked());
        }

        if (view.getId() == R.id.develop_lottoland_invert_double_jackpot_checkbox) {
            prefs.putBoolean("lottolandInvertDoubleJackpotAllowed", lottolandInvertDoubleJackpotCheckBox.isChecked());
        }

        if (view.getId() == R.id.develop_dom_storage_enabled_checkbox) {
            prefs.putBoolean("lottolandDomStorageEnabled", lottolandDomStorageCheckBox.isChecked());
        }

        if (view.getId() == R.id.develop_save_to_sdcard_checkbox) {
            prefs.putBoolean("developSaveToSDCard", saveToSdCardCheckBox.isChecked());
        }

        if (view.getId() == R.id.develop_upload_to_server_checkbox) {
            prefs.putBoolean("developUploadToServer", uploadToServerCheckBox.isChecked());
        }

        // The redirect switch is kept only as a file flag in AppStorage, not in Prefs.
        if (view.getId() == R.id.develop_disable_redirect_checkbox) {
            try {
                if (disableRedirectCheckBox.isChecked()) {
                    AppStorage.createDontRedirectFlag();
                } else {
                    AppStorage.clearDontRedirectFlag();
                }
            } catch (Exception e) {
                Log.e(TAG, "Creating or deleting of dontRedirectToPremiumFile failed.", e);
            }
        }

    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onCreate(Bundle savedInstanceState) {
        // When the system recreates the activity with saved state, it closes instead of
        // rebuilding. Any unsaved field edits are then lost.
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            super.finish();
            return;
        }

        setTitle("Developer settings");
        setContentView(R.layout.developer_settings_view);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        final Prefs prefs = Prefs.getInstance();

        developModeCheckBox = findViewById(R.id.develop_mode_active_checkbox);
        // The checkbox is first set from the pref and then overwritten by whether the AppStorage
        // flag file exists. If that check throws, the pref value stays.
        developModeCheckBox.setChecked(prefs.getBoolean("developMode", false));
        try {
            developModeCheckBox.setChecked(AppStorage.isDevEnabled());
        } catch (Exception e) {
            Log.e(TAG, "ExternalStorageMgr.existsDevEnabledFile() failed, e");
        }
        developModeCheckBox.setOnClickListener(this);

        findViewById(R.id.develop_remove_sdcard_folder_button).setOnClickListener(this);
        findViewById(R.id.develop_reset_properties_button).setOnClickListener(this);
        findViewById(R.id.develop_reset_properties_comment).setOnClickListener(this);
        findViewById(R.id.develop_delete_all_drawings_button).setOnClickListener(this);

        downloadTestFilesCheckBox = findViewById(R.id.develop_download_test_files_checkbox);
        downloadTestFilesCheckBox.setChecked(prefs.getBoolean("developDownloadTestFiles", false));
        downloadTestFilesCheckBox.setOnClickListener(this);

        callavanServerUrlEdit = findViewById(R.id.develop_callavan_server_url_edittext);
        // Unlike the other fields, the server URL is read through AppSettings rather than straight
        // from Prefs.
        callavanServerUrlEdit.setText(AppSettings.getGcmServer2Url());

        displayChildTicketsCheckBox = findViewById(R.id.develop_display_child_tickets_checkbox);
        displayChildTicketsCheckBox.setChecked(prefs.getBoolean("developDisplayChildTickets", false));
        displayChildTicketsCheckBox.setOnClickListener(this);

        disableServerAccessPauseCheckBox = findViewById(R.id.develop_disable_server_access_pause_checkbox);
        disableServerAccessPauseCheckBox.setChecked(prefs.getBoolean("developNoSrvAccessPause", false));
        disableServerAccessPauseCheckBox.setOnClickListener(this);

        displayNewVersionCheckBox = findViewById(R.id.develop_display_new_version_checkbox);
        displayNewVersionCheckBox.setChecked(prefs.getBoolean("developDisplayNewVersionBox", false));
        displayNewVersionCheckBox.setOnClickListener(this);

        // This layout is always hidden, though its checkbox is still loaded and wired.
        findViewById(R.id.develop_display_new_version_layout).setVisibility(View.GONE);

        espressoModeCheckBox = findViewById(R.id.develop_espresso_mode_checkbox);
        espressoModeCheckBox.setChecked(prefs.getBoolean("espressoMode", false));
        espressoModeCheckBox.setOnClickListener(this);

        onlineDeliverySelectableCheckBox = findViewById(R.id.develop_online_delivery_selectable_checkbox);
        // This checkbox shows AppUtils.isOnlineDeliverySelectable() rather than reading its pref,
        // but clicks still write the "onlineDeliverySelectable" pref.
        onlineDeliverySelectableCheckBox.setChecked(AppUtils.isOnlineDeliverySelectable());
        onlineDeliverySelectableCheckBox.setOnClickListener(this);

        lottolandTestAccessCheckBox = findViewById(R.id.develop_lottoland_test_access_checkbox);
        lottolandTestAccessCheckBox.setChecked(prefs.getBoolean("lottolandTestAccess", false));
        lottolandTestAccessCheckBox.setOnClickListener(this);

        lottolandEncodedTicketCheckBox = findViewById(R.id.develop_lottoland_encoded_ticket_checkbox);
        lottolandEncodedTicketCheckBox.setChecked(prefs.getBoolean("lottolandShowEncodedTicket", false));
        lottolandEncodedTicketCheckBox.setOnClickListener(this);

        lottolandIgnoreResponseCheckBox = findViewById(R.id.develop_lottoland_ignore_response_checkbox);
        lottolandIgnoreResponseCheckBox.setChecked(prefs.getBoolean("lottolandIgnoreReturnUri", false));
        lottolandIgnoreResponseCheckBox.setOnClickListener(this);

        lottolandInvertDoubleJackpotCheckBox = findViewById(R.id.develop_lottoland_invert_double_jackpot_checkbox);
        lottolandInvertDoubleJackpotCheckBox.setChecked(prefs.getBoolean("lottolandInvertDoubleJackpotAllowed", false));
        lottolandInvertDoubleJackpotCheckBox.setOnClickListener(this);

        lottolandTestUrlEdit = findViewById(R.id.develop_lottoland_test_url_edittext);
        lottolandTestUrlEdit.setText(prefs.getString("lottolandTestUrl", "https://www1.test.lottoland.com"));

        lottolandTestPricelistsCheckBox = findViewById(R.id.develop_lottoland_test_pricelists_checkbox);
        lottolandTestPricelistsCheckBox.setOnClickListener(this);
        // This snapshot is what saveSettings compares the stored flag against.
        useTestPricelists = prefs.getBoolean("lottolandUseTestPricelists", false);
        lottolandTestPricelistsCheckBox.setChecked(useTestPricelists);

        lottolandPricelistsTestUrlEdit = findViewById(R.id.develop_lottoland_pricelists_test_url_edittext);
        // The stored URL, or the built-in default when none is stored, becomes both the field text
        // and the comparison value.
        defaultPricelistUrl = prefs.getString("lottolandTestPricelistUrl", "http://www.lotto-server.example/pricelists/");
        lottolandPricelistsTestUrlEdit.setText(defaultPricelistUrl);

        newestVersionCodeEdit = findViewById(R.id.develop_newest_version_code_edittext);
        // An unset code shows as "0". saveSettings ignores 0, so saving unchanged leaves the pref
        // unset.
        newestVersionCodeEdit.setText(Integer.toString(prefs.getInt("codeNewestAppVersion", 0)));

        TextView comment = findViewById(R.id.develop_newest_version_code_comment);
        comment.setText("Enter the version code of the newest available app version. Current code is " +
                AppUtils.getVersionCode(this)
        );

        lottolandDomStorageCheckBox = findViewById(R.id.develop_dom_storage_enabled_checkbox);
        // The DOM storage switch defaults to on, while every other switch here defaults to off.
        lottolandDomStorageCheckBox.setChecked(prefs.getBoolean("lottolandDomStorageEnabled", true));
        lottolandDomStorageCheckBox.setOnClickListener(this);

        saveToSdCardCheckBox = findViewById(R.id.develop_save_to_sdcard_checkbox);
        saveToSdCardCheckBox.setChecked(prefs.getBoolean("developSaveToSDCard", false));
        saveToSdCardCheckBox.setOnClickListener(this);

        uploadToServerCheckBox = findViewById(R.id.develop_upload_to_server_checkbox);
        uploadToServerCheckBox.setChecked(prefs.getBoolean("developUploadToServer", false));
        uploadToServerCheckBox.setOnClickListener(this);

        // In light mode the whole redirect block is hidden and its checkbox is never set up.
        if (MainActivity.lightActivated) {
            findViewById(R.id.develop_disable_redirect_block).setVisibility(View.GONE);
        } else {
            disableRedirectCheckBox = findViewById(R.id.develop_disable_redirect_checkbox);
            disableRedirectCheckBox.setOnClickListener(this);
            try {
                disableRedirectCheckBox.setChecked(AppStorage.isDontRedirectToPremium());
            } catch (Exception e) {
                Log.e(TAG, "ExternalStorageMgr.existsDontRedirectToPremiumFile() failed, e");
            }
        }
    }

}
