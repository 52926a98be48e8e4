/*
 * Plugs Mega Millions tickets into the ticket list. It supplies the number editor and an HTML
 * ticket description extended by the megaplier setting, and it names the read-only and editing
 * activities and the audio file for the secondary numbers.
 */
package de.callavan.lotto.lottery.gui.megamillions;

import de.callavan.lotto.R;

import android.app.Activity;
import android.widget.Button;
import android.widget.LinearLayout;

import de.callavan.lotto.gui.BaseActivity;
import de.callavan.lotto.gui.PlayEditor;

import lottery.megamillions.MegaMillionsTicket;
import app.lottery.filter.Texts;
import app.lottery.filter.Ticket;
import app.ui.adapter.TicketRowBase;

public class MegamillionsGameFactory extends TicketRowBase {
	
	@Override
	public PlayEditor createActionHandler(Activity activity, Ticket ticket, int playIndex,
										  LinearLayout layout, Button saveButton, Button playTypeButton) {
		// The play type button is not passed on; editing always goes through
		// MegamillionsNumbersDialog.
		return new MegamillionsNumbersDialog(activity, ticket, playIndex, layout, saveButton);
	}

	@Override
	public String describeTicket(Ticket ticket) {
		String description = super.describeTicket(ticket);
		// The description is HTML, so a ticket with megaplier ends like
		// "<br><br><b>MegaPlier:&nbsp;&nbsp;</b>" followed by the localized yes.
		description += "<br>" + "<br>" + "<b>" + "MegaPlier:" + "&nbsp;&nbsp;" + "</b>";
		description += Texts.getText(((MegaMillionsTicket) ticket).isMegaplierEnabled() ? R.string.misc_yes : R.string.misc_no);
		return description;
	}

	@Override
	public Class<? extends BaseActivity> getTargetClass() {
		// Viewing an existing ticket opens the read-only screen.
		return MegamillionsTicketReadOnlyActivity.class;
	}
	
	@Override
	public Class<? extends BaseActivity> getEntryClass(Ticket ticket) {
		// Entry always opens the editing screen, whatever the ticket.
		return MegamillionsTicketActivity.class;
	}

	@Override
	public String getSecNumbersAudioFile() {
		return "mega_ball";
	}

}
