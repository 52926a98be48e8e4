/*
 * Shared base for the ticket scans: it holds the scanned grid, the caller's fixed and excluded
 * numbers and the picked numbers, and supplies a luminance measure and a plain listing of the
 * picks. Subclasses assign numbers in their pickNumbers, and only after that can describe list
 * them.
 */
package de.callavan.lotto.lottery.gui.brilelia.ticketscan.scanning;

import android.graphics.Color;

import de.callavan.lotto.util.AppUtils;

import java.util.Set;
import java.util.SortedSet;

public abstract class TicketScan {
	
	static {
		AppUtils.getClassTag(TicketScan.class);
	}
	
	//Hilfsobjekt, welches das Lottoschein-Grid scannt
	protected ScannedSchein grid;
		
	//Explizit angegebene Gewinnzahlen
	protected Set<Integer> fixedNumbers;
	
	//Explizit ausgeschlossene Gewinnzahlen
	protected Set<Integer> excludedNumbers;
	
	//Gewinnzahlen
	protected SortedSet<Integer> numbers;

	/**
	 * Stores the sets as given; subclasses treat their entries as ticket numbers 1 to 49 and use
	 * them as array indices minus one.
	 */
	public TicketScan(ScannedSchein grid, Set<Integer> fixedNumbers, Set<Integer> excludedNumbers) {
		this.grid = grid;
		this.fixedNumbers = fixedNumbers;
		this.excludedNumbers = excludedNumbers;
	}
	
	/**
	 * Requires numbers to be set by pickNumbers first; for example {3, 17, 42} gives "3 17 42 "
	 * with a trailing space, and an empty set gives "empty".
	 */
	public String describe() {
		String result = "";
		for(int i: numbers) {
			result += i + " ";
		}
		if(result.length() == 0) result = "empty";
		return result;
	}
	
	//Luminanz mit Gewichtung 0.299/0.587/0.114; reines Schwarz liefert 1
	protected double luminance(int color) {
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);
		// Mapping pure black to 1 keeps every result above 0 (any other pixel has a channel of at
		// least 1, so at least 0.114), so ValueDistribution's division by a peak center never hits
		// zero, and ThresholdTicketScan skips value 1 to leave these pixels out.
		if((red == 0) && (green == 0) && (blue == 0)) {
			return 1;
		}
		return (red * 0.299) + (green * 0.587) + (blue * 0.114);
	}

}
