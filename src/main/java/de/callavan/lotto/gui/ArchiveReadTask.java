/*
 * Downloads an archive of drawings, one per line, from the URL in AppSettings on a background
 * thread. Each line is parsed into a BrileLiaDrawing, the whole list is saved to the drawing
 * database, and Lotteries is reloaded from it. Any exception is kept in loadError. onPostExecute
 * runs on the UI thread: it closes the progress dialog, then reapplies and dismisses the
 * PeriodFilterDialog. On error it also sets that dialog's fragment to all drawings and opens an
 * ErrorDialog showing the exception's class name and message.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import app.settings.AppSettings;
import app.brilelia.BrileLiaDrawing;
import app.lottery.filter.Drawing;
import app.lottery.filter.Lotteries;
import app.lottery.filter.LotteryStore;
import app.lottery.filter.Texts;
import app.db.tables.DrawDatabase;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ArchiveReadTask extends AsyncTask<Void, Void, Boolean>
{
	private static final String logTag = AppUtils.getClassTag(ArchiveReadTask.class);

	private Activity activity;

	private PeriodFilterDialog callback;
	private ProgressDialog progressDialog;

	/**
	 * Written in doInBackground and read in onPostExecute. AsyncTask makes writes from the
	 * background step visible to the UI-thread callback.
	 */
	private Exception loadError;

	public ArchiveReadTask(Activity activity, PeriodFilterDialog callback)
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

			readArchiveFromServer(store);
		}
		catch (Exception e)
		{
			Log.e(logTag, "Reading German Lotto archive drawings file failed.", e);
			
			loadError = e;
		}

		return null;
	}

	@Override
	protected void onPreExecute()
	{
		progressDialog = ProgressDialog.show(activity, "", Texts.getText(R.string.drawings_period_filter_dialog_archive_reader), false);
	}

	@Override
	protected void onPostExecute(final Boolean result)
	{
		progressDialog.dismiss();

		callback.applyFilter();

		callback.dismiss();

		if (loadError != null)
		{
			// The archive could not be loaded, so the period filter falls back to all drawings.
			callback.getFragment().setFilter(DrawingsFragment.Period.ALL_DRAWINGS);

			new ErrorDialog(activity, false, loadError.getClass().getName() + ": " + loadError.getMessage(), R.string.drawings_period_filter_dialog_archive_reader_error)
					.show();
		}
	}

	private void readArchiveFromServer(LotteryStore store) throws Exception
	{
		String urlString = AppSettings.getBrileLiaArchiveDrawingsUrl();

		Log.i(logTag, "Reading German Lotto archive drawings file from server ...");
		Log.dm(logTag, "Server URL: " + urlString);

		long timestamp = System.currentTimeMillis();

		List<Drawing> drawings = null;

		HttpURLConnection urlConnection = null;
		BufferedReader reader = null;

		try
		{
			URL url = new URL(urlString);

			urlConnection = (HttpURLConnection) url.openConnection();

			// The connection must open within 8 s, and each read must finish within 30 s. A
			// timeout throws, and the exception ends up in loadError.
			urlConnection.setConnectTimeout(8000);
			urlConnection.setReadTimeout(30000);

			InputStream in = new BufferedInputStream(urlConnection.getInputStream(), 1024);

			// Decodes with the platform's default charset.
			reader = new BufferedReader(new InputStreamReader(in));

			drawings = new ArrayList<Drawing>();

			String line;

			// A malformed line throws from parseLine and ends the whole read. Nothing is saved in
			// that case, because saving happens only after this loop and the finally block
			// complete normally.
			while ((line = reader.readLine()) != null)
			{
				parseLine(line, drawings);
			}

			long duration = System.currentTimeMillis() - timestamp;

			Log.i(logTag, "Reading German Lotto archive drawings file: " + duration + " msecs.");
		}
		finally
		{
			// Cleanup runs on success and on failure. Errors from closing or disconnecting are
			// swallowed, so they never replace the exception already propagating.
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (Exception e)
				{
				}
			}

			if (urlConnection != null)
			{
				try
				{
					urlConnection.disconnect();
				}
				catch (Exception e)
				{
				}
			}
		}

		// The timer restarts so the second log line covers only the database insert and the
		// reload.
		timestamp = System.currentTimeMillis();

		store.saveDrawings(drawings);

		Lotteries.getInstance().refreshDrawings(store);

		long duration = System.currentTimeMillis() - timestamp;

		Log.i(logTag, "Inserting German Lotto archive drawings in DB: " + duration + " msecs.");
	}
	
	/**
	 * Splits a line on '_' and requires at least 11 parts, with the last part (trimmed) equal to
	 * "#". Parts 1 to 8 become the drawing's fields. The two multipliers come from parts 10 and 11
	 * only when there are exactly 13 parts. Otherwise the first multiplier is null and the second
	 * is "0".
	 */
	protected void parseLine(String line, List<Drawing> drawings) throws Exception
	{
		// Parts are separated by '_', the last part must be the '#' delimiter.
		String[] parts = line.split("_");

		// Example: an 11-part line has indices 0 to 10, with "#" at index 10. A 12-part line also
		// passes this check but keeps the default multipliers.
		if (parts.length < 11)
		{
			throw new Exception("parseLine() failed. Expected 11 (or more) parts, received: " + parts.length);
		}

		final String endBarrier = parts[parts.length - 1].trim();

		if (!"#".equals(endBarrier))
		{
			throw new Exception("parseLine() failed. Line doesn't end with delimiter part.");
		}

		String multiplier1 = null;
		String multiplier2 = "0";
		
		if (parts.length == 13)
		{
			multiplier1 = parts[10];
			multiplier2 = parts[11];
		}

		BrileLiaDrawing drawing = new BrileLiaDrawing(parts[1], parts[2], parts[3], parts[4], parts[5], parts[6], parts[7], parts[8], multiplier1, multiplier2);

		drawings.add(drawing);
	}

}
