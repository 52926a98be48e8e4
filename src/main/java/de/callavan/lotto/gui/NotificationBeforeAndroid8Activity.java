/*
 * Builds a notification settings screen: four switches keep their on/off state as booleans in
 * Prefs. Clickable rows open the alarm help, the sound settings screen, or dialogs that either
 * reset the push-message registration or send a test request. onCreate loads each boolean into its
 * switch before attaching listeners, so only later user changes reach onCheckedChanged, which
 * writes the matching key. The no-win switch is enabled only while the winning-alarm switch is on,
 * kept in step by updateNoWinAlarmState. Each time the screen stops, the alarm settings are loaded
 * and saved to external storage.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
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

public class NotificationBeforeAndroid8Activity extends BaseActivity
		implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private static final String TAG = AppUtils.getClassTag(NotificationBeforeAndroid8Activity.class);
	
	/**
	 * Bound in onCreate; onCheckedChanged tells the four switches apart by identity, so each field
	 * must hold the view whose pref key it stands for.
	 */
	private SwitchCompat winningAlarmSwitch;
	private SwitchCompat noWinAlarmSwitch;
	private SwitchCompat expiredTicketsSwitch;
	private SwitchCompat generalInfoSwitch;
	
	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}

	/**
	 * Clears both stored registration ids, then asks GcmRegistration to register again.
	 * showGcmTestDialog treats a null gcmRegistrationId as not registered, so it offers
	 * registration instead of a test until a new id is stored.
	 */
	private void resetGcmRegistration() {
		Prefs.getInstance().putString("gcmRegistrationId", null);
		Prefs.getInstance().putString("gcmCallavanRegId", null);
		GcmRegistration.register(this);					// neue GCM-Registrierung durchführen
	}
	
	/**
	 * Greys out and disables the no-win switch while the winning alarm is off. Its checked state
	 * and stored value are left as they are, so the value returns unchanged when the winning alarm
	 * is switched on again.
	 */
	private void updateNoWinAlarmState() {
		TextView labelView = findViewById(R.id.notification_no_gewinn_label);
		TextView commentView = findViewById(R.id.notification_no_gewinn_comment);
		if (winningAlarmSwitch.isChecked()) {
			noWinAlarmSwitch.setEnabled(true);
			labelView.setTextColor(getResources().getColor(R.color.property_label_text));
			commentView.setTextColor(getResources().getColor(R.color.property_comment_text));
		} else {
			noWinAlarmSwitch.setEnabled(false);
			labelView.setTextColor(getResources().getColor(R.color.property_label_text_disabled));
			commentView.setTextColor(getResources().getColor(R.color.property_comment_text_disabled));
		}
	}

	/**
	 * The positive button resets the registration and shows a toast; the negative button has no
	 * listener and only closes the dialog.
	 */
	private void showGcmRegistrationDialog() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(R.string.notification_gcm_registration_label);
		alertDialog.setMessage(Html.fromHtml(Texts.getText(R.string.notification_gcm_test_registration_txt)));
		
		// Register Button
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, Texts.getText(R.string.notification_gcm_test_register), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				resetGcmRegistration();
				AppUtils.showToastResIcon(NotificationBeforeAndroid8Activity.this, R.string.notification_gcm_registration_toast, Toast.LENGTH_SHORT);
			}
		});

        // Back Button
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, Texts.getText(R.string.misc_back), (DialogInterface.OnClickListener) null);
		
		alertDialog.show();
		// Text size is adjusted after show(), once the dialog has built its views.
		AppUtils.setAlertTextSize(alertDialog);
	}
	
	private void showGcmTestDialog() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(R.string.notification_gcm_test_label);

		final Prefs prefs = Prefs.getInstance();
		// The id is final so the anonymous listener can capture it; the send button uses the id
		// read when the dialog opened, not one stored later.
		final String registrationId = prefs.getString("gcmRegistrationId", null);
		if (registrationId == null) {					// nicht registriert --> Neuregistrierung anbieten
			alertDialog.setMessage(Html.fromHtml(Texts.getText(R.string.notification_gcm_test_not_registered_txt)));
			
			// Register Button
	        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, Texts.getText(R.string.notification_gcm_test_register), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					resetGcmRegistration();
				}
			});
		} else {														// registriert: Test-Anfrage anbieten
			alertDialog.setMessage(Html.fromHtml(Texts.getText(R.string.notification_gcm_test_send_request_txt)));
			
			// Send Button
	        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, Texts.getText(R.string.notification_gcm_test_send), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The installation id falls back to an empty string when none is stored.
					new ServerMessenger().sendGcmTestRequest(registrationId, prefs.getString("installationId", ""));
				}
			});
		}

        // Back Button
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, Texts.getText(R.string.misc_back), (DialogInterface.OnClickListener) null);
		
		alertDialog.show();
		AppUtils.setAlertTextSize(alertDialog);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		Prefs prefs = Prefs.getInstance();
		if (compoundButton == winningAlarmSwitch) {
			prefs.putBoolean("gewinnAlarmActivated", isChecked);
			log(TAG, "onCheckedChanged(): WIN_ALARM_ACTIVATED set to " + isChecked);
			updateNoWinAlarmState();
		} else if (compoundButton == noWinAlarmSwitch) {
			prefs.putBoolean("alarmNotifyNoGewinn", isChecked);
			log(TAG, "onCheckedChanged(): ALARM_NOTIFY_NO_WIN set to " + isChecked);
		} else if (compoundButton == expiredTicketsSwitch) {
			prefs.putBoolean("scheinExpiredAlarmActivated", isChecked);
			log(TAG, "onCheckedChanged(): TICKET_EXPIRED_ALARM_ACTIVATED set to " + isChecked);
		} else if (compoundButton == generalInfoSwitch) {
			prefs.putBoolean("generalInfoAlarmActivated", isChecked);
			log(TAG, "onCheckedChanged(): GENERAL_INFO_ALARM_ACTIVATED set to " + isChecked);
		} else {
			Log.w(TAG, "onCheckedChanged() called for unexpected CompoundButton with Id = " + compoundButton.getId());
		}
	}
	
	@Override
	public void onClick(View v) {
		// Routes clicks by view id. Both activity launches are wrapped so that a failed start is
		// logged instead of ending the screen with an exception.
		if (v.getId() == R.id.notification_winning_alarm_help_button) {
			try {
				Intent intent = new Intent(this, HelpViewActivity.class);
				intent.putExtra("htmlFileId", R.raw.alarm_help);
				startActivity(intent);
			} catch (Exception e) {
				Log.e(TAG, "Displaying alarm help failed.", e);
			}
		} else if (v.getId() == R.id.notification_sounds_layout) {
			try {
				startActivity(new Intent(this, NotificationSoundsActivity.class));
			} catch (Exception e) {
				Log.e(TAG, "Launching NotificationSoundsActivity failed.", e);
			}
		} else if (v.getId() == R.id.notification_gcm_test_layout) {
			showGcmTestDialog();
		} else if (v.getId() == R.id.notification_gcm_registration_layout) {
			showGcmRegistrationDialog();
		} else {
			Log.w(TAG, "Unexpected view \"" + v.getClass().getSimpleName() + "\" with Id = " + v.getId());
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// When the system recreates this activity from saved state, it closes at once instead of
		// rebuilding the screen.
		if (savedInstanceState != null) {
			super.finish();
			return;
		}
		
		setContentView(R.layout.notification_before_android8_view);
		setTitle(R.string.notification_activity_title);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		
		Prefs prefs = Prefs.getInstance();

		winningAlarmSwitch = findViewById(R.id.notification_winning_alarm_checkbox);
		noWinAlarmSwitch = findViewById(R.id.notification_no_win_alarm_checkbox);
		expiredTicketsSwitch = findViewById(R.id.notification_expired_tickets_checkbox);
		generalInfoSwitch = findViewById(R.id.notification_general_info_checkbox);
        View soundsView = findViewById(R.id.notification_sounds_layout);
        View testView = findViewById(R.id.notification_gcm_test_layout);
        View registrationView = findViewById(R.id.notification_gcm_registration_layout);

        soundsView.setOnClickListener(this);
        testView.setOnClickListener(this);
        registrationView.setOnClickListener(this);

		// All four switches default to on when their key has never been stored.
		boolean winEnabled = prefs.getBoolean("gewinnAlarmActivated", true);
		log(TAG, "onCreate(): WIN_ALARM_ACTIVATED = " + winEnabled);
		winningAlarmSwitch.setChecked(winEnabled);

		boolean noWinEnabled = prefs.getBoolean("alarmNotifyNoGewinn", true);		// Default-Wert = true
		log(TAG, "onCreate(): ALARM_NOTIFY_NO_WIN = " + noWinEnabled);
		noWinAlarmSwitch.setChecked(noWinEnabled);
	
		boolean expiredEnabled = prefs.getBoolean("scheinExpiredAlarmActivated", true);	// Default-Wert = true
		log(TAG, "onCreate(): TICKET_EXPIRED_ALARM_ACTIVATED = " + expiredEnabled);
		expiredTicketsSwitch.setChecked(expiredEnabled);
			
		boolean generalInfoEnabled = prefs.getBoolean("generalInfoAlarmActivated", true);	// Default-Wert = true
		log(TAG, "onCreate(): GENERAL_INFO_ALARM_ACTIVATED = " + generalInfoEnabled);
		generalInfoSwitch.setChecked(generalInfoEnabled);
				
		findViewById(R.id.notification_winning_alarm_help_button).setOnClickListener(this);
		// Sets the no-win switch's enabled state from the value just loaded, because no listener
		// is attached yet to do it.
		updateNoWinAlarmState();
		
		// Listeners are attached only after the initial setChecked calls, so loading the stored
		// values does not write them back or log them as changes.
		winningAlarmSwitch.setOnCheckedChangeListener(this);
		noWinAlarmSwitch.setOnCheckedChangeListener(this);
		expiredTicketsSwitch.setOnCheckedChangeListener(this);
		generalInfoSwitch.setOnCheckedChangeListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Runs on every stop, including when the sound screen or help is opened on top. Any
		// exception from loading or saving is discarded so stopping goes on.
		try {
			Log.d(TAG, "Saving Prefs to external storage.");
			AppStorage.savePrefs(AlarmSettings.load());
		} catch (Exception e) {}
	}
	
	private void log(String tag, String message) {
	}
}
