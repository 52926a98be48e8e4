/*
 * Shows a wait message from its own string resource, pauses in the background for 5000 ms (500 ms
 * in developer mode), then finishes the given activity on completion.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;

/**
 * 
 * A simple task that waits 5 seconds (0.5 seconds in developer mode), then finishes the activity
 *
 */
public class LogoutTask extends ProgressAsyncTask<Void, Void, Void> {
    
    private static final String TAG = AppUtils.getClassTag(LogoutTask.class);
    
    private LottolandActivity activity;

    public LogoutTask(LottolandActivity activity) {
        super(activity, R.string.lottoland_activity_return_wait_msg);
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // A failed or interrupted sleep is only logged, so the task still completes and the
        // activity is still finished.
        try {
            if(AppUtils.isDeveloperMode()) {
                Thread.sleep(500);
            } else {
                Thread.sleep(5000);
            }
        } catch (Exception e) {
            Log.e(TAG, "Thread.sleep() failed.", e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // The base class handles its post-execute work before the activity is finished.
        super.onPostExecute(result);
        activity.finish();
    }

}
