/*
 * Update hook; DrawingsFragment answers it by refiltering drawings and refreshing its menu.
 */
package de.callavan.lotto.gui;

public interface Updatable {
	public void onUpdate();
}
