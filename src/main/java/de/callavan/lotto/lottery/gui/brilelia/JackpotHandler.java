/*
 * Adapts the drawing rows and jackpot row for one lottery and adds a cached secondary jackpot to
 * the jackpot row. performAction parses the main jackpot from the summary and, when it is
 * positive, reads the secondary jackpot through loadJackpot. loadJackpot serves a value stored in
 * Prefs until its valid-until date passes; after that it may start a background thread that
 * downloads and stores a new value. Amounts are stored in whole units and displayed in millions.
 */
package de.callavan.lotto.lottery.gui.brilelia;

import de.callavan.lotto.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.settings.AppSettings;
import app.lottery.filter.DateUtil;
import app.lottery.filter.Drawing;
import app.lottery.filter.Texts;
import app.lottery.filter.ZoneTimeUtil;
import app.ui.adapter.DrawingDetailsAdapter;
import de.callavan.lotto.gui.DrawingRowHolder;
import de.callavan.lotto.gui.JackpotRowHolder;
import de.callavan.lotto.gui.TicketSummaryLoader;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.FileDownloader;
import de.callavan.lotto.util.Log;
import de.callavan.lotto.util.Prefs;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;

public class JackpotHandler extends DrawingDetailsAdapter {

	private static final String TAG = AppUtils.getClassTag(JackpotHandler.class);

	/**
	 * Returns the cached Spiel 77 jackpot, or 0. When validUntil.isBefore(LocalDate.now()) holds, a background
	 * fetch starts and this call still returns 0. The fetched value is seen only by a later call.
	 * Without a stored date, 2000-01-01 is used.
	 */
	private int loadJackpot() {
		int spiel77Jp = 0;
		Prefs prefs = Prefs.getInstance();
		LocalDate validUntil = prefs.getLocalDate("germanLottoSpiel77JackpotValidUntil", 
                                                    LocalDate.of(2000, 1, 1));
		if (validUntil.isBefore(LocalDate.now())) {
			startJackpotFetch();
		} else {
			spiel77Jp = prefs.getInt("germanLottoSpiel77Jackpot", 0);
		}
		return spiel77Jp;
	}
	
	/**
	 * Runs on a worker thread. The content is expected as "<yyyyMMdd>_<millions>", for example an
	 * amount part of 12 is stored as 12000000; parse errors throw and are caught by the thread in
	 * startJackpotFetch.
	 */
	private void fetchJackpotFromServer() {
		FileDownloader downloader = new FileDownloader(null, null);
		String serverUrl = Prefs.getInstance().getBoolean("developDownloadTestFiles", false) ? 
				             AppSettings.getSpiel77JpTestUrl() : AppSettings.getSpiel77JpUrl();
		serverUrl += AppUtils.nextServerAccessId();		
		downloader.setServerUrl(new String[]{serverUrl});
		// A single try; after a failure the cache stays unchanged until the next fetch that the
		// throttle allows.
		downloader.setMaxTries(1);
		
		boolean success = downloader.downloadWithRetries();
		if (!success) {
			Log.e(TAG, "Reading spiel77Jp from server file failed.");
			return;
		}
		String spiel77JpData = downloader.getContent();
		Log.d(TAG, "spiel77JpRecord read from server file: " + spiel77JpData);
		String[] spiel77JpRec = spiel77JpData.split("_");
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMdd");
		LocalDate nextDrawingDate = LocalDate.parse(spiel77JpRec[0], formatter);
		int spiel77JpValue = Integer.parseInt(spiel77JpRec[1]);
		Log.d(TAG, "nextDrawingDate = " + nextDrawingDate + ", spiel77JpValue = " + spiel77JpValue);

		Prefs prefs = Prefs.getInstance();
		// Only a date not in the past with a positive amount is stored, and loadJackpot then
		// serves the value until that date has passed.
		if ( ! nextDrawingDate.isBefore(LocalDate.now()) && spiel77JpValue > 0) {
			prefs.putLocalDate("germanLottoSpiel77JackpotValidUntil", nextDrawingDate);
			prefs.putInt("germanLottoSpiel77Jackpot", spiel77JpValue * 1000000);
		}
	}
	
	/**
	 * Nothing is fetched during the listed weekday and hour windows, nor within ten minutes of the
	 * last attempt. The timestamp is stored before the thread starts, so a failed download also
	 * blocks fetches for ten minutes.
	 */
	private void startJackpotFetch() {
		LocalDateTime now = ZoneTimeUtil.getNow();
		LocalDate today = now.toLocalDate();
		int hour = now.getHour();
		// no server access during the listed weekday and hour ranges
		if (!((DateUtil.isSaturday(today) && hour > 18) || 
			 DateUtil.isSunday(today) || 
			(DateUtil.isMonday(today) && hour < 9) ||
			(DateUtil.isWednesday(today) && hour > 17) ||
			(DateUtil.isThursday(today) && hour < 9))) {
			Prefs prefs = Prefs.getInstance();
			long lastAccess = prefs.getLong("lastSpiel77FileAccess", 0);
			if (System.currentTimeMillis() - lastAccess < 10 * 60 * 1000) {
				return;
			}
			prefs.putLong("lastSpiel77FileAccess", System.currentTimeMillis());
		} else {
			return;
		}
		
		// Download and parsing run off the calling thread, and any exception, including from a
		// malformed record, is only logged.
		Thread spiel77FetchThread = new Thread() {
			@Override
			public void run() {
				try {
					fetchJackpotFromServer();
				} catch (Exception ex) {
					Log.e(TAG, "Processing spiel77Jp retrieved from server file failed.", ex);
				}
			}
		};
		spiel77FetchThread.start();
	}

	@Override
	public void fillView(Context context, Drawing d, View convertView, DrawingRowHolder drawingRow) {
		fillDrawingViews(d, drawingRow);
		// The first secondary number is shown as the additional ball, so getSecondaryNumbers()
		// must have at least one element.
		drawingRow.getWinningNumbers().setWinningNumbersWithAdditional(
				d.getPrimaryNumbers(), d.getSecondaryNumbers()[0]);
		drawingRow.getWinningNumbers().markAdditionalBall();
	}

	@Override
	public void showDetails(Activity activity, Drawing d) {
		new DrawingDetails().show(activity, d);
	}

	@Override
	public String getDetailsTitle() {
		return Texts.getText(R.string.brilelia_drawing_jackpot_text);
	}

	@Override
	public void performAction(TicketSummaryLoader.TicketSummary summary, JackpotRowHolder holder, Activity activity) {
		int jackpot = 0;
		try {
			// A non-numeric jackpot is treated as 0, which shows the not-available text.
			jackpot = Integer.parseInt(summary.jackpot);
		} catch (NumberFormatException ex) {	
		}
		// The secondary jackpot is looked up only for a positive main jackpot and shown only when
		// the cache yields a positive value; otherwise the additional-info layout is not touched.
		if (jackpot > 0) {
			int spiel77Jp = loadJackpot();
			if (spiel77Jp > 0) {
				showJackpotInfo(holder, activity, spiel77Jp);
			}
		}
		
		showJackpotAmount(summary, holder, jackpot);
	}

	@SuppressLint("SetTextI18n")
	private void showJackpotInfo(JackpotRowHolder holder, Activity activity, int spiel77Jp) {
		LayoutInflater inflater = activity.getLayoutInflater();
		LinearLayout jpInfo = (LinearLayout) inflater.inflate(R.layout.brilelia_jackpots_row_add_info, null);
		// Existing children are removed first, so repeated calls on the same holder do not stack
		// info rows.
		holder.getAdditionalInfoLayout().removeAllViews();
		holder.getAdditionalInfoLayout().addView(jpInfo);
		holder.getAdditionalInfoLayout().setVisibility(View.VISIBLE);
		TextView spiel77View = (TextView)jpInfo.findViewById(R.id.brilelia_jackpots_row_spiel77_jackpot);
		// Integer division gives whole millions, for example 12500000 shows as 12.
		spiel77View.setText(Integer.toString(spiel77Jp / 1000000));
	}

	@SuppressLint("SetTextI18n")
	private void showJackpotAmount(TicketSummaryLoader.TicketSummary summary, JackpotRowHolder holder, int jackpot) {
		// Zero covers both a missing and a non-numeric jackpot; the value, millions and currency
		// views are hidden and the not-available text is shown instead.
		if (jackpot == 0) {
			String text = getJackpotNotAvailableText(summary.lottery);
			holder.getJackpotNotAvailable().setText(text);
			holder.getJackpotNotAvailable().setVisibility(View.VISIBLE);
			holder.getJackpotValue().setVisibility(View.GONE);
			holder.getJackpotMillions().setVisibility(View.GONE);
			holder.getJackpotCurrency().setVisibility(View.GONE);
		} else {
			// Integer division truncates, for example 4999999 shows as 4.
			holder.getJackpotValue().setText(Integer.toString(jackpot / 1000000));
			holder.getJackpotMillions().setText(R.string.misc_million_abbr);
			holder.getJackpotValue().setVisibility(View.VISIBLE);
			holder.getJackpotMillions().setVisibility(View.VISIBLE);
			holder.getJackpotCurrency().setVisibility(View.VISIBLE);
			holder.getJackpotNotAvailable().setVisibility(View.GONE);
			holder.getJackpotCurrency().setText(summary.currencySymbol);
		}
	}
	
	@Override
	public boolean hasExtraInfo() {
		return true;
	}
}
