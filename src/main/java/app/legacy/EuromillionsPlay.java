package app.legacy;

import java.util.Arrays;

/**
 *  Entity class for a Euromillions Spiel.
 * 
 *
 */
@Deprecated
public class EuromillionsPlay extends LegacyTicket {

	private int[] numbers;
	private int[] stars;

	/**
	 * The type check can only follow super(pSchein), so a ticket other than EuromillionsTicket is
	 * rejected after the superclass constructor has run.
	 */
	public EuromillionsPlay(ScheinBase pSchein) {
		super(pSchein);
		if (!(pSchein instanceof EuromillionsTicket)){
			throw new IllegalArgumentException("Invalid constr. argument type " + pSchein.getClass().getName());
		}
	}
	
    /**
     * Parses the comma separated string of the 7 EuroMillions winning numbers 1..50 and 1..11 
     * and sets the corresponding instance fields to the parsed values.
     *  
     * @param numbersAndStars String of the 7 winning EuroMillions numbers (comma separated)
     * 
     * @exception  IllegalArgumentException  if the string does not contain all 7 integers or is out of range
     */
	public void parseNumbersAndStars(String numbersAndStars){
		// split drops trailing empty fields, so "1,2,3,4,5,6," yields six parts and is rejected.
		// Example: "4,9,23,38,50,1,11" gives numbers [4,9,23,38,50] and stars [1,11]. Order and
		// duplicates are not checked.
		String[] zahlenStrings = numbersAndStars.split(",");
		if (zahlenStrings.length != 7){
			throw new IllegalArgumentException("EuroMillons numbersAndStars String invalid: " + numbersAndStars);
		}
		// numbers is replaced before its values are validated. A failure later in parsing leaves
		// it partly filled.
		this.numbers = new int[5];
		for (int k=0; k<numbers.length; k++){
			try {
				int zahl = Integer.parseInt(zahlenStrings[k].trim());
				if (zahl < 1 || zahl > 50){
					throw new IllegalArgumentException("EuroMillons numbersAndStars String invalid: " + numbersAndStars);
				}
				numbers[k] = zahl;
			}
			catch (NumberFormatException ex){
				throw new IllegalArgumentException("EuroMillons numbersAndStars String invalid: " + numbersAndStars);				
			}			
		}
		stars = new int[2];
		for (int k=0; k<stars.length; k++){
			try {
				int zahl = Integer.parseInt(zahlenStrings[k+5].trim());
				if (zahl < 1 || zahl > 11){
					throw new IllegalArgumentException("EuroMillons numbersAndStars String invalid: " + numbersAndStars);
				}
				stars[k] = zahl;
			}
			catch (NumberFormatException ex){
				throw new IllegalArgumentException("EuroMillons numbersAndStars String invalid: " + numbersAndStars);				
			}			
		}
	}
    
	
	/**
	 * Returns the internal array. It is null until parseNumbersAndStars has run.
	 */
	public int[] getNumbers(){
		return numbers;
	}

	public int[] getStars(){
		return stars;
	}
	
	
	@Override
	public String toString() {
		return "EuromillionsPlay [scheinPosition=" + scheinPosition + ", numbers="
				+ Arrays.toString(numbers) + ", stars="
				+ Arrays.toString(stars) + "]";
	}	
}
