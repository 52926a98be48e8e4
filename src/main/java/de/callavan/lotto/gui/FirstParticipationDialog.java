/*
 * Dialog where the user types the date of a ticket's first participation in dd.MM.yyyy form. Every
 * text change reparses the date, and OK is enabled only for a date that parses, is not before the
 * lottery's oldest known drawing and falls on an allowed weekday; otherwise a message explains the
 * rejection. onCreate must run before any text change, since the handler writes to the views it
 * binds. OK hands the accepted date to the owning TicketEditActivity and closes the dialog.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.lottery.filter.Lottery2;
import app.lottery.filter.Texts;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;
import org.threeten.bp.DateTimeException;
import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

public class FirstParticipationDialog extends WidthLimitedDialog implements View.OnClickListener {

	/**
	 * Receives the accepted date through setFirstParticipation.
	 */
	private TicketEditActivity listener;
	private EditText dateInput;
	private TextView weekdayMessage;

	private static final String TAG = AppUtils.getClassTag(ShareDialog2.class);

	private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("dd.MM.yyyy");

	private Button okButton;
    private Button cancelButton;

	/**
	 * Weekdays a date may fall on; it must hold at least one day, because the rejection message
	 * reads the first entry.
	 */
	private Set<DayOfWeek> allowedWeekdays;

    /**
     * Holds the last accepted date, or null whenever the current text is rejected, so OK never
     * hands over a rejected date.
     */
    private LocalDate parsedDate;

    private Lottery2 lottery;

    /**
     * Date of the lottery's oldest drawing; stays null when there is none, which turns the
     * too-early check off.
     */
    private LocalDate earliestDate;

    public FirstParticipationDialog(TicketEditActivity activity, Set<DayOfWeek> allowedWeekdays, Lottery2 lottery) {
        super(activity, 360, 400);
        this.listener = activity;
        this.allowedWeekdays = allowedWeekdays;
        this.lottery = lottery;
        if (lottery.getOldestDrawing() != null) {
            this.earliestDate = lottery.getOldestDrawing().getDate();
        }
		Log.dm(TAG, "Valid weekdays = "+Arrays.toString(allowedWeekdays.toArray()));
    }

    /**
     * The text color is set by hand as well, so a disabled button also looks greyed out.
     */
    private void disableOkButton() {
        okButton.setEnabled(false);
        okButton.setTextColor(getContext().getResources().getColor(R.color.flat_button_disabled));
    }

    public void onDateTextChanged(String s) {

		// Partial input while typing, such as 07.03.20, fails on the four-digit year and disables
		// OK without showing a message.
		try {
			parsedDate = LocalDate.parse(s, DATE_FORMAT);
		} catch (DateTimeException e) {
            parsedDate = null;
            disableOkButton();
            weekdayMessage.setText("");
			return;
		}

        // When isBefore(earliestDate) holds, the too-early message is shown with earliestDate in
        // DATE_FORMAT.
        if (earliestDate != null && parsedDate.isBefore(earliestDate)) {
            parsedDate = null;
            disableOkButton();
            String message = Texts.formatText(R.string.first_participation_too_early,
                                              lottery.getDescription(),
                                              DATE_FORMAT.format(earliestDate));
            weekdayMessage.setText(message);
            return;
        }

        if (allowedWeekdays.contains(parsedDate.getDayOfWeek())) {
		    okButton.setEnabled(true);
            okButton.setTextColor(getContext().getResources().getColor(R.color.flat_button_enabled));
			weekdayMessage.setText("");
		} else {
            parsedDate = null;
            disableOkButton();

			// With one allowed day the message names it; with two or more, only the first two in
			// the set's iteration order are named.
			Iterator<DayOfWeek> iter = allowedWeekdays.iterator();
			DayOfWeek first = iter.next();
			String message = Texts.formatText(R.string.first_participation_weekdays1, Lottery2.getDayName(first));
			if (allowedWeekdays.size() > 1) {
				message = Texts.formatText(R.string.first_participation_weekdays2, Lottery2.getDayName(first), Lottery2.getDayName(iter.next()));
			}
			weekdayMessage.setText(message);
		}
    }


	@Override
	public void onClick(View view) {
		// The soft keyboard is hidden before either button closes the dialog.
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(dateInput.getWindowToken(), 0);

		if (view == cancelButton) {
			dismiss();
		} else if (view == okButton) {
            // parsedDate is non-null here because OK is enabled only after a date was accepted.
            listener.setFirstParticipation(parsedDate);
			dismiss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.first_participation_dialog);

		TextView label = findViewById(R.id.first_participation_label);
		dateInput = findViewById(R.id.first_participation_value);
		weekdayMessage = findViewById(R.id.first_participation_weekday_msg);
		okButton = findViewById(R.id.dialog_ok_button);
		cancelButton = findViewById(R.id.dialog_cancel_button);

		// With large text enabled, a separate label text is used.
		if (AppUtils.isLargeTextEnabled(getContext())) {
			label.setText(R.string.first_participation_label_lt);
		} else {
			label.setText(R.string.first_participation_label);
		}

		okButton.setOnClickListener(this);
        // OK starts disabled until an acceptable date has been typed.
        disableOkButton();
		cancelButton.setOnClickListener(this);
		// The watcher is added only after the buttons and message view are bound, as every change
		// writes to them.
		dateInput.addTextChangedListener(new DateTextWatcher());

	}

	private class DateTextWatcher implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The new text is handled during the change; the other two callbacks do nothing.
            onDateTextChanged(s.toString());
		}

		@Override
		public void afterTextChanged(Editable s) {
			return;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			return;
		}
	}
}
