/*
 * Row model pairing a play with its drawing; child rows carry a one-based index among the expanded
 * plays.
 */
package de.callavan.lotto.gui;

import app.lottery.filter.Drawing;
import app.lottery.filter.Play;

public class ResultRow {
	public Play play;
	public Drawing drawing;
	public boolean expanded;
	public boolean isChild;

	public int index;

	public ResultRow(Play play, Drawing drawing) {
		this.play = play;
		this.drawing = drawing;
	}

}
