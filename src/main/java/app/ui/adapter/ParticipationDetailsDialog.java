package app.ui.adapter;

import de.callavan.lotto.R;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import app.lottery.filter.Drawing;
import app.lottery.filter.Lottery2;
import app.lottery.filter.Play;

import de.callavan.lotto.gui.NumberView;
import de.callavan.lotto.util.AppUtils;

import java.util.Set;
import java.util.TreeSet;

/**
 * Shows all participation details for win or loss. Clicking the button "OK" closes the dialog.
 */
public class ParticipationDetailsDialog extends Dialog implements View.OnClickListener {
	@SuppressWarnings("unused")
	private static final String TAG = AppUtils.getClassTag(ParticipationDetailsDialog.class);

	protected Drawing drawing;

	protected Play play;

	protected NumberView[] numberButtons;

	private NumberView[] bonusButtons;

	private TreeSet<Integer> drawnNumbers;

	private TreeSet<Integer> drawnBonusNumbers;


	private Button okButton;

	private int numbersPerRow;
	private int bonusPerRow;
	private int numberRows;
	private int bonusRows;

	private float density;

	private Activity activity;

	/**
	 * Copies the drawing's numbers into sets for the lookups in refreshSelections(). If there are
	 * no secondary numbers, no bonus number is marked as drawn.
	 */
	public ParticipationDetailsDialog(Activity a, Play p, Drawing d) {
		super(a);
		this.activity = a;
		this.play = p;
		this.drawing = d;

		// Prepare drawn numbers
		drawnNumbers = new TreeSet<>();
		drawnBonusNumbers = new TreeSet<>();

		for ( int primaryNumber : drawing.getPrimaryNumbers() ) {
			drawnNumbers.add(primaryNumber);
		}
		if ( drawing.getSecondaryNumbers() != null ) {
			for ( int secNumber : drawing.getSecondaryNumbers() ) {
				drawnBonusNumbers.add(secNumber);
			}
		}
	}

	/**
	 * Call this before calling onCreate() or show().
	 *
	 * @param mainPerRow  the number of main numbers displayed in one row
	 * @param bonusPerRow the number of bonus numbers displayed in one row
	 */
	public void setPlayLayout(int mainPerRow, int bonusPerRow) {
		// Uses the lottery's maximum numbers as button counts, so buttons run from 1 to the
		// maximum.
		Lottery2 lottery = drawing.getLottery();
		setLayout(mainPerRow, bonusPerRow, lottery.getMainNumberMax(), lottery.getSecondaryNumberMax());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// numbersPerRow stays 0 until setLayout() has run. The dialog cannot lay out rows without
		// it.
		if ( numbersPerRow == 0 ) {
			throw new RuntimeException("setLayout() must be called first!");
		}
		// density must be set before any button is built, because createButton() converts dp with
		// it.
		density = activity.getResources().getDisplayMetrics().density;

		// Android requires window features to be requested before setContentView().
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.default_participation_details_dialog);

		LayoutInflater inflater = activity.getLayoutInflater();


		LinearLayout activityLayout = findViewById(R.id.default_participation_details_dialog_main_layout);
		// Main number area

		for(int row = 0; row < numberRows; row++) {
			addNumberRow(inflater, activityLayout, row);
		}

		// Bonus number area
		if ( bonusRows > 0 ) {
			// The delimiter line and bonus area appear only when bonus rows exist.
			LinearLayout line = (LinearLayout)inflater.inflate(R.layout.default_participation_details_delimiter_line, null);
			activityLayout.addView(line);
			for(int row = 0; row < bonusRows; row++) {
				addBonusRow(inflater, activityLayout, row);
			}
		}

		// Button area
		LinearLayout bottomLayout = (LinearLayout)inflater.inflate(R.layout.default_participation_details_dialog_bottom_area, null);
		activityLayout.addView(bottomLayout);
		okButton = bottomLayout.findViewById(R.id.dialog_ok_button);
		okButton.setOnClickListener(this);

		// Must run after all rows are added, because it indexes every created button.
		refreshSelections();
	}

	/**
	 * Adds a row and the buttons of the next main row to the activity.
	 * The number of buttons on next line is given in numbersPerRow, and the total is given by numberButtons.length.
	 * The row is inflated to LinearLayout row; the included buttons are assigned to the buttons array.
	 */
	private void addNumberRow(LayoutInflater inflater, LinearLayout activityLayout, int row) {

		LinearLayout rowLayout = (LinearLayout)inflater.inflate(R.layout.default_participation_details_dialog_line, null);
		activityLayout.addView(rowLayout);
		// index counts the buttons already placed so a partial last row stops at the array end.
		// Example: 69 numbers at 10 per row gives 7 rows, and row 6 holds only 61..69.
		int index = 0 + numbersPerRow * row;
		for(int number = 0; number < numbersPerRow; number++) {
			if (index++ == numberButtons.length) break;

			// Numbers are 1-based, and the button is stored at slot number - 1.
			int numberToAdd = number + row * numbersPerRow + 1;
			addNumberButton(rowLayout, numberToAdd);
		}
	}

	/**
	 * Adds a row and the buttons of the next bonus row to the activity.
	 * The row is inflated to LinearLayout row; the included buttons are assigned to the bonusButtons array.
	 */
	private void addBonusRow(LayoutInflater inflater, LinearLayout activityLayout, int row) {
		LinearLayout rowLayout = (LinearLayout)inflater.inflate(R.layout.default_participation_details_dialog_line, null);
		activityLayout.addView(rowLayout);

		int index = 0 + bonusPerRow * row;
		for(int number = 0; number < bonusPerRow; number++) {
			if (index++ == bonusButtons.length) break;

			int numberToAdd = number + row * bonusPerRow + 1;
			addBonusButton(rowLayout, numberToAdd);
		}
	}

	private void addNumberButton(LinearLayout line, int number) {
		NumberView btn = createButton(number);
		line.addView(btn);
		numberButtons[number - 1] = btn;
	}

	private void addBonusButton(LinearLayout line, int number) {
		NumberView btn = createButton(number);
		line.addView(btn);
		bonusButtons[number - 1] = btn;
	}

	private NumberView createButton(int number) {
		NumberView btn = new NumberView(getContext(), number);
		LinearLayout.LayoutParams layoutParams;

		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		btn.setLayoutParams(layoutParams);
		btn.setGravity(Gravity.CENTER);
		layoutParams.bottomMargin = (int) (2 * density);
		layoutParams.leftMargin = (int) (10 * density);
		// 25dp wide, 27dp with large text. For example, at density 2.0 that is 54 px.
		float width = 25f; // dp
		if (AppUtils.isLargeTextEnabled(activity)) {
			width += 2f;
		}

		layoutParams.width = (int)(width * density);
		btn.setTextSize(16); // 16 sp

		return btn;
	}

	/**
	 * Allows to set the layout the dialog is created with.
	 *
	 * @param numbersPerRow the number of main numbers displayed in one row
	 * @param bonusPerRow   the number of bonus numbers displayed in one row
	 */
	public void setLayout(int numbersPerRow, int bonusPerRow, int mainNumberCount, int bonusNumberCount) {
		this.numbersPerRow = numbersPerRow;
		this.bonusPerRow = bonusPerRow;

		// Ceiling division. For example, 69 numbers at 10 per row gives 7 rows.
		numberRows = mainNumberCount / numbersPerRow;
		if (mainNumberCount % numbersPerRow > 0) {
			numberRows++;
		}

		// A bonusPerRow of 0 turns off the bonus area and avoids dividing by zero.
		if (bonusPerRow == 0) {
			bonusRows = 0;
		} else {
			bonusRows = bonusNumberCount / bonusPerRow;
			if (bonusNumberCount % bonusPerRow > 0) {
				bonusRows++;
			}
		}


		// The arrays are sized to the counts and filled by addNumberButton() and addBonusButton()
		// in onCreate().
		numberButtons = new NumberView[mainNumberCount];
		bonusButtons = new NumberView[bonusNumberCount];
	}

	@Override
	public void onClick(View v) {
		if (v == okButton) {
			dismiss();
		}
	}

	/**
	 * Calls setState() on all number buttons, according to chosen drawing numbers.
	 */
	protected void refreshSelections() {
		// "found" marks numbers the player chose, and "isDrawingNumber" marks numbers drawn. A
		// button can be both.
		Set<Integer> selectedN = new TreeSet<>();
		for ( int primNumber : play.getPrimNumbers() ) {
			selectedN.add(primNumber);
		}

		for (int i = 0; i < numberButtons.length; i++) {
			int number = i + 1;
			boolean found = selectedN.contains(number);
			boolean isDrawingNumber = drawnNumbers.contains(number);
			numberButtons[i].setState(found, isDrawingNumber, false);
		}

		Set<Integer> selectedBonusN = new TreeSet<>();
		// A play without secondary numbers marks no bonus button as chosen.
		if ( play.getSecNumbers() != null ) {
			for ( int secNumber : play.getSecNumbers() ) {
				selectedBonusN.add(secNumber);
			}
		}
		if ( bonusButtons != null ) {
			for (int i = 0; i < bonusButtons.length; i++) {
				int number = i + 1;
				boolean found = selectedBonusN.contains(number);
				boolean isDrawingNumber = drawnBonusNumbers.contains(number);

				bonusButtons[i].setState(found, isDrawingNumber, false);
			}
		}
	}
}
