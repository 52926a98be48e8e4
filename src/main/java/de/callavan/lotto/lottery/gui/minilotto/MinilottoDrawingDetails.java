/*
 * Fills the drawing list rows for Minilotto and opens a details dialog for one drawing.
 * showDetails builds an ordered map of label to value and hands it to PropertiesDialog: first the
 * winning numbers, then a prize section and a winners section, then a closing note. Each section
 * lists its classes for 5, 4 and 3 hits.
 */
package de.callavan.lotto.lottery.gui.minilotto;

import de.callavan.lotto.R;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import lottery.minilotto.MinilottoDrawing;
import app.lottery.filter.Drawing;
import app.lottery.filter.Texts;
import app.ui.adapter.DrawingDetailsAdapter;

import de.callavan.lotto.gui.DrawingRowHolder;
import de.callavan.lotto.gui.PropertiesDialog;

import java.util.LinkedHashMap;

public class MinilottoDrawingDetails extends DrawingDetailsAdapter {
    @Override
    public void fillView(final Context context, final Drawing result, final View positionView, final DrawingRowHolder drawingRowHolder) {
        fillDrawingViews(result, drawingRowHolder);

        // Runs after the shared drawing fields are filled, so only the winning numbers are
        // Minilotto specific.
        drawingRowHolder.getWinningNumbers().setMinilottoWinningNumbers(result.getPrimaryNumbers());
    }

    @Override
    public void showDetails(final Activity source, final Drawing drawing) {
        // The cast assumes the caller passes a MinilottoDrawing; any other Drawing throws
        // ClassCastException.
        final MinilottoDrawing minilottoDrawing = (MinilottoDrawing) drawing;
        // LinkedHashMap keeps insertion order, so the dialog rows appear in the order they are
        // put.
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put(Texts.getText(R.string.minilotto_drawing_details_winning_numbers),
                minilottoDrawing.formatPrimaryNumbers(true));
        String hits = Texts.getText(R.string.drawing_details_hits);
        // With prizes, the odds label is entered with a null value and followed by one row per
        // class. Without prizes, the label carries the not-available text instead.
        if (minilottoDrawing.hasPrizes()) {
            map.put(Texts.getText(R.string.drawing_details_odds), null);
            // Keys starting with "$" are distinct placeholders, so each row gets its own map
            // entry. Class index 0 is 5 hits, 1 is 4 hits and 2 is 3 hits; a tab separates the hit
            // count from the amount.
            map.put("$TAB10", "5 " + hits + '\t' + formatWinnings(minilottoDrawing, 0));
            map.put("$TAB11", "4 " + hits + '\t' + formatWinnings(minilottoDrawing, 1));
            map.put("$TAB12", "3 " + hits + '\t' + formatWinnings(minilottoDrawing, 2));
        } else {
            map.put(Texts.getText(R.string.drawing_details_odds),
                    Texts.getText(R.string.drawing_details_not_avail));
        }
        // The winners section is added only when winner counts exist; otherwise it is left out
        // entirely.
        if (minilottoDrawing.hasWinners()) {
            map.put(Texts.getText(R.string.drawing_details_winners_per_class), null);
            map.put("$TAB31", "5 " + hits + '\t' + formatDrawingNumber(minilottoDrawing, 0));
            map.put("$TAB32", "4 " + hits + '\t' + formatDrawingNumber(minilottoDrawing, 1));
            map.put("$TAB33", "3 " + hits + '\t' + formatDrawingNumber(minilottoDrawing, 2));
        }
        // Added in every case, with a leading line break before the no-guarantee text.
        map.put("$EMPTY0", "<br>" + Texts.getText(R.string.misc_no_guarantee));
        PropertiesDialog dialog = new PropertiesDialog(source, minilottoDrawing.getLottery().getDescription() + ", "
                + minilottoDrawing.describeDate(true, true), 0, map);
        dialog.show();
    }

    @Override
    public String getDetailsTitle() {
        return Texts.getText(R.string.minilotto_drawing_jackpot_text);
    }
}
