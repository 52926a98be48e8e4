package de.callavan.lotto.lottery.gui.brilelia.ticketscan.scanning;

import android.graphics.PointF;

import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Picks hotspots whose luminance splits into more peaks than the average hotspot, then may top up
 * with single-peak hotspots.
 */
public class MaximaTicketScan extends TicketScan {
	
	private static final String tag = AppUtils.getClassTag(ScannedSchein.class);

	//Klasse, welche die lokale Intensitaets-Verteilung eines Grid-Hotspots beinhaltet
	private ValueDistribution[] distributions;
	
	//Durchschnittliche Anzahl von lokalen Intensitaets-Maxima
	private int avgMaximaCount;
	
	//Menge von "Low-Contrast" Gewinnzahlen
	private Set<Integer> contrastAdded;
	
	//Wertebereichs-Toleranz fuer lokale Maxima
	private float tolerance;
	
	public MaximaTicketScan(ScannedSchein grid, Set<Integer> fixedNumbers, Set<Integer> excludedNumbers, float tolerance, int dummy) {
		super(grid, fixedNumbers, excludedNumbers);
		this.tolerance = tolerance;
	}
	
	//Beschreibt die Parameter des Scan-Prozesses als String
	@Override
	public String describe() {
		String result = "";
		for(int i: numbers) {
			String prefix = "";
			String suffix = "";
			// Numbers added by the low-contrast step are shown in brackets, e.g. "3 (17) 22 ".
			if(contrastAdded.contains(i)) {
				prefix = "(";
				suffix = ")";
			}
			result += prefix + i + suffix + " ";
		}
		if(result.length() == 0) result = "empty";
		return result;
	}
	
	//Ermittelt die Gewinnzahlen fuer einen Lottoschein durch Scannen der Lottogrid-Hotspots. Zur Auswertung der Bild-Intensitaet
	//wird jeweils die Anzahl der lokalen Maxima pro Hotspot gezaehlt
	public SortedSet<Integer> pickNumbers() {
		// Six fixed numbers are returned as they are, without scanning.
		if(fixedNumbers.size() == 6) {
			numbers = new TreeSet<>(fixedNumbers);
			contrastAdded = new HashSet<>();
			return numbers;
		}
		PointF[] centers = grid.getHotspotCenters();
		//Anzahl von lokalen Intensitaets-Maxima pro Hotspot
		int[] maximaCounts = new int[49];
		//Lokale Hotspot-Intensitaetsverteilungen
		distributions = new ValueDistribution[49];
		contrastAdded = new HashSet<>();
		//Ermittle jeweils ein ValueDistribution-Objekt pro Hotspot (Bild-Intensitaets-Haeufigkeit)
		for(int i = 0; i < 49; i++) {
			ScannedSchein.Hotspot hotspot = grid.extractHotspot(centers[i]);
			//Parameter: Wertebereichs-Toleranz fuer zwei unterschiedliche Luminanz-Werte
			ValueDistribution distribution = new ValueDistribution(tolerance);
			for(int color: hotspot.pixels) {
				distribution.addValue(luminance(color));
				distributions[i] = distribution;
			}
			//Speichere Anzahl von Intensitaets-Maxima fuer jeden Hotspot
			maximaCounts[i] = distribution.peakCount();
		}
		int maximaTotal = 0;
		for(int i = 0; i < 49; i++) {
			maximaTotal += maximaCounts[i];
		}
		//Durchschnittliche Anzahl von Intensitaets-Maxima aller Hotspots
		avgMaximaCount = Math.round(maximaTotal / 49f);
		Log.d(tag, "avgMaximaCount = " + avgMaximaCount);
		//Gewinnzahlen sind Hotspots mit mehr als avgMaximaCount lokal gemessenen Intensitaets-Maxima
		int threshold = avgMaximaCount;
		numbers = new TreeSet<>(fixedNumbers);
		//Ermittle Hotspots mit den 6 meisten Intensitaets-Maxima
		int[] temp = Arrays.copyOf(maximaCounts, 49);
		// Zeroing fixed and excluded entries keeps them out of the selection; every such number
		// must lie in 1..49 or the index fails.
		for(int i: fixedNumbers) {
			temp[i - 1] = 0;
		}
		for(int i: excludedNumbers) {
			temp[i - 1] = 0;
		}
		// Makes 6 minus the fixed count picks, none if more than six are fixed. Ties go to the
		// lowest number, as only a strictly larger count wins.
		for(int y = 0; y < 6 - fixedNumbers.size(); y++) {
			int maximum = 0;
			int max = 0;
			for(int i = 0; i < 49; i++) {
				if(temp[i] > max) {
					max = temp[i];
					maximum = i;
				}
			}
			// Zeroing the winner lets the next round find the next largest count.
			temp[maximum] = 0;
			// A pick at or below the average is dropped, so fewer than six numbers may result and
			// the low-contrast step can fill the gap.
			if(max > threshold) numbers.add(maximum + 1);
		}
		//Fuege Low-Contrast Zahlen den Lottoziehungszahlen hinzu
		Log.d(tag, "gewinnzahlen (before low contrast addition) = " + describe());
		addLowContrastNumbers(numbers);
		Log.d(tag, "gewinnzahlen (after low contrast addition) = " + describe());
		return numbers;
	}
	
	public Set<Integer> getContrastAdded() {
		return contrastAdded;
	}
	
	//Hilfmethode; Fuege Low-Contrast Gewinnzahlen hinzu
	private void addLowContrastNumbers(SortedSet<Integer> currentNumbers) {
		// Nothing is added once six numbers are present.
		if(currentNumbers.size() > 5) return;
		// Keyed by peak center, so hotspots are tried from darkest to brightest; two hotspots with
		// the same center keep only the later index.
		TreeMap<Double, Integer> lowContrastNumbers = new TreeMap<>();
		for(int i = 0; i < distributions.length; i++) {
			ValueDistribution distribution = distributions[i];
			if(distribution.peakCount() == 1) {
				lowContrastNumbers.put(distribution.getPeaks().get(0).center, i);
			}
		}
		loop:
		for(int i: lowContrastNumbers.values()) {
			if(currentNumbers.size() > 5) {
				break;
			}
			// Excluded numbers are skipped and the next candidate is tried.
			for(int zahl: excludedNumbers) {
				if(zahl == i + 1) {
					continue loop;
				}
			}
			// add returns false for numbers already picked, so only newly added ones are marked in
			// contrastAdded.
			if(currentNumbers.add(i + 1)) {
				contrastAdded.add(i + 1);
			}
		}
	}
	
	/**
	 * zahl runs from 1 to 49; the array exists only after a pickNumbers call that scanned.
	 */
	public ValueDistribution getDistribution(int zahl) {
		return distributions[zahl - 1];
	}
	
}
