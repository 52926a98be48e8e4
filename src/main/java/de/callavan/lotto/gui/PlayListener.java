package de.callavan.lotto.gui;

import app.lottery.filter.Play;

/**
 * Callback for a changed play or a changed number.
 */
public interface PlayListener {

	void onPlayChanged(Play changedPlay, boolean add);

	void onNumberChanged(int changeView);

}
