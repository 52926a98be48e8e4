/*
 * A dialog for editing a ticket's jackpot share as a percentage. onCreate pre-fills the stored
 * ratio times 100. On OK, saveShare checks the input and stores it divided by 100, so entering 25
 * saves 0.25. It then saves the ticket and asks the owning TicketsFragment to reload. The dialog
 * stays open when the input is rejected.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.lottery.filter.Ticket;
import app.db.tables.DrawDatabase;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;

public class ShareDialog2 extends WidthLimitedDialog implements View.OnClickListener {

	private static final String logTag = AppUtils.getClassTag(ShareDialog2.class);

	private Button okButton;

	private Button cancelButton;

	private EditText shareInput;

	private Ticket ticket;

	private TicketsFragment owner;

	public ShareDialog2(TicketsFragment owner, Ticket ticket) {
		super(owner.getActivity(), 320, 360);
		this.owner = owner;
		this.ticket = ticket;
	}

	private boolean saveShare() {

		String inputText = shareInput.getText().toString();
		if (inputText.trim().length() == 0) {
			AppUtils.showToastResIcon(owner.getActivity(), R.string.share_empty, Toast.LENGTH_SHORT);
			return false;
		}

		// validate input
		float newRatio = AppUtils.parseDecimalFloat(inputText, 2);
		// A result of -1 is treated as unparseable input; other negative values are caught by the
		// range check below.
		if (newRatio == -1) {
			AppUtils.showToastResIcon(owner.getActivity(), R.string.share_invalid, Toast.LENGTH_SHORT);
			return false;
		}
		if (newRatio < 0 || newRatio > 100) {
			AppUtils.showToastResIcon(owner.getActivity(), R.string.share_invalid, Toast.LENGTH_SHORT);
			return false;
		}

		// update ticket
		ticket.setJackpotRatio(newRatio / 100f);

		// save ticket
		try {
			// A failed save only shows a toast. reloadTicketsFromDb still runs and the dialog still closes.
			DrawDatabase db = new DrawDatabase(getContext());
			db.saveTicket(ticket);
		} catch (Exception e) {
			Log.e(logTag, "Updating share in ticket failed.", e);
			AppUtils.showToastResIcon(owner.getActivity(), R.string.share_update_failed, Toast.LENGTH_SHORT);
		}

		// The return value only reflects input validation. Returning false keeps the dialog open
		// so the user can correct the value.
		owner.reloadTicketsFromDb();
		return true;

	}

	@Override
	public void onClick(View view) {
		if (view == cancelButton) {
			dismiss();
		} else if (view == okButton) {
			if (saveShare()) {
				dismiss();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_dialog);

		shareInput = findViewById(R.id.share_value);
		okButton = findViewById(R.id.dialog_ok_button);
		cancelButton = findViewById(R.id.dialog_cancel_button);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		okButton.setText(R.string.misc_save);

		shareInput.setText(AppUtils.formatDecimalComma(ticket.getJackpotRatio() * 100));

	}

}
