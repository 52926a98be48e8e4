/*
 * Callback for a toggled number: its value, new selection state, and whether it belongs to the
 * primary tier.
 */
package de.callavan.lotto.gui;

public interface SecondaryNumberListener {
	void onNumberChanged(int number, boolean state, boolean primaryTier);
}
