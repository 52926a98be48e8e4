/*
 * Tells the generic ticket list which activities edit and display a cash4life ticket, and builds
 * the secondary-number editor for a play row. The editor is built from the activity, ticket, play
 * index, row and save button.
 */
package de.callavan.lotto.lottery.gui.cash4life;

import android.app.Activity;
import android.widget.Button;
import android.widget.LinearLayout;

import app.lottery.filter.Ticket;
import app.ui.adapter.TicketRowBase;

import de.callavan.lotto.gui.BaseActivity;
import de.callavan.lotto.gui.PlayEditor;

public class Cash4lifeTicketHelper extends TicketRowBase {

	@Override
	public Class<? extends BaseActivity> getEntryClass(Ticket ticket) {
		return Cash4lifeTicketActivity.class;
	}

	@Override
	public Class<? extends BaseActivity> getTargetClass() {
		return Cash4lifeTicketReadOnlyActivity.class;
	}

	@Override
	public PlayEditor createActionHandler(Activity activity, Ticket ticket, int playIndex, LinearLayout layout, Button saveButton, Button playTypeButton) {
		return new Cash4lifeSecondaryNumbersDialog(activity, ticket, playIndex, layout, saveButton);
	}

	@Override
	public String getSecNumbersAudioFile() {
		// The returned name is used as the audio file for the secondary numbers.
		return "cash_ball";
	}
}
