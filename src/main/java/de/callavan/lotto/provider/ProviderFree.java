package de.callavan.lotto.provider;

/**
 * Passes its display name and 100 to DefaultProvider.
 */
public class ProviderFree extends DefaultProvider {

    public ProviderFree() {
        super("Provider for Lotto FREE", 100);
    }
}
