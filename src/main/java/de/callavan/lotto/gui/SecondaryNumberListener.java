package de.callavan.lotto.gui;

public interface SecondaryNumberListener {
	/**
	 * primaryTier says which tier the number is in; state is its new selection.
	 */
	void onNumberChanged2(int number, boolean state, boolean primaryTier);
}
