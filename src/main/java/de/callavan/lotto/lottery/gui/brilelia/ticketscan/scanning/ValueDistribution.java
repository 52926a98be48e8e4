package de.callavan.lotto.lottery.gui.brilelia.ticketscan.scanning;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

//Ermittelt Intensitaets-Haeufigkeit eines Pixel-Quadrats
public class ValueDistribution {
		
	//Toleranzbereich bei der Bestimmung des (durchschnittlichen) lokalen Maximums
	private double tolerance;
	
	//Folge von lokalen Intensitaets-Maxima
	private List<Peak> peaks;
		
	//Erstellt ein neues ValueDistribution-Objekt mit gegebenem Toleranzbereich
	public ValueDistribution(double tolerance) {
		this.tolerance = tolerance;
		peaks = new ArrayList<>();
	}
	
	//Fuegt einen neuen Wert {value} hinzu, fasst ihn mit vorherigen Werten zusammen, sofern er sich innerhalb des
	//Toleranzbereichs befindet. Ansonsten wird ein neues lokales Maximum gestartet
	public void addValue(double value) {
		//Pruefe, ob {value} innerhalb des Toleranzbereiches eines lokalen Maximums liegt
		boolean added = false;
		for(Peak peak: peaks) {
			// Relative distance to the peak's running mean: with center 100 and tolerance 0.1, 109
			// joins and 111 starts a new peak. The first matching peak wins, even if a later one
			// is closer.
			double rel = Math.abs(value - peak.center) / peak.center;
			if(rel < tolerance) {
				peak.count++;
				peak.sum += value;
				// The center moves with every value, so later values are measured against the
				// updated mean.
				peak.center = peak.sum / peak.count;
				added = true;
				break;
			}
		}
		if(!added) {
			Peak peak = new Peak();
			peaks.add(peak);
			peak.center = value;
			peak.count = 1;
			peak.sum = value;
		}
	}
	
	//Gibt die Anzahl der lokalen Maxima zurueck
	public int peakCount() {
		return peaks.size();
	}
	
	@Override
	public String toString() {
		// Sorting reorders the list returned by getPeaks(), most populated peak first.
		Collections.sort(peaks);
		String result = "ValueDistribution: Maxima = ";
		for(Peak peak: peaks) {
			result += "[value=" + String.format("%.1f", peak.center) + ", count=" + peak.count + "] ";
		}
		return result;
	}
	
	public List<Peak> getPeaks() {
		return peaks;
	}
	
	public static class Peak implements Comparable<Peak> {
		
		//Durchschnittlicher Intensitaetswert des lokalen Maximums
		public double center;
		
		//Anzahl der Werte, die innerhalb des Toleranzbereichs liegen
		public int count;
		
		//Kumulierte Intensitaetswerte
		public double sum;
		
		@Override
		public int compareTo(Peak another) {
			// Descending by count; equal counts compare as equal, matching equals().
			return another.count - count;
		}
		
		@Override
		public boolean equals(Object object) {
			if(object == null) return false;
			if(!(object instanceof Peak)) return false;
			return count == ((Peak) object).count;
		}
	}

}
