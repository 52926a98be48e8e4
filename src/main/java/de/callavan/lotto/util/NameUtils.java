/*
 * Builds the copy name by prefixing "Kopie von "; a null name becomes "Kopie von null".
 */
package de.callavan.lotto.util;

/**
 * Names of tickets.
 */
public class NameUtils {

	/**
	 * Returns the name given to a copy of a ticket with the given name.
	 */
	public static String toCopyName(String name) {
		return "Kopie von " + name;
	}
}
