/*
 * Adds no behaviour of its own; everything comes from DefaultProvider with the arguments below.
 */
package de.callavan.lotto.provider;

/**
 * Provider without ticket scan: passes its display name and 13 to DefaultProvider.
 */
public class SachsenAnhalt extends DefaultProvider {

    public SachsenAnhalt() {
        super("Lotto Sachsen-Anhalt", 13);
    }
}
