/*
 * Runs a health check unless the "lastHealthCheckDate" task is already done today. It reports how
 * many hours have passed since the last recorded GCM receipt and, after more than 24 hours, may
 * upload the logs; it then tests write access to storage and reports any failure with error
 * details. recordGcmReceipt() stores the timestamp that checkHealth() reads from Prefs, and the
 * day is marked done even when a condition is unhealthy.
 */
package de.callavan.lotto.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import app.settings.AppSettings;
import app.lottery.core.gcm.ServerMessenger;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.temporal.ChronoUnit;

/**
 * <p>Checks once a day whether GCM messages still arrive and whether
 * the external storage is writable, and reports the results to the
 * server.</p>
 */
public class HealthChecker {

	private static final String TAG = AppUtils.getClassTag(HealthChecker.class);

	public HealthChecker(){ }

	public void recordGcmReceipt(){
		Prefs.getInstance().putLocalDateTime("lastReceivedGcmMsg", LocalDateTime.now());
	}

	/**
	 * Main entry point.
	 */
	public void checkHealth(Activity activity){
		if( AppUtils.isTaskDoneToday("lastHealthCheckDate") )
			return;
		Log.dm(TAG, "Checking app health...");

		boolean ok = true;
		Prefs prefs = Prefs.getInstance();
		// Null until recordGcmReceipt() has run once, in which case the GCM check is skipped.
		LocalDateTime lastReceivedGcmMsg = prefs.getLocalDateTime("lastReceivedGcmMsg", null);
		if( lastReceivedGcmMsg != null ){
			// Whole hours, truncated: 24 h 59 min gives 24, which is still healthy, while 25 h
			// gives FAIL.
			long hs = lastReceivedGcmMsg.until(LocalDateTime.now(), ChronoUnit.HOURS);
			ServerMessenger serverMessenger = new ServerMessenger();
			serverMessenger.sendLogMsg(
				"LastGcmMsg",
				"Last received GCM msg " + hs + " hours ago.",
				"logmsgDontsendLastGcmMsg",
				new String[]{
					Long.toString(hs),
					Integer.toString(prefs.getInt("currentVersionCode", 0)),
					AppSettings.getBuildDateString(),
					AppUtils.getEditionName(),
					hs > 24? "FAIL": "OK"});
			//if this condition unhealthy:
			if( hs > 24 ){
				ok = false;
				handleStaleGcm(activity, hs);
			}
		}
		boolean directoryOk = true;
		// A false result and a thrown exception are both reported as missing write access.
		try{
			if( !AppStorage.checkWriteAccess() )
				throw new Exception("File.canWrite() returned false.");
		}catch(Exception e){
			directoryOk = false;
			String errMsg = e.getClass().getSimpleName() + ": " + e.getMessage();
			// Keeps the message sent to the server at no more than 250 characters.
			if( errMsg.length() >= 250 )
				errMsg = errMsg.substring(0, 250);
			int versionCode = 0;
			// The version code stays 0 if it cannot be read.
			try{
				PackageManager pm = activity.getPackageManager();
				versionCode = pm.getPackageInfo(activity.getPackageName(), 0).versionCode;
			}catch(Exception e2){
				//ignore this
			}
			ServerMessenger writeAccessMessenger = new ServerMessenger();
			writeAccessMessenger.sendLogMsg(
				"NoWriteAccess",
				"No write access to external directory",
				"logmsgDontsendNoWriteAccess",
				new String[]{
					errMsg,
					Integer.toString(versionCode),
					AppSettings.getBuildDateString(),
					AppUtils.getEditionName()});
		}
		if( !directoryOk ){
			ok = false;
		}
		if( ok ){
			Log.i(TAG, "Health Check: No unhealthy conditions found.");
		}else{
			Log.e(TAG, "Health Check: Unhealthy conditions found.");
		}
		AppUtils.markTaskDoneToday("lastHealthCheckDate");
	}

	private void handleStaleGcm( Activity activity, long hs ){
		Log.e(TAG, "No GCM msg received for " + hs + " hours.");
		// Log upload stays on unless this setting has been turned off.
		if( Prefs.getInstance().getBoolean("sendLogOnLostMsgs", true) ){
			sendUnhealthyLog(activity, "Receiving GCM msgs interrupted.");
		}
	}

	/**
	 * Uploads the log to the server because of an unhealthy condition.
	 */
	private void sendUnhealthyLog(Activity activity, String alarm){
		Log.i(TAG, "*** Log sent to server due to unhealthy condition: " + alarm);
		// Upload failures are only logged, so the check still finishes and is marked done.
		try{
			LogReporter reporter = new LogReporter();
			reporter.uploadLogsTo( activity, "unhealthy_" );
		}catch(Exception e){
			Log.e(TAG, "Sending log file failed", e);
		}
	}

}
