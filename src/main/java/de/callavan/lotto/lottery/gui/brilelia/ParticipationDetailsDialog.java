/*
 * Extends the shared participation details dialog for this lottery and marks the Zusatzzahl button
 * after the shared selection refresh. refreshSelections checks whether any selected number equals
 * the drawing's Zusatzzahl and sets that button's state from the result. It also switches the
 * second subtitle to the Zusatzzahl text.
 */
package de.callavan.lotto.lottery.gui.brilelia;

import de.callavan.lotto.R;

import android.app.Activity;
import android.widget.TextView;

import app.lottery.filter.Drawing;
import app.lottery.filter.Play;
import app.brilelia.BrileLiaDrawing;

public class ParticipationDetailsDialog extends app.ui.adapter.ParticipationDetailsDialog {

	public ParticipationDetailsDialog(Activity context, Play p, Drawing d) {
		super(context, p, d);
		setLayout(7, 0, 49, 0);
	}

	@Override
	protected void refreshSelections() {
		super.refreshSelections();
		
		BrileLiaDrawing gd = (BrileLiaDrawing) drawing;
		int[] primaryNumbers = BrileLiaDialogFactory.getSelectedNumbers();
		boolean zzMatch = false;
		for (int number : primaryNumbers) {
			if (!gd.hasNoZusatzzahl() && number == gd.getZusatzzahl()) {
				zzMatch = true;
			}
			for(int winningNumber : gd.getPrimaryNumbers()) {
				if(number == winningNumber) {
					break;
				}
			}
		}
		if (!gd.hasNoZusatzzahl()) {
			// Buttons are indexed from 0, so number n is at index n-1.
			numberButtons[gd.getZusatzzahl()-1].setState(zzMatch, false, true);
			TextView label = findViewById(
					R.id.default_participation_details_dialog_subtitle2);
			label.setText(R.string.brilelia_participation_details_dialog_subtitle2_zz);
		}
	}
}
