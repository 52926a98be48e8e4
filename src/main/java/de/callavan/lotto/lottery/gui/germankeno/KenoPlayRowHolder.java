/*
 * Row view holder for Keno plays, passing 5 to TicketNoViewHolder.
 */
package de.callavan.lotto.lottery.gui.germankeno;

import android.view.View;

import app.ui.adapter.TicketNoViewHolder;

public class KenoPlayRowHolder extends TicketNoViewHolder {

	public KenoPlayRowHolder(View pView) {
		super(pView, 5);
	}

}
