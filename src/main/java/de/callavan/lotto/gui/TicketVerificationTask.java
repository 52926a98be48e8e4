/*
 * Verifies one ticket with TicketVerifier in the background and reacts on the UI thread.
 * doInBackground stores the verification result and the parsed ticket. onPostExecute reloads the
 * ticket list and then takes one of two paths. In espresso mode it shows a '#'-joined summary of
 * the parsed ticket. Otherwise it branches on the result: delivered saves the ticket and reports
 * success, not delivered saves it and offers to open the edit screen, and no result offers to
 * check later or open the ticket menu.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.FormatUtils;
import de.callavan.lotto.util.Log;
import de.callavan.lotto.util.Prefs;

import app.lottery.filter.Play;
import app.lottery.filter.Texts;
import app.lottery.filter.Ticket;
import app.lottery.filter.ZoneTimeUtil;
import app.db.tables.DrawDatabase;
import app.lottery.provider.TicketVerifier;
import app.ui.adapter.LotteryGuiAdapter;
import app.ui.adapter.LotteryGuiFactory;
import app.ui.adapter.TicketRowBase;
import org.threeten.bp.LocalDateTime;

public class TicketVerificationTask extends ProgressAsyncTask<Void, Void, Void> {

  private static final String TAG = AppUtils.getClassTag(TicketVerificationTask.class);

  /**
   * Supplies the activity for the dialogs and gets its ticket list reloaded after a save.
   */
  private TicketsFragment parentActivity;
  /**
   * Written in doInBackground and read in onPostExecute, which runs after it.
   */
  private TicketVerifier.VerifyResult verificationResult;
  private Ticket ticketToVerify;
  private Ticket ticket; // contains an already parsed version of 'ticketToVerify'

  public TicketVerificationTask(final TicketsFragment parent, final Ticket ticket) {
    super(parent.getActivity(), R.string.async_ticket_ll_verificator_wait_msg);
    this.parentActivity = parent;
    this.ticketToVerify = ticket;
    setMinDisplayMillis(2500);
  }

  private void handleDelivered() {
    try {
      DrawDatabase database = new DrawDatabase(getActivity());
      // The ticket that was passed in is saved, not the parsed copy.
      database.saveTicket(ticketToVerify);
      parentActivity.reloadTicketsFromDb();
  
      LocalDateTime localizedDate = ZoneTimeUtil.toDeviceZone(ticketToVerify.getLlDate());
      // The ticket's timestamp is converted to the device zone and shown as a relative date in the
      // success message.
      String text = Texts.formatText(R.string.async_ticket_ll_verificator_success, ticketToVerify.getName(), AppUtils.formatDateRelative(localizedDate, false));
      AppUtils.showAlert(getActivity(), text);
    }
    catch(Exception e) {
      Log.en(TAG, "Updating ticket in database failed. Ticket: " + ticketToVerify);
    }
  }

  private void showNoResultDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    AlertDialog dialog = builder.create();
    String message = String.format(Texts.getText(R.string.async_ticket_ll_verificator_no_result_avail), "www.lottoland.com");
    dialog.setMessage(message);
    // The positive button only closes the dialog, so the user can check again later.
    dialog.setButton(DialogInterface.BUTTON_POSITIVE, Texts.getText(R.string.async_ticket_ll_verificator_check_later), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
      }
    });
    // The negative button opens the context menu for the same ticket.
    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, Texts.getText(R.string.async_ticket_ll_verificator_ignore), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        TicketContextMenu menu = new TicketContextMenu(parentActivity, ticketToVerify);
        menu.show();
      }
    });
    dialog.show();
    AppUtils.setAlertTextSize(dialog);
  }

  private void showNotDeliveredDialog() {
    try {
      DrawDatabase database = new DrawDatabase(getActivity());
      database.saveTicket(ticketToVerify);
      parentActivity.reloadTicketsFromDb();
  
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      AlertDialog dialog = builder.create();
      String message = String.format(Texts.getText(R.string.async_ticket_ll_verificator_not_delivered), ticketToVerify.getName());
      dialog.setMessage(message);
      dialog.setButton(DialogInterface.BUTTON_POSITIVE, Texts.getText(R.string.async_ticket_ll_verificator_deliver_now), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // The lottery's GUI adapter chooses the entry activity. The ticket is handed over
          // through a static setter before the start, and copyFlag false is passed with it.
          final LotteryGuiAdapter uiFactory = LotteryGuiFactory.createAdapter(ticketToVerify.getLottery());
          final TicketRowBase ticketLayoutPrototype = uiFactory.getGameFactory();
      
          // The cast picks the Ticket overload of getEntryClass.
          final Intent intent = new Intent(getActivity(), ticketLayoutPrototype.getEntryClass(null));
          TicketEditActivity.setPendingTicket(ticketToVerify);
          intent.putExtra("copyFlag", false);
          getActivity().startActivity(intent);
        }
      });
      dialog.setButton(DialogInterface.BUTTON_NEGATIVE, Texts.getText(R.string.misc_back), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
      });
      dialog.show();
      AppUtils.setAlertTextSize(dialog);
    }
    catch(Exception e) {
      Log.en(TAG, "Updating ticket in database failed. Ticket: " + ticketToVerify);
    }
  }

  @Override
  protected Void doInBackground(Void... args) {
    TicketVerifier verifier = new TicketVerifier();
    verificationResult = verifier.verify(ticketToVerify);
    // Kept only for the espresso-mode summary in onPostExecute.
    ticket = verifier.getTicket(); // save this parsed ticket for display (Espresso mode)
    return null;
  }

  @Override
  protected void onPostExecute(Void result) {
    super.onPostExecute(result);
    Log.dm(TAG, "VerificationResult = " + verificationResult);
    // Reloads through the static current fragment, not through parentActivity.
    TicketsFragment.current.reloadTicketsFromDb();

    // Espresso mode replaces the dialogs. It shows the ticket number, first participation,
    // duration in weeks and weekdays, then the ticket number's last digit and the play count. Next
    // come each play's type and number counts, then each play's numbers. Example: ticket number
    // 1234 with one play gives "##1234#...#4#1#...".
    if( Prefs.getInstance().getBoolean("espressoMode", false) && ticket != null) {
      String info = "##" + ticket.getTicketNo();
      info += "#" + ticket.getFirstParticipation();
      info += "#" + ticket.getDurationInWeeks();
      info += "#" + ticket.getWeekdays();
      // The remainder modulo 10 is the last decimal digit for a non-negative number, e.g. 1234
      // gives 4.
      info += "#" + ticket.getTicketNo() % 10;
      info += "#" + ticket.getPlays().size();
      for (Play play: ticket.getPlays()) {
        info += "#" + play.getPlayType().toString();
        info += "#" + play.getPrimNumbers().length;
        // Secondary numbers are optional per play, so their count and values are appended only
        // when present.
        if ( play.getSecNumbers() != null ) {
          info += "#" + play.getSecNumbers().length;
        }
      }
      for (Play play: ticket.getPlays()) {
        info += "#" + FormatUtils.intsToString(play.getPrimNumbers());
        if ( play.getSecNumbers() != null ) {
          info += "#" + FormatUtils.intsToString(play.getSecNumbers());
        }
      }
      AppUtils.showAlert(getActivity(), info);
      return;
    }

    switch(verificationResult) {
    case NO_RESULT_AVAIL:
      showNoResultDialog();
      break;
    case DELIVERED:
      handleDelivered();
      break;
    case NOT_DELIVERED:
      showNotDeliveredDialog();
      break;
    // Any result other than the three handled ones stops with a RuntimeException naming the value.
    default:
      throw new RuntimeException("Unknown VerificationResult value = " + verificationResult);
    }
  }
}
