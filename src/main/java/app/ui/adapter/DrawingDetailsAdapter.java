/*
 * Abstract base for showing one lottery's drawing details: subclasses supply the title, the
 * details screen and the row content. Shared helpers format prize and winner values by level index
 * and build the jackpot entry. Per-lottery preferences can replace the jackpot-unavailable text.
 */
package app.ui.adapter;

import de.callavan.lotto.R;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import app.lottery.filter.Drawing;
import app.lottery.filter.Lottery2;
import app.lottery.filter.Texts;

import de.callavan.lotto.gui.DrawingRowHolder;
import de.callavan.lotto.gui.JackpotRowHolder;
import de.callavan.lotto.gui.TicketSummaryLoader;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Prefs;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.LinkedHashMap;

/**
 * Base class for the lottery-specific presentation of drawing details.
 */
public abstract class DrawingDetailsAdapter {

	/**
	 * Returns the title of the details view.
	 */
	public abstract String getDetailsTitle();

	/**
	 * Shows details of the given drawing.
	 */
	public abstract void showDetails(Activity activity, Drawing drawing);

	/**
	 * Fills the details specific to this lottery into the given row.
	 */
	public abstract void fillView(Context context, Drawing drawing, View row, DrawingRowHolder holder);

	public void performAction(TicketSummaryLoader.TicketSummary item, JackpotRowHolder jackpotHolder, Activity activity) {
		// Subclasses that support this action must override it; the base version always throws.
		throw new RuntimeException("Not implemented for base class " + DrawingDetailsAdapter.class.getSimpleName());
	}

	public String getJackpotNotAvailableText(Lottery2 lottery) {
		// A preference keyed by the lottery code overrides the default text, and a null result
		// means no override is set.
		String text = Prefs.getInstance().getString(
				"jackpotNotAvailTextFor_" + lottery.getCode(), null);
		if ( text != null ) {
			return text;
		}

		return Texts.getText(R.string.jackpot_currently_not_available);
	}

	protected void fillDrawingViews(Drawing drawing, DrawingRowHolder holder) {
		holder.getLotteryName().setText(drawing.getLottery().getDescription());
		String dateText = drawing.describeDate(true, true, false);
		holder.getDrawingDate().setText(dateText);
	}

	public boolean hasExtraInfo() {
		return false;
	}

	public static String formatWinnings(Drawing drawing, int levelIdx) {
		// levelIdx must be a valid index into the prizes array; amounts are in cents, and a zero
		// prize shows the "no winner" text instead of a currency value.
		long amountInCents = drawing.getPrizes()[levelIdx];
		if ( amountInCents == 0 ) {
			return Texts.getText(R.string.drawing_details_no_winner);
		}

		return AppUtils.formatCurrencyCents(amountInCents, drawing.getLottery().getCurrencyCode());
	}

	public static String formatDrawingNumber(Drawing drawing, int levelIdx) {
		int winnerCount = drawing.getWinnerCounts()[levelIdx];

		// Number formatting, e.g. 100 000
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		symbols.setGroupingSeparator(' ');
		// Grouping by three with a space separator turns 1234567 winners into "1 234 567".
		DecimalFormat formatter = new DecimalFormat("###,###,###", symbols);

		return formatter.format(winnerCount);
	}

	public static void addJackpotDetails(Drawing drawing, LinkedHashMap<String, String> details) {
		int jackpot = drawing.getPreviousJackpot();
		// A previous jackpot of 0 adds no entry to details.
		if ( jackpot != 0 ) {
			String jackpotText = drawing.isJackpotBelow(jackpot) ?
					Texts.getText(R.string.drawing_details_jackpot_hit) : Texts.getText(R.string.drawing_details_jackpot_not_hit);
			// Without winner data the hit or not-hit suffix is dropped and only the amount is
			// shown.
			if ( !drawing.hasWinners() ) {
				jackpotText = "";
			}
			// Integer division truncates to whole millions, so 12500000 is shown as 12.
			String jackpotValue = Texts.formatText(R.string.drawing_details_jackpot_mio_currency, Integer.valueOf(jackpot / 1000000),
					drawing.getLottery().getCurrencySymbol()) + jackpotText;
			details.put(Texts.getText(R.string.drawing_details_jackpot), jackpotValue);
		}
	}
}
