/*
 * Number editor for one Mega Millions play. It picks the number ranges by the draw date selected
 * in PlayEditor, so plays for drawings before the rule change use the old ranges.
 */
package de.callavan.lotto.lottery.gui.megamillions;

import de.callavan.lotto.R;

import android.app.Activity;
import android.widget.Button;
import android.widget.LinearLayout;

import de.callavan.lotto.gui.PlayEditor;
import de.callavan.lotto.gui.SinglePlayNumbersEditor;

import lottery.megamillions.MegaMillionsDrawing;
import lottery.megamillions.MegaMillionsLottery;
import app.lottery.filter.Ticket;
import org.threeten.bp.LocalDate;

public class MegamillionsNumbersDialog extends SinglePlayNumbersEditor {

	public MegamillionsNumbersDialog(Activity context, Ticket ticket, int position, LinearLayout layout, Button saveButton) {
		super(context, ticket, position, layout, 8, R.string.megamillions_play_dialog_sec_numbers_prompt, saveButton);
	}

	@Override
	protected void loadCounts() {
		MegaMillionsLottery mega = (MegaMillionsLottery) ticket.getLottery();
		// drawDate is static on PlayEditor and is null when no date has been chosen.
		LocalDate selectedDate = PlayEditor.drawDate;

		//Vor der Regelaenderung gelten die alten Zahlenbereiche
		if ((selectedDate != null) && selectedDate.isBefore(MegaMillionsDrawing.NEW_RULES_DATE)) {
			primaryMax = mega.getOldMainMax();
			secondaryMax = mega.getOldMegaBallMax();
		} else {
			// A null date, the rule date itself (isBefore is strict) and any later date use the
			// ranges loaded by the base class.
			super.loadCounts();
		}
	}
}
