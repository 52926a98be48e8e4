/*
 * Sends the stored installation id, with app version, the played flag and the last delivery time,
 * to the server on a background thread. It sends only when one of these values differs from the
 * snapshot saved after the last successful send. startSending starts the thread and run calls
 * sendAdId, which asks isAdIdChanged and then calls ServerMessenger.sendAdEvent. All state lives
 * in the Prefs singleton, which must be set before the thread runs.
 */
package de.callavan.lotto.util;

import android.content.Context;
import android.os.Build;

import app.lottery.filter.DateUtil;
import app.lottery.core.gcm.ServerMessenger;

import org.json.JSONException;
import org.threeten.bp.LocalDate;

public class AdIdSender extends Thread {
	private final static String tag = AppUtils.getClassTag(AdIdSender.class);
	private Context context;

	public AdIdSender(Context context) {
		this.context = context;
	}

	private void sendAdId() throws JSONException {
		Prefs prefs = Prefs.getInstance();

		// Without a stored installation id there is nothing to send, so neither an event nor a
		// snapshot is written.
		String adId = prefs.getString("installationId", null);
		if (adId == null)
			return;

		if (!isAdIdChanged(adId))
			return;
		try {
			String adOldAddId = prefs.getString("adOldAddId", "");
			boolean adOldTrackingLimited = false;
			// A stored delivery day is turned into milliseconds through a calendar; otherwise an
			// older long value is used, and 0 when neither exists.
			LocalDate llLastDeliveryDay = prefs.getLocalDate("lottolandLastOnlineDelivery", null);
			long llLastDelivery;
			if (llLastDeliveryDay != null)
				llLastDelivery = DateUtil.toCalendar(llLastDeliveryDay).getTimeInMillis();
			else
				llLastDelivery = prefs.getLong("lottolandLastOnlineAbgabe", 0);
			boolean lottolandOnlinePlayed = prefs.getBoolean("lottolandOnlinePlayed", false);
			new ServerMessenger().sendAdEvent(adId, adOldAddId, adOldTrackingLimited, AppUtils.getVersionCode(context), lottolandOnlinePlayed, llLastDelivery);
			// The snapshot is written only after sendAdEvent returns, so a failed send keeps the
			// old values and the next run tries again.
			prefs.putString("adOldAddId", adId);
			prefs.putBoolean("adOldTrackingLimited", adOldTrackingLimited);
			prefs.putInt("adOldAppVersion", AppUtils.getVersionCode(context));
			prefs.putString("adOldAndroidVersion", Build.VERSION.RELEASE);
			prefs.putBoolean("adOldLlPlayer", prefs.getBoolean("lottolandOnlinePlayed", false));
			prefs.putLocalDate("adOldLastLlDelivery", prefs.getLocalDate("lottolandLastOnlineDelivery", null));
		} catch (Exception e) {
			// Clearing the saved id makes isAdIdChanged report a change next time, so the event is
			// sent again.
			prefs.putString("adOldAddId", "");
			throw e;
		}
	}

	public void startSending() {
		start();
	}

	@Override
	public void run() {
		try {
			sendAdId();
		} catch (Exception e) {
			Log.e(tag, "Sending AdMsg to GCM server failed.", e);
		}
	}

	/**
	 * Compares the current values with the snapshot. A delivery day counts only when one is
	 * currently stored, so a removed day never triggers a send.
	 */
	private boolean isAdIdChanged(String adId) {
		Prefs prefs = Prefs.getInstance();
		if (! prefs.getString("adOldAddId", "").equals(adId))
			return true;
		if (prefs.getInt("adOldAppVersion", 0) != AppUtils.getVersionCode(context))
			return true;
		if (! prefs.getString("adOldAndroidVersion", "").equals(Build.VERSION.RELEASE))
			return true;
		if (prefs.getBoolean("adOldLlPlayer", false) != prefs.getBoolean("lottolandOnlinePlayed", false))
			return true;
		LocalDate oldDay = prefs.getLocalDate("adOldLastLlDelivery", null);
		LocalDate newDay = prefs.getLocalDate("lottolandLastOnlineDelivery", null);
		if (newDay != null && !newDay.equals(oldDay))
			return true;
		return false;
	}
}
