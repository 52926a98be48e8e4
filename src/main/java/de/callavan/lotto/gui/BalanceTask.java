/*
 * Runs the owner fragment's balance computation off the UI thread behind a waiting message, then
 * refreshes the fragment's view once the computation has finished.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

public class BalanceTask extends ProgressAsyncTask<Void, Void, Void> {

	private BalanceFragment owner;

	public BalanceTask(BalanceFragment owner) {
		super(owner.getActivity(), R.string.async_balance_computer_wait_msg);
		this.owner = owner;
		// The dialog is suppressed when the owner already has balances.
		setDialogSuppressed(owner.hasBalances());
	}

	@Override
	protected Void doInBackground(Void... params) {
		owner.computeBalances();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		owner.refreshView();
	}

}
