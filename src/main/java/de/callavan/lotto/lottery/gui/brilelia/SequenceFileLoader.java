/*
 * Downloads a number sequence file in the background and delivers the sequence for one drawing to
 * a DrawingDetails dialog. doInBackground fetches the file, parseSequenceFile picks the line for
 * this lottery and drawing date, and validateSequence checks it. Each step records a failure in
 * success and errorMessageId. onPostExecute then either passes the sequence to setSequence or
 * shows a toast with the stored message.
 */
package de.callavan.lotto.lottery.gui.brilelia;

import de.callavan.lotto.R;

import android.app.Activity;

import app.settings.AppSettings;
import app.lottery.filter.DateUtil;
import app.lottery.filter.Lotteries;
import app.brilelia.BrileLiaDrawing;
import de.callavan.lotto.gui.ProgressAsyncTask;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.FileDownloader;
import de.callavan.lotto.util.Log;
import de.callavan.lotto.util.Prefs;
import org.threeten.bp.LocalDate;

import java.util.HashSet;
import java.util.Set;

public class SequenceFileLoader extends ProgressAsyncTask<Void, Void, Void> {

	private static final String TAG = AppUtils.getClassTag(SequenceFileLoader.class);

	private DrawingDetails listener;
	private BrileLiaDrawing drawing;
	
	/**
	 * Starts as the download result and is cleared by any later failing step; errorMessageId is
	 * read only when success is false.
	 */
	private boolean success;
	private String sequenceLine;
	private int errorMessageId;
	
	public SequenceFileLoader(Activity activity, DrawingDetails listener, BrileLiaDrawing drawing) {
		super(activity, R.string.brilelia_drawing_details_wait_for_sequence);
		this.listener = listener;
		this.drawing = drawing;
	}

	private void parseSequenceFile(String content) {
		
		// Lines are expected as "<yyyyMMdd>_<lottery name>_<sequence>". Lines shorter than 12
		// characters or with fewer than 3 parts are logged and skipped, and lines for other
		// lotteries are skipped without a log entry.
		String[] lines = content.split("\n");	//	included windows delimiter \r\n, \r is trimmed later
		String lotteryName = Lotteries.getInstance().getLotteryByInternalName(
				                                                   "BrileLia").getName();
		for(String line : lines) {
			line = line.trim();
			if (line.length() < 12) {
				Log.e(TAG, "Invalid line in number sequence file (to short): " + line);
				continue;
			}
			String lineTokens[] = line.split("_");
			if (lineTokens.length < 3) {
				Log.e(TAG, "Invalid line in number sequence file (less than 3 parts): " + line);
				continue;
			}
			if ( ! lotteryName.equals(lineTokens[1])) {
				continue;
			}
			LocalDate lineDate;
			try {
				lineDate = DateUtil.parseDate(lineTokens[0]);
			} catch (Exception ex) {
				Log.e(TAG, "No a valid date (yyyymmdd) in line: " + line);
				continue;
			}
			// The first line of this lottery for which lineDate.isBefore holds ends the whole scan as
			// "not available". Later lines are never read.
			if (lineDate.isBefore(drawing.getDate())) {
				success = false;
				errorMessageId = R.string.brilelia_drawing_details_sequence_not_avail;
				return;
			}
			// Lines dated after the drawing are skipped, so together with the check above the scan
			// finds the drawing only if its line comes before any older line of this lottery.
			if ( ! lineDate.equals(drawing.getDate())) {
				continue;
			}
			// Only the third part is kept; any further "_" parts are ignored.
			sequenceLine = lineTokens[2];
			return;
		}
		// Reached when no line matched, including for an empty file.
		success = false;
		Log.e(TAG, "No line found in number sequence file for drawing date = " + drawing.getDate() 
				                                                           + " and lottery = " + lotteryName);
		errorMessageId = R.string.brilelia_drawing_details_sequence_not_found;
	}

	private void validateSequence() {
		
		// Accepts exactly six comma-separated values, each a number, after trimming, that appears
		// among the drawn primary numbers; for example "3, 12,25,31,40,44" passes if all six were
		// drawn.
		String sequenceNumbers[] = sequenceLine.split(",");
		if (sequenceNumbers.length != 6) {
			Log.e(TAG, "Number sequence doesn't contain 6 comma separated parts: " + sequenceLine);
			success = false;
			errorMessageId = R.string.brilelia_drawing_details_sequence_not_found;
			return;
		}
		Set<Integer> drawnNumbers = new HashSet<Integer>();
		for(int number : drawing.getPrimaryNumbers()) {
			drawnNumbers.add(number);
		}
		for(String numberString : sequenceNumbers) {
			int number;
			try	{
				number = Integer.parseInt(numberString.trim());
			} catch (Exception ex) {
				Log.e(TAG, "Number sequence contains non numeric part(s): " + sequenceLine);
				success = false;
				errorMessageId = R.string.brilelia_drawing_details_sequence_not_found;
				return;
			}
			if ( ! drawnNumbers.contains(number)) {
				Log.e(TAG, "Number sequence contains wrong number = " + number + ": " + sequenceLine);
				success = false;
				errorMessageId = R.string.brilelia_drawing_details_sequence_not_found;
				return;
			}
		}
	}
	
	@Override
	protected Void doInBackground(Void... args) {

		FileDownloader downloader = new FileDownloader(null, null);
		String serverUrl = Prefs.getInstance().getBoolean("developDownloadTestFiles", false) ? 
				             AppSettings.getNumberSequenceTestUrl() : AppSettings.getBrileLiaNumberSequenceUrl();
		serverUrl += AppUtils.nextServerAccessId();
		downloader.setServerUrl(new String[]{serverUrl});
		// Two tries here, against one for the jackpot fetch.
		downloader.setMaxTries(2);
		
		success = downloader.downloadWithRetries();
		if (success) {
			try {		
				parseSequenceFile(downloader.getContent());
				// sequenceLine stays null when parsing recorded a failure, and validation is then
				// skipped.
				if (sequenceLine != null) {
					validateSequence();
				}		
			} catch (Exception ex) {
				// Any exception from parsing or validation is reported as not found.
				Log.e(TAG, "processNumberSequenceFile(); failed.", ex);
				success = false;
				errorMessageId = R.string.brilelia_drawing_details_sequence_not_found;
			}
		} else {
			Log.e(TAG, "Downloading number sequence file failed.", downloader.getLastException());
			success = false;
			errorMessageId = R.string.brilelia_drawing_details_retrieving_sequence_failed;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void n) {
		super.onPostExecute(n);
		if (success) {
			// On success the sequence row in the dialog is replaced; otherwise only a short toast
			// with errorMessageId appears.
			listener.setSequence(sequenceLine);
		} else {
			AppUtils.showToastResIcon(getActivity(), errorMessageId, android.widget.Toast.LENGTH_SHORT);
		}
	}
}
