package de.callavan.lotto.util;

import android.os.SystemClock;

import app.settings.AppSettings;
import app.lottery.filter.Lottery2;
import app.lottery.filter.ZoneTimeUtil;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneOffset;

import java.util.TimeZone;

/**
 * <p>Fetches the current time from SNTP servers. The servers set in
 * {@link #setSntpHosts(String)} are tried one after the other until one
 * responds to a request.
 * </p><p>
 * The last server that responded is remembered in the "sntpLastAccessedHost"
 * setting and is tried first. The list is read from
 * {@link AppSettings#getSntpHosts()}.
 * </p>
 */
public class NetworkTime {

	private static final String TAG = AppUtils.getClassTag(NetworkTime.class);
	
	private static NetworkTime instance;

	private String[] sntpHosts;

	private SntpClient sntpResult;

	private NetworkTime(){
		setSntpHosts(AppSettings.getSntpHosts());
	}

	public static NetworkTime getInstance(){
		if( instance == null ){
			instance = new NetworkTime();
		}
		return instance;
	}

	/**
	 * Synchronizes the time with an SNTP server in a background thread.
	 */
	public static void sync(){
		try{
			// Every call starts a new thread. Failures to start it are logged, not thrown.
			getInstance().new SyncThread().start();
		}catch(Exception e){
			Log.e(TAG, "initFromSntpServer() failed.", e);
		}
	}

	/**
	 * Synchronized because the sync thread writes the result while other threads read it.
	 */
	public synchronized SntpClient getSntpResult(){
		return sntpResult;
	}

	/**
	 * @returns UTC epoch time in millis or 0
	 */
	public long getNowMillis(){
		SntpClient result = getSntpResult();
		if( result == null )
			return 0;
		// elapsedRealtime is monotonic, so later device clock changes do not affect the result.
		// Example: NTP time 1,000,000 at reference 5,000 and elapsed 8,000 now gives 1,003,000.
		return result.getNtpTime() + SystemClock.elapsedRealtime() - result.getNtpReferenceTime();
	}

	public boolean isSynced(){
		return getSntpResult() != null;
	}

	/**
	 * @param sntpHosts String with several URLs separated by blanks
	 */
	public void setSntpHosts( String sntpHosts ){
		// Splits on single blanks, so double blanks yield empty host entries. The length is 0 only
		// for a string of blanks alone.
		this.sntpHosts = sntpHosts.split(" ");
		if( this.sntpHosts.length == 0 )
			Log.e(TAG, "No SNTP urls found in : " + sntpHosts);
	}

	/**
	 * Figures current time in the lottery's time zone.
	 */
	public LocalDateTime getNow(){
		long nowMillis = getNowMillis();
		if( nowMillis == 0 ){
			Log.w(TAG, "No SNTP time available. Time delivered from device clock.");
			return ZoneTimeUtil.getNow();
		}
		TimeZone tz = TimeZone.getTimeZone(Lottery2.getTimeZoneId());
		// The offset holds at that instant, DST included; +3,600,000 ms becomes 60 minutes.
		int tzShift = tz.getOffset(nowMillis) / 60000;
		return LocalDateTime.ofEpochSecond(nowMillis / 1000, 0, ZoneOffset.of("Z")).plusMinutes(tzShift);
	}

	private class SyncThread extends Thread {

		@Override
		public void run(){
			// Cleared first so isSynced() is false while the sync runs and stays false if every
			// server fails.
			setSntpResult(null);
			String lastHost = Prefs.getInstance().getString("sntpLastAccessedHost", null);
			//start request with the last known working sntp server:
			if( lastHost != null ){
				long start = System.currentTimeMillis();
				SntpClient result = querySntpServer(lastHost);
				long stop = System.currentTimeMillis();
				if( result != null ){
					setSntpResult(result);
					Log.d(TAG, "SNTP time received from \"" + lastHost + "\" in " + (stop-start) + " msecs." +
						" CET time: " + AppUtils.formatDateRelative(getNow(), false));
					// The host is already stored in the preferences, so it is not written again.
					return;
				}
			}
			for( String host : sntpHosts ){
				// The last host was already tried above and is skipped. If it is not in the list
				// it was still tried first.
				if( lastHost == null || !host.equals(lastHost) ){
					long start = System.currentTimeMillis();
					SntpClient result = querySntpServer(host);
					long stop = System.currentTimeMillis();
					if( result != null ){
						setSntpResult(result);
						Prefs.getInstance().putString("sntpLastAccessedHost", host);
						Log.d(TAG, "SNTP time received from \"" + host + "\" in " + (stop-start) + " msecs.");
						return;
					}
				}
			}
			Log.e(TAG, "No SNTP time received from any server in \"" + AppSettings.getSntpHosts() + "\".");
		}

		private SntpClient querySntpServer( String host ){
			try{
				SntpClient client = new SntpClient();
				// Each host gets a 2000 ms timeout. A false result and an exception both make this
				// return null.
				boolean ok = client.requestTime(host, 2000);
				if( ok ){
					return client;
				}
			}catch(Exception e){
				Log.e(TAG, "Accessing SNTP server \"" + host + "\" failed.");
			}
			return null;
		}
	
	}

	public synchronized void setSntpResult( SntpClient sntpResult ){
		this.sntpResult = sntpResult;
	}

}
