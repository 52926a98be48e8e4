/*
 * Fetches the current provider's sample image in three AsyncTask phases. onPreExecute shows a
 * modal progress dialog on the listener's activity. doInBackground either finds the file already
 * stored or downloads it. onPostExecute dismisses the dialog, then either asks the calibration
 * help dialog to refresh its image or shows a failure toast.
 */
package app.brilelia;

import de.callavan.lotto.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import de.callavan.lotto.gui.FileUploadTask;
import de.callavan.lotto.lottery.gui.brilelia.ticketscan.ScheinCalibrationHelpDialog;
import de.callavan.lotto.provider.LottoProvider;
import de.callavan.lotto.util.AppStorage;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.FileDownloader;
import de.callavan.lotto.util.Log;

import java.io.File;

/**
 * Downloads the sample image file of the current LottoProvider for the
 * ticket calibration help, unless it is already stored.
 */
public class DownloadSampleImageTask extends AsyncTask<Void, Void, Boolean> {

	private static final String TAG = AppUtils.getClassTag(FileUploadTask.class);

	/**
	 * Receives updateSampleImage on success; its activity, taken in the constructor, hosts the
	 * progress dialog and the toast.
	 */
	private ScheinCalibrationHelpDialog listener;
	private Activity activity;
	private ProgressDialog progressDialog;

	public DownloadSampleImageTask(ScheinCalibrationHelpDialog listener) {
		this.listener = listener;
		activity = listener.getActivity();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		LottoProvider lottoProvider = LottoProvider.getCurrentLottoProvider();
		try {
			String sampleImageFileName = lottoProvider.getNormalMarkSampleImageFileName();
			// A provider without a sample image name yields false, which leads to the failure
			// toast.
			if (sampleImageFileName == null) {
				Log.e(TAG, "LottoProvider " + lottoProvider.getProviderName()
						+ " doesn't implement getNormalMarkSampleImageFileName()");
				return false;
			}

			// a sufficiently large file already stored needs no download
			File destFile = new File(AppStorage.getDataDir(), sampleImageFileName);
			// A stored file of 10000 bytes or less is downloaded again.
			if (destFile.exists() && destFile.length() > 10000) {
				return true;
			}

			FileDownloader downloader = new FileDownloader(sampleImageFileName, sampleImageFileName);
			downloader.setServerUrl(
					new String[]{
							"http://files.example/lotto_app_files/"
					});
			// The downloader's result decides between refreshing the image and the toast; any
			// exception in this block also ends as false.
			return downloader.downloadWithRetries();

		} catch (Exception e) {
			Log.e(TAG,
					"Downloading mark saomple image file for LottoProvider \"" + lottoProvider
							.getProviderName() + "\" failed.",
					e);
			return false;
		}
	}

	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog
				.show(activity, "", activity.getString(R.string.schein_calibration_help_download_progress), false);
	}

	@Override
	protected void onPostExecute(Boolean success) {
		// onPreExecute runs before this on the UI thread, so the dialog is set.
		progressDialog.dismiss();
		if (success) {
			listener.updateSampleImage();

		} else {
			Toast.makeText(activity, R.string.schein_calibration_help_download_sample_failed, Toast.LENGTH_LONG).show();
		}
	}
}
