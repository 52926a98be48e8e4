/*
 * A dialog that lets the user choose between an open-ended subscription and a last participation
 * date for a ticket, then stores that choice. onCreate picks a starting date and sets the initial
 * radio state. The previous and next buttons step the date through the ticket's own participation
 * dates. save() writes the ticket, and the ticket returned by getChildTicket, through
 * DrawDatabase. It then reloads the list in TicketsFragment.current and closes the dialog.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import app.lottery.filter.Drawing;
import app.lottery.filter.Texts;
import app.lottery.filter.Ticket;
import app.lottery.filter.ZoneTimeUtil;
import app.db.tables.DrawDatabase;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;

public class LastParticipationDialog extends WidthLimitedDialog
		implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private static final String logTag = AppUtils.getClassTag(LastParticipationDialog.class);

	private Button okButton;

	private Button cancelButton;

	private Activity activity;

	private TextView dateText;

	private TextView hintText;

	private Ticket ticket;

	private LocalDate lastParticipation;

	private LinearLayout lastParticipationLayout;

	private ImageButton previousButton;

	private ImageButton nextButton;

	private RadioButton noEndRadio;

	private int focusColor;

	public LastParticipationDialog(Activity activity, Ticket ticket) {
		super(activity, 290, 330);
		this.activity = activity;
		this.ticket = ticket;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only noEndRadio events are acted on; hasEndRadio's calls fall through, so the layout and
		// hint follow noEndRadio's state alone.
		if (buttonView == noEndRadio) {
			lastParticipationLayout.setVisibility(isChecked ? View.GONE : View.VISIBLE);
			// The hint only appears when an end date is being chosen and the ticket has a linked
			// ticket, because save() also changes that ticket's end.
			if (!isChecked && ticket.hasChild()) {
				hintText.setVisibility(View.VISIBLE);
				hintText.setText(Texts.formatText(R.string.subscription_set_last_participation_child_ticket_hint,
						ticket.getLotteryName()));
			} else {
				hintText.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == previousButton) {
			shiftParticipation(false);
		} else if (v == nextButton) {
			shiftParticipation(true);
		} else if (v == cancelButton) {
			dismiss();
		} else if (v == okButton) {
			save();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.subsrciption_set_last_participation_dialog);

		noEndRadio = findViewById(R.id.subscription_set_last_participation_radio_no_end);
		RadioButton hasEndRadio = findViewById(R.id.subscription_set_last_participation_radio_has_end);
		noEndRadio.setOnCheckedChangeListener(this);
		hasEndRadio.setOnCheckedChangeListener(this);

		lastParticipationLayout = findViewById(R.id.subscription_set_last_participation_last_participation_layout);

		previousButton = findViewById(R.id.subscription_set_last_participation_previous);
		nextButton = findViewById(R.id.subscription_set_last_participation_next);
		previousButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);

		hintText = findViewById(R.id.subscription_set_last_participation_child_ticket_hint);

		// Starting date: keep an existing end; if the first participation is still in the future,
		// search from it; otherwise search from null.
		if (ticket.getSubscriptionEnd() != null) {
			lastParticipation = ticket.getSubscriptionEnd();
		} else if (ticket.getFirstParticipation().isAfter(ZoneTimeUtil.getToday())) {
			lastParticipation = ticket.findNextParticipation(ticket.getFirstParticipation(), true);
		} else {
			lastParticipation = ticket.findNextParticipation(null, true);
		}

		dateText = findViewById(R.id.subscription_set_last_participation_date);
		LocalDateTime range = ticket.getParticipationRangeFor(lastParticipation);
		dateText.setText(Drawing.formatDate(range, true, true, false));

		// setChecked fires the listener only on a real state change, and events from hasEndRadio
		// are ignored, so onCheckedChanged is called directly to make sure the date layout and
		// hint match the chosen radio.
		if (ticket.getSubscriptionEnd() == null) {
			noEndRadio.setChecked(true);
			onCheckedChanged(noEndRadio, true);
		} else {
			hasEndRadio.setChecked(true);
			onCheckedChanged(noEndRadio, false);
		}

		okButton = findViewById(R.id.dialog_ok_button);
		cancelButton = findViewById(R.id.dialog_cancel_button);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		okButton.setText(R.string.misc_save);

		// shiftParticipation uses focusColor, so it only works after onCreate has run.
		focusColor = activity.getResources().getColor(R.color.default_focused_color);

	}

	/**
	 * Posted 200 ms after each shift, this turns the date text back from the focus colour, giving
	 * a short flash. Taps that follow quickly each post their own reset.
	 */
	private Runnable resetColorTask = new Runnable() {
		@Override
		public void run() {
			dateText.setTextColor(activity.getResources().getColor(R.color.subscription_set_last_participation_text));
		}
	};

	private void shiftParticipation(boolean forward) {

		dateText.setTextColor(focusColor);
		new Handler().postDelayed(resetColorTask, 200);

		if (forward) {
			lastParticipation = ticket.findNextParticipation(lastParticipation, true);
		} else {
			// Moving backward keeps the current date when no earlier participation is found
			// (null). Moving forward always takes the next one.
			LocalDate newLast = ticket.findPreviousParticipationWithFlag(lastParticipation, false, true);
			if (newLast != null) {
				lastParticipation = newLast;
			}
		}
		LocalDateTime range = ticket.getParticipationRangeFor(lastParticipation);
		dateText.setText(Drawing.formatDate(range, true, true, false));
	}

	private void save() {

		if (noEndRadio.isChecked()) {
			ticket.setSubscriptionEnd(null);
		} else {
			ticket.setSubscriptionEnd(lastParticipation);
		}
		try {

			DrawDatabase db = new DrawDatabase(activity);
			db.saveTicket(ticket);

			Log.i(logTag, "\"last participation\" value updated in ticket: " + ticket);

			// The ticket from getChildTicket gets either no end or the date from
			// getChildLastParticipation for this ticket. It is then saved with its own
			// DrawDatabase.
			Ticket parent = ticket.getChildTicket();
			if (parent != null) {
				if (noEndRadio.isChecked()) {
					parent.setSubscriptionEnd(null);
				} else {
					LocalDate childLast = parent.getChildLastParticipation(ticket);
					Log.dm(logTag,
							"\n" + "First participation EJ = " + ticket.getFirstParticipation() + "\n"
									+ "First participation GL = " + parent.getFirstParticipation() + "\n"
									+ "Last  participation EJ = " + ticket.getLastDrawing() + "\n"
									+ "Last  participation GL = " + childLast);
					parent.setSubscriptionEnd(childLast);
				}
				new DrawDatabase(activity).saveTicket(parent);
				Log.i(logTag, "\"last participation\" value updated in child ticket: " + parent);
			}

			// The list is reloaded through the static TicketsFragment.current, so a fragment must
			// be current whenever this dialog saves.
			TicketsFragment.current.reloadTicketsFromDb();

			// When getLlState() is 2 and an end date was set, an alert with the disclaimer
			// replaces the confirmation toast.
			if (ticket.getLlState() == 2 && ticket.getSubscriptionEnd() != null) {
				// show disclaimer
				AppUtils.showAlert(activity,
						Texts.getText(R.string.subscription_set_last_participation_ll_disclaimer));
			} else {
				String message = String.format(
						Texts.getText(R.string.subscription_set_last_participation_confirm_msg), ticket.getName());
				AppUtils.showToast(activity, message, Toast.LENGTH_SHORT);
			}
		} catch (Exception e) {
			new ErrorDialog(activity, false, AppUtils.describeThrowable(e),
					R.string.subscription_set_last_participation_save_ticket_failed).show();
		}
		dismiss();

	}

}
