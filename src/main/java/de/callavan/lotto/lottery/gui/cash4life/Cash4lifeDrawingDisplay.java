/*
 * Renders cash4life drawings in lists and detail views. fillView fills the shared row views and
 * then the winning-number balls. performAction fills the jackpot row with fixed resource texts.
 * showDetails builds an ordered key/value map of numbers, prize odds and winner counts, then shows
 * it in a PropertiesDialog. Each method that takes a Drawing casts it to Cash4lifeDrawing, so only
 * drawings of that type may be passed in.
 */
package de.callavan.lotto.lottery.gui.cash4life;

import de.callavan.lotto.R;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import app.games.cash4life.Cash4lifeDrawing;
import app.lottery.filter.Drawing;
import app.lottery.filter.Texts;
import app.ui.adapter.DrawingDetailsAdapter;

import de.callavan.lotto.gui.DrawingRowHolder;
import de.callavan.lotto.gui.JackpotRowHolder;
import de.callavan.lotto.gui.PropertiesDialog;
import de.callavan.lotto.gui.TicketSummaryLoader;

import java.util.LinkedHashMap;

public class Cash4lifeDrawingDisplay extends DrawingDetailsAdapter {

	@Override
	public void fillView(Context context, Drawing drawing, View viewRoot, DrawingRowHolder viewHolder) {
		// The common drawing fields are filled first; the lines below then set the ball row on the
		// same holder.
		this.fillDrawingViews(drawing, viewHolder);
        // The cast throws ClassCastException if a drawing of another lottery reaches this adapter.
        Cash4lifeDrawing cash4lifeDrawing = (Cash4lifeDrawing) drawing;
		viewHolder.getWinningNumbers().setWinningNumbersWithMultiplier(cash4lifeDrawing.getPrimaryNumbers(), cash4lifeDrawing.getSecondaryNumbers(), -1);
		viewHolder.getWinningNumbers().markMultiplierBall();
	}

	@Override
	public String getDetailsTitle() {
		return Texts.getText(R.string.cash4life_drawing_jackpot_text);
	}

	@Override
	public void performAction(TicketSummaryLoader.TicketSummary summary, JackpotRowHolder items, Activity activity) {
		// The summary and activity are not read: the jackpot row always shows the same three
		// resource texts, and the not-available label is hidden.
		items.getJackpotNotAvailable().setVisibility(View.GONE);
		items.getJackpotValue().setVisibility(View.VISIBLE);
		items.getJackpotValue().setText(R.string.cash4life_jackpots_value);
		items.getJackpotMillions().setVisibility(View.VISIBLE);
		items.getJackpotMillions().setText(R.string.cash4life_jackpots_upper_line);
		items.getJackpotCurrency().setVisibility(View.VISIBLE);
		items.getJackpotCurrency().setText(R.string.cash4life_jackpots_lower_line);
	}

	@Override
	public boolean hasExtraInfo() {
		return true;
	}

	@Override
	public void showDetails(Activity parent, Drawing drawing_) {
	    Cash4lifeDrawing drawing = (Cash4lifeDrawing) drawing_;
		// A LinkedHashMap keeps insertion order, so rows appear in the dialog in the order they
		// are put here. Each row needs a distinct key, because a repeated key would overwrite the
		// earlier row.
		LinkedHashMap<String, String> content = new LinkedHashMap<String, String>();
		content.put(Texts.getText(R.string.cash4life_drawing_details_winning_numbers), drawing.formatPrimaryNumbers(true));
		content.put(Texts.getText(R.string.cash4life_cash_ball), Integer.toString(drawing.getCashBall()));
		final String hits = Texts.getText(R.string.drawing_details_hits);
		final String with = " " + Texts.getText(R.string.cash4life_with_cash_ball);
		// Both top classes (5 hits with and without the cash ball) take a fixed odds text plus a
		// continuation row with the for-life text. Classes 2 to 8 take their amount from
		// formatWinnings, for example "4 hits with cash ball" reads class index 2.
		if (drawing.hasPrizes()) {
            // A null value puts in a heading line with no value for the rows that follow.
            content.put(Texts.getText(R.string.drawing_details_odds), null);
            content.put("$TAB10", "5 " + hits + with + "\t" + Texts.getText(R.string.cash4life_odds_class0));
            content.put("$TAB11", "\t" + Texts.getText(R.string.cash4life_odds_for_life));
            content.put("$TAB12", "5 " + hits + "\t" + Texts.getText(R.string.cash4life_odds_class1));
            content.put("$TAB13", "\t" + Texts.getText(R.string.cash4life_odds_for_life));
            content.put("$TAB14", "4 " + hits + with + "\t" + DrawingDetailsAdapter.formatWinnings(drawing, 2));
            content.put("$TAB15", "4 " + hits + "\t" + DrawingDetailsAdapter.formatWinnings(drawing, 3));
            content.put("$TAB16", "3 " + hits + with + "\t" + DrawingDetailsAdapter.formatWinnings(drawing, 4));
            content.put("$TAB17", "3 " + hits + "\t" + DrawingDetailsAdapter.formatWinnings(drawing, 5));
            content.put("$TAB18", "2 " + hits + with + "\t" + DrawingDetailsAdapter.formatWinnings(drawing, 6));
            content.put("$TAB19", "2 " + hits + "\t" + DrawingDetailsAdapter.formatWinnings(drawing, 7));
            content.put("$TAB20", "1 " + hits + with + "\t" + DrawingDetailsAdapter.formatWinnings(drawing, 8));
		} else {
            // Without prize data, the odds row shows the not-available text and no class rows are
            // added.
            content.put(Texts.getText(R.string.drawing_details_odds), Texts.getText(R.string.drawing_details_not_avail));
		}
		// The winners section is left out entirely when there are no winners. Its nine rows read
		// class indices 0 to 8 in the same order as the odds rows.
		if (drawing.hasWinners()) {
	        content.put(Texts.getText(R.string.drawing_details_winners_per_class), null);
	        content.put("$TAB30", "5 " + hits + with + "\t" + DrawingDetailsAdapter.formatDrawingNumber(drawing, 0));
            content.put("$TAB31", "5 " + hits + "\t" + DrawingDetailsAdapter.formatDrawingNumber(drawing, 1));
            content.put("$TAB32", "4 " + hits + with + "\t" + DrawingDetailsAdapter.formatDrawingNumber(drawing, 2));
            content.put("$TAB33", "4 " + hits + "\t" + DrawingDetailsAdapter.formatDrawingNumber(drawing, 3));
            content.put("$TAB34", "3 " + hits + with + "\t" + DrawingDetailsAdapter.formatDrawingNumber(drawing, 4));
            content.put("$TAB35", "3 " + hits + "\t" + DrawingDetailsAdapter.formatDrawingNumber(drawing, 5));
            content.put("$TAB36", "2 " + hits + with + "\t" + DrawingDetailsAdapter.formatDrawingNumber(drawing, 6));
            content.put("$TAB37", "2 " + hits + "\t" + DrawingDetailsAdapter.formatDrawingNumber(drawing, 7));
            content.put("$TAB38", "1 " + hits + with + "\t" + DrawingDetailsAdapter.formatDrawingNumber(drawing, 8));
		}
		// The closing disclaimer is always appended, whichever sections were added above.
		content.put("$EMPTY0", "<br>" + Texts.getText(R.string.misc_no_guarantee));
		// The dialog title joins the lottery description and the drawing date.
		PropertiesDialog dialog = new PropertiesDialog(parent, drawing.getLottery().getDescription() + ", " + drawing.describeDate(true, true), 0, content);
		dialog.show();
	}
}
