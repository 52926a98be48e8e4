/*
 * Editor row for one play of a ticket, passing this lottery's fixed settings and the save button
 * to PrimaryPlayEditor.
 */
package de.callavan.lotto.lottery.gui.brilelia;

import android.app.Activity;
import android.widget.Button;
import android.widget.LinearLayout;

import app.lottery.filter.Ticket;
import de.callavan.lotto.gui.PrimaryPlayEditor;

public class ParticipationRow extends PrimaryPlayEditor {
	
	public ParticipationRow(Activity context, Ticket t, int playIndex, LinearLayout layout, 
			                Button saveButton) {
		super(context, t, playIndex, layout,
			  7, saveButton, true);
	}
}
