/*
 * Downloads new drawings for the registered lotteries in the background, then reloads the
 * in-memory drawings from the database and informs the UI. The progress dialog's cancel listener
 * stops the task. doInBackground runs updateDrawings and retries it once after a timeout.
 * onPostExecute notifies the listener, shows any error and may show a one-time lottery hint. The
 * updated and error fields carry results from the background step to onPostExecute, and
 * setListener must be called before the task finishes for the refresh to reach anyone.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;

import app.lottery.filter.DrawingsDownloader;
import app.lottery.filter.Lotteries;
import app.lottery.filter.Lottery2;
import app.db.tables.DrawDatabase;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;
import de.callavan.lotto.util.Prefs;

import java.net.UnknownHostException;
import java.util.Set;
import java.util.concurrent.TimeoutException;

public class DrawingsUpdateTask extends ProgressAsyncTask<Void, Integer, Boolean>
                                implements DialogInterface.OnCancelListener {

    /**
     * Refreshed after the task finishes, and only when at least one lottery loaded drawings; may
     * stay null.
     */
    private Refreshable listener;
	private Activity activity;
	/**
	 * Set when any loader call returns normally and never set back, so a retry keeps the success
	 * of the first attempt.
	 */
	private boolean updated;
	/**
	 * First failure seen in doInBackground; a later database refresh failure is stored only while
	 * this is still null.
	 */
	private Exception error;
	/**
	 * Codes of lotteries to load even when closed; null means no lottery is forced this way.
	 */
	private Set<String> forcedLotteries;
	
    private static final String TAG = AppUtils.getClassTag(DrawingsUpdateTask.class);

	public DrawingsUpdateTask(Activity activity, Set<String> forcedLotteries) {
        super(activity, null );

		this.activity = activity;
		this.forcedLotteries = forcedLotteries;

		Prefs prefs = Prefs.getInstance();
		String msg = "";
		// The developer test-file preference only adds a note to the progress message here.
		if (prefs.getBoolean("developDownloadTestFiles", false)) {
			msg = "\n(Downloading test files)";
		}
		setMessage(activity.getString(R.string.async_drawings_updater_updating_msg) + msg);
	}

	private void updateDrawings() throws Exception {
		Prefs prefs = Prefs.getInstance();

		Exception exception = null;

		Lotteries lotteries = Lotteries.getInstance();
		for(Lottery2 lottery : lotteries.getLotteries()) {
			
			DrawingsDownloader updater = lottery.getDrawingsLoader();
			if (updater == null) {
				Log.e(TAG, "LotteryUpdater not yet implemented for "+lottery);
				continue;
			}
			if (prefs.getBoolean("noUptodateCheckFor_"+lottery.getCode(), false)) {
				Log.dm(TAG, "No up-to-date check for "+lottery);
				continue;
			}
			
			// A lottery is forced either through the constructor set or through a one-shot
			// preference, which is cleared on every pass, even when the lottery is then skipped as
			// outdated.
			boolean force = forcedLotteries != null && forcedLotteries.contains(lottery.getCode());
			String forceUpdateKey = "forceLotteryUpdate_" + lottery.getCode();
			force = force || prefs.getBoolean(forceUpdateKey, false);
			prefs.putBoolean(forceUpdateKey, false);
			if (force) {
				Log.i(TAG, "*** Update of "+lottery+" forced.");
			}
			// An outdated app version blocks the download even when forced, while a closed lottery
			// is loaded only when forced.
			boolean outdated = prefs.getBoolean("appOutdatedForLottery_" + lottery.getCode(), false);
			if (outdated) {
				Log.i(TAG, "App version too old for "+lottery);
			}
			if (!outdated && (force || !lottery.isClosed())) {

				try {
					// Each load gets its own DrawDatabase, and the app's version name is handed to
					// the loader.
					updater.loadDrawings(new DrawDatabase(activity), force, AppUtils.getVersionName(activity));
					updated = true;
				} catch (Exception e) {
					// Remember the first failure and continue with the remaining lotteries
					if (exception == null)
						exception = e;
				}
			}
		}

		// Throwing only the first failure means doInBackground retries exactly when that first
		// failure was a timeout, even if later lotteries failed in other ways.
		if (exception != null) {
			throw exception;
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
        Log.d(TAG, "onCancelled(DialogInterface) called.");
		// Passing true interrupts the background thread if it is still downloading.
		cancel(true);
	}

	@Override
	protected void onCancelled() {
		Log.d(TAG, "onCancelled() executed.");
	}

	@Override
	protected Boolean doInBackground(Void... unused) {
		// The result turns false only when the update itself fails; a failing database refresh
		// below sets error but leaves the result true.
		boolean result = true;
		error = null;
		try {
			updateDrawings();
		} catch (TimeoutException e) {
			// Retry once after a timeout
			try {
				// The retry repeats the loop over all lotteries, including ones that already
				// succeeded; the forced preferences were cleared in the first pass, so only
				// constructor-forced lotteries stay forced.
				updateDrawings();
			} catch (Exception e2) {
				Log.e(TAG, "Update from Lotto server failed.", e);
				error = e;
				result = false;
			}
		} catch (Exception e) {
			Log.e(TAG, "Update from Lotto server failed.", e);
			error = e;
			result = false;
		}

		try {
			if (updated) {
				// The drawings are reloaded from the database only when something was downloaded,
				// so listeners see the new data.
				Lotteries.getInstance().refreshDrawings(new DrawDatabase(activity));
			}
		} catch (Exception e) {
			Log.e(TAG, " Reading drawings from Lotto db failed.", e);
			if (error == null)
				error = e;
		}

		return result;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		// The listener is refreshed even when an error is also reported, since some lotteries may
		// have loaded before the failure.
		if (updated && listener != null) {
			listener.onRefresh();
		}
		if (error != null) {
			int message = R.string.async_drawings_updater_general_error;
			// A host-lookup failure gets its own message; all other errors share the general one.
			if (error instanceof UnknownHostException) {
				message = R.string.async_drawings_updater_unknown_host_error;
			}
			new ErrorDialog(activity, false, error.getClass().getName() + ": " + error.getMessage(), message).show();
		}
		
		if (activity instanceof MainActivity) {
			MainActivity ma = (MainActivity) activity;
			// The hint appears once and only on the first tab: the tab is checked again after the
			// 1500 ms delay, and the shown flag is stored only when the hint actually appeared.
			if (ma.getSelectedTabIndex() == 0) {
				Prefs prefs = Prefs.getInstance();
				if (!prefs.getBoolean("lotteryHintShown", false)) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (((MainActivity) activity).getSelectedTabIndex() == 0) {
								AppUtils.showAlertRes(activity, R.string.async_drawings_updater_lottery_hint_title, R.string.async_drawings_updater_lottery_hint);
								Prefs prefs = Prefs.getInstance();
								prefs.putBoolean("lotteryHintShown", true);
							}
						}
					}, 1500);
				}
			}
		}
	}

    public void setListener(Refreshable listener) {
        this.listener = listener;
    }

}
