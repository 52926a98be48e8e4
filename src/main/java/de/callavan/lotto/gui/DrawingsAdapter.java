/*
 * Renders each Drawing row by handing it to the details adapter that LotteryGuiFactory builds for
 * the drawing's lottery, then tints the row's lottery bar with that adapter's color. A null item
 * becomes a freshly inflated end-of-list row.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import de.callavan.lotto.util.AppUtils;

import app.lottery.filter.Drawing;
import app.ui.adapter.LotteryGuiAdapter;
import app.ui.adapter.LotteryGuiFactory;

public class DrawingsAdapter extends ArrayAdapter<Drawing> {

	private static final String TAG = AppUtils.getClassTag(DrawingsAdapter.class);

	private Activity activity;

	public DrawingsAdapter(Activity activity, int textViewResourceId) {
		super(activity, textViewResourceId);
		this.activity = activity;
		// Adds do not notify; fillAdapter in DrawingsFragment clears, adds, then calls
		// notifyDataSetChanged once.
		super.setNotifyOnChange(false);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DrawingRowHolder holder = null;
		// A recycled view without a holder tag, such as the end row returned below, is not reused,
		// and a new row is inflated instead.
		if (convertView == null || convertView.getTag() == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.drawings_row, parent, false);
			holder = new DrawingRowHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (DrawingRowHolder) convertView.getTag();
		}
		
		final Drawing drawing = this.getItem(position);
		if (drawing == null) {
			// The end row is inflated anew on each call and carries no tag, so it is never
			// recycled as a drawing row.
			return activity.getLayoutInflater().inflate(R.layout.drawings_end_row, parent, false);
		}

		LinearLayout drawingRowHolder = holder.getDrawingRow();
		LotteryGuiAdapter lAdapter = LotteryGuiFactory.createAdapter(drawing.getLottery());
		lAdapter.getDetailsAdapter().fillView(activity, drawing, drawingRowHolder, holder);

		holder.getLotteryBar().setBackgroundColor(activity.getResources().getColor(lAdapter.getLotteryBarColor()));
		return convertView;
	}
	
}
