/*
 * Holds the views for one Keno result row. Besides the base participation views, it finds the
 * Plus5 section and wraps its winning-number and ticket-number sub-layouts in KenoPlayRowHolder
 * instances, so the adapter can show and highlight digits. Both sub-layouts are looked up inside
 * plus5Layout, so the row layout must nest them there.
 */
package de.callavan.lotto.lottery.gui.germankeno;

import de.callavan.lotto.R;

import android.view.View;
import android.widget.LinearLayout;


import de.callavan.lotto.gui.ParticipationViewHolder;

public class KenoResultViewHolder extends ParticipationViewHolder {

	public LinearLayout plus5Layout;
	public KenoPlayRowHolder winningNumbersView;
	public KenoPlayRowHolder ticketNumbersView;
	
	public KenoResultViewHolder(View view) {
		super(view);
		plus5Layout = (LinearLayout) view.findViewById(R.id.participation_result_row_plus5_layout);
		LinearLayout winningNoLayout = (LinearLayout) plus5Layout.findViewById(R.id.winning_no_layout);
		this.winningNumbersView = new KenoPlayRowHolder(winningNoLayout);
		LinearLayout ticketNoLayout = (LinearLayout) plus5Layout.findViewById(R.id.ticket_no_layout);
		this.ticketNumbersView = new KenoPlayRowHolder(ticketNoLayout);
	}

}
