/*
 * Lets the user switch four notification alarms on or off, stores each choice as a boolean in
 * Prefs, and opens the matching detail settings. onCreate puts the stored flags into the switches
 * and only then attaches the listeners. onCheckedChanged writes each change back and calls the
 * update methods that enable or grey the related controls; the win alarm switch also gates the
 * no-win switch. The settings buttons open WinNotificationSettingsActivity or the system settings
 * of a notification channel. Two layouts open GCM dialogs for re-registering or sending a test
 * message, and onStop saves the alarm settings to external storage.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;

import app.lottery.filter.Texts;
import app.lottery.core.gcm.ServerMessenger;
import de.callavan.lotto.gcmfirebase.GcmRegistration;
import de.callavan.lotto.util.AlarmSettings;
import de.callavan.lotto.util.AppStorage;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;
import de.callavan.lotto.util.Prefs;

/**
 * This class allows a configuration of the four supported notification alarms:
 * <ul>
 * <li>winning alarm,</li>
 * <li>no winning alarm,</li>
 * <li>ticket expired alarm and</li>
 * <li>general info alarm.</li>
 * </ul>
 */
@TargetApi(Build.VERSION_CODES.O)
public class NotificationActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private static final String logTag = AppUtils
			.getClassTag(NotificationActivity.class);

	/**
	 * The up arrow enabled in onCreate simply closes this screen.
	 */
	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}

	/**
	 * The four switches and their settings buttons are bound once in onCreate. onCheckedChanged
	 * tells the switches apart by reference, and onClick tells the views apart by view id.
	 */
	private SwitchCompat winAlarmSwitch;
	private SwitchCompat noWinAlarmSwitch;
	private SwitchCompat expiredTicketsSwitch;
	private SwitchCompat generalInfoSwitch;
	private Button winSettingsButton;
	private Button noWinSettingsButton;
	private Button expiredSettingsButton;
	private Button generalSettingsButton;

	/**
	 * Clears both stored registration ids before registering again. Until a new gcmRegistrationId
	 * is stored, showGcmTestDialog offers registration instead of a test send.
	 */
	private void resetGcmRegistration() {
		Prefs.getInstance().putString("gcmRegistrationId", null);
		Prefs.getInstance().putString("gcmCallavanRegId", null);
		GcmRegistration.register(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Prefs prefs = Prefs.getInstance();
		// Each switch writes its own preference key. The win switch also refreshes the no-win
		// controls, because the no-win alarm depends on it.
		if (buttonView == winAlarmSwitch) {
			prefs.putBoolean("gewinnAlarmActivated", isChecked);
			logEvent(logTag, "onCheckedChanged(): WIN_ALARM_ACTIVATED set to "
					+ isChecked);
			// The order matters. updateWinAlarmViews paints the no-win button in the enabled
			// colour whenever the win alarm is on, and updateNoWinButton then sets its final state
			// from both switches. For example, win on and no-win off leaves the no-win button
			// disabled and greyed.
			updateWinAlarmViews();
			updateNoWinButton();
		} else if (buttonView == noWinAlarmSwitch) {
			prefs.putBoolean("alarmNotifyNoGewinn", isChecked);
			logEvent(logTag, "onCheckedChanged(): ALARM_NOTIFY_NO_WIN set to "
					+ isChecked);
			updateNoWinButton();
		} else if (buttonView == expiredTicketsSwitch) {
			prefs.putBoolean("scheinExpiredAlarmActivated", isChecked);
			logEvent(
					logTag,
					"onCheckedChanged(): TICKET_EXPIRED_ALARM_ACTIVATED set to "
							+ isChecked);
			updateExpiredButton();
		} else if (buttonView == generalInfoSwitch) {
			prefs.putBoolean("generalInfoAlarmActivated", isChecked);
			logEvent(
					logTag,
					"onCheckedChanged(): GENERAL_INFO_ALARM_ACTIVATED set to "
							+ isChecked);
			updateGeneralInfoButton();
		} else {
			Log.w(
					logTag,
					"onCheckedChanged() called for unexpected CompoundButton"
							+ " with Id = " + buttonView.getId());
		}
	}

	@Override
	public void onClick(View v) {
		// The win alarm has its own settings screen. The other three buttons open the system
		// settings of their notification channels by fixed channel id.
		if (v.getId() == R.id.notification_winning_alarm_win_settings_button) {
			Intent intent = new Intent(this, WinNotificationSettingsActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.notification_winning_alarm_no_win_settings_button) {
			openChannelSettings( "3_lotto_no_win");
		} else if (v.getId() == R.id.notification_winning_alarm_expired_settings_button) {
			openChannelSettings( "4_lotto_expired");
		} else if (v.getId() == R.id.notification_winning_alarm_general_settings_button) {
			openChannelSettings( "6_lotto_misc");
		} else if (v.getId() == R.id.notification_gcm_test_layout) {
			showGcmTestDialog();
		}
		else if (v.getId() == R.id.notification_gcm_registration_layout) {
			showGcmRegistrationDialog();
		}
		else {
			Log.w(logTag, "Unexpected view \"" + v.getClass().getSimpleName()
					+ "\" with Id = " + v.getId());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// No reinitialization when the activity is recreated.
			super.finish();
			return;
		}
		setContentView(R.layout.notification_view);
		setTitle(R.string.notification_activity_title);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		Prefs prefs = Prefs.getInstance();
		winAlarmSwitch = findViewById(R.id.notification_winning_alarm_checkbox);
		noWinAlarmSwitch = findViewById(R.id.notification_no_win_alarm_checkbox);
		expiredTicketsSwitch = findViewById(R.id.notification_expired_tickets_checkbox);
		generalInfoSwitch = findViewById(R.id.notification_general_info_checkbox);
		winSettingsButton = findViewById(R.id.notification_winning_alarm_win_settings_button);
		noWinSettingsButton = findViewById(R.id.notification_winning_alarm_no_win_settings_button);
		expiredSettingsButton = findViewById(R.id.notification_winning_alarm_expired_settings_button);
		generalSettingsButton = findViewById(R.id.notification_winning_alarm_general_settings_button);
		findViewById(R.id.notification_gcm_test_layout).setOnClickListener(this);
		findViewById(R.id.notification_gcm_registration_layout).setOnClickListener(this);
		// All four alarms default to on when no value is stored.
		boolean winAlarmActivated = prefs.getBoolean("gewinnAlarmActivated", true);
		logEvent(logTag, "onCreate(): WIN_ALARM_ACTIVATED = "
				+ winAlarmActivated);
		winAlarmSwitch.setChecked(winAlarmActivated);
		boolean noWinAlarmActivated = prefs.getBoolean("alarmNotifyNoGewinn", true);
		logEvent(logTag, "onCreate(): ALARM_NOTIFY_NO_WIN = "
				+ noWinAlarmActivated);
		noWinAlarmSwitch.setChecked(noWinAlarmActivated);
		boolean expiredAlarmActivated = prefs.getBoolean("scheinExpiredAlarmActivated", true);
		logEvent(logTag, "onCreate(): TICKET_EXPIRED_ALARM_ACTIVATED = "
				+ expiredAlarmActivated);
		expiredTicketsSwitch.setChecked(expiredAlarmActivated);
		boolean generalInfoActivated = prefs.getBoolean("generalInfoAlarmActivated", true);
		logEvent(logTag, "onCreate(): GENERAL_INFO_ALARM_ACTIVATED = "
				+ generalInfoActivated);
		generalInfoSwitch.setChecked(generalInfoActivated);
		updateWinAlarmViews();
		// Listeners are attached only after setChecked, so restoring the stored states does not
		// call onCheckedChanged and write them back.
		winSettingsButton.setOnClickListener(this);
		noWinSettingsButton.setOnClickListener(this);
		expiredSettingsButton.setOnClickListener(this);
		generalSettingsButton.setOnClickListener(this);
		winAlarmSwitch.setOnCheckedChangeListener(this);
		noWinAlarmSwitch.setOnCheckedChangeListener(this);
		expiredTicketsSwitch.setOnCheckedChangeListener(this);
		generalInfoSwitch.setOnCheckedChangeListener(this);
		// With the listeners in place, every dependent control is brought in line with the
		// restored switch states.
		updateWinAlarmViews();
		updateNoWinButton();
		updateExpiredButton();
		updateGeneralInfoButton();
	}

	/**
	 * Each time the screen stops, the current alarm settings are loaded and written to external
	 * storage. Any exception is caught and dropped.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		try {
			Log.d(logTag, "Saving Prefs to external storage.");
			AppStorage.savePrefs(AlarmSettings.load());
		} catch (Exception e) {
		}
	}

	/**
	 * Enables the expired-ticket settings button only while its switch is on, and sets the
	 * matching text colour.
	 */
	private void updateExpiredButton() {
		if (expiredTicketsSwitch.isChecked()) {
			expiredSettingsButton.setEnabled(true);
			expiredSettingsButton.setTextColor(getResources().getColor(
					R.color.property_button));
		} else {
			expiredSettingsButton.setEnabled(false);
			expiredSettingsButton.setTextColor(getResources().getColor(
					R.color.property_button_disabled));
		}
	}

	/**
	 * Enables the general-info settings button only while its switch is on, and sets the matching
	 * text colour.
	 */
	private void updateGeneralInfoButton() {
		if (generalInfoSwitch.isChecked()) {
			generalSettingsButton.setEnabled(true);
			generalSettingsButton.setTextColor(getResources().getColor(
					R.color.property_button));
		} else {
			generalSettingsButton.setEnabled(false);
			generalSettingsButton.setTextColor(getResources().getColor(
					R.color.property_button_disabled));
		}
	}

	/**
	 * The no-win settings button is usable only when both the no-win and the win alarm are
	 * switched on.
	 */
	private void updateNoWinButton() {
		if (noWinAlarmSwitch.isChecked() && winAlarmSwitch.isChecked()) {
			noWinSettingsButton.setEnabled(true);
			noWinSettingsButton.setTextColor(getResources().getColor(
					R.color.property_button));
		} else {
			noWinSettingsButton.setEnabled(false);
			noWinSettingsButton.setTextColor(getResources().getColor(
					R.color.property_button_disabled));
		}
	}

	/**
	 * When the win alarm is off, its settings button and the no-win switch are disabled, and the
	 * no-win label, comment and button are greyed. The no-win switch keeps its checked state, and
	 * the enabled state of the no-win button is left to updateNoWinButton.
	 */
	private void updateWinAlarmViews() {
		TextView labelView = findViewById(R.id.notification_no_gewinn_label);
		TextView commentView = findViewById(R.id.notification_no_gewinn_comment);
		if (winAlarmSwitch.isChecked()) {
			winSettingsButton.setEnabled(true);
			winSettingsButton.setTextColor(getResources().getColor(
					R.color.property_button));
			noWinAlarmSwitch.setEnabled(true);
			noWinSettingsButton.setTextColor(getResources().getColor(
					R.color.property_button));
			labelView.setTextColor(getResources().getColor(
					R.color.property_label_text));
			commentView.setTextColor(getResources().getColor(
					R.color.property_comment_text));
		} else {
			winSettingsButton.setEnabled(false);
			winSettingsButton.setTextColor(getResources().getColor(
					R.color.property_button_disabled));
			noWinAlarmSwitch.setEnabled(false);
			noWinSettingsButton.setTextColor(getResources().getColor(
					R.color.property_button_disabled));
			labelView.setTextColor(getResources().getColor(
					R.color.property_label_text_disabled));
			commentView.setTextColor(getResources().getColor(
					R.color.property_comment_text_disabled));
		}
	}

	/**
	 * The register button resets the GCM registration and shows a toast; the back button only
	 * closes the dialog.
	 */
	private void showGcmRegistrationDialog() {
		AlertDialog dlg = (new AlertDialog.Builder(this)).create();
		dlg.setTitle(R.string.notification_gcm_registration_label);
		CharSequence msg = Html.fromHtml(Texts
				.getText(R.string.notification_gcm_test_registration_txt));
		dlg.setMessage(msg);
		dlg.setButton(Dialog.BUTTON_POSITIVE,
				Texts.getText(R.string.notification_gcm_test_register),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						NotificationActivity.this.resetGcmRegistration();
						AppUtils.showToastResIcon(NotificationActivity.this,
								R.string.notification_gcm_registration_toast,
								Toast.LENGTH_SHORT);
					}
				});
		dlg.setButton(Dialog.BUTTON_NEGATIVE,
				Texts.getText(R.string.misc_back), (DialogInterface.OnClickListener) null);
		dlg.show();
		// The text size is adjusted after show(), once the dialog views exist.
		AppUtils.setAlertTextSize(dlg);
	}

	private void showGcmTestDialog() {
		AlertDialog dlg = (new AlertDialog.Builder(this)).create();
		dlg.setTitle(R.string.notification_gcm_test_label);
		CharSequence msg = null;
		final Prefs prefs = Prefs.getInstance();
		// The stored registration id decides which dialog is shown. Without an id the positive
		// button registers. With an id it sends a test request to the server for that id and the
		// stored installationId.
		final String registrationId = prefs.getString("gcmRegistrationId", null);
		if (registrationId == null) {
			msg = Html.fromHtml(Texts
					.getText(R.string.notification_gcm_test_not_registered_txt));
			dlg.setMessage(msg);
			dlg.setButton(Dialog.BUTTON_POSITIVE,
					Texts.getText(R.string.notification_gcm_test_register),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							NotificationActivity.this.resetGcmRegistration();
						}
					});
		} else {
			msg = Html
					.fromHtml(Texts
							.getText(R.string.notification_gcm_test_send_request_txt));
			dlg.setMessage(msg);
			dlg.setButton(Dialog.BUTTON_POSITIVE,
					Texts.getText(R.string.notification_gcm_test_send),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							(new ServerMessenger()).sendGcmTestRequest(
									registrationId,
									prefs.getString("installationId", ""));
						}
					});
		}
		dlg.setButton(Dialog.BUTTON_NEGATIVE,
				Texts.getText(R.string.misc_back), (DialogInterface.OnClickListener) null);
		dlg.show();
		AppUtils.setAlertTextSize(dlg);
	}

	// Event logging is a no-op.
	private void logEvent(String logTag, String message) {
	}

	/**
	 * Opens the system settings of the given notification channel, with the extras
	 * EXTRA_APP_PACKAGE and EXTRA_CHANNEL_ID, available from API 26. If no activity handles the
	 * intent, the exception is logged and nothing opens.
	 */
	private void openChannelSettings(String channelId) {
		try {
			Intent intent = new Intent();
			intent.setAction(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
			intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
			intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
			startActivity(intent);
		} catch (Exception e) {
			Log.e(logTag, "Starting notification channel settings activity failed. channelId = " + channelId, e);
		}
	}

}
