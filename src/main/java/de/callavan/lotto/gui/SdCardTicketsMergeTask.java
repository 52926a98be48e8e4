/*
 * Imports the tickets loaded by AppStorage into the DrawDatabase in a background thread and then
 * runs TicketCopier.fixCopiedTickets, while a progress dialog is shown. Afterwards, on the UI
 * thread, the fragment reloads its tickets from the database. The user then sees either an error
 * dialog or a toast that counts the added and updated tickets. The exception field carries a
 * failure from doInBackground to onPostExecute.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import app.db.tables.DrawDatabase;
import app.lottery.filter.Ticket;
import de.callavan.lotto.util.AppStorage;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;
import de.callavan.lotto.util.TicketCopier;

public class SdCardTicketsMergeTask extends AsyncTask<Void, Integer, Boolean> {

    private static final String TAG = AppUtils.getClassTag(SdCardTicketsMergeTask.class);
    private TicketsFragment fragment;
    private ProgressDialog progressDialog;
    private Context context;
    private Exception exception;
    private int[] results;

    public SdCardTicketsMergeTask(TicketsFragment fragment) {
        this.fragment = fragment;
        this.context = fragment.getActivity();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        exception = null;
        try {
            Ticket[] tickets = AppStorage.loadTickets();
            results = new DrawDatabase(context).mergeTickets(tickets);

            // Runs only after a merge that did not throw; an exception here also counts as a
            // failed import.
            new TicketCopier(context).fixCopiedTickets();
        }
        catch (Exception e) {
            Log.e(TAG, "Merging tickets from SD card into database failed.", e);
            // Stored for onPostExecute. results may be unset in this case, which is why
            // onPostExecute checks exception before it reads results.
            exception = e;
            return false;
        }
        return true;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = ProgressDialog.show(context, "", context.getString(R.string.async_tickets_merger_info), false);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
    }

    @Override
    @SuppressLint("DefaultLocale")
    protected void onPostExecute(Boolean result) {
        // The dialog is dismissed first, whatever the outcome.
        progressDialog.dismiss();

        // reloadTicketsFromDb runs before the result check, on success and on failure alike.
        fragment.reloadTicketsFromDb();

        if (exception != null) {
            new ErrorDialog(fragment.getActivity(), false, exception.getClass().getName() + ": " + exception.getMessage(), R.string.tickets_fragment_import_from_sdcard_failed).show();
            return;
        }

        // mergeTickets returns the added count at index 0 and the updated count at index 1.
        int ticketsAdded = results[0];
        int ticketsUpdated = results[1];
        String text = "";
        // For example, 2 added and 1 updated give "2 tickets added, 1 ticket updated", using the
        // localized words. 0 and 0 replace the text with the no-new-or-updated message.
        if (ticketsAdded > 0)
            text = String.format("%d %s %s", ticketsAdded, ticketsAdded == 1 ? context.getString(R.string.async_tickets_merger_ticket) : context.getString(R.string.async_tickets_merger_tickets), context.getString(R.string.async_tickets_merger_added));
        if (ticketsUpdated > 0) {
            if (text.length() > 0) text += ", ";
            text += String.format("%d %s %s", ticketsUpdated, ticketsUpdated == 1 ? context.getString(R.string.async_tickets_merger_ticket) : context.getString(R.string.async_tickets_merger_tickets), context.getString(R.string.async_tickets_merger_updated));
        }
        if (ticketsAdded == 0 && ticketsUpdated == 0) {
            text = context.getString(R.string.async_tickets_merger_no_new_or_updated_tickets);
        }

        AppUtils.showFragmentToast(fragment, text, Toast.LENGTH_LONG);
    }

}
