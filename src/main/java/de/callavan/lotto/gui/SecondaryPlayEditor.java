/*
 * Adds a second grid for secondary numbers below the primary grid of PrimaryPlayEditor. It has its
 * own selection set, buttons and header. onNumberChanged routes toggles by the tier flag.
 * updateState extends the primary check, so the OK button is enabled only when both tiers hold the
 * counts the PlayType requires. applyNumbersToPlay writes the secondary numbers and then hands the
 * primary ones to the superclass.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.lottery.filter.Play;
import app.lottery.filter.PlayType;
import app.lottery.filter.Ticket;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;

import java.util.Random;
import java.util.TreeSet;

public abstract class SecondaryPlayEditor extends PrimaryPlayEditor implements SecondaryNumberListener {

	private static final String logTag = AppUtils.getClassTag(SecondaryPlayEditor.class);

	/**
	 * number of rows for second tier numbers
	 */
	private int rows2;

	/**
	 * number of columns for second tier numbers
	 */
	private int columns2;

	private PlayNumberView[] numberButtons2;

	private TreeSet<Integer> selected2;

	private TextView header2;

	public SecondaryPlayEditor(Activity activity, Ticket ticket, int playNo, LinearLayout layout, int columns, int columns2,
			Button okButton) {
		// The primary animation is turned off. This class runs its own animation once both tiers
		// are complete.
		super(activity, ticket, playNo, layout, columns, okButton, false);

		this.columns2 = columns2;
		// Rounds up in the same way as the primary grid; for example, 10 numbers in 4 columns give
		// 3 rows.
		rows2 = secondaryMax / columns2;
		if (secondaryMax % columns2 != 0) {
			rows2++;
		}

		numberButtons2 = new PlayNumberView[secondaryMax + 1];
		selected2 = new TreeSet<>();
		// add numbers if play is not null
		if (play != null) {
			for (int number : play.getSecNumbers()) {
				selected2.add(number);
			}
		}

	}

	/**
	 * Private and with the same name as the superclass method, so it does not override it.
	 * super.build() still lays out primary rows only.
	 */
	private void addRow(LayoutInflater inflater, LinearLayout layout, int row) {

		LinearLayout numbersSecLine = (LinearLayout) inflater.inflate(R.layout.select_play_numbers_sec_line, null);
		layout.addView(numbersSecLine);

		for (int column = 0; column < columns2; column++) {

			int number = row * columns2 + column + 1;
			if (number > secondaryMax) {
				break;
			}

			addNumberButton(numbersSecLine, number);

		}

	}

	@Override
	protected void quickPick() {

		Random rnd = new Random(System.currentTimeMillis());

		selected2.clear();
		while (selected2.size() < playType.getSecCount()) {
			int number = rnd.nextInt(secondaryMax) + 1;
			selected2.add(number);
		}
		for (int i = 1; i <= secondaryMax; i++) {
			numberButtons2[i].setSelected(selected2.contains(i));
		}
		// The superclass pick ends with updateState, which dispatches to this override. Both tiers
		// are therefore checked once, after both have been picked.
		super.quickPick();
	}

	@Override
	public void build() {
		// super.build() calls the overridden updateState before any secondary button exists. The
		// null check there lets it return early, and updateState runs again at the end of this
		// method.
		super.build();
		LayoutInflater inflater = activity.getLayoutInflater();

		header2 = (TextView) inflater.inflate(R.layout.select_play_numbers_sec_header, null);
		TextView text = header2;
		text.setText(headerText(selected2.size(), playType.getSecCount(), secondaryMax));
		text.setTextColor(titleColor2(selected2.size(), playType.getSecCount()));
		layout.addView(text);

		for (int row = 0; row < rows2; row++) {
			addRow(inflater, layout, row);
		}

		updateState();
	}

	@Override
	protected void updateState() {
		super.updateState();
		if (numberButtons2[1] == null) {
			return;
		}
		int count = selected2.size();
		boolean selectionOk = (count == playType.getSecCount());
		for (int number = 1; number < secondaryMax + 1; number++) {
			numberButtons2[number].setSelectionOk(selectionOk);
		}

		// The superclass has already set the button from the primary tier. This step can only
		// disable it again, or animate it when the secondary tier is also complete.
		if (okButton.isEnabled()) {

			if (count != playType.getSecCount()) {
				okButton.setEnabled(false);
				okButton.setTextColor(activity.getResources().getColor(R.color.edit_play_view_save_button_disabled));
			} else {
				Animation a = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
						0.5f);
				a.setDuration(700);
				okButton.startAnimation(a);
			}
		}
	}

	private void addNumberButton(LinearLayout layout, int number) {

		boolean isSelected = selected2.contains(number);
		PlayNumberView button = new PlayNumberView(activity, number, isSelected, false);
		button.setOnPlayNumberChangedListener(this);
		numberButtons2[number] = button;
		styleButton(button);
		layout.addView(button);

	}

	protected int titleColor2(int count, int drawingElementCount) {
		// A brand-new play with nothing selected in either tier also counts as OK, so a fresh
		// editor shows no error colour.
		if (drawingElementCount == count || (count == 0 && selected.size() == 0 && play == null)) {
			return activity.getResources().getColor(R.color.play_number_block_title_ok);
		} else {
			return activity.getResources().getColor(R.color.play_number_title_not_ok);
		}
	}

	@Override
	protected void applyNumbersToPlay(Play play) {

		if (play == null) {
			Log.e(logTag, "play = null in updateWinningNumbersInPlay().");
			return;
		}

		int selectedNumbers[] = new int[playType.getSecCount()];

		int i = 0;
		for (Integer number : selected2) {
			selectedNumbers[i] = number;
			i++;
		}

		play.setSecNumbers(selectedNumbers);

		super.applyNumbersToPlay(play);

	}

	@Override
	public void onNumberChanged(int number, boolean state, boolean primaryTier) {
		if (primaryTier) {
			// The superclass updates the primary header and runs updateState for both tiers. Only
			// header2's colour is refreshed here, because titleColor2 depends on the primary
			// selection size.
			super.onNumberChanged(number, state, true);
			TextView title = header2;
			title.setTextColor(titleColor2(selected2.size(), playType.getSecCount()));
		} else {
			if (state) {
				selected2.add(number);
			} else {
				selected2.remove(number);
			}
			TextView title = header2;
			title.setText(headerText(selected2.size(), playType.getSecCount(), secondaryMax));
			title.setTextColor(titleColor2(selected2.size(), playType.getSecCount()));
			updateState();
		}
	}

	@Override
	public void setPlayType(PlayType playType) {
		// super.setPlayType has already run updateState for both tiers.
		super.setPlayType(playType);
		TextView title = header2;
		title.setText(headerText(selected2.size(), playType.getSecCount(), secondaryMax));
		title.setTextColor(titleColor2(selected2.size(), playType.getSecCount()));
	}

}
