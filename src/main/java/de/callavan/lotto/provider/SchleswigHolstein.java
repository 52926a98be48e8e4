/*
 * Adds no behaviour of its own; everything comes from DefaultProvider with the arguments below.
 */
package de.callavan.lotto.provider;

/**
 * Provider without ticket scan: passes its display name and 14 to DefaultProvider.
 */
public class SchleswigHolstein extends DefaultProvider {

    public SchleswigHolstein() {
        super("Lotto Schleswig-Holstein", 14);
    }
}
