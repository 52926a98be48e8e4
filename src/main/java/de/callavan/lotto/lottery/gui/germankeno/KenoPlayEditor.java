/*
 * Edits the numbers of one Keno play, building on PrimaryPlayEditor. After build and after each
 * number toggle, the title is refreshed with the current selection count. updateState enables OK
 * only for 2 to 10 numbers and colours the header to match. The quick-pick button opens a
 * KenoRandomNumbersDialog that is handed this editor, and quickPick(int) replaces the selection
 * and refreshes the state. applyNumbersToPlay copies the selection into a Play.
 */
package de.callavan.lotto.lottery.gui.germankeno;

import de.callavan.lotto.R;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.LinearLayout;

import app.lottery.filter.Play;
import app.lottery.filter.Texts;
import app.lottery.filter.Ticket;

import de.callavan.lotto.gui.PrimaryPlayEditor;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;

import java.util.Random;

public class KenoPlayEditor extends PrimaryPlayEditor {
    private static final String logTag = AppUtils.getClassTag(KenoPlayEditor.class);

	public KenoPlayEditor(final Activity activity, final Ticket ticketToEdit, final int playIndex, LinearLayout parentLayout, Button okButton, Button playTypeButton) {
		super(activity, ticketToEdit, playIndex, parentLayout, 7, okButton, true);
		// The play type button is hidden, not removed, so it still takes up layout space.
		playTypeButton.setVisibility(View.INVISIBLE);
	}
	
	private void updateTitle() {
		// The count only appears in the title once two or more numbers are chosen; zero or one
		// shows the plain title.
		if (selected.size() > 1)
			header.setText(Texts.formatText(R.string.keno_edit_play_title_extended, selected.size()));
		else
			header.setText(R.string.keno_edit_play_title);
	}

	@Override
	public void onNumberChanged(int buttonNo, boolean selected, boolean digtsSelected) {
		super.onNumberChanged(buttonNo, selected, digtsSelected);
		updateTitle();
	}
	
	@Override
	protected void quickPick() {
		new KenoRandomNumbersDialog(activity, this).show();
	}

	@Override
	public void build() {
		super.build();
		updateTitle();
	}
	
	@Override
	protected void updateState() {
		int count = selected.size();
		// The valid range is 2 to 10 numbers inclusive. For example, 1 or 11 disables OK and 10
		// enables it.
		boolean okEnabled = count > 1 && count < 11; 
		
		// Number buttons are indexed from 1 to primaryMax, so index 0 is never touched.
		for(int index=1; index<this.primaryMax+1; index++)
			numberButtons[index].setSelectionOk(okEnabled);
		Resources res = activity.getResources();
		
		if (okEnabled) {
			okButton.setEnabled(true);
			okButton.setTextColor(res.getColor(R.color.flat_button_enabled));
			// The pop-in plays whenever the count is exactly 2 or 10, both on reaching the range
			// (1 to 2, or 11 to 10) and on moving down from 3 to 2.
			if (showAnimation && (count == 2 || count == 10)) {
				Animation animation =
					    new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					animation.setDuration(700);

					okButton.startAnimation(animation);
			}
			header.setTextColor(res.getColor(R.color.play_number_block_title_ok));
		}
		else {
			okButton.setEnabled(false);
			okButton.setTextColor(res.getColor(R.color.flat_button_disabled));
			header.setTextColor(res.getColor(R.color.play_number_title_not_ok));
		}
	}

	@Override
	protected void applyNumbersToPlay(Play play) {
		if (play == null) {
			Log.e(logTag, "play = null in updateWinningNumbersInPlay().");
		}
		else {
			int[] numbers = new int[selected.size()];
			int index = 0;
			// The array takes numbers in the iteration order of selected, sized to its current
			// count.
			for(Integer no : selected)
				numbers[index++] = no;
			play.setPrimNumbers(numbers);
		}
	}
	
	/**
	 * Clears the selection and keeps adding random numbers from 1 to primaryMax until selected
	 * reaches manyToPick entries. It then syncs every button's selected flag and re-runs
	 * updateState, so OK and the header follow the new count.
	 */
	void quickPick(final int manyToPick) {
		final Random rand = new Random(System.currentTimeMillis());
		selected.clear();
		
		while (selected.size() < manyToPick) {
			int pick = rand.nextInt(primaryMax) + 1;
			selected.add(pick);
		}
		for(int i = 1; i<primaryMax+1; i++) {
			numberButtons[i].setSelected(selected.contains(i));
		}
		updateState();
	}
}
