/*
 * Editor for a play's primary numbers. It lays out one toggle button per number from 1 to
 * primaryMax in rows of a fixed column count and tracks the chosen numbers in a sorted set. Each
 * button reports toggles to onNumberChanged, which updates the set, the header text and colour,
 * and then updateState. updateState enables the OK button only when the selection size equals the
 * PlayType's primary count. build() must run before any method that touches header or
 * numberButtons. Once the selection is complete, applyNumbersToPlay copies it, in ascending order,
 * into a Play.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.lottery.filter.Play;
import app.lottery.filter.PlayType;
import app.lottery.filter.Texts;
import app.lottery.filter.Ticket;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;

import java.util.Random;
import java.util.TreeSet;

public abstract class PrimaryPlayEditor extends PlayEditor implements SecondaryNumberListener {

	private static final String logTag = AppUtils.getClassTag(PrimaryPlayEditor.class);

	/**
	 * number of rows for primary number
	 */
	private int rows;

	/**
	 * number of columns for primary number
	 */
	private int columns;

	protected PlayNumberView[] numberButtons;

	protected TreeSet<Integer> selected;

	protected TextView header;

	protected float density;

	protected boolean showAnimation;

	public PrimaryPlayEditor(Activity activity, Ticket ticket, int playNo, LinearLayout layout, int columns,
			Button okButton, boolean showAnimation) {
		super(activity, ticket, playNo, layout, okButton);

		this.showAnimation = showAnimation;
		this.columns = columns;
		// This rounds up. For example, 49 numbers in 7 columns gives 7 rows, and 50 gives 8, with
		// one button on the last row.
		rows = (primaryMax / columns);
		if (primaryMax % columns != 0) {
			rows++;
		}

		// Indexed by the number itself, so slot 0 stays empty and slots 1 to primaryMax hold
		// buttons.
		numberButtons = new PlayNumberView[primaryMax + 1];
		selected = new TreeSet<>();
		// add numbers if play is not null
		if (play != null) {
			for (int number : play.getPrimNumbers()) {
				selected.add(number);
			}
		}

	}

	private void addRow(LayoutInflater inflater, LinearLayout layout, int row) {

		LinearLayout numbersPrimLine = (LinearLayout) inflater.inflate(R.layout.select_play_numbers_prim_line, null);
		layout.addView(numbersPrimLine);

		for (int column = 0; column < columns; column++) {

			// For example, with 7 columns, row 2 and column 3 give 2*7+3+1 = 18. The break stops
			// the last, partly filled row at primaryMax.
			int number = row * columns + column + 1;
			if (number > primaryMax) {
				break;
			}

			addNumberButton(numbersPrimLine, number);

		}

	}

	@Override
	protected void quickPick() {

		Random rnd = new Random(System.currentTimeMillis());

		selected.clear();
		// Draws numbers in 1..primaryMax until the set reaches the primary count; the set swallows
		// duplicate draws.
		while (selected.size() < playType.getPrimCount()) {
			int i = rnd.nextInt(primaryMax) + 1;
			selected.add(i);
		}
		for (int i = 1; i <= primaryMax; i++) {
			numberButtons[i].setSelected(selected.contains(i));
		}
		updateState();
	}

	@Override
	public void build() {

		density = activity.getResources().getDisplayMetrics().density;

		LayoutInflater inflater = activity.getLayoutInflater();

		header = (TextView) inflater.inflate(R.layout.select_play_numbers_prim_header, null);
		TextView text = header;
		text.setText(headerText(selected.size(), playType.getPrimCount(), primaryMax));
		text.setTextColor(titleColor(selected.size(), playType.getPrimCount()));
		layout.addView(text);

		for (int row = 0; row < rows; row++) {
			addRow(inflater, layout, row);
		}

		// Runs after all rows exist, because updateState walks every button from 1 to primaryMax.
		updateState();
	}

	protected void updateState() {

		int count = selected.size();
		boolean selectionOk = (count == playType.getPrimCount());
		for (int number = 1; number < primaryMax + 1; number++) {
			numberButtons[number].setSelectionOk(selectionOk);
		}

		if (count == playType.getPrimCount()) {
			okButton.setEnabled(true);
			okButton.setTextColor(activity.getResources().getColor(R.color.flat_button_enabled));
			// The scale animation runs on every call that finds the selection complete, not just
			// the first one.
			if (showAnimation) {
				Animation a = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
						0.5f);
				a.setDuration(700);
				okButton.startAnimation(a);
			}
		} else {
			okButton.setEnabled(false);
			okButton.setTextColor(activity.getResources().getColor(R.color.flat_button_disabled));
		}

	}

	private void addNumberButton(LinearLayout layout, int number) {

		boolean isSelected = selected.contains(number);
		PlayNumberView button = new PlayNumberView(activity, number, isSelected, true);
		button.setOnPlayNumberChangedListener(this);
		numberButtons[number] = button;
		styleButton(button);
		layout.addView(button);

	}

	protected void styleButton(PlayNumberView button) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		button.setLayoutParams(params);
		button.setGravity(Gravity.CENTER);
		// Sizes are in dp scaled by density. At density 2.0 the width is 80 px and the bottom
		// margin 20 px. setTextSize(16) is in sp.
		params.bottomMargin = (int) (10 * density);
		params.width = (int) (40 * density);
		button.setTextSize(16);
	}

	protected String headerText(int selectedCount, int drawingElementCount, int maxElement) {
		String text = Texts.formatText(R.string.edit_play_x_of_y_title, drawingElementCount, maxElement) + " ";
		// Positive means numbers still missing and negative means too many. With 6 required: 4
		// selected gives 2 missing; 0 selected uses the all-missing text; 7 gives one too many; 8
		// gives 2 too many.
		int missingElements = drawingElementCount - selectedCount;
		if (missingElements == 0) {
			text += Texts.formatText(R.string.edit_play_title_ok, drawingElementCount);
		} else if (missingElements == 1) {
			text += Texts.getText(R.string.edit_play_title_one_missing);
		} else if (missingElements == -1) {
			text += Texts.getText(R.string.edit_play_title_one_too_many);
		} else if (missingElements > 1) {
			if (selectedCount == 0) {
				text += Texts.formatText(R.string.edit_play_title_all_missing, missingElements);
			} else {
				text += Texts.formatText(R.string.edit_play_title_x_missing, missingElements);
			}
		} else {
			text += Texts.formatText(R.string.edit_play_title_x_too_many, -missingElements);
		}
		return text;
	}

	protected int titleColor(int count, int drawingElementCount) {
		// A new play (play null) with nothing picked yet also gets the OK colour, so an empty grid
		// is not shown as an error.
		if (drawingElementCount == count || (count == 0 && play == null)) {
			return activity.getResources().getColor(R.color.play_number_block_title_ok);
		} else {
			return activity.getResources().getColor(R.color.play_number_title_not_ok);
		}
	}

	@Override
	public void onNumberChanged(int number, boolean state, boolean primaryTier) {

		// This class only creates primary buttons. Secondary-tier events must be handled by an
		// override.
		if (!primaryTier) {
			throw new RuntimeException("onNumberChanged() called with primNumber = false");
		}

		if (state) {
			selected.add(number);
		} else {
			selected.remove(number);
		}
		TextView title = header;
		title.setText(headerText(selected.size(), playType.getPrimCount(), primaryMax));
		title.setTextColor(titleColor(selected.size(), playType.getPrimCount()));
		updateState();
	}

	@Override
	protected void applyNumbersToPlay(Play play) {

		if (play == null) {
			Log.e(logTag, "play = null in updateWinningNumbersInPlay().");
			return;
		}

		// The array is sized by the primary count, so the selection must hold exactly that many
		// numbers when this runs. The TreeSet gives them in ascending order.
		int selectedNumbers[] = new int[playType.getPrimCount()];

		int i = 0;
		for (Integer number : selected) {
			selectedNumbers[i] = number;
			i++;
		}

		play.setPrimNumbers(selectedNumbers);

	}

	@Override
	public void setPlayType(PlayType playType) {

		this.playType = playType;
		updateState();

		// header is created in build(), so setPlayType requires build() to have run.
		TextView title = header;
		title.setText(headerText(selected.size(), playType.getPrimCount(), primaryMax));
		title.setTextColor(titleColor(selected.size(), playType.getPrimCount()));
	}

}
