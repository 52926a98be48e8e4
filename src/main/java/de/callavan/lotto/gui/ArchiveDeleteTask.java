/*
 * Runs on a background thread and deletes stored drawings of the lottery with internal name
 * "BrileLia" before AppUtils.getLaunchDate(). It then reloads the drawings held by Lotteries from
 * the database. A progress dialog is shown from onPreExecute until onPostExecute. onPostExecute
 * then reapplies the calling PeriodFilterDialog's filter and dismisses that dialog. Exceptions are
 * only logged, so the dialogs close the same way on failure.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import app.lottery.filter.Lotteries;
import app.lottery.filter.LotteryStore;
import app.lottery.filter.Texts;
import app.db.tables.DrawDatabase;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;

public class ArchiveDeleteTask extends AsyncTask<Void, Void, Boolean>
{
	private static final String logTag = AppUtils.getClassTag(ArchiveDeleteTask.class);

	private Activity activity;

	private PeriodFilterDialog callback;
	private ProgressDialog progressDialog;

	public ArchiveDeleteTask(Activity activity, PeriodFilterDialog callback)
	{
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(Void... params)
	{
		try
		{
			LotteryStore store = new DrawDatabase(activity);

			store.deleteDrawingsBefore(AppUtils.getLaunchDate(), Lotteries.getInstance().getLotteryByInternalName("BrileLia"));

			// The reload makes Lotteries reflect the deletion before the filter is reapplied on
			// the UI thread.
			Lotteries.getInstance().refreshDrawings(store);
		}
		catch (Exception e)
		{
			Log.en(logTag, "Deleting German Lotto archive drawings from database failed.", e);
		}

		return null;
	}

	@Override
	protected void onPreExecute()
	{
		progressDialog = ProgressDialog.show(activity, "", Texts.getText(R.string.drawings_period_filter_dialog_archive_deleter), false);
	}

	@Override
	protected void onPostExecute(final Boolean result)
	{
		progressDialog.dismiss();

		callback.applyFilter();

		callback.dismiss();
	}
}
