/*
 * Shows an info text and three buttons for win notifications. Two buttons open the system
 * notification settings for this app's small-win and big-win channels, and the third opens
 * HelpViewActivity on a help URL from AppSettings. onCreate attaches all three to onClick, which
 * tells them apart by identity. Channel settings exist from Build.VERSION_CODES.O on, which the
 * class targets.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import app.settings.AppSettings;
import app.lottery.filter.Texts;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;

@TargetApi(Build.VERSION_CODES.O)
public class WinNotificationSettingsActivity extends BaseActivity implements View.OnClickListener {
    
    private static final String TAG = AppUtils.getClassTag(WinNotificationSettingsActivity.class);
    
    private Button smallWinSettingsButton;
    private Button bigWinSettingsButton;
    
    private Button bigWinInfoButton;
    
    /**
     * Sends ACTION_CHANNEL_NOTIFICATION_SETTINGS with this package and the channel id. If no
     * activity can handle it, the exception is logged and nothing else happens.
     */
    private void openChannelSettings(String channelId) {
        try {
            Intent notificationSettingsIntent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
            notificationSettingsIntent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
            notificationSettingsIntent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
            startActivity(notificationSettingsIntent);
        } catch (Exception e) {
            Log.e(TAG, "Starting notification channel settings activity failed. channelId = " + channelId, e);
        }
    }
    
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
    
    @Override
    public void onClick(View view) {
        if (view == smallWinSettingsButton) {
            // The system looks up the channel by this id, so it has to be the id under which that
            // channel was created.
            openChannelSettings("1_lotto_small_win");
        } else if (view == bigWinSettingsButton) {
            openChannelSettings("2_lotto_big_win");
        } else if (view == bigWinInfoButton) {
            try {
                Intent displayIntent = new Intent(this, HelpViewActivity.class);
                // Unlike the raw-resource help in the preferences screen, this help comes from an
                // internet URL and is given an explicit title.
                String bigWinHelpUrl = AppSettings.getBigWinHelpUrl();
                displayIntent.putExtra("htmlInternetUrl", bigWinHelpUrl);
                String bigWinHelpTitle = Texts.getText(R.string.notification_sounds_big_win_help_title);
                displayIntent.putExtra("title", bigWinHelpTitle);
                startActivity(displayIntent);
            } catch (Exception e) {
                Log.e(TAG, "Displaying Big Win help failed.", e);
            }
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            super.finish(); // a restored instance is closed instead of being rebuilt
            return;
        }
        setContentView(R.layout.win_notification_settings_view);
        setTitle(R.string.win_notification_settings_activity_title);
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        
        TextView infoText = findViewById(R.id.win_notification_settings_info_text);
        // The info text is HTML from the string resources; trailing newlines left by Html.fromHtml
        // are trimmed before it is shown.
        infoText.setText(AppUtils.trimTrailingNewlines(Html.fromHtml(Texts.getText(R.string.win_notification_settings_info2))));
        
        smallWinSettingsButton = findViewById(R.id.win_notification_settings_small_win_settings_button);
        bigWinSettingsButton = findViewById(R.id.win_notification_settings_big_win_settings_button);
        
        bigWinInfoButton = findViewById(R.id.win_notification_settings_big_win_info_button);
        
        smallWinSettingsButton.setOnClickListener(this);
        bigWinSettingsButton.setOnClickListener(this);
        
        bigWinInfoButton.setOnClickListener(this);
    }
}
