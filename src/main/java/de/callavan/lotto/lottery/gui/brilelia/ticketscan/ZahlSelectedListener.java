package de.callavan.lotto.lottery.gui.brilelia.ticketscan;

/**
 * SpielScanActivity registers itself on ScanOverlayView through this interface.
 */
public interface ZahlSelectedListener {
	/**
	 * Called, when a specific zahl was selected
	 * 
	 * @param zahl
	 *            selected value
	 */
	void onZahlSelected(int zahl);

}
