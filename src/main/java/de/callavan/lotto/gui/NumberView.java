/*
 * TextView that shows one lottery number and styles it by its selected, hit and special state.
 * setState sets the font weight and color, stores the flags and requests a redraw. onDraw then
 * crosses out selected numbers in a color matching the state and adds a frame around selected
 * hits.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.widget.TextView;


public class NumberView extends TextView{

	/**
	 * Hit takes precedence over special, both for the text color and for the cross color.
	 */
	boolean hit, special, selected;
	/**
	 * Screen density, read once from the first view created and shared by all later instances.
	 */
	private static float density = 0;

	public NumberView(Context context, int number) {
		super(context);
		setText(Integer.toString(number));

		if (density == 0) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			density = dm.density;
		}
	}

	public void setState(boolean selected, boolean hit, boolean special) {
		setTypeface(null, Typeface.BOLD);
		if (hit) {
			setTextColor(getResources().getColor(R.color.participation_details_dialog_number_hit));
		} else if (special) {
			setTextColor(getResources().getColor(R.color.participation_details_dialog_number_zz));
		} else {
			setTypeface(null, Typeface.NORMAL);
			if (selected) {
				setTextColor(getResources().getColor(R.color.participation_details_dialog_number_selected));
			} else {
				setTextColor(getResources().getColor(R.color.participation_details_dialog_number_not_selected));
			}
		}
		this.selected = selected;
		this.hit = hit;
		this.special = special;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (!selected)
			return;

		Rect r = new Rect();
		Paint p = new Paint();
		p.setStyle(Paint.Style.STROKE);
		if (hit) {
			p.setColor(getResources().getColor(R.color.participation_details_dialog_cross_hit));
		} else if (special) {
			p.setColor(getResources().getColor(R.color.participation_details_dialog_cross_zz));
		} else {
			p.setColor(getResources().getColor(R.color.participation_details_dialog_cross_no_hit));
		}
		// Line width is 1 px at density 1 or below and 2 above, plus one for hits or specials; at
		// density 2 a hit gets 3 px crosses and a 6 px frame.
		int lw = 1;
		if (density > 1)
			lw = 2;
		if (hit || special)
			lw++;
		p.setStrokeWidth(lw);

		// The cross runs corner to corner over the visible part of the view.
		getLocalVisibleRect(r);

		canvas.drawLine(r.left, r.top, r.right, r.bottom, p);
		canvas.drawLine(r.right, r.top, r.left, r.bottom, p);

		if (hit && selected) {
			p.setStrokeWidth(lw * 2);
			canvas.drawRect(r.left, r.top, r.right, r.bottom, p);
		}

	}
}
