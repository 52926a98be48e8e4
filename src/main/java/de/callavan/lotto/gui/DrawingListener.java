/*
 * Single-method callback that receives the new PlayType when the play type changes.
 */
package de.callavan.lotto.gui;

import app.lottery.filter.PlayType;

public interface DrawingListener {
	void onPlayTypeChanged(PlayType playType);
}
