/*
 * Hook asking a view to recompute what it shows, as DrawingsFragment does by refiltering.
 */
package de.callavan.lotto.gui;

public interface Refreshable {
	public void onRefresh();
}
