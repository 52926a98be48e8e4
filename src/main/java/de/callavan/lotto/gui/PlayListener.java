package de.callavan.lotto.gui;

import app.lottery.filter.Play;

/**
 * Callback for a changed or a deleted play.
 */
public interface PlayListener {

	void onPlayChanged(Play changedPlay, boolean add);

	void onPlayDeleted(int playIndex);

}
