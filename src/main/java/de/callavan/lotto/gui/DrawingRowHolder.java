package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;


/**
 * This class is used in the ViewHolder pattern. 
 * 
 * For efficient ListView usage we retrieve a view just once by findViewById
 *
 */
public class DrawingRowHolder {

    private LinearLayout drawingRow;

    private WinningNumbersControl winningNumbers;

    private TextView lotteryName;

    protected View view;

    private TextView drawingDate;

    private LinearLayout lotteryBar;

    /**
     * rowView must be the inflated row holding the drawings_row ids.
     */
    public DrawingRowHolder(View rowView) {
        this.view = rowView;
    }

    /**
     * @return the drawingDate
     */
    public TextView getDrawingDate() {
        if (drawingDate == null) {
            drawingDate = (TextView) view.findViewById(R.id.drawings_row_drawing_date);
        }
        return drawingDate;
    }

    /**
     * @return the lotteryBar
     */
    public LinearLayout getLotteryBar() {
        if (lotteryBar == null) {
            lotteryBar = (LinearLayout) view.findViewById(R.id.drawings_row_lottery_bar);
        }
        return lotteryBar;
    }

    /**
     * @return the lotteryName
     */
    public TextView getLotteryName() {
        if (lotteryName == null) {
            lotteryName = (TextView) view.findViewById(R.id.drawings_row_lottery_name);
        }
        return lotteryName;
    }

    /**
     * @return the drawing_row
     */
    public LinearLayout getDrawingRow() {
        if (drawingRow == null) {
            drawingRow = (LinearLayout) view.findViewById(R.id.drawings_row);
        }
        return drawingRow;
    }

    /**
     * @return the winningNumbers
     */
    public WinningNumbersControl getWinningNumbers() {
        if (winningNumbers == null) {
            winningNumbers = (WinningNumbersControl) view.findViewById(R.id.drawings_winning_numbers);
        }
        return winningNumbers;
    }


}
