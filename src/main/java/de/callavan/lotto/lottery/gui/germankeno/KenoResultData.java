package de.callavan.lotto.lottery.gui.germankeno;

import app.keno.KenoTicket;
import app.lottery.filter.Drawing;
import app.lottery.filter.Play;

import de.callavan.lotto.gui.ResultRow;

public class KenoResultData extends ResultRow {
	public KenoTicket ticket;
	public boolean isPlus5;

	/**
	 * For a Plus5 row the play is cleared. Otherwise isPlus5 keeps its default, false.
	 */
	public KenoResultData(Play play, Drawing drawing, KenoTicket ticket, boolean isPlus5) {
		super(play, drawing);
		this.ticket = ticket;
		if (isPlus5) {
			this.play = null;
			this.isPlus5 = true;
		}
		
	}
}
