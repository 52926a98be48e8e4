/*
 * Shows and edits app settings: online delivery, the logout switch, the current lotto provider, a
 * USD exchange rate and whether the ticket sort order is kept. onCreate loads each value from
 * Prefs into its widget and registers this activity as listener. Switch changes are then written
 * to Prefs at once through onCheckedChanged. The exchange rate is written only when the user
 * leaves by back or up and saveUsdExchangeRate succeeds; a rejected entry keeps the screen open.
 * Picking a provider goes through ProviderSelectDialog, which calls back onProviderSelected, and
 * onStop passes AlarmSettings.load() to AppStorage.savePrefs.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;

import app.lottery.filter.Lotteries;
import de.callavan.lotto.provider.LottoProvider;
import de.callavan.lotto.util.AlarmSettings;
import de.callavan.lotto.util.AppStorage;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.CurrencyRates;
import de.callavan.lotto.util.Log;
import de.callavan.lotto.util.Prefs;

public class PreferencesActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        View.OnTouchListener, ProviderSelectionListener {
    
    private static final String TAG = AppUtils.getClassTag(PreferencesActivity.class);
    
    private LinearLayout logoutBlock;
    private SwitchCompat logoutCheckbox;
    private SwitchCompat onlineDeliveryCheckbox;
    
    private LinearLayout providerBlock;
    private TextView providerComment;
    
    private SwitchCompat sortOrderCheckbox;
    /**
     * Sort ordinal as read in onCreate, with -1 meaning no saved order. It is never overwritten,
     * so turning the sort switch off and on again restores this ordinal rather than 0.
     */
    private int ticketsSortOrdinal;
    
    private EditText usdConversionEdit;
    
    /**
     * Starts HelpViewActivity with the raw resource id under the "htmlFileId" extra; if starting
     * fails, the error is only logged.
     */
    private void showHelpFile(int helpFileId) {
        try {
            Intent displayIntent = new Intent(this, HelpViewActivity.class);
            displayIntent.putExtra("htmlFileId", helpFileId);
            startActivity(displayIntent);
        } catch (Exception e) {
            Log.e(TAG, "Displaying help file with resId " + helpFileId + " failed.", e);
        }
    }

    /**
     * Parses and stores the rate typed in usdConversionEdit and returns false after a toast when
     * the text is empty or cannot be parsed, so both exit paths keep the activity open. A valid
     * value goes to Prefs and to the in-memory CurrencyRates. The logout switch state is saved on
     * the same path.
     */
    private boolean saveUsdExchangeRate() {
        Prefs prefs = Prefs.getInstance();
        String usdExchangeRateText = usdConversionEdit.getText().toString();
        // This runs before trimming, so text made only of spaces passes here and is rejected by
        // the parse below, with the error toast instead of the no-value toast.
        if (usdExchangeRateText.length() == 0) {
            AppUtils.showToastResIcon(this, R.string.preferences_usd_conversion_no_value, Toast.LENGTH_SHORT);
            return false;
        }
        float usdExchangeRate = 0.0f;
        usdExchangeRateText = usdExchangeRateText.trim();
        try {
            // assume point is used as decimal separator
            usdExchangeRate = Float.parseFloat(usdExchangeRateText);
        } catch (NumberFormatException e) {
            try {
                // swap the decimal separator and try again
                if (usdExchangeRateText.indexOf(',') >= 0) {
                    // For example "0,769" becomes "0.769", which Float.parseFloat accepts.
                    usdExchangeRateText = usdExchangeRateText.replace(',', '.');
                } else {
                    usdExchangeRateText = usdExchangeRateText.replace('.', ',');
                }
                usdExchangeRate = Float.parseFloat(usdExchangeRateText);
            } catch (Exception e2) {
                Log.e(TAG, "Invalid usdExchangeRate = " + usdExchangeRateText, e2);
                AppUtils.showToastResIcon(this, R.string.preferences_usd_conversion_error, Toast.LENGTH_SHORT);
                return false;
            }
        }
        // Stored under the same key onCreate reads, so the next visit shows the saved value.
        prefs.putFloat("exchangeRate_USD_EUR", usdExchangeRate);
        CurrencyRates.getInstance().setExchangeRate("USD", usdExchangeRate);
        
        // The logout switch is visible, and so saved, only while online delivery is active; see
        // updateLogoutVisibility.
        if (AppUtils.isOnlineDeliveryActivated()) {
            Prefs.getInstance().putBoolean("lottolandLogout", logoutCheckbox.isChecked());
        }
        return true;
    }
    
    /**
     * Called from onCreate and again each time the online delivery switch flips, so the logout
     * block follows that switch at once. The saved switch state and the help button listener are
     * set only when the block is shown.
     */
    private void updateLogoutVisibility() {
        if (AppUtils.isOnlineDeliveryActivated()) {
            logoutBlock.setVisibility(View.VISIBLE);
            logoutCheckbox.setChecked(Prefs.getInstance().getBoolean("lottolandLogout", false));
            findViewById(R.id.preferences_ll_logout_help_button).setOnClickListener(this);
        } else {
            logoutBlock.setVisibility(View.GONE);
        }
    }
    
    /**
     * Up and back both finish only after the rate was saved; an invalid entry leaves the toast
     * showing and the activity open.
     */
    @Override
    public boolean onSupportNavigateUp() {
        if (saveUsdExchangeRate()) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * super is not called, so back never closes the screen while the rate field holds an invalid
     * value.
     */
    @Override
    public void onBackPressed() {
        if (saveUsdExchangeRate()) {
            finish();
        }
    }

    /**
     * Online delivery is written at once and refreshes the logout block. For sorting, off writes
     * -1 and on writes the ordinal loaded at start, or 0 if none was saved: loaded 2, off writes
     * -1, on writes 2 again.
     */
    @Override
    public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
        Prefs prefs = Prefs.getInstance();
        if (checkBox == onlineDeliveryCheckbox) {
            prefs.putBoolean("onlineDeliveryActivated", isChecked);
            updateLogoutVisibility();
            return;
        }
        if (checkBox == sortOrderCheckbox) {
            int newOrdinal = -1;
            if (isChecked) {
                newOrdinal = ticketsSortOrdinal > -1 ? ticketsSortOrdinal : 0;
            }
            prefs.putInt("ticketsSortOrdinal", newOrdinal);
            return;
        }
        Log.w(TAG, "onCheckedChanged() called for unexpected CompoundButton with Id = " + checkBox.getId());
    }
    
    @Override
    public void onClick(View view) {
        // The dialog gets this activity as its ProviderSelectionListener; the choice comes back in
        // acceptSelection and onProviderSelected.
        if (view.getId() == R.id.preferences_provider_block) {
            try {
                LottoProvider currentProvider = LottoProvider.getCurrentLottoProvider();
                ProviderSelectDialog providerSelectDialog = new ProviderSelectDialog(this, currentProvider, false, this);
                providerSelectDialog.show();
            } catch (Exception e) {
                Log.e(TAG, "Displaying provider select dialog failed.", e);
            }
            
        } else if (view.getId() == R.id.preferences_ll_logout_help_button) {
            showHelpFile(R.raw.ll_logout_help);
            
        } else {
            Log.w(TAG, "Unexpected button id = " + view.getId());
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            super.finish(); // a restored instance is closed instead of being rebuilt
            return;
        }
        setContentView(R.layout.preferences_view);
        setTitle(R.string.preferences_activity_title);
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        
        Prefs prefs = Prefs.getInstance();
                
        LinearLayout onlineDeliveryBlock = findViewById(R.id.preferences_online_delivery_block);
        onlineDeliveryCheckbox = findViewById(R.id.preferences_online_delivery_checkbox);
        providerBlock = findViewById(R.id.preferences_provider_block);
        providerComment = findViewById(R.id.preferences_provider_comment);
        usdConversionEdit = findViewById(R.id.preferences_usd_conversion_edittext);
        logoutBlock = findViewById(R.id.preferences_ll_logout_block);
        logoutCheckbox = findViewById(R.id.preferences_ll_logout_checkbox);
        sortOrderCheckbox = findViewById(R.id.preferences_save_ticket_ordering_checkbox);
        // The sort listener is attached before setChecked at the end of onCreate. Restoring a
        // saved order therefore fires onCheckedChanged, which writes back the same value.
        sortOrderCheckbox.setOnCheckedChangeListener(this);
        
        if (AppUtils.isOnlineDeliverySelectable()) {
            onlineDeliveryBlock.setVisibility(View.VISIBLE);
            onlineDeliveryCheckbox.setChecked(AppUtils.isOnlineDeliveryActivated());
            // Attached after setChecked, so loading the initial state triggers no write.
            onlineDeliveryCheckbox.setOnCheckedChangeListener(this);
        } else {
            onlineDeliveryBlock.setVisibility(View.GONE);
        }
        
        providerComment.setText(LottoProvider.getCurrentLottoProvider().getProviderName());
        providerBlock.setOnClickListener(this);
        providerBlock.setOnTouchListener(this);
        
        // The rate field is offered only when some lottery uses the currency code "USD".
        boolean usdMayBeAdded = Lotteries.getInstance().getCurrencyCodes().contains("USD");
        LinearLayout usdConversionBlock = findViewById(R.id.preferences_usd_conversion_block);
        if (usdMayBeAdded) {
            usdConversionBlock.setVisibility(View.VISIBLE);
            // 0.769 is the fallback when no rate is stored. String.format uses the default locale,
            // so the field may show a comma as separator, which saveUsdExchangeRate handles with
            // its retry.
            float currencyRate = prefs.getFloat("exchangeRate_USD_EUR", 0.769F);
            usdConversionEdit.setText(String.format("%.3f", currencyRate));
        } else {
            usdConversionBlock.setVisibility(View.GONE);
        }
        
        updateLogoutVisibility();
        
        // Read before setChecked, so the callback fired by setChecked already sees the loaded
        // value.
        ticketsSortOrdinal = prefs.getInt("ticketsSortOrdinal", -1);
        sortOrderCheckbox.setChecked(ticketsSortOrdinal > -1);
    }
    
    /**
     * Every provider offered by the dialog is accepted.
     */
    @Override
    public boolean acceptSelection(LottoProvider selectedLottoProvider) {
        return true;
    }

    /**
     * Makes the chosen provider current by its class name, lets it check its background tasks and
     * shows its name in the provider block.
     */
    @Override
    public void onProviderSelected(LottoProvider provider) {
        LottoProvider.setCurrentLottoProvider(provider.getClassName());
        provider.checkBackgroundTasks();
        providerComment.setText(provider.getProviderName());
    }
    
    /**
     * Runs on every stop, not only when leaving; an exception while saving is caught and not
     * reported.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            Log.d(TAG, "Saving Prefs to external storage.");
            AppStorage.savePrefs(AlarmSettings.load());
        } catch (Exception e) {
        }
    }
    
    /**
     * Gives the provider block touch feedback by swapping background colors on down and up.
     * Returning false lets the click still reach onClick.
     */
    @Override
    public boolean onTouch(View view, MotionEvent ev) {
        if (view != providerBlock) {
            return false;
        }
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                view.setBackgroundColor(getResources().getColor(R.color.property_block_touched_background));
                break;
            case MotionEvent.ACTION_UP:
                view.setBackgroundColor(getResources().getColor(R.color.property_block_untouched_background));
                break;
        }
        return false;
    }
}
