/*
 * Draws the aiming overlay over the camera preview: a green frame 90 % of the view width wide,
 * whose height is that width times the current provider's aspect ratio of the game area, centred
 * in the view. Everything outside the frame is dimmed, an instruction line sits above it, and
 * while focusing a centred message is added. The provider is read on every draw, so invalidating
 * the view is enough after a provider change.
 */
package de.callavan.lotto.lottery.gui.brilelia.ticketscan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import de.callavan.lotto.provider.LottoProvider;

public class ScheinShootRectangleView extends View {

	/**
	 * Static and read only while still 0, so the first context's density is reused by every later
	 * instance.
	 */
	private static float density;
	
	private boolean displayFocusingText;
	
	private void initDensity(Context context) {
		if (density == 0) {
			density = context.getResources().getDisplayMetrics().density;
		}
	}
	
	public ScheinShootRectangleView(Context context) {
		super(context);
		initDensity(context);
	}

	public ScheinShootRectangleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDensity(context);
	}

	public ScheinShootRectangleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initDensity(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Rect rect = new Rect();
		int leftMargin;
		int topMargin;
		int edgeLength;
		int frameHeight;
		int width;
		int height;
		
		Paint rectanglePaint = new Paint();
		rectanglePaint.setStyle(Paint.Style.STROKE);
		rectanglePaint.setColor(Color.GREEN);
		rectanglePaint.setStrokeWidth(2 * density);

		Paint fadePaint = new Paint();
		fadePaint.setStyle(Paint.Style.FILL);
		// Partly transparent black, so the preview stays visible around the frame.
		fadePaint.setColor(0x60000000);

		getLocalVisibleRect(rect);
		width = rect.right - rect.left;
		height = rect.bottom - rect.top;

		// gruener Rahmen
		edgeLength = (int) (width * 0.90f);
		leftMargin = (width - edgeLength) / 2;
		// domain-specific
		LottoProvider lottoProvider = LottoProvider.getCurrentLottoProvider();
		frameHeight = (int) (lottoProvider.getSpielfelderAspectRatio() * edgeLength);
		topMargin = (height - frameHeight) / 2;
		
		canvas.drawRect(leftMargin, topMargin, leftMargin + edgeLength, topMargin + frameHeight, rectanglePaint);
		
		// Vier Quads ausgrauen

		canvas.drawRect(0, 0, width, topMargin, fadePaint);
		canvas.drawRect(0, topMargin + frameHeight, width, height, fadePaint);

		// von links bis Anfang des gruenen Rahmens
		canvas.drawRect(0, topMargin, leftMargin, topMargin + frameHeight, fadePaint);
		canvas.drawRect(leftMargin + edgeLength, topMargin, width, topMargin + frameHeight, fadePaint);

		// Text über dem Rahmen
		rectanglePaint.setTextSize(14 * density);
		rectanglePaint.setStyle(Paint.Style.FILL);
		// The baseline sits 10 raw pixels above the frame and is not scaled by density.
		canvas.drawText("Bitte alle " + lottoProvider.getNormalSpielePerSchein() + " Spielfelder in den grünen Rahmen bringen", leftMargin, topMargin - 10, rectanglePaint);

		if (displayFocusingText) {

			rectanglePaint.setTextSize(18 * density);
			rectanglePaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText("Autofocus gestartet, bitte ruhig halten.", width / 2, height / 2 - 20 * density, rectanglePaint);

		}
	}

	/**
	 * Triggers a redraw, so the focusing message appears or disappears at once.
	 */
	public void setDisplayFocusingText(boolean displayFocusingText) {
		this.displayFocusingText = displayFocusingText;
		invalidate();
	}

}
