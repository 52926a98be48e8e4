package de.callavan.lotto.lottery.gui.calvoro;

import android.app.Activity;
import android.widget.Button;
import android.widget.LinearLayout;

import app.lottery.filter.Ticket;

import de.callavan.lotto.gui.SecondaryPlayEditor;

/**
 * Editor for one Calvoro ticket row; it only passes 8 and 8 to SecondaryPlayEditor.
 */
public class CalvoroTicketBar extends SecondaryPlayEditor {
	public CalvoroTicketBar(Activity activity, Ticket ticket, int playIndex,
			LinearLayout layout, Button saveButton) {
		super(activity, ticket, playIndex, layout, 8, 8, saveButton);

	}
}
