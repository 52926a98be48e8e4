/*
 * Lets the user pick the notification sound for five message kinds (small win, big win, no win,
 * expired tickets, general info) through the system ringtone picker, and shows each current choice
 * by its ringtone title. onClick records which pref key and which name label were clicked in
 * soundPrefKey and selectedNameView and then starts the picker. onActivityResult uses those two
 * fields to save the picked URI string and update the label, so a result is only meaningful after
 * such a click. A silent pick is stored as the marker "*SILENCE", while a missing key falls back
 * to the default notification sound, except for general info, which falls back to silence. The
 * public static helpers parseSoundUri and getSoundUriOrDefault apply the same rules without
 * needing an instance.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.app.Activity;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;

import app.settings.AppSettings;
import app.lottery.filter.Texts;
import de.callavan.lotto.util.AlarmSettings;
import de.callavan.lotto.util.AppStorage;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;
import de.callavan.lotto.util.Prefs;

public class NotificationSoundsActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	
	private static final String TAG = AppUtils.getClassTag(NotificationSoundsActivity.class);
	
	/**
	 * Returns the system default notification URI as a string when a sound is required; otherwise
	 * it returns null, meaning no sound.
	 */
	private static String getDefaultSoundUri(boolean soundRequired) {
		return soundRequired ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString() : null;
	}
	
	/**
	 * Pref key of the row whose picker is open; set in onClick and read in onActivityResult
	 * together with selectedNameView.
	 */
	private String soundPrefKey;
	private TextView selectedNameView;
	private TextView smallWinNameView;
	private TextView bigWinNameView;
	private TextView noWinNameView;
	private TextView expiredTicketsNameView;
	private TextView generalInfoNameView;
	private SwitchCompat prioritySwitch;
	
	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}

	/**
	 * Opens the system picker for notification sounds, with a silent entry offered, a title built
	 * from the row's label, and sound_uri passed as the existing choice. The result comes back in
	 * onActivityResult under request code 5.
	 */
	private void launchRingtonePicker(int sounds_win_title, Uri sound_uri) {
		String title = Texts.formatText(R.string.notification_sounds_win_picker, Texts.getText(sounds_win_title));
		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, title);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, sound_uri);
		startActivityForResult(intent, 5);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		// Auswahldialog für Audiodatei wurde geschlossen
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only this picker's request code with an OK result is handled; cancelling leaves both
		// pref and label unchanged.
		if (resultCode == Activity.RESULT_OK && requestCode == 5) {
			Uri soundUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			String soundUriStr;
			if (soundUri != null) {
				soundUriStr = soundUri.toString();
				Ringtone ringtone = RingtoneManager.getRingtone(this, soundUri);
				Log.dm(TAG, "Selected Ringtone for \"" + soundPrefKey + "\" = " + ringtone.getTitle(this));
				// Picking a real sound for the big-win row brings the priority option back.
				if (selectedNameView == bigWinNameView) {
					setPriorityVisible(true);
				}
			} else {
				if (selectedNameView == bigWinNameView) {
					setPriorityVisible(false);
				}
				// A null picked URI means the user chose silent. Storing the marker instead of
				// null keeps it apart from an unset key, which parseSoundUri would turn into the
				// default sound.
				soundUriStr = "*SILENCE";
			}
			
			// The string passed here is never null, so the fallback flag has no effect: the marker
			// yields the silence text, any other string the ringtone's title.
			selectedNameView.setText(getSoundTitle(soundUriStr, false));
			
			Log.dm(TAG, soundPrefKey + " = " + soundUriStr);
			Prefs.getInstance().putString(soundPrefKey, soundUriStr);
		}
	}

	/**
	 * The priority row becomes visible only when visible is true and the device is Lollipop or
	 * later; every other case hides it.
	 */
	private void setPriorityVisible(boolean visible) {
		LinearLayout priorityLayout = findViewById(R.id.notification_sounds_priority_layout);	
		if (!visible) {
			priorityLayout.setVisibility(View.GONE);
			return;
		}
		
		TextView priorityLabel = findViewById(R.id.notification_sounds_priority_label);
		TextView priorityComment = findViewById(R.id.notification_sounds_priority_comment);
		if (AppUtils.isLollipopOrLater()) {
			priorityLabel.setText(R.string.notification_sounds_priority_label_v5);
			priorityComment.setText(R.string.notification_sounds_priority_comment_v5);
			priorityLayout.setVisibility(View.VISIBLE);
		} else if (AppUtils.isJellyBeanOrLater()) {
			priorityLayout.setVisibility(View.GONE);
		} else {
			priorityLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		// Only the priority switch is handled; its value is stored under soundBigWinPriority.
		Prefs prefs = Prefs.getInstance();
		if (compoundButton == prioritySwitch) {
			prefs.putBoolean("soundBigWinPriority", isChecked);
			Log.i(TAG, "onCheckedChanged(): SOUND_BIG_WIN_PRIO set to " + isChecked);
		} else {
			Log.w(TAG, "onCheckedChanged() called for unexpected CompoundButton with Id = " + compoundButton.getId());
		}
	}
	
	@Override
	public void onClick(View v) {
		Prefs prefs = Prefs.getInstance();
		// Each sound row reads its stored value, falling back to the default notification sound
		// for every row except general info, and passes it to the picker as the current choice.
		if (v.getId() == R.id.notification_sounds_small_win_layout) {
			soundPrefKey = "soundSmallWin";
			selectedNameView = smallWinNameView;
			Uri sound_uri = parseSoundUri(prefs.getString(soundPrefKey, null), true);
			launchRingtonePicker(R.string.notification_sounds_small_win_label, sound_uri);
		} else if (v.getId() == R.id.notification_sounds_big_win_layout) {
			soundPrefKey = "soundBigWin";
			selectedNameView = bigWinNameView;
			Uri sound_uri = parseSoundUri(prefs.getString(soundPrefKey, null), true);
			launchRingtonePicker(R.string.notification_sounds_big_win_label, sound_uri);
		} else if (v.getId() == R.id.notification_sounds_no_win_layout) {
			soundPrefKey = "soundNoWin";
			selectedNameView = noWinNameView;
			Uri sound_uri = parseSoundUri(prefs.getString(soundPrefKey, null), true);
			launchRingtonePicker(R.string.notification_sounds_no_win_label, sound_uri);
			
		} else if (v.getId() == R.id.notification_sounds_expired_tickets_layout) {
			soundPrefKey = "soundExpiredTickets";
			selectedNameView = expiredTicketsNameView;
			Uri sound_uri = parseSoundUri(prefs.getString(soundPrefKey, null), true);
			launchRingtonePicker(R.string.notification_sounds_expired_tickets_label, sound_uri);
		} else if (v.getId() == R.id.notification_sounds_general_info_layout) {
			soundPrefKey = "soundGeneralInfo";
			selectedNameView = generalInfoNameView;
			Uri sound_uri = parseSoundUri(prefs.getString(soundPrefKey, null), false);
			launchRingtonePicker(R.string.notification_sounds_general_info_label, sound_uri);
		} else if (v.getId() == R.id.notification_sounds_big_win_info) {
			try {
				Intent intent = new Intent(this, HelpViewActivity.class);
				intent.putExtra("htmlInternetUrl", AppSettings.getBigWinHelpUrl());
				intent.putExtra("title", Texts.getText(R.string.notification_sounds_big_win_help_title));
				startActivity(intent);
			} catch (Exception e) {
				Log.e(TAG, "Displaying Big Win help failed.", e);
			}
		} else {
			Log.w(TAG, "Unexpected view \"" + v.getClass().getSimpleName() + "\" with Id = " + v.getId());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Closes at once when recreated from saved state instead of rebuilding the screen.
		if (savedInstanceState != null) {
			super.finish();
			return;
		}
		
		setContentView(R.layout.notification_sounds_view);
		setTitle(R.string.notification_sounds_activity_title);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		Prefs prefs = Prefs.getInstance();
		
		LinearLayout smallWinLayout =findViewById(R.id.notification_sounds_small_win_layout);
		smallWinNameView = findViewById(R.id.notification_sounds_small_win_name);
		smallWinNameView.setText(getSoundTitle(prefs.getString("soundSmallWin", null), true));
		smallWinLayout.setOnClickListener(this);

		LinearLayout bigWinLayout = findViewById(R.id.notification_sounds_big_win_layout);
		bigWinNameView = findViewById(R.id.notification_sounds_big_win_name);
		bigWinNameView.setText(getSoundTitle(prefs.getString("soundBigWin", null), true));
		bigWinLayout.setOnClickListener(this);

		findViewById(R.id.notification_sounds_big_win_info).setOnClickListener(this);
		
		prioritySwitch = findViewById(R.id.notification_sounds_priority_checkbox);
		prioritySwitch.setChecked(prefs.getBoolean("soundBigWinPriority", false));
		// The listener is attached after setChecked, so the initial value is not written back.
		prioritySwitch.setOnCheckedChangeListener(this);
		// An unset big-win key is not the silence marker, so the priority row is shown by default
		// (on Lollipop or later).
		if ("*SILENCE".equals(prefs.getString("soundBigWin", null))) {
			setPriorityVisible(false);
		} else {
			setPriorityVisible(true);
		}

		LinearLayout noWinLayout =findViewById(R.id.notification_sounds_no_win_layout);
		noWinNameView = findViewById(R.id.notification_sounds_no_win_name);
		noWinNameView.setText(getSoundTitle(prefs.getString("soundNoWin", null), true));
		noWinLayout.setOnClickListener(this);
		
		LinearLayout expiredTicketsLayout =findViewById(R.id.notification_sounds_expired_tickets_layout);
		expiredTicketsNameView = findViewById(R.id.notification_sounds_expired_tickets_name);
		expiredTicketsNameView.setText(getSoundTitle(prefs.getString("soundExpiredTickets", null), true));
		expiredTicketsLayout.setOnClickListener(this);
			
		LinearLayout generalInfoLayout =findViewById(R.id.notification_sounds_general_info_layout);
		generalInfoNameView = findViewById(R.id.notification_sounds_general_info_name);
		// General info is resolved without fallback, so an unset key is shown as silence.
		generalInfoNameView.setText(getSoundTitle(prefs.getString("soundGeneralInfo", null), false));
		generalInfoLayout.setOnClickListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			Log.d(TAG, "Saving Prefs to external storage.");
			AppStorage.savePrefs(AlarmSettings.load());
		} catch (Exception e) {}
	}
	
	/**
	 * Resolves a stored value to a display title. The silence marker and any null URI give the
	 * silence text; otherwise the ringtone's title is used. For example, null with
	 * isFallBackDefault true resolves to the default notification sound's title. If no Ringtone
	 * exists for the URI, it logs an error and also shows the silence text.
	 */
	private String getSoundTitle(String uriStr, boolean isFallBackDefault) {
		if (uriStr != null && uriStr.equals("*SILENCE")) {
			return Texts.getText(R.string.notification_sounds_silence);
		}
		
		Uri uri = parseSoundUri(uriStr, isFallBackDefault);
		if (uri == null) {
			return Texts.getText(R.string.notification_sounds_silence);
		}
			
		Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
		if (ringtone != null) {
			return ringtone.getTitle(this);
		}
		Log.e(TAG, "No Ringtone for Uri = " + uriStr);
		return Texts.getText(R.string.notification_sounds_silence);
	}
	
	/**
	 * Maps a stored string to a URI. "*SILENCE" gives null. Null gives the default notification
	 * URI when isFallBackDefault is set, and null otherwise. Any other string is parsed as it
	 * stands.
	 */
	public static Uri parseSoundUri(String uriStr, boolean isFallBackDefault) {
		if (uriStr != null && uriStr.equals("*SILENCE")) {
			return null;
		}
		return uriStr == null ? (isFallBackDefault ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) : null) : Uri.parse(uriStr);
	}
	
	/**
	 * Returns the stored string unchanged when one exists, including the silence marker. Only for
	 * an unset key does it choose a default, which is null (no sound) for soundGeneralInfo. An
	 * unknown key with nothing stored throws a RuntimeException.
	 */
	public static String getSoundUriOrDefault(String soundPrefKey) {
		String soundUri = Prefs.getInstance().getString(soundPrefKey, null);
		if (soundUri != null) {
			return soundUri;
		}
		
		switch (soundPrefKey) {
			case "soundSmallWin":
			case "soundBigWin":
			case "soundNoWin":
				return getDefaultSoundUri(true);
			case "soundExpiredTickets":
				return getDefaultSoundUri(true);
			case "soundGeneralInfo":
				return getDefaultSoundUri(false);
		}
		
		throw new RuntimeException("Invalid soundType = \"" + soundPrefKey + "\" in getSoundUriString()");
	}
}
