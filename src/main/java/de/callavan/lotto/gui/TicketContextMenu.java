/*
 * Shows a dialog listing actions for one ticket and runs the one that is tapped. The actions are
 * edit, change or end a subscription, copy, charge, share, export and delete, plus developer-only
 * conversion, verification and bulk deletion. onCreate inflates the layout, hides rows that do not
 * apply to this ticket or mode, and registers this object as click and touch listener on every
 * row. onTouch only tints the touched row. onClick matches the tapped view against the row fields,
 * starts the matching screen, dialog, task or database change, and then dismisses the menu.
 * Tickets reach the next screen through static holders rather than intent extras, and the list is
 * refreshed through the parent fragment.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.lottery.filter.Lotteries;
import app.lottery.filter.Texts;
import app.lottery.filter.Ticket;
import app.lottery.filter.ZoneTimeUtil;
import app.db.tables.DrawDatabase;
import app.ui.adapter.LotteryGuiFactory;
import app.ui.adapter.TicketRowBase;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;
import de.callavan.lotto.util.TicketExporter;

public class TicketContextMenu extends WidthLimitedDialog implements View.OnClickListener, View.OnTouchListener {

	private static final String tag = AppUtils.getClassTag(TicketContextMenu.class);
    
    /**
     * Used to open the follow-up dialogs and to reload the ticket list after a database change.
     */
    private TicketsFragment parent;
	
	/**
	 * Taken from the parent at construction and used as the context for intents, dialogs and
	 * toasts.
	 */
	private Activity activity;
	
	/**
	 * Null until onCreate runs; onClick identifies the tapped row by comparing references against
	 * these fields.
	 */
	private LinearLayout editLine;
	private LinearLayout terminateAboLine;
	private LinearLayout copyLine;
	private LinearLayout copyLlLine;
	private LinearLayout chargeLine;
	private LinearLayout shareLine;
	private LinearLayout shareSystemLine;
	private LinearLayout exportLine;
	private LinearLayout deleteLine;
	private LinearLayout convertLine;
	private LinearLayout verifyLine;
	private LinearLayout deleteOthersLine;
	
	private Ticket ticket;
	/**
	 * Per-lottery GUI factory that supplies the activity classes for the target, entry and detail
	 * screens.
	 */
	private TicketRowBase ticketType;
	
	public TicketContextMenu(TicketsFragment parent, Ticket ticket) {
		// 300 dp wide normally, 400 dp when large text is enabled, capped by WidthLimitedDialog to
		// the screen.
		super(parent.getActivity(), 300, 400);
		this.parent = parent;
		this.activity = parent.getActivity();
		this.ticket = ticket;
		this.ticketType = LotteryGuiFactory.createAdapter(ticket.getLottery()).getGameFactory();
	}

	@Override
	public void onClick(View v) {
	    Intent intent;
		// Each action is its own if, but a tapped row equals only one field, so a single branch
		// runs per click.
		if (v == editLine) {
			// Tickets in state 2, the state that convertLine sets, open the lottery's target
			// screen; any other state opens the entry screen chosen for this ticket.
			if (ticket.getLlState() == 2) {
	            intent = new Intent(activity, ticketType.getTargetClass());
			} else {
	            intent = new Intent(activity, ticketType.getEntryClass(ticket));
			}
			// The ticket is stored statically before the activity starts so the edit screen can
			// pick it up; copyFlag false means the ticket is edited in place.
			TicketEditActivity.setPendingTicket(ticket);
			intent.putExtra("copyFlag", false);
			activity.startActivity(intent);
			// The warning for child tickets comes after the edit screen has already been started.
			if (ticket.hasParent()) {
			    AppUtils.showToast(activity, "CAUTION: Ticket is a child ticket! Don't edit here!", Toast.LENGTH_LONG);
			}
		}
		if (v == terminateAboLine) {
		    new LastParticipationDialog(activity, ticket).show();
		}
		// Both copy rows always open the entry screen with copyFlag true; copyLlLine only adds one
		// extra boolean flag.
		if (v == copyLine || v == copyLlLine) {
			intent = new Intent(activity, ticketType.getEntryClass(ticket));
            TicketEditActivity.setPendingTicket(ticket);
			intent.putExtra("copyFlag", true);
			if (v == copyLlLine) {
			    intent.putExtra("lottolandSchein", true);
			}
			activity.startActivity(intent);
		}
		if (v == chargeLine) {
		    new ChargeDialog(parent, ticket).show();
		}
		if (v == shareLine) {
		    new ShareDialog2(parent, ticket).show();
		}
		if (v == shareSystemLine) {
		    TicketRowBase detailType = LotteryGuiFactory.createAdapter(ticket.getLottery()).getGameFactory();
		    // Same static-holder hand-over as for editing, here for the lottery's detail screen.
		    TicketHolder.setTicket(ticket);
			activity.startActivity(new Intent(activity, detailType.getDetailClass()));
		}
		if (v == exportLine) {
		    exportTicket();
		}
		// Deletion waits for confirmation in a separate AlertDialog, which stays open after this
		// menu is dismissed at the end of onClick.
		if (v == deleteLine) {
		    new AlertDialog.Builder(activity)
		    .setMessage(Texts.formatText(R.string.tickets_fragment_delete_ticket_confirm, ticket.getName()))
            .setPositiveButton(R.string.misc_yes, new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // A new database helper is created per deletion; the list reloads only if
                        // deleteTicket returns normally, otherwise an error dialog describes the
                        // exception.
                        new DrawDatabase(activity).deleteTicket(ticket);
                        parent.reloadTicketsFromDb();
                        AppUtils.showToastResIcon(activity, R.string.tickets_fragment_delete_ticket_toast, Toast.LENGTH_SHORT);
                        Log.i(tag, "Ticket deleted: " + ticket);
                    } catch (Exception e) {
                        new ErrorDialog(activity, false, AppUtils.describeThrowable(e), R.string.tickets_fragment_delete_ticket_failed).show();
                    }
                }
            }).setNegativeButton(R.string.misc_no, new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // nothing
                }
            })
            .show();
		}
		// Runs on the UI thread without a confirmation step and removes every other ticket the
		// database returns.
		if (v == deleteOthersLine) {
		    try {
    		    DrawDatabase db = new DrawDatabase(activity);
    		    for (Ticket otherTicket : Lotteries.getInstance().getTickets(db, false)) {
    		        // This is a reference comparison, so only the instance given to this menu is
    		        // skipped. An equal but separate object returned by getTickets is passed to
    		        // deleteTicket too.
    		        if (ticket != otherTicket) {
                        db.deleteTicket(otherTicket);
    		        }
    		    }
                // This is reached only if every deleteTicket succeeds. After an exception, tickets
                // handled earlier stay handled and the list is not refreshed.
                parent.reloadAndShowTickets();
		    } catch (Exception e) {
		        AppUtils.showAlert(activity, "Deleting of tickets failed. " + AppUtils.describeThrowable(e));
		    }
		}
		if (v == verifyLine) {
		    // The verification runs as an asynchronous task; the menu closes without waiting for
		    // it.
		    new TicketVerificationTask(parent, ticket).execute();
		}
		if (v == convertLine) {
            // The fields change in memory before the write, so if saveTicket throws, this
            // Ticket object still holds the new values.
            ticket.setLlState(2);
            // The conversion stamps the current time as the state date.
            ticket.setLlDate(ZoneTimeUtil.getNow());
            ticket.setCostAndCharge(999);
            try {
                new DrawDatabase(getContext()).saveTicket(ticket);
                parent.reloadTicketsFromDb();
                AppUtils.showToast(activity, "Ticket converted!", Toast.LENGTH_SHORT);
            } catch (Exception e) {
                AppUtils.showAlert(activity, "Converting ticket to LL delivered failed. " + AppUtils.describeThrowable(e));
            }
		}
		// Runs after any row, so the menu closes even while a confirmation or export dialog it
		// opened is still showing.
		dismiss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tapping outside the dialog cancels it without running any action.
        setCanceledOnTouchOutside(true);
        
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.ticket_list_context_menu_dialog);
        
        // These lookups work only after setContentView; before it they would return null.
        editLine = findViewById(R.id.ticket_list_context_menu_edit_line);
        terminateAboLine = findViewById(R.id.ticket_list_context_menu_terminate_abo_line);
        copyLine = findViewById(R.id.ticket_list_context_menu_copy_line);
        copyLlLine = findViewById(R.id.ticket_list_context_menu_copy_ll_line);
        chargeLine = findViewById(R.id.ticket_list_context_menu_charge_line);
        shareLine = findViewById(R.id.ticket_list_context_menu_share_line);
        shareSystemLine = findViewById(R.id.ticket_list_context_menu_share_system_line);
        exportLine = findViewById(R.id.ticket_list_context_menu_export_line);
        deleteLine = findViewById(R.id.ticket_list_context_menu_delete_line);
        convertLine = findViewById(R.id.ticket_list_context_menu_convert_to_delivered_line);
        verifyLine = findViewById(R.id.ticket_list_context_menu_verify_ll_state);
        deleteOthersLine = findViewById(R.id.ticket_list_context_menu_delete_others);
        TextView terminateAboText = findViewById(R.id.ticket_list_context_menu_terminate_abo_text);

        // hide various lines for specific conditions
        if (ticket.isUnlimited() && ticket.getLlState() != 1) {
            // Only unlimited tickets outside state 1 keep this row; an existing subscription end
            // turns it into a change action, otherwise it ends the subscription.
            if (ticket.getSubscriptionEnd() != null) {
                terminateAboText.setText(R.string.ticket_list_context_menu_change_abo);
            } else {
                terminateAboText.setText(R.string.ticket_list_context_menu_terminate_abo);
            }
        } else {
            terminateAboLine.setVisibility(View.GONE);
        }
        // The second copy row needs online delivery switched on and a ticket with another state.
        if (!AppUtils.isOnlineDeliveryActivated() || !ticket.hasOtherLlState()) {
            copyLlLine.setVisibility(View.GONE);
        }
        // Sharing as a system ticket is offered only for system tickets whose lottery has an extra
        // draw.
        if (!ticket.getLottery().hasExtraDraw() || !ticket.isSystemTicket()) {
            shareSystemLine.setVisibility(View.GONE);
        }
        // Conversion is developer-only and hidden once the ticket is already in state 2.
        if (!AppUtils.isDeveloperMode() || ticket.getLlState() == 2) {
            convertLine.setVisibility(View.GONE);
        }
        // Verification is developer-only and needs a ticket that has a state and was not created
        // externally.
        if (!AppUtils.isDeveloperMode() || !ticket.hasLlState() || ticket.isLlCreatedExternally()) {
            verifyLine.setVisibility(View.GONE);
        }
        if (!AppUtils.isDeveloperMode()) {
            deleteOthersLine.setVisibility(View.GONE);
        }

        // activate various methods for click and touch events
        editLine.setOnClickListener(this);
        // Hidden rows get listeners too; rows set to GONE cannot be tapped, so their branches stay
        // unreachable.
        terminateAboLine.setOnClickListener(this);
        copyLine.setOnClickListener(this);
		copyLlLine.setOnClickListener(this);
		chargeLine.setOnClickListener(this);
        shareLine.setOnClickListener(this);
        shareSystemLine.setOnClickListener(this);
        exportLine.setOnClickListener(this);
        deleteLine.setOnClickListener(this);
        convertLine.setOnClickListener(this);
        verifyLine.setOnClickListener(this);
        deleteOthersLine.setOnClickListener(this);
        
        // Touch listeners only give visual feedback; the action itself comes from the click
        // listener.
        editLine.setOnTouchListener(this);
        terminateAboLine.setOnTouchListener(this);
        copyLine.setOnTouchListener(this);
        copyLlLine.setOnTouchListener(this);
        chargeLine.setOnTouchListener(this);
        shareLine.setOnTouchListener(this);
        shareSystemLine.setOnTouchListener(this);
        exportLine.setOnTouchListener(this);
        deleteLine.setOnTouchListener(this);
        convertLine.setOnTouchListener(this);
        verifyLine.setOnTouchListener(this);
        deleteOthersLine.setOnTouchListener(this);
        
        // TEXTS
        TextView titleView = findViewById(R.id.ticket_list_context_menu_title);
        titleView.setText(ticket.getName());
        // The title colour is derived from the ticket's index, so each ticket keeps the colour it
        // has elsewhere.
        titleView.setTextColor(AppUtils.getTicketNameColor(ticket.getTicketIndex()));
	}

	@SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int action = event.getAction();
        // ACTION_MASK strips the pointer index bits, so only the plain action code is compared.
        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            v.setBackgroundColor(activity.getResources().getColor(R.color.ticket_list_context_menu_line_touched_background));
            break;
        // Only DOWN and UP change the colour; other actions such as MOVE or CANCEL leave it as it
        // is.
        case MotionEvent.ACTION_UP:
            v.setBackgroundColor(activity.getResources().getColor(R.color.ticket_list_context_menu_line_untouched_background));
        }
        // Returning false leaves the event unconsumed, so the row still receives the click that
        // triggers onClick.
        return false;
    }
	
    /**
     * Asks for confirmation first, then lets TicketExporter fill an ACTION_SEND intent and offers
     * it through a chooser. A false result from fillIntent and a failed start of the chooser each
     * show their own toast.
     */
    private void exportTicket() {
	    // Built on the activity rather than this menu, so it stays open after onClick dismisses
	    // the menu.
	    final AlertDialog dialog = new AlertDialog.Builder(activity).create();
	    dialog.setTitle(R.string.ticket_list_context_menu_export_title);
	    dialog.setMessage(Texts.getText(R.string.ticket_list_context_menu_export_msg));
	    dialog.setButton(Dialog.BUTTON_POSITIVE, Texts.getText(R.string.misc_continue), new DialogInterface.OnClickListener() {
	        @Override
            public void onClick(DialogInterface dialog, int which) {
	            Intent i = new Intent(Intent.ACTION_SEND);
	            boolean result = new TicketExporter().fillIntent(i, ticket);
	            if (result) {
                    try {
                        getContext().startActivity(Intent.createChooser(i, ""));
                    } catch (Exception e) {
                        Log.e(tag, "startActivity() failed in exportTicket()", e);
                        AppUtils.showToastResIcon(getContext(), R.string.tickets_fragment_export_all_failed, Toast.LENGTH_SHORT);
                    }
	            } else {
	                AppUtils.showToastResIcon(activity, R.string.ticket_list_context_menu_export_failed, Toast.LENGTH_SHORT);
	            }
	        }
	    });
	    dialog.setButton(Dialog.BUTTON_NEGATIVE, Texts.getText(R.string.misc_back), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // nothing
            }
        });
	    dialog.show();
	    // Applied after show(), when the alert's text views exist.
	    AppUtils.setAlertTextSize(dialog);
    }
    
}
