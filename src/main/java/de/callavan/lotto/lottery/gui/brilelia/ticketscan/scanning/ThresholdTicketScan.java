package de.callavan.lotto.lottery.gui.brilelia.ticketscan.scanning;

import android.graphics.PointF;

import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;

import java.util.Arrays;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Picks the hotspots with the most pixels whose luminance is at or below threshold.
 */
public class ThresholdTicketScan extends TicketScan {
	
	private static final String tag = AppUtils.getClassTag(ScannedSchein.class);
	
	//Summe der Luminanz aller ausgewerteten Pixel
	private double totalContrast;
	
	//Anzahl der ausgewerteten Pixel
	private int contrastCount;
	
	//Threshold-Wert
	private int threshold;
	
	public ThresholdTicketScan(ScannedSchein grid, Set<Integer> fixedNumbers, Set<Integer> excludedNumbers, int threshold) {
		super(grid, fixedNumbers, excludedNumbers);
		this.threshold = threshold;
	}
	
	//Ermittelt die Gewinnzahlen fuer einen Lottoschein durch Scannen der Lottogrid-Hotspots. Zur Auswertung der Bild-Intensitaet
	//wird jeweils die Anzahl der Pixel, deren Farbwert unter dem Threshold liegt, ausgewertet 
	public SortedSet<Integer> pickNumbers() {
		if(fixedNumbers.size() == 6) {
			numbers = new TreeSet<>(fixedNumbers);
			return numbers;
		}
		PointF[] centers = grid.getHotspotCenters();
		//Anzahl der Pixel, deren Farbwert unter dem Threshold liegt, jedes Hotspots
		int[] darkPixelCounts = new int[49];
		for(int i = 0; i < 49; i++) {
			ScannedSchein.Hotspot hotspot = grid.extractHotspot(centers[i]);
			for(int color: hotspot.pixels) {
				double luminance = luminance(color);
				// Pure black, which luminance() maps to 1, counts neither toward the hotspot nor
				// toward the totals.
				if(luminance == 1) {
					continue;
				}
				// Darker pixels have lower luminance, so this counts dark pixels; with threshold
				// 100 a pixel at 100 counts, one at 100.5 does not.
				if(luminance <= threshold) {
					darkPixelCounts[i]++;
				}
				totalContrast += luminance;
				contrastCount++;
			}
		}
		numbers = new TreeSet<>(fixedNumbers);
		//Ermittle Hotspots mit den meisten Pixeln unter dem Threshold
		int[] temp = Arrays.copyOf(darkPixelCounts, 49);
		for(int i: fixedNumbers) {
			temp[i - 1] = 0;
		}
		for(int i: excludedNumbers) {
			temp[i - 1] = 0;
		}
		// Picks up to six numbers; unlike MaximaTicketScan a pick needs only one dark pixel, so a
		// hotspot without any ends the picks. Ties go to the lowest number.
		for(int i = 0; i < 6 - fixedNumbers.size(); i++) {
			int maximum = 0;
			int max = 0;
			for(int y = 0; y < 49; y++) {
				if(temp[y] > max) {
					max = temp[y];
					maximum = y;
				}
			}
			if(max == 0) {
				break;
			}
			temp[maximum] = 0;
			numbers.add(maximum + 1);
		}
		String numbersString = "";
		for(int i: numbers) {
			numbersString += i + " ";
		}
		Log.d(tag, "gewinnzahlen = " + numbersString);
		return numbers;
	}

}
