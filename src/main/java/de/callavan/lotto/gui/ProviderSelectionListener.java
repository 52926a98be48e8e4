/*
 * Callback for choosing a LottoProvider, plus a check of whether that choice is accepted.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.provider.LottoProvider;

public interface ProviderSelectionListener
{
	void onProviderSelected(LottoProvider provider);

	boolean acceptSelection(LottoProvider provider);
}
