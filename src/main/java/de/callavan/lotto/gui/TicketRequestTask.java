/*
 * Runs PromoActionStore.transferPromoTickets for one PromoAction in the background behind
 * ProgressAsyncTask's delayed progress dialog, then updates the owning TicketsFragment on the UI
 * thread. An exception in the background is kept in error and reported in onPostExecute.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import app.lottery.filter.Texts;
import app.lottery.filter.Ticket;
import app.db.tables.PromoAction;
import app.lottery.provider.PromoActionStore;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;

/**
 * Class to execute the requests of promo action tickets as AsyncTask.
 */
public class TicketRequestTask extends ProgressAsyncTask<Void, Void, Void> {

	private static final String TAG = AppUtils.getClassTag(TicketRequestTask.class);

	private Exception error;
	private Ticket[] tickets;
	private TicketsFragment owner;
	private PromoAction request;
	private boolean storeResults;

	public TicketRequestTask(TicketsFragment activity, PromoAction request, boolean storeResults) {
		super(activity.getActivity(), R.string.async_request_promo_action_tickets_wait_msg);
		this.owner = activity;
		this.request = request;
		this.storeResults = storeResults;
		// Once the progress dialog appears it stays for at least 2.5 seconds.
		setMinDisplayMillis(2500);
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			tickets = PromoActionStore.getInstance().transferPromoTickets(owner.getActivity(), request, storeResults);
			Log.dm(TAG, "QuicktippTicketsResolver.requestAndStoreTickets() returned "
					+ tickets.length + " tickets.");
		} catch (Exception e) {
			Log.e(TAG, "Requesting tickets from Lottoland or storing tickets failed.", e);
			error = e;
		}
		return null;
	}	

	@Override
	protected void onPostExecute(Void res) {
		// The base class closes the progress dialog before any result dialog is shown.
		super.onPostExecute(res);

		owner.refreshOptionsMenu();
		
		if (error != null) 
		{
			int resId = R.string.async_request_promo_action_tickets_error;
			ErrorDialog dialog = new ErrorDialog(owner.getActivity(), false, error.getClass().getName() + ": " + error.getMessage(), resId);
			dialog.show();
		} else {
			// tickets cannot be null here, because a null result would already have failed on
			// tickets.length in doInBackground and set error.
			int newTickets = tickets.length;
			owner.reloadTicketsFromDb();
			
			String debugInfo = PromoActionStore.getInstance().lastMessage;
			if ((debugInfo != null) && AppUtils.isDeveloperMode())
				AppUtils.showAlert(getActivity(), "Debug Info", debugInfo);
				
			// With no new tickets the list is reloaded but no message is shown.
			if (newTickets == 0)
				return;
			
			owner.makeTicketVisible(tickets[0]);
			// One ticket uses the singular text and more use the plural; both are given the count
			// and the promo action name.
			int resId = (newTickets == 1) ? R.string.async_request_promo_action_tickets_success1 : R.string.async_request_promo_action_tickets_success2; 
			String msg = Texts.formatText(resId, newTickets, request.name); 
			AppUtils.showAlert(getActivity(), msg);
		}
	}
		
}
