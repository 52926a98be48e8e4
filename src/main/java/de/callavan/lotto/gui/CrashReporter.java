/*
 * Uncaught-exception handler that logs the throwable twice, once to Android's log and once to the
 * app's Log with a description from AppUtils, and then hands it to the handler it replaced. The
 * Context argument is not kept.
 */
package de.callavan.lotto.gui;

import android.content.Context;
import android.util.Log;

import de.callavan.lotto.util.AppUtils;

public class CrashReporter implements Thread.UncaughtExceptionHandler {

	private Thread.UncaughtExceptionHandler previousHandler;

    private static final String TAG = AppUtils.getClassTag(CrashReporter.class);

	public CrashReporter(Context alarmManager,	Thread.UncaughtExceptionHandler pPreviousHandler) {
		this.previousHandler = pPreviousHandler;
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			Log.e("Lotto", "Uncaught Exception: ",
					ex);

			de.callavan.lotto.util.Log.e(TAG, "Uncaught " + AppUtils.describeThrowable(ex), ex);
		} catch (Throwable a) {
			try

			{
				a.toString();
			} catch (Throwable b) {
				previousHandler.uncaughtException(thread, ex);
				throw b;
			}

		}

		// Reached after normal logging and after a logging failure whose toString succeeded, so
		// the previous handler runs once in either case.
		previousHandler.uncaughtException(thread, ex);
	}

}
