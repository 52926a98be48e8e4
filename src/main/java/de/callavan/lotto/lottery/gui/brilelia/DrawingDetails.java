/*
 * Builds and shows a properties dialog for one drawing and, on request, fills in its number
 * sequence. show() fills an insertion-ordered map of label to value rows and hands it to a
 * PropertiesDialog, with this object as click listener. apply() reacts to a click on the sequence
 * row by starting a SequenceFileLoader, which later calls setSequence() to replace that row's
 * value and refresh the dialog. The fields set by show() are read by apply() and setSequence(), so
 * show() must run first.
 */
package de.callavan.lotto.lottery.gui.brilelia;

import de.callavan.lotto.R;

import android.app.Activity;
import android.widget.TextView;

import app.lottery.filter.Drawing;
import app.lottery.filter.Texts;
import app.ui.adapter.DrawingDetailsAdapter;
import app.brilelia.BrileLiaDrawing;
import de.callavan.lotto.gui.PropertiesDialog;
import de.callavan.lotto.gui.TextViewCallback;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;
import org.threeten.bp.LocalDate;

import java.util.LinkedHashMap;

public class DrawingDetails implements TextViewCallback {

	private static final String TAG = AppUtils.getClassTag(DrawingDetails.class);
	
	/**
	 * Drawings dated on or after this date get the clickable sequence row; earlier drawings do
	 * not.
	 */
	private static final LocalDate switchDate = LocalDate.of(2014, 9, 17);
	
	private Activity activity;
	private BrileLiaDrawing drawing;
	private PropertiesDialog dialog;
	/**
	 * Set once a sequence arrives; from then on apply() ignores clicks, so the file is not fetched
	 * again for this dialog.
	 */
	private boolean sequenceSet;
	
	/**
	 * Keeps insertion order, so rows reach the dialog in the order show() adds them; putting an
	 * existing key again, as setSequence() does, keeps that row's position.
	 */
	private LinkedHashMap<String, String> rows;

	public DrawingDetails() {	
	}
	
	/**
	 * Prize table for drawings before CHANGE_2018, with lower amounts for the first five rows than
	 * the later table.
	 */
	private void addGluecksspiraleRowsBefore2018() {
		rows.put("$TAB30", "Quoten\tGewinnzahlen");
		rows.put("$TAB31", "10 €\t" + drawing.formatGluecksSpiraleNumber(0));
		rows.put("$TAB32", "20 €\t" + drawing.formatGluecksSpiraleNumber(1));
		rows.put("$TAB33", "50 €\t" + drawing.formatGluecksSpiraleNumber(2));
		rows.put("$TAB34", "500 €\t" + drawing.formatGluecksSpiraleNumber(3));
		rows.put("$TAB35", "5000 €\t" + drawing.formatGluecksSpiraleNumber(4));
		// Inside this table, CHANGE_2005 chooses between four extra rows (indices 5 to 8) and
		// two rows (indices 5 and 7).
		if(drawing.getDate().isAfter(BrileLiaDrawing.CHANGE_2005)) {
			rows.put("$TAB36", "100.000 €*\t" + drawing.formatGluecksSpiraleNumber(5));
			rows.put("$TAB37", " \t" + drawing.formatGluecksSpiraleNumber(6));
			rows.put("$TAB38", "7.500 € monatl.*\t" + drawing.formatGluecksSpiraleNumber(7));
			rows.put("$TAB39", " \t" + drawing.formatGluecksSpiraleNumber(8));	
		} else {
			rows.put("$TAB36", "Sofortrente 2.500 €\t" + drawing.formatGluecksSpiraleNumber(5));	
			rows.put("$TAB38", "Sofortrente 7.000 €\t" + drawing.formatGluecksSpiraleNumber(7));	
		}
	}
	
	/**
	 * Prize table since CHANGE_2018, using indices 0 to 7. $TAB39 is never set here.
	 */
	private void addGluecksspiraleRowsSince2018() {
		rows.put("$TAB30", "Quoten\tGewinnzahlen");
		rows.put("$TAB31", "10 €\t" + drawing.formatGluecksSpiraleNumber(0));
		rows.put("$TAB32", "25 €\t" + drawing.formatGluecksSpiraleNumber(1));
		rows.put("$TAB33", "100 €\t" + drawing.formatGluecksSpiraleNumber(2));
		rows.put("$TAB34", "1000 €\t" + drawing.formatGluecksSpiraleNumber(3));
		rows.put("$TAB35", "10000 €\t" + drawing.formatGluecksSpiraleNumber(4));
		rows.put("$TAB36", "100.000 €*\t" + drawing.formatGluecksSpiraleNumber(5));
		rows.put("$TAB37", " \t" + drawing.formatGluecksSpiraleNumber(6));
		rows.put("$TAB38", "10.000 € monatl.*\t" + drawing.formatGluecksSpiraleNumber(7));
	}
	
	public void show(Activity activity, Drawing d) {
		this.activity = activity;
		// The cast assumes only BrileLiaDrawing instances are passed. A new map is created on
		// every call, so rows from an earlier show() are dropped.
		drawing = (BrileLiaDrawing)d;	
		rows = new LinkedHashMap<>();
		
		String text = Texts.getText(R.string.brilelia_drawing_details_winning_numbers);
		// Without a Zusatzzahl the row holds only the primary numbers; otherwise ", ", the
		// Zusatzzahl label, a space and its value are appended.
		if(drawing.hasNoZusatzzahl()) {
			rows.put(text, drawing.formatPrimaryNumbers(true));
		} else {
			rows.put(text, 
					drawing.formatPrimaryNumbers(true) + ", " + 
					Texts.getText(R.string.brilelia_drawing_details_zusatzzahl) + " " + 
					Integer.toString(drawing.getZusatzzahl()));
		}
		// The sequence row is offered only when drawing.getDate().isBefore(switchDate) is false. Its
		// label and "click here" value are the exact texts apply() reacts to.
		if (!drawing.getDate().isBefore(switchDate)) {
			rows.put(Texts.getText(R.string.brilelia_drawing_details_sequence), 
					 Texts.getText(R.string.brilelia_drawing_details_click_here));
		}
		rows.put(Texts.getText(R.string.brilelia_drawing_details_superzahl), 
				Integer.toString(drawing.getSuperZahl()));
		// Each character is followed by a space, so "1234567" becomes "1 2 3 4 5 6 7 " with a
		// trailing space; Super 6 below uses the same spacing.
		StringBuffer buffer = new StringBuffer();
		String spiel77 = drawing.getSpiel77String();
		for(int i=0; i < spiel77.length(); i++) {
			buffer.append(spiel77.charAt(i));
			buffer.append(' ');
		}
		rows.put(Texts.getText(R.string.brilelia_drawing_details_spiel77), buffer.toString());
		
		buffer = new StringBuffer();
		String super6 = drawing.getSuper6String();
		for(int i=0; i < super6.length(); i++) {
			buffer.append(super6.charAt(i));
			buffer.append(' ');
		}
		rows.put(Texts.getText(R.string.brilelia_drawing_details_super6), buffer.toString());

		// Odds rows use fund indices 0 to 8 when there is no Zusatzzahl and 0 to 7 otherwise, and
		// in that case indices 2, 4 and 6 carry ZZ labels instead of SZ.
		if(drawing.hasPrizes()) {
			rows.put(Texts.getText(R.string.drawing_details_odds), null);
			if(drawing.hasNoZusatzzahl()) {
				rows.put("$TAB10", "6 Richtige + SZ\t" + oddsText(drawing, 0));
				rows.put("$TAB11", "6 Richtige\t" + oddsText(drawing, 1));
				rows.put("$TAB12", "5 Richtige + SZ\t" + oddsText(drawing, 2));
				rows.put("$TAB13", "5 Richtige\t" + oddsText(drawing, 3));
				rows.put("$TAB14", "4 Richtige + SZ\t" + oddsText(drawing, 4));
				rows.put("$TAB15", "4 Richtige\t" + oddsText(drawing, 5));
				rows.put("$TAB16", "3 Richtige + SZ\t" + oddsText(drawing, 6));
				rows.put("$TAB17", "3 Richtige\t" + oddsText(drawing, 7));
				rows.put("$TAB18", "2 Richtige + SZ\t" + oddsText(drawing, 8));
			} else {
				rows.put("$TAB10", "6 Richtige + SZ\t" + oddsText(drawing, 0));
				rows.put("$TAB11", "6 Richtige\t" + oddsText(drawing, 1));
				rows.put("$TAB12", "5 Richtige + ZZ\t" + oddsText(drawing, 2));
				rows.put("$TAB13", "5 Richtige\t" + oddsText(drawing, 3));
				rows.put("$TAB14", "4 Richtige + ZZ\t" + oddsText(drawing, 4));
				rows.put("$TAB15", "4 Richtige\t" + oddsText(drawing, 5));
				rows.put("$TAB16", "3 Richtige + ZZ\t" + oddsText(drawing, 6));
				rows.put("$TAB17", "3 Richtige\t" + oddsText(drawing, 7));
			}
		} else {
			rows.put(Texts.getText(R.string.drawing_details_odds), 
					 Texts.getText(R.string.drawing_details_not_avail));			
		}
		// Winner rows use nine fund indices, 0 to 8, with SZ labels whether or not the drawing has
		// a Zusatzzahl.
		if(drawing.hasWinners()) {
			rows.put(Texts.getText(R.string.drawing_details_winners_per_class), null);
			rows.put("$TAB20", "6 Richtige + SZ\t" + winnersText(drawing, 0));
			rows.put("$TAB21", "6 Richtige\t" + winnersText(drawing, 1));
			rows.put("$TAB22", "5 Richtige + SZ\t" + winnersText(drawing, 2));
			rows.put("$TAB23", "5 Richtige\t" + winnersText(drawing, 3));
			rows.put("$TAB24", "4 Richtige + SZ\t" + winnersText(drawing, 4));
			rows.put("$TAB25", "4 Richtige\t" + winnersText(drawing, 5));
			rows.put("$TAB26", "3 Richtige + SZ\t" + winnersText(drawing, 6));
			rows.put("$TAB27", "3 Richtige\t" + winnersText(drawing, 7));
			rows.put("$TAB28", "2 Richtige + SZ\t" + winnersText(drawing, 8));
		}

		// Jackpot rows from the shared adapter sit between the winner rows and the last-digit
		// section.
		DrawingDetailsAdapter.addJackpotDetails(drawing, rows);
		
		// With last-digit data the full prize table is shown, chosen by CHANGE_2018; with only
		// hasGluecksSpirale a not-available row is added; with neither, no section is added.
		if(drawing.hasGluecksSpiraleLastDigit()) {
			rows.put(Texts.getText(R.string.brilelia_drawing_details_gluecksspirale), null);
			if(drawing.getDate().isBefore(BrileLiaDrawing.CHANGE_2018)) {
				addGluecksspiraleRowsBefore2018();
			} else {
				addGluecksspiraleRowsSince2018();
			}

			rows.put("$TAB39"+")",  "<br>* Gewinn kann geringer ausfallen");
		} else if (drawing.hasGluecksSpirale()){
			rows.put(Texts.getText(R.string.brilelia_drawing_details_gluecksspirale), 
					 Texts.getText(R.string.drawing_details_not_avail));
		}
		// The trailing spaces are added only when the odds table or the last-digit prize table is
		// present.
		String spaces = drawing.hasPrizes() || drawing.hasGluecksSpiraleLastDigit() ? 
				        "          " : ""; 
		rows.put("$EMPTY0", "<br>" + Texts.getText(R.string.misc_no_guarantee) + spaces);

		text = drawing.getLottery().getDisplayName() + ", " + drawing.describeDate(true, true);
		dialog = new PropertiesDialog(activity, text, 0, rows);
		// Registering this object routes clicks on dialog text views to apply().
		dialog.setListener(this);
		dialog.show();
	}

	private String winnersText(Drawing d, int fundNumber) {
		return DrawingDetailsAdapter.formatDrawingNumber(d, fundNumber);
	}

	private String oddsText(Drawing d, int fundNumber) {
		return DrawingDetailsAdapter.formatWinnings(d, fundNumber);
	}

	@Override
	public void apply(TextView tv) {
		Log.i(TAG, "clicked: " + tv.getText());
		if(sequenceSet) {
			return;
		}
		// Only the sequence label or its placeholder text start a load, and each such click starts
		// a new loader until setSequence() has run.
		if(Texts.getText(R.string.brilelia_drawing_details_sequence).equals(tv.getText().toString())
		|| Texts.getText(R.string.brilelia_drawing_details_click_here).equals(tv.getText().toString())) {
			new SequenceFileLoader(activity, this, drawing).execute();
		}
	}

	public void setSequence(String sequence) {
		sequenceSet = true;
		// Overwrites the placeholder under the same key, so the row keeps its place, then passes
		// the whole map to the dialog again.
		rows.put(Texts.getText(R.string.brilelia_drawing_details_sequence), sequence);
		dialog.setProperties(rows);
	}
}
