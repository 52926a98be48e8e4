/*
 * A Cash4life play type named by its string, "NORMAL" by default, with fixed pools of five main
 * numbers and one cash ball.
 */
package app.games.cash4life;

import app.lottery.filter.PlayType;

public class Cash4lifePlayType extends PlayType {

	public Cash4lifePlayType() {
		super("NORMAL");
	}

	public Cash4lifePlayType(String aString) {
		super(aString);
	}

	@Override
	public int getPrimPool() {
		return 5;
	}

	@Override
	public int getSecPool() {
		return 1;
	}
}
