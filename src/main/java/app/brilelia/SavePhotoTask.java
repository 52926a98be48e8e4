/*
 * Handles one camera photo in the background. Depending on two Prefs flags, both off by default,
 * it writes the bytes to the photo directory and uploads them. A failure stores the exception and
 * returns false. onPostExecute then shows an ErrorDialog built from that exception, and it calls
 * finishShootProcessing on the scan activity in every case.
 */
package app.brilelia;

import de.callavan.lotto.R;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;

import app.settings.AppSettings;
import de.callavan.lotto.gui.ErrorDialog;
import de.callavan.lotto.lottery.gui.brilelia.ticketscan.ScheinScanActivity;
import de.callavan.lotto.util.AppStorage;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.FileUploader;
import de.callavan.lotto.util.Log;
import de.callavan.lotto.util.Prefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SavePhotoTask extends AsyncTask<byte[], Void, Boolean> {

	private static final String TAG = AppUtils.getClassTag(SavePhotoTask.class);

	private ScheinScanActivity scanActivity;
	private ProgressDialog progressDialog;
	/**
	 * Set before each false return of doInBackground and read by onPostExecute.
	 */
	private Exception exception;

	public SavePhotoTask(ScheinScanActivity activity) {
		this.scanActivity = activity;
	}

	private void uploadPhoto(byte[] photoBytes) {
		// The remote name is built from the OS release, the device manufacturer and the model,
		// with the extension jpg.
		new FileUploader().upload(
				AppSettings.getUploadPath(),
				photoBytes,
				"schein_" + Build.VERSION.RELEASE + "_" + Build.MANUFACTURER + "_" + Build.MODEL,
				"jpg");
	}

	private void savePhotoToSdCard(byte[] photoBytes) throws IOException {

		if ("sdk".equals(Build.MODEL)) {
			// kein Speichern im Emulator
			return;
		}

		// a) Schein-Foto mit Zeitstempel
		File outFile = new File(
				AppStorage.getPhotoDir(),
				"schein-" + new SimpleDateFormat("dd.MM.yy_HH.mm.ss").format(new Date(System.currentTimeMillis())) +
						".jpg");
		// The timestamp pattern has second resolution, so two photos taken in the same second
		// share one file name.
		FileOutputStream fos = new FileOutputStream(outFile.getPath());
		fos.write(photoBytes);
		fos.close();
		Log.d(TAG, "Schein stored to " + outFile.getAbsolutePath());

		// b) Schein-Foto unter immer gleichem Namen

		outFile = new File(AppStorage.getPhotoDir(), "schein.jpg");
		// schein.jpg is overwritten on every call, so it always holds the latest photo.
		fos = new FileOutputStream(outFile.getPath());
		fos.write(photoBytes);
		fos.close();
		Log.d(TAG, "Schein stored to " + outFile.getAbsolutePath());
	}

	@Override
	protected Boolean doInBackground(byte[]... params) {
		Prefs prefs = Prefs.getInstance();

		// Each step runs only if its Prefs flag is set; with neither flag set the task returns
		// true without touching the bytes.
		if (prefs.getBoolean("developSaveToSDCard", false)) {
			try {
				// params[0] holds the photo bytes; a failed save ends the task before any upload.
				savePhotoToSdCard(params[0]);
			} catch (Exception ex) {
				Log.e(TAG, "Exception in Camera.PictureCallback.onPictureTaken(). Saving photo to SDCARD", ex);
				exception = ex;
				return false;
			}
		}

		if (prefs.getBoolean("developUploadToServer", false)) {
			try {
				uploadPhoto(params[0]);
			} catch (Exception ex1) {
				Log.e(TAG, "Exception in Camera.PictureCallback.onPictureTaken(). Uploading photo to server (1. try)",
						ex1);
				// One retry; if it also throws, the task returns false.
				try {
					uploadPhoto(params[0]);
				} catch (Exception ex2) {
					Log.e(TAG, "Exception in Camera.PictureCallback.onPictureTaken(). Uploading photo to server (2. try)",
							ex1);
					exception = ex1;
					return false;
				}
			}
		}

		return true;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog
				.show(scanActivity, "", scanActivity.getString(R.string.async_shoot_processor_processing_photo), false);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		progressDialog.dismiss();
		if (!result) {
			// exception is set here, because every false result sets it first.
			new ErrorDialog(scanActivity, false,
					"Processing of photo failed. " + exception.getClass().getName() + ": " + exception.getMessage(),
					R.string.schein_scan_photo_proc_failed).show();
		}

		// Runs after success and after failure alike, once any error dialog has been shown.
		scanActivity.finishShootProcessing();
	}
}
