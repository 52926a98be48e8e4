/*
 * Shared base for both Baden-Württemberg ticket layouts that supplies their common full and short
 * organization names.
 */
package de.callavan.lotto.provider;

public abstract class BadenWuerttembergBase extends LottoProvider {
	@Override
	public String getProviderOrganizationName() {
		return "Lotto Baden-Württemberg";
	}

	@Override
	public String getProviderOrganizationShortName() {
		return "Baden-Württ.";
	}
}
