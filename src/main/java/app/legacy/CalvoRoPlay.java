package app.legacy;

import java.util.Arrays;

/**
 *  Entity class for a CalvoRoSpiel.
 * 
 *
 */
@Deprecated
public class CalvoRoPlay extends LegacyTicket {

	private int[] numbers50;
	private int[] stars8;

	/**
	 * The type check can only follow super(pSchein), so a ticket other than CalvoRoTicket is
	 * rejected after the superclass constructor has run.
	 */
	public CalvoRoPlay(ScheinBase pSchein) {
		super(pSchein);
		if (!(pSchein instanceof CalvoRoTicket)){
			throw new IllegalArgumentException("Invalid constr. argument type " + pSchein.getClass().getName());
		}
	}
	
    /**
     * Parses the comma separated string of the 5 CalvoRo winning numbers 1..50 
     * and the 2 winning numbers 1..8 and sets the corresponding instance fields to the parsed values.
     *  
     * @param pGewinnZahl String of the numbers (comma separated)
     * 
     * @exception  IllegalArgumentException  if the string does not contain all 7 integers or numbers are out of range
     */
	public void parseWinningNumbers(String pGewinnZahl){
		// split drops trailing empty fields, so "1,2,3,4,5,6," yields six parts and is rejected.
		// Example: "3, 17,22,41,50,2,8" gives numbers50 [3,17,22,41,50] and stars8 [2,8]. Order
		// and duplicates are not checked.
		String[] zahlenStrings = pGewinnZahl.split(",");
		if (zahlenStrings.length != 7){
			throw new IllegalArgumentException("Calvoro gewinnZahlen String invalid: " + pGewinnZahl);
		}
		// numbers50 is replaced before its values are validated. A failure later in parsing leaves
		// it partly filled.
		this.numbers50 = new int[5];
		for (int k=0; k<numbers50.length; k++){
			try {
				int zahl = Integer.parseInt(zahlenStrings[k].trim());
				if (zahl < 1 || zahl > 50){
					throw new IllegalArgumentException("Calvoro gewinnZahlen String invalid: " + pGewinnZahl);
				}
				numbers50[k] = zahl;
			}
			catch (NumberFormatException ex){
				throw new IllegalArgumentException("Calvoro gewinnZahlen String invalid: " + pGewinnZahl);				
			}			
		}
		stars8 = new int[2];
		for (int k=0; k<stars8.length; k++){
			try {
				int zahl = Integer.parseInt(zahlenStrings[k+5].trim());
				if (zahl < 1 || zahl > 8){
					throw new IllegalArgumentException("Calvoro gewinnZahlen String invalid: " + pGewinnZahl);
				}
				stars8[k] = zahl;
			}
			catch (NumberFormatException ex){
				throw new IllegalArgumentException("Calvoro gewinnZahlen String invalid: " + pGewinnZahl);				
			}			
		}
	}
    
	
	/**
	 * Returns the internal array. It is null until parseWinningNumbers has run.
	 */
	public int[] getNumbers50(){
		return numbers50;
	}


	public int[] getStars8(){
		return stars8;
	}
	
	
	@Override
	public String toString() {
		return "EuroSpiel [scheinPosition=" + scheinPosition + ", gewinnZahlen50="
				+ Arrays.toString(numbers50) + ", gewinnZahlen8="
				+ Arrays.toString(stars8) + "]";
	}	
}
