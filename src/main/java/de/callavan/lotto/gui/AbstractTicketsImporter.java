package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.app.Activity;
import android.widget.Toast;

import app.lottery.filter.Texts;
import app.lottery.filter.Ticket;
import app.db.tables.DrawDatabase;

import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;
import de.callavan.lotto.util.TicketCopier;
import de.callavan.lotto.util.TicketJson;

import org.json.JSONObject;

/**
 * Background import whose outcome is decided in the worker thread and shown on the UI thread in
 * onPostExecute; subclasses read the data and pass it to importJson.
 */
public abstract class AbstractTicketsImporter extends ProgressAsyncTask<Void, Void, Void> {

	private static final String logTag = AppUtils.getClassTag(AbstractTicketsImporter.class);
	/**
	 * Default message for failures that set no more specific id; only an unparsable JSON string
	 * switches it to the no-JSON text.
	 */
	protected int errorMessageId = R.string.async_tickets_importer_base_failed;
	protected boolean showToast = false; // if true then show toast instead of alert.
	protected boolean succeeded;
	protected String errorMessage = "";
	protected String mergeMessage;
	
	public AbstractTicketsImporter(Activity activity, int saveMsgId) {
		super(activity, saveMsgId);
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (succeeded) {
			TicketsFragment.current.reloadTicketsFromDb();
			// mergeMessage is set only on the path that also sets succeeded, so it is never null
			// here.
			AppUtils.showAlert(getActivity(), Texts.getText(R.string.async_tickets_importer_base_tickets_merged_title), mergeMessage); // Localized success message
		} else {
			if (showToast) {
				AppUtils.showToast(getActivity(), Texts.getText(errorMessageId), Toast.LENGTH_SHORT);
			} else {
				new ErrorDialog(getActivity(), false, errorMessage, errorMessageId).show();
			}
		}
	}
	
	protected void importJson(String jsonString) {
		JSONObject aToplevelJson;
		try {
			aToplevelJson = new JSONObject(jsonString);
		} catch (Exception e) {
			// The log keeps at most 100 characters of the input plus " ...".
			String jsonTrunc = jsonString;
			if (jsonTrunc.length() > 100) {
				jsonTrunc = jsonTrunc.substring(0, 100) + " ...";
			}
			Log.e(logTag, "Converting to JSON failed: " + jsonTrunc, e);
			errorMessage = "Converting to JSON failed. " + AppUtils.describeThrowable(e);
			succeeded = false;
			errorMessageId = R.string.async_tickets_importer_base_no_json_file;
			return;
		}
		Ticket[] tickets;
		try {
			// Convert JSON toplevel object into a lotto ticket array.
			tickets = TicketJson.ticketsFromJson(aToplevelJson);
		} catch (Exception e) {
			Log.e(logTag, "Creating tickets from file failed.", e);
			errorMessage = "Creating tickets from file failed. " + AppUtils.describeThrowable(e);
			succeeded = false;
			return;
		}
		try {
			// The counts are read by index 0 to 2, so mergeTickets must return at least three
			// entries.
			int[] ticketsStats = new DrawDatabase(getActivity()).mergeTickets(tickets);
			// This runs inside the merge try, so its failure reports the whole import as failed
			// even though mergeTickets has already stored the tickets.
			new TicketCopier(getActivity()).fixCopiedTickets();
			// Show the merge result (with the third count only if it is greater than zero).
			if (ticketsStats[2] > 0) {
				mergeMessage = Texts.formatText(R.string.async_tickets_importer_base_tickets_merged, ticketsStats[0], ticketsStats[1], ticketsStats[2]);
			} else {
				mergeMessage = Texts.formatText(R.string.async_tickets_importer_base_tickets_merged1, ticketsStats[0], ticketsStats[1]);
			}
		} catch (Exception e) {
			Log.e(logTag, "Merging tickets from file into database failed.", e);
			errorMessage = "Merging tickets from file into database failed. " + AppUtils.describeThrowable(e);
			succeeded = false;
			return;
		}
		// Reached only when every step passed; each failure branch returns early with succeeded
		// false.
		succeeded = true;
	}
	
}
