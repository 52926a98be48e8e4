package de.callavan.lotto.gui;

import app.lottery.filter.Drawing;
import app.lottery.filter.Play;

/**
 * One list row. Child rows hold plays resulting from an expanded system play and are numbered from
 * 1 by index.
 */
public class ResultRow {
	public Play drawing;
	public Drawing participation;
	public boolean expanded;
	public boolean isChild;

	public int index;

	public ResultRow(Play drawing, Drawing participation) {
		this.drawing = drawing;
		this.participation = participation;
	}

}
