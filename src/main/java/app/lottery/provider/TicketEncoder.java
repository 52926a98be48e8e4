/*
 * Base class for per-game ticket encoders. It supplies a shared base-62 digit table with its
 * reverse lookup, plus a two-character number encoding.
 */
package app.lottery.provider;

import app.lottery.filter.Ticket;

public abstract class TicketEncoder {
	
	// base-62 digits: 0-9, A-Z, a-z
	public static char[] alphabet = new char[62];
	static {
		for (int i = 0; i < 10; i++) 
			alphabet[i] = (char)('0'+i);

		for (int i = 0; i < 26; i++) 
			alphabet[i+10] = (char)('A'+i);
		
		for (int i = 0; i < 26; i++) 
			alphabet[i+10+26] = (char)('a'+i);
	}
	
	// reverse lookup: character -> digit value
	public static int[] alphabetIndex = new int[128];
	static {
		for (int i = 0; i < alphabet.length; i++) 
			alphabetIndex[alphabet[i]] = i;
	}
	

	/**
	 * Covers 0 to 123 in two characters: 5 gives "05" and 70 gives "18"; values outside that range
	 * index past the table and throw.
	 */
	public static String encodeNumber(int number) {
		if (number > 62 - 1) 
			return "1" + alphabet[number - 62];
		else
			return "0" + alphabet[number];
	}

	/**
	 * buildCartUrl treats a null result as a failed encoding.
	 */
	public abstract String encodeTicket(Ticket ticket, boolean milliTime, boolean isSuperChance, boolean isBillGatesChance);
}
