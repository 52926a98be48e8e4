/*
 * Ends the process with System.exit once no activity has been recorded for a configured number of
 * seconds and the app's process is not in the foreground. The singleton's constructor starts
 * CheckCloseThread when AppSettings enables it. Callers report activity through recordActivity,
 * which also supplies the context that the foreground check needs. The thread and the callers
 * share lastActivityTime and context, guarded by the instance lock.
 */
package de.callavan.lotto.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import app.settings.AppSettings;

import java.util.List;

public class AppCloser {
	private static final String tag = AppUtils.getClassTag(AppCloser.class);

	@SuppressLint("StaticFieldLeak")
	private static AppCloser instance;

	private Context context;
	/**
	 * Starts at Long.MAX_VALUE so the idle time stays negative until the first recordActivity.
	 */
	private long lastActivityTime = Long.MAX_VALUE;

	private static class CheckCloseThread extends Thread {
		@Override
		public void run() {
			Log.i(tag, "AppCloser.CheckCloseThread() started.");
			getInstance().recordActivity(null);
			while (true) {
				try {
					// Checks once per interval. With an interval of 60 and a wait of 300, the
					// process exits at the first check more than 300 seconds after the last
					// activity, so after 300 to 360 idle seconds.
					sleep(AppSettings.getAppCloserCheckInterval() * 1000);
					long idleTimeInMillis = System.currentTimeMillis() - getInstance().getLastActivityTime();
					if (idleTimeInMillis > AppSettings.getAppCloserWaitSecondsBeforeKill() * 1000) {
						if (isAppInForeground()) {
							// A foreground app counts as active, so the idle wait starts over
							// instead of the process exiting.
							getInstance().recordActivity(null);
							continue;
						}
						Log.i(tag, "*** App shutting down ***");
						System.exit(0);
					}
				} catch (Exception e) {
					Log.e(tag, "AppCloser.CheckCloseThread() crashed.", e);
				}
			}
		}

		private boolean isAppInForeground() {
			Context context = getInstance().getContext();
			// Without a context, or on any failure, the app counts as not in the foreground, which
			// lets the exit go ahead.
			try {
				ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			    if (activityManager == null) {
			    	Log.e(tag, "CheckCloseThread.isAppInForeground() activityManager == null");
			    	return false;
			    }
			    List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
			    for(RunningAppProcessInfo appProcess : appProcesses){
			        if(appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
			            appProcess.processName.equals(context.getPackageName())) {
			        	Log.d(tag, "No shutdown. " + appProcess.processName + " is in foreground.");
			            return true;
			        }
			    }
			    return false;
			} catch (Exception e) {
				Log.e(tag, "CheckCloseThread.isAppInForeground() failed.", e);
				return false;
			}
		}
	}

	public static AppCloser getInstance() {
		if (instance == null)
			instance = new AppCloser();
		return instance;
	}

	public AppCloser() {
		super();
		try {
			if (AppSettings.isAppCloserActivated())
				new AppCloser.CheckCloseThread().start();
			else
				Log.dm(tag, "AppCloser is disabled by Prefs key \"appCloserActivated\"");
		} catch (Exception e) {
			android.util.Log.e(tag, "Starting AppCloser.CheckCloseThread() failed.", e);
		}
	}

	public void recordActivity(Context context) {
		synchronized (this) {
			lastActivityTime = System.currentTimeMillis();
			// Only the first non-null context is kept, and it is stored as its application context
			// rather than the one passed in.
			if (this.context == null && context != null) {
				this.context = context.getApplicationContext();
			}
		}
	}

	public long getLastActivityTime() {
		synchronized(this) {
			return lastActivityTime;
		}
	}

	public Context getContext() {
		synchronized(this) {
			return context;
		}
	}
}
