/*
 * Shows an info dialog with the app version, a feedback button, an optional developer page link
 * and hidden ways into developer tools. onCreate inflates the layout, stores the store suffix in
 * appVariant and routes clicks to onClick and touches on one logo image to onTouch. Clicking the
 * version text opens a second AlertDialog with diagnostics from Prefs, display metrics and network
 * time; its buttons send or show the logs. appVariant is read by showDeveloperInfo and
 * sendFeedbackEmail, so both need onCreate to have run first.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.settings.AppSettings;
import app.lottery.filter.Texts;
import de.callavan.lotto.gcmfirebase.GcmRegistration;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.DayCalendar;
import de.callavan.lotto.util.LogReporter;
import de.callavan.lotto.util.Log;
import de.callavan.lotto.util.NetworkTime;
import de.callavan.lotto.util.Prefs;
import org.threeten.bp.LocalDate;

@SuppressLint("DefaultLocale") 
public class InfoBoxDialog extends WidthLimitedDialog implements
		View.OnClickListener, View.OnTouchListener
{
	private static final String TAG = AppUtils.getClassTag(InfoBoxDialog.class);
	
	private Activity activity;
	/**
	 * Time of the last ACTION_DOWN on the logo image, or 0 when no press is pending.
	 */
	private long touchDownTime;
	/**
	 * Store suffix set in onCreate and appended to the version text, the developer info and the
	 * feedback subject; it is null before onCreate.
	 */
	private String appVariant;
	
	public InfoBoxDialog(Activity activity) {
		super(activity, 300, 320);
		this.activity = activity;
	}
	
	private String describeAlarm() {
		String textmsg = "";
		Prefs prefs = Prefs.getInstance();
		long now = System.currentTimeMillis();
		// Läuft der Alarm?
		long lastAlarmHeartbeat = prefs.getLong("alarmHeartbeat", 0L, true);

		// A heartbeat of 0, which is also the default, counts as no alarm recorded.
		if (lastAlarmHeartbeat > 0) 
		{
			long alarmDuration = now - lastAlarmHeartbeat;
			// Integer division truncates, e.g. a heartbeat 150000 ms ago gives 2 minutes.
			long minutesDuration = alarmDuration / 60000 ;
			textmsg = "Last alarm " + minutesDuration+ " minute(s) ago."; 
		} else
			textmsg = "No alarm recorded.";

		return textmsg;
	}

	/**
	 * In developMode the logs are uploaded, otherwise they are e-mailed; a failure is only logged
	 * and the user sees nothing.
	 */
	private void sendLogs() 
	{
		try {
			if (MainActivity.developMode)
				new LogReporter().uploadLogs(activity);
			else
				new LogReporter().emailLogs(activity);
		} catch(Exception e) {
			Log.e(TAG, "Sending log files failed.", e);
		}
	}

	/**
	 * Shows prefs, display and time details for diagnosis. GCM details appear only with
	 * gcmEnabled and the token is masked. Density is 160 times densityFactor, e.g. 2.0 gives
	 * 320.0 dpi.
	 */
	private void showDeveloperInfo()
	{
		Prefs prefs = Prefs.getInstance();
		int lastNewsMsgNo = prefs.getInt("currentOneTimeMsgNo", 0);
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		String gcmRegistrationInfoText = "";
		String sntpTimeInfoText = "";
		String dailyTaskInfo = "";
		
		LocalDate lastDailyTaskRun = prefs.getLocalDate("dailyTaskCheckDay", null);
		// When no check day is stored the line is left out of the message.
		if (lastDailyTaskRun != null)
			dailyTaskInfo = "\nDaily tasks check = " + AppUtils.formatLocalDate(lastDailyTaskRun);
			  
		if (MainActivity.gcmEnabled) {
			String regId = prefs.getString("gcmRegistrationId", null);
			// The token is shown masked, together with its String hash and the registration time
			// from gcmRegistrationTime (0 when missing).
			gcmRegistrationInfoText = (regId != null) ? "\nGCM ID = " + GcmRegistration.maskToken(regId) + 
					"\nGCM ID hash = " + regId.hashCode() + 
					"\nGCM ID received = " + new DayCalendar(prefs.getLong("gcmRegistrationTime", 0L))
						: "\nGCM ID = null";
		} else {
			gcmRegistrationInfoText = "";
		}
		
		NetworkTime sntpTime = NetworkTime.getInstance();
		// sntpTimeInfoText is still empty here, so the unsynced case reads just "not avail.".
		sntpTimeInfoText = "\nSNTP-Time (CET) = " + (sntpTime.isSynced() ? AppUtils.formatDateRelative(sntpTime.getNow(), false) : sntpTimeInfoText + "not avail.");
		
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity).setTitle("Developer Info");
		AlertDialog dialog = dialogBuilder.setMessage(
			"Alarm activated = " + prefs.getBoolean("alarmActivated", false) + "\n" +
			describeAlarm() +		
			"\nLast consumed msg no = " + lastNewsMsgNo +
			"\nID = " + prefs.getString("installationId", "") + 
			"\nDensity = " + (160.0 * MainActivity.densityFactor) + " dpi" +  
			"\nResolution = " + metrics.widthPixels + " x " + metrics.heightPixels + sntpTimeInfoText + dailyTaskInfo +
			"\nBuild = " + AppSettings.getBuildDateString() + "\nApp Variant = " + appVariant + " release" + gcmRegistrationInfoText)
			.setPositiveButton(R.string.misc_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Nothing to do here
					return;
				}
			}).setNeutralButton("Send Log", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					sendLogs();
					return;
				}
			}).setNegativeButton("Show Log", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try 
					{
						Intent intent = new Intent(activity, LogViewActivity.class);
						activity.startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(activity, AppUtils.describeThrowable(e), Toast.LENGTH_LONG).show();
					}					
				}
			}).create();

		// The dialog's message view exists only after show, so the text size is changed
		// afterwards; a failure leaves the default size and is only logged.
		dialog.show();
		try {
			TextView messageText = dialog.findViewById(android.R.id.message);
			// The size is in sp, the unit setTextSize(float) uses.
			messageText.setTextSize(14);
		} catch (Exception e) {
			Log.e(TAG, "Setting text size in AlertDialog failed.", e);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Views are told apart by id, and every branch dismisses the info box; the logo image and
		// other unmatched views only dismiss it.
		int id = v.getId();
		
		if (id == R.id.info_box_feedback_button) 
		{
			sendFeedbackEmail();
			dismiss();
		} else if (id == R.id.info_box_version) 
		{
			// A failure here is logged and the info box is still dismissed.
			try {
				showDeveloperInfo();
			} catch (Exception e) {
				Log.e(TAG, "Displaying developer info failed.", e);
			}
			dismiss();
		} else if (id == R.id.info_box_developer_page_text_view) 
		{
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse(AppSettings.getDeveloperPageUrl())));
			dismiss();
		} else if (id == R.id.info_espresso_developer_button) 
		{
			activity.startActivity(new Intent(activity, DeveloperSettingsActivity.class));
			dismiss();
		} 
		else {
			dismiss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.info_dialog_box);

		ImageView logo = findViewById(R.id.info_box_background_image);		
		logo.setOnClickListener(this);
		
		TextView version = findViewById(R.id.info_box_version);
		// appVariant is assigned here, before any click handler can read it.
		appVariant = AppUtils.getStoreSuffix();
		version.setText(Texts.getText(R.string.info_dialog_version_prompt)+" " + AppUtils.getVersionName(getContext()) + appVariant);
		
		version.setOnClickListener(this);

		View developerButton = findViewById(R.id.info_espresso_developer_button);
		developerButton.setOnClickListener(this);

		ImageView facebook = findViewById(R.id.info_facebook_logo);
		// The logo gets a touch listener rather than a click listener, so onTouch can measure how
		// long it is pressed.
		facebook.setOnTouchListener(this);
		
		Button feedbackButton = findViewById(R.id.info_box_feedback_button);
		feedbackButton.setOnClickListener(this);
				
		TextView developerPageView = findViewById(R.id.info_box_developer_page_text_view);
		// A hidden link gets no listener, so its onClick branch cannot run.
		if (AppSettings.isDeveloperNameInInfoBoxVisible()) {
			developerPageView.setOnClickListener(this);
		} else {
			developerPageView.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// ACTION_MASK removes the pointer index bits so only the action is compared.
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) 
		{
			touchDownTime = System.currentTimeMillis();
		} else if (action == MotionEvent.ACTION_UP) 
		{
			// An ACTION_UP without a recorded ACTION_DOWN is ignored; touchDownTime is reset so
			// each down is used only once.
			if (touchDownTime > 0) {
				long dt = System.currentTimeMillis() - touchDownTime;
				touchDownTime = 0;
				
				// A long press of more than 3 seconds opens the developer settings.
				if (dt > 3 * 1000)
					activity.startActivity(new Intent(activity, DeveloperSettingsActivity.class));
				// The box is dismissed after every completed press, short or long.
				dismiss();
			}
	    }
		
		// Consuming every event, ACTION_DOWN included, is what makes the matching ACTION_UP reach
		// this listener.
		return true;
	}

	private void sendFeedbackEmail() 
	{
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			// NEW_TASK starts the mail app in its own task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			String version = AppUtils.getVersionName(activity);
			
			// The installation id goes into the subject in parentheses after the version and store
			// suffix.
			String installationId = " (" + Prefs.getInstance().getString("installationId", "") + ")";
			intent.putExtra(Intent.EXTRA_EMAIL,
					new String[] { "feedback@app.example" });
			intent.putExtra(Intent.EXTRA_SUBJECT,
					"Feedback zu Lotto - Bin ich schon reich - V. " +
			        version + appVariant + installationId);
			// The message/rfc822 type limits the chooser to apps that handle e-mail.
			intent.setType("message/rfc822");
			activity.startActivity(intent);
		} catch (Exception e) {
			Log.e(TAG, "Creating feedback eMail failed.", e);
			
			// Shows an ErrorDialog when sending fails, for instance when no app can handle the
			// intent.
			ErrorDialog dialog = new ErrorDialog(activity, false,  "Creating feedback eMail failed." + 
					AppUtils.describeThrowable(e), R.string.info_dialog_create_feedback_email_failed);
			dialog.show();
		}
	}
}
