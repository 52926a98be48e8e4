/*
 * Calvoro play rules: every code, including the default "NORMAL", reports five primary and two
 * secondary numbers.
 */
package app.calvoro;

import app.lottery.filter.PlayType;

public class CalvoroPlayType extends PlayType {

	public CalvoroPlayType() {
		super("NORMAL");
	}

	public CalvoroPlayType(String code) {
		super(code);
	}

	@Override
	public int getPrimPool() {
		return 5;
	}

	@Override
	public int getSecPool() {
		return 2;
	}

}
