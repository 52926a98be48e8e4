/*
 * A dialog that explains ticket calibration with the current provider's HTML help text and, when a
 * sample image was downloaded earlier into the data directory, that image; otherwise it offers a
 * download button. The OK button dismisses the dialog, and when the checkbox is ticked it first
 * stores the provider id under "noHelpForProvider" in Prefs. Holding the send-picture text longer
 * than one second starts a background thread that uploads the current scanned ticket image and an
 * app-info and log report. onCreate looks up the views that updateSampleImage uses, so
 * updateSampleImage must not run before it.
 */
package de.callavan.lotto.lottery.gui.brilelia.ticketscan;

import de.callavan.lotto.R;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.settings.AppSettings;
import app.brilelia.DownloadSampleImageTask;

import de.callavan.lotto.lottery.gui.brilelia.ticketscan.scanning.ScannedSchein;
import de.callavan.lotto.provider.LottoProvider;
import de.callavan.lotto.util.AppStorage;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.FileUploader;
import de.callavan.lotto.util.Log;
import de.callavan.lotto.util.LogReporter;
import de.callavan.lotto.util.Prefs;

import java.io.File;

public class ScheinCalibrationHelpDialog extends Dialog implements
		View.OnClickListener, View.OnTouchListener {
	private static final String TAG = AppUtils
			.getClassTag(ScheinCalibrationHelpDialog.class);

	/**
	 * When false, onCreate hides the don't-display checkbox.
	 */
	private boolean showDontDisplay;
	private Activity ownerActivity;
	private CheckBox dontDisplayBox;
	private ImageView sampleImageView;
	private Button downloadButton;
	/**
	 * Time of the last ACTION_DOWN in milliseconds; 0 means no press is pending.
	 */
	private long touchDownTime;

	public ScheinCalibrationHelpDialog(Activity activity,
			boolean showDontDisplay) {
		super(activity);
		this.showDontDisplay = showDontDisplay;
		this.ownerActivity = activity;
	}

	private void uploadPictureAndLog() {
		// The uploads run on their own thread, away from the UI thread, and each has its own try
		// block, so a failed picture upload still lets the log upload run.
		new Thread() {
			@Override
			public void run() {
				try {
					byte[] shotJpeg = ScannedSchein.getCurrent().getImageBytes();
					if (shotJpeg != null) {
						FileUploader uploader = new FileUploader();
						// The file name carries the OS release, manufacturer and model, e.g.
						// "user_schein_<release>_<maker>_<model>", with the extension passed
						// separately.
						uploader.upload(
								AppSettings.getUploadPath(),
								shotJpeg,
								"user_schein_" + android.os.Build.VERSION.RELEASE
										+ "_" + android.os.Build.MANUFACTURER
										+ "_" + android.os.Build.MODEL, "jpg");
					} else {
						Log.i(TAG,
								"Picture not uploaded. shotJpeg = null. May be emulator.");
					}
				} catch (Exception e) {
					Log.e(TAG, "Uploading picture failed.", e);
					// fall through and upload log next
				}
				try {
					// The payload is the app info followed by all log files, encoded with the
					// platform default charset by getBytes().
					byte[] logInfo = (LogReporter
							.buildAppInfo(ownerActivity) + Log.logFilesToString()).getBytes();
					FileUploader uploader = new FileUploader();
					uploader.upload(AppSettings.getUploadPath(), logInfo,
							"user_log_" + android.os.Build.VERSION.RELEASE
									+ "_" + android.os.Build.MANUFACTURER + "_"
									+ android.os.Build.MODEL, "html");
				} catch (Exception e) {
					Log.e(TAG, "Uploading log file failed.", e);
				}
			}
		}.start();
	}

	/** Aktualisiert das sampleImageView anhand einer heruntergeladenen Datei. */
	public void updateSampleImage() {
		// Pruefen ob die zuvor heruntergeladene Sample-Image-Datei existiert
		String provFileName = AppStorage.getDataDir() + "/"
				+ LottoProvider.getCurrentLottoProvider()
						.getNormalMarkSampleImageFileName();

		File provFile = new File(provFileName);
		// A file that is absent, not a regular file, or 10000 bytes or smaller counts as missing;
		// e.g. an 8000-byte file brings the download button back.
		if (!provFile.exists() || !provFile.isFile() || provFile.length() <= 10000) {
			Log.e(TAG, "Mark sample image \"" + provFileName
					+ "\" doesn't exist or is to small.");
			downloadButton.setVisibility(View.VISIBLE);
			// The listener is attached each time the button is shown, so the button reacts only
			// while it is visible.
			downloadButton.setOnClickListener(this);
			sampleImageView.setVisibility(View.GONE);
			return;
		}

		downloadButton.setVisibility(View.GONE);
		BitmapDrawable d = new BitmapDrawable(this.ownerActivity.getResources(),
				provFile.getAbsolutePath());
		sampleImageView.setImageDrawable(d);
		sampleImageView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// The two checks are independent; the ids differ, so one click matches at most one of
		// them.
		if (v.getId() == R.id.schein_calibration_help_mark_ok_button) {
			// don't show help dialog more often
			if (dontDisplayBox.isChecked()) {
				Prefs.getInstance().putInt(
						"noHelpForProvider",
						LottoProvider.getCurrentLottoProvider()
								.getProviderId());
			}
			dismiss();
		}
		if (v.getId() == R.id.schein_calibration_help_download_sample_image_button) {
			try {
				// Only exceptions thrown while starting the task are caught and shown as a toast;
				// errors inside the running task do not reach this catch.
				new DownloadSampleImageTask(this).execute();
			} catch (Exception e) {
				Log.e(TAG, "AsyncMarkSampleImageDownloader failed.", e);
				Toast.makeText(ownerActivity, R.string.schein_calibration_help_download_sample_failed,
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.schein_calibration_help_title);
		setContentView(R.layout.schein_calibration_help_view);

		downloadButton = findViewById(R.id.schein_calibration_help_download_sample_image_button);
		sampleImageView = findViewById(R.id.schein_calibration_help_mark_sample_image);
		// This runs after both views are found, because updateSampleImage sets their visibility.
		updateSampleImage();

		LottoProvider provider = LottoProvider.getCurrentLottoProvider();

		TextView textView = findViewById(R.id.schein_calibration_help_text);
		textView.setText(Html.fromHtml(provider.getNormalMarkHelpText()));

		textView = findViewById(R.id.schein_calibration_help_provider_text);
		// The provider name is put into the localized format string, and the result is rendered as
		// HTML.
		textView.setText(Html
				.fromHtml(String.format(ownerActivity.getString(R.string.schein_calibration_help_provider_text), provider.getProviderName())));

		dontDisplayBox = findViewById(R.id.schein_calibration_help_mark_dont_display);
		if (!showDontDisplay) {
			dontDisplayBox.setVisibility(View.GONE);
		}
		findViewById(R.id.schein_calibration_help_mark_ok_button).setOnClickListener(
				this);

		// Sends the shot picture (if available) and the log files on a touch
		// longer than 1 sec
		TextView sendPictureButton = findViewById(R.id.schein_calibration_help_send_picture_button);
		// A touch listener is used instead of a click listener because the press duration decides
		// whether anything is sent.
		sendPictureButton.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		// Always true, so this view keeps getting the gesture, including the ACTION_UP that is
		// timed.
		boolean eventHandled = true;

		switch (e.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			touchDownTime = System.currentTimeMillis();
			break;
		case MotionEvent.ACTION_UP:
			// An UP without a recorded DOWN is ignored; resetting to 0 keeps a second UP from
			// sending again.
			if (touchDownTime > 0) {
				long downTime = System.currentTimeMillis() - touchDownTime;
				touchDownTime = 0;
				// Example: down at 5000 ms and up at 6200 ms give 1200, so data is sent; 900 ms,
				// or exactly 1000, sends nothing.
				if (downTime > 1000) {
					try {
						uploadPictureAndLog();
						// The toast appears as soon as the thread starts, not when the upload
						// finishes; the catch covers only starting the thread.
						Toast.makeText(ownerActivity, R.string.schein_calibration_help_send_picture_msg,
								Toast.LENGTH_LONG).show();

					} catch (Exception ex) {
						Log.e(TAG, "Uploading picture failed.", ex);
						Toast.makeText(
								ownerActivity,
								R.string.schein_calibration_help_send_picture_failed_msg,
								Toast.LENGTH_LONG).show();
					}
				}
			}
			break;
		}

		return eventHandled;
	}

	/** @return Aufrufende Activity */
	public Activity getActivity() {
		// Returns the activity given to the constructor.
		return ownerActivity;
	}
}
