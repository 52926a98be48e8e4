/*
 * Shows Keno drawings in the drawing list and in a details dialog. fillView lets the inherited
 * fillDrawingViews fill the shared row fields and then gives the row holder the drawing's primary
 * numbers. showDetails builds an ordered map of labels and values: the winning numbers, the Plus5
 * text, a prize table per Keno type from 10 down to 2, a fixed Plus5 payout table and a closing
 * notice. It passes that map to a PropertiesDialog titled with the lottery and the drawing date.
 * Every amount goes through formatPayout, which formats it with the drawing lottery's currency
 * code.
 */
package de.callavan.lotto.lottery.gui.germankeno;

import de.callavan.lotto.R;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import app.keno.KenoDrawing;
import app.lottery.filter.Drawing;
import app.lottery.filter.Texts;
import app.ui.adapter.DrawingDetailsAdapter;

import de.callavan.lotto.gui.DrawingRowHolder;
import de.callavan.lotto.gui.PropertiesDialog;
import de.callavan.lotto.util.AppUtils;

import java.util.LinkedHashMap;

public class KenoDrawingDetails extends DrawingDetailsAdapter {

	@Override
	public void fillView(final Context context, Drawing drawing, View rowView, final DrawingRowHolder hold) {
		// The inherited helper fills the fields every drawing type shares, so this override only
		// adds the Keno number display on top.
		fillDrawingViews(drawing, hold);
		hold.getWinningNumbers().setKenoWinningNumbers(drawing.getPrimaryNumbers());
	}

	@Override
	public void showDetails(Activity activity, Drawing drawing) {
		// The cast means only KenoDrawing instances may reach this method; any other Drawing
		// subtype throws ClassCastException here.
		final KenoDrawing kenoDrawing = (KenoDrawing) drawing;
		// LinkedHashMap keeps insertion order, so the dialog rows follow the order of the puts
		// below. Keys must be unique, because a repeated key replaces the earlier value and keeps
		// its first position.
		final LinkedHashMap<String, String> entries = new LinkedHashMap<String, String>();
		
		entries.put(Texts.getText(R.string.keno_drawing_details_winning_numbers), kenoDrawing.formatPrimaryNumbers(true));
		entries.put(Texts.getText(R.string.keno_drawing_details_plus5), kenoDrawing.getPlus5Text());
		
		String labelHits = Texts.getText(R.string.drawing_details_hits);
		// The prize array is read by position and must hold at least 36 entries. Indexes 0 to 6
		// belong to type 10, 7 to 12 to type 9, 13 to 18 to type 8, 19 to 22 to type 7, 23 to 26
		// to type 6, 27 to 29 to type 5, 30 to 32 to type 4, 33 and 34 to type 3, and 35 to type
		// 2.
		long[] prizes = kenoDrawing.getPrizes();
		// A null value leaves this entry with only its label, which opens the prize section.
		entries.put(Texts.getText(R.string.keno_details_odds), null);
		// The $TAB and $EMPTY keys only have to be distinct from each other and from the real
		// labels. Their numbers skip and run on from one group to the next, so they carry no
		// positional meaning. Only this first type header has no leading <br>; each later header
		// starts with one.
		entries.put("$TAB10", "<b>" + Texts.formatText(R.string.keno_drawing_details_type, 10) + "</b>");
		// Each prize row is the hit count, the hits label, a tab, and the formatted amount taken
		// from the matching prize index.
		entries.put("$TAB11", "10 " + labelHits + "\t" + formatPayout(prizes[0], kenoDrawing));
		entries.put("$TAB12", "9 " + labelHits + "\t" + formatPayout(prizes[1], kenoDrawing));
		entries.put("$TAB13", "8 " + labelHits + "\t" + formatPayout(prizes[2], kenoDrawing));
		entries.put("$TAB14", "7 " + labelHits + "\t" + formatPayout(prizes[3], kenoDrawing));
		entries.put("$TAB15", "6 " + labelHits + "\t" + formatPayout(prizes[4], kenoDrawing));
		entries.put("$TAB16", "5 " + labelHits + "\t" + formatPayout(prizes[5], kenoDrawing));
		entries.put("$TAB17", "0 " + labelHits + "\t" + formatPayout(prizes[6], kenoDrawing));
		entries.put("$TAB21", "<br><b>" + Texts.formatText(R.string.keno_drawing_details_type, 9) + "</b>");
		entries.put("$TAB22", "9 " + labelHits + "\t" + formatPayout(prizes[7], kenoDrawing));
		entries.put("$TAB23", "8 " + labelHits + "\t" + formatPayout(prizes[8], kenoDrawing));
		entries.put("$TAB24", "7 " + labelHits + "\t" + formatPayout(prizes[9], kenoDrawing));
		entries.put("$TAB25", "6 " + labelHits + "\t" + formatPayout(prizes[10], kenoDrawing));
		entries.put("$TAB26", "5 " + labelHits + "\t" + formatPayout(prizes[11], kenoDrawing));
		entries.put("$TAB27", "0 " + labelHits + "\t" + formatPayout(prizes[12], kenoDrawing));
		entries.put("$TAB31", "<br><b>" + Texts.formatText(R.string.keno_drawing_details_type, 8) + "</b>");
		entries.put("$TAB32", "8 " + labelHits + "\t" + formatPayout(prizes[13], kenoDrawing));
		entries.put("$TAB33", "7 " + labelHits + "\t" + formatPayout(prizes[14], kenoDrawing));
		entries.put("$TAB34", "6 " + labelHits + "\t" + formatPayout(prizes[15], kenoDrawing));
		entries.put("$TAB35", "5 " + labelHits + "\t" + formatPayout(prizes[16], kenoDrawing));
		entries.put("$TAB36", "4 " + labelHits + "\t" + formatPayout(prizes[17], kenoDrawing));
		entries.put("$TAB37", "0 " + labelHits + "\t" + formatPayout(prizes[18], kenoDrawing));
		entries.put("$TAB41", "<br><b>" + Texts.formatText(R.string.keno_drawing_details_type, 7) + "</b>");
		entries.put("$TAB42", "7 " + labelHits + "\t" + formatPayout(prizes[19], kenoDrawing));
		entries.put("$TAB43", "6 " + labelHits + "\t" + formatPayout(prizes[20], kenoDrawing));
		entries.put("$TAB44", "5 " + labelHits + "\t" + formatPayout(prizes[21], kenoDrawing));
		entries.put("$TAB45", "4 " + labelHits + "\t" + formatPayout(prizes[22], kenoDrawing));
		entries.put("$TAB46", "<br><b>" + Texts.formatText(R.string.keno_drawing_details_type, 6) + "</b>");
		entries.put("$TAB47", "6 " + labelHits + "\t" + formatPayout(prizes[23], kenoDrawing));
		entries.put("$TAB48", "5 " + labelHits + "\t" + formatPayout(prizes[24], kenoDrawing));
		entries.put("$TAB49", "4 " + labelHits + "\t" + formatPayout(prizes[25], kenoDrawing));
		entries.put("$TAB50", "3 " + labelHits + "\t" + formatPayout(prizes[26], kenoDrawing));
		entries.put("$TAB51", "<br><b>" + Texts.formatText(R.string.keno_drawing_details_type, 5) + "</b>");
		entries.put("$TAB52", "5 " + labelHits + "\t" + formatPayout(prizes[27], kenoDrawing));
		entries.put("$TAB53", "4 " + labelHits + "\t" + formatPayout(prizes[28], kenoDrawing));
		entries.put("$TAB54", "3 " + labelHits + "\t" + formatPayout(prizes[29], kenoDrawing));
		entries.put("$TAB55", "<br><b>" + Texts.formatText(R.string.keno_drawing_details_type, 4) + "</b>");
		entries.put("$TAB56", "4 " + labelHits + "\t" + formatPayout(prizes[30], kenoDrawing));
		entries.put("$TAB57", "3 " + labelHits + "\t" + formatPayout(prizes[31], kenoDrawing));
		entries.put("$TAB58", "2 " + labelHits + "\t" + formatPayout(prizes[32], kenoDrawing));
		entries.put("$TAB59", "<br><b>" + Texts.formatText(R.string.keno_drawing_details_type, 3) + "</b>");
		entries.put("$TAB60", "3 " + labelHits + "\t" + formatPayout(prizes[33], kenoDrawing));
		entries.put("$TAB61", "2 " + labelHits + "\t" + formatPayout(prizes[34], kenoDrawing));
		entries.put("$TAB62", "<br><b>" + Texts.formatText(R.string.keno_drawing_details_type, 2) + "</b>");
		entries.put("$TAB63", "2 " + labelHits + "\t" + formatPayout(prizes[35], kenoDrawing));
		entries.put(Texts.getText(R.string.keno_drawing_details_plus5_numbers), null);
		// Unlike the table above, the Plus5 amounts are fixed constants rather than values from
		// the drawing. They still go through the same formatter, so they are treated in the same
		// units as the prize array.
		entries.put("$TAB70", "5 " + labelHits + "\t" + formatPayout(500000, kenoDrawing));
		entries.put("$TAB71", "4 " + labelHits + "\t" + formatPayout(50000, kenoDrawing));
		entries.put("$TAB72", "3 " + labelHits + "\t" + formatPayout(5000, kenoDrawing));
		entries.put("$TAB73", "2 " + labelHits + "\t" + formatPayout(500, kenoDrawing));
		entries.put("$TAB74", "1 " + labelHits + "\t" + formatPayout(200, kenoDrawing));
		// The notice comes last because it is the final key inserted into the ordered map.
		entries.put("$EMPTY0","<br>" + Texts.getText(R.string.misc_no_guarantee));

		// The dialog title joins the lottery description and the drawing's formatted date with a
		// comma.
		new PropertiesDialog(activity, kenoDrawing.getLottery().getDescription() + ", " + kenoDrawing.describeDate(true, true), 0, entries).show();
	}

	@Override
	public String getDetailsTitle() {
		return Texts.getText(R.string.keno_drawing_jackpot_text);
	}

	/**
	 * The currency comes from the drawing's lottery, so the same amount can display differently
	 * for a lottery with another currency code.
	 */
	private String formatPayout(long payout, Drawing drawing) {
		return AppUtils.formatCurrencyCents(payout, drawing.getLottery().getCurrencyCode());
	}
}
