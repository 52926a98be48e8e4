package de.callavan.lotto.lottery.gui.cash4life;

import android.app.Activity;
import android.widget.Button;
import android.widget.LinearLayout;

import app.lottery.filter.Ticket;
import app.ui.adapter.TicketRowBase;

import de.callavan.lotto.gui.BaseActivity;
import de.callavan.lotto.gui.PlayEditor;

public class Cash4lifeTicketHelper extends TicketRowBase {

	/**
	 * New and existing tickets open in the edit activity; getTargetClass gives the read-only one.
	 */
	@Override
	public Class<? extends BaseActivity> getEntryClass(Ticket ticket) {
		return Cash4lifeTicketActivity.class;
	}

	@Override
	public Class<? extends BaseActivity> getTargetClass() {
		return Cash4lifeTicketReadOnlyActivity.class;
	}

	@Override
	public PlayEditor createActionHandler(Activity context, Ticket ticket, int playIndex, LinearLayout row, Button button, Button extra) {
		return new Cash4lifeSecondaryNumbersDialog(context, ticket, playIndex, row, button);
	}

	@Override
	public String getSecNumbersAudioFile() {
		// Audio file name used for the secondary numbers.
		return "cash_ball";
	}
}
