package de.callavan.lotto.lottery.gui.germankeno;

import app.keno.KenoTicket;
import app.lottery.filter.Drawing;
import app.lottery.filter.Play;

import de.callavan.lotto.gui.ResultRow;

public class KenoResultData extends ResultRow {
	public KenoTicket drawing2;
	public boolean isPlus5;

	/**
	 * For a Plus5 row the drawing is cleared. Otherwise isPlus5 keeps its default, false.
	 */
	public KenoResultData(Play play, Drawing drawing, KenoTicket drawing2, boolean isPlus5) {
		super(play, drawing);
		this.drawing2 = drawing2;
		if (isPlus5) {
			this.drawing = null;
			this.isPlus5 = true;
		}
		
	}
}
