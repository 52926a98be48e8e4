/*
 * Adds no behaviour of its own; everything comes from DefaultProvider with these arguments.
 */
package de.callavan.lotto.provider;

/**
 * Provider without ticket scan: passes its display name and 15 to DefaultProvider.
 */
public class Thueringen extends DefaultProvider {

    public Thueringen() {
        super("Lotto Thüringen", 15);
    }
}
