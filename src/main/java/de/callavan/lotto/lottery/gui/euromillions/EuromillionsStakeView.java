package de.callavan.lotto.lottery.gui.euromillions;

import android.app.Activity;
import android.widget.Button;
import android.widget.LinearLayout;

import app.lottery.filter.Ticket;

import de.callavan.lotto.gui.SecondaryPlayEditor;

public class EuromillionsStakeView extends SecondaryPlayEditor {

	public EuromillionsStakeView(Activity activity, Ticket ticket, int positionNo, LinearLayout layout, Button saveButton) {
		// Both count arguments of SecondaryPlayEditor are fixed at 8, and the save button is
		// passed through unchanged.
		super(activity, ticket, positionNo, layout, 8, 8, saveButton);
		
	}
}
