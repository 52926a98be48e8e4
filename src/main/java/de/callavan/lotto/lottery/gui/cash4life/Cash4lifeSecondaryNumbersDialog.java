/*
 * Edits the secondary number of one play on a ticket, passing the fixed value 8 and the
 * secondary-numbers prompt to SinglePlayNumbersEditor.
 */
package de.callavan.lotto.lottery.gui.cash4life;

import de.callavan.lotto.R;

import android.app.Activity;
import android.widget.Button;
import android.widget.LinearLayout;

import app.lottery.filter.Ticket;

import de.callavan.lotto.gui.SinglePlayNumbersEditor;

public class Cash4lifeSecondaryNumbersDialog extends SinglePlayNumbersEditor	 {

	public Cash4lifeSecondaryNumbersDialog(Activity context, Ticket ticket, int playIndex, LinearLayout row, Button button) {
		super(context, ticket, playIndex, row, 8, R.string.cash4life_play_dialog_sec_numbers_prompt, button);
	}
}
