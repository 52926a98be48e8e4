/*
 * Draws a small map of the ticket as two rows of red squares, one per game, with the current game
 * in white. The column count and the numbering order come from the provider that is current when
 * the view is built and are not reloaded later. With horizontal counting, games 1 to n fill the
 * top row and n+1 to 2n the bottom row; otherwise odd games go in the top row and even games in
 * the bottom row, with each pair sharing a column.
 */
package de.callavan.lotto.lottery.gui.brilelia.ticketscan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import de.callavan.lotto.gui.MainActivity;
import de.callavan.lotto.provider.LottoProvider;
import de.callavan.lotto.util.AppUtils;

/**
 * Diese View zeigt die Position des aktuellen Spiels im Schein.
 */
public class SpielPositionView extends View {

	static {
		AppUtils.getClassTag(SpielPositionView.class);
	}
	
	/**
	 * 1-based game number; the default 0 matches no square under either ordering, so nothing is
	 * highlighted.
	 */
	private int spielNo;

	private int horizSpieleCount;

	private boolean spielCountHorizontal;

	private float getMarginSize() {
		return MainActivity.densityFactor * 3.0f;
	}

	private float getSquareSize() {
		return MainActivity.densityFactor * 10.0f;
	}
	
	private void loadProviderLayout(Context context) {

		LottoProvider lottoProvider = LottoProvider.getCurrentLottoProvider();
		horizSpieleCount = lottoProvider.getNormalHorizSpieleCount();
		spielCountHorizontal = lottoProvider.isSpielCountHorizontal();
		
	}
	
	public SpielPositionView(Context context) {
		super(context);
		
		loadProviderLayout(context);
	}

	public SpielPositionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		loadProviderLayout(context);
	}

	public SpielPositionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		loadProviderLayout(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Rect rect = new Rect();
		Paint painter = new Paint();
		painter.setStyle(Paint.Style.FILL);

		getLocalVisibleRect(rect);

		float xPos = 0;
		float yPos = 0;
		// The map always has exactly two rows.
		for (int row = 0; row < 2; row++) {
			xPos = 0;
			for (int col = 0; col < horizSpieleCount; col++) {
				if (spielCountHorizontal) {
					// Example with n = 6: game 8 lands in the bottom row, column 1.
					if ((row == 0 && spielNo - 1 == col) || (row == 1 && spielNo - horizSpieleCount - 1 == col)) {
						painter.setColor(Color.WHITE);
					} else {
						painter.setColor(Color.RED);
					}
				} else {
					// Example: game 5 is odd and lands in the top row, column 2; game 6 is even
					// and lands in the bottom row, column 2.
					if (spielNo % 2 == 1 && row == 0 && spielNo / 2 == col) {
						painter.setColor(Color.WHITE);
					} else if (spielNo % 2 == 0 && row == 1 && spielNo / 2 - 1 == col) {
						painter.setColor(Color.WHITE);
					} else {
						painter.setColor(Color.RED);
					}
				}

				canvas.drawRect(xPos, yPos, xPos + getSquareSize(), yPos + getSquareSize(), painter);

				xPos += getSquareSize() + getMarginSize();
			}
			yPos += getSquareSize() + getMarginSize();
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Size is n squares plus n−1 gaps plus 2 px; with densityFactor 1.5 and n = 6 the width is
		// 90 + 22 + 2 = 114 and the height 30 + 4 + 2 = 36.
		setMeasuredDimension((int) (horizSpieleCount * getSquareSize()) + 
									(int) ((horizSpieleCount - 1) * getMarginSize()) + 2, (int) ((2) * getSquareSize()) + (int) getMarginSize() + 2);

	}

	public void setSpielNo(int spielNo) {
		this.spielNo = spielNo;

		invalidate();
	}

}
