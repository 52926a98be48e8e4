package de.callavan.lotto.gui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.CountDownTimer;

import de.callavan.lotto.util.AppUtils;

/**
 * AsyncTask that shows an indeterminate progress dialog only if the task still runs 250 ms after
 * onPreExecute, and keeps it at least minDisplayMillis once shown. Overrides of onPreExecute or
 * onPostExecute must call super.
 */
public abstract class ProgressAsyncTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {
	
	static final String TAG = AppUtils.getClassTag(ProgressAsyncTask.class);
	
	private Activity activity;
	// Whether the progress dialog is kept from showing.
	private boolean dialogSuppressed;
	private int minDisplayMillis = 700;
	private long dialogShownTime;
	private String message;
	private ProgressDialog progressDialog;
	private CountDownTimer delayTimer;

	/**
	 * Creates a ProgressAsyncTask with activity and id of a resource text.
	 * 
	 * @param activity
	 *            Owner of the task.
	 * @param messageResId
	 *            The resource id of the text to display in the dialog box.
	 */
	public ProgressAsyncTask(Activity activity, int messageResId) {
		// message must be set before init, because createDialog reads it.
		this.message = activity.getString(messageResId);
		init(activity);
	}

	private void init(Activity activity) {
		this.activity = activity;
		this.progressDialog = this.createDialog(activity);
		this.delayTimer = this.createDelayTimer();
	}

	private CountDownTimer createDelayTimer() 
	{
		// Runs 250 ms; only onFinish does work, showing the dialog and recording when it appeared.
		CountDownTimer timer = new CountDownTimer(250, 251) {
			
			@Override
			public void onTick(long arg0) {
				// Nothing to do here until the delay is over.
			}
			
			@Override
			public void onFinish() {
				// Display the dialog, if the delay time is over (and the
				// onPostExecute() has not been reached. However, onPostExecute
				// cancels the delay timer.)
				dialogShownTime = System.currentTimeMillis();
				progressDialog.show();
			}
		};
		
		return timer;
	}

	@Override
	protected void onPostExecute(Result res) {
		// After setDialogSuppressed(true) this method neither cancels the timer nor dismisses the dialog.
		if (this.dialogSuppressed)
			return;
		
		// Cancelling first keeps a dialog that has not yet appeared from showing after the result.
		delayTimer.cancel();
		
		if ((progressDialog != null) && progressDialog.isShowing()) 
		{
			long duration = System.currentTimeMillis() - dialogShownTime;
			// Sleeps on the UI thread for the rest of the minimum, e.g. shown 300 ms ago with 700
			// ms minimum sleeps 400 ms.
			if ((duration > 0) && (duration < this.getMinDisplayMillis()))
				try {
					Thread.sleep(this.getMinDisplayMillis() - duration);
				} catch (Exception e) { }
				
			try {
				this.progressDialog.dismiss();
			} catch (Exception e) {}
			
		}
	}

	@Override
	protected void onPreExecute() {
		// A task whose dialog is suppressed never starts the delay timer, so no dialog appears.
		if (this.dialogSuppressed)
			return;
		
		delayTimer.start();
	}

	private ProgressDialog createDialog(Activity activity) {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setIndeterminate(true);
		dialog.setMessage(message);
		return dialog;
	}

	public int getMinDisplayMillis() {
		return minDisplayMillis;
	}

	/**
	 * Creates a ProgressAsyncTask with activity and a text.
	 * 
	 * @param activity
	 *            Owner of the task.
	 * @param message
	 *            The text to display in the dialog box.
	 */
	public ProgressAsyncTask(Activity activity, String message) {
		this.message = message;
		this.init(activity);
	}

	public void setMessage(String message) {
		this.message = message;
		this.progressDialog.setMessage(message);			
	}

	public void setDialogSuppressed(boolean dialogSuppressed) {
		this.dialogSuppressed = dialogSuppressed;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setMinDisplayMillis(int minDisplayMillis) {
		this.minDisplayMillis = minDisplayMillis;
	}

}
