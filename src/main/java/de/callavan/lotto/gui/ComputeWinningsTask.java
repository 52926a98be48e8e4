/*
 * Runs WinningsFragment.computeResults in doInBackground and then, unless the task was built only
 * to compute, calls showResults in onPostExecute. The wait dialog is suppressed when the task only
 * computes or when the fragment already reports results.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;

public class ComputeWinningsTask extends ProgressAsyncTask<Void, Void, Void> {

    private WinningsFragment fragment;
    private boolean justComputeResults;

    private static final String TAG = AppUtils.getClassTag(ComputeWinningsTask.class);

    public ComputeWinningsTask(WinningsFragment fragment) {
        this(fragment, false);
    }

    @Override
    protected Void doInBackground(Void... params) {
        Log.dm(TAG, "Async computeResults(). justComputeResults = " + justComputeResults);
        fragment.computeResults();
        return null;
    }

    /**
     * Passing true refreshes results quietly: the wait dialog stays suppressed and onPostExecute
     * skips showResults. With false, the dialog shows only if fragment.hasResults() is false when
     * the task is built.
     */
    public ComputeWinningsTask(WinningsFragment fragment, boolean justComputeResults) {
        super(fragment.getActivity(), R.string.async_winnings_computer_wait_msg);
        this.fragment = fragment;
        this.justComputeResults = justComputeResults;

        // hasResults is called only when justComputeResults is false, because the || short-circuits.
        if (justComputeResults || fragment.hasResults())
            setDialogSuppressed(true);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (! justComputeResults)
            fragment.showResults();
    }

}
