/*
 * Holds a Euromillions ticket whose draw dates must fall on a Tuesday or Friday, plus two flags
 * recording which of those draw days the ticket plays. The millisecond date setters store the
 * value through the superclass, shift a Monday or Thursday date forward one day with its time
 * cleared, and then reject anything that is still neither Tuesday nor Friday. The two flags are
 * plain values and play no part in the date checks. toString casts every play to EuromillionsPlay
 * when building the summary.
 */
package app.legacy;

import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.DayCalendar;
import de.callavan.lotto.util.FormatUtils;
import de.callavan.lotto.util.Log;

import java.util.Calendar;

/**
 *  Entity class for a Euromillions Schein
 *  
 */
@Deprecated
public class EuromillionsTicket extends ScheinBase{
	
	private final static String logTag = AppUtils.getClassTag(EuromillionsTicket.class);
	
    private boolean tuesdayDrawing;           // Dienstags-Ziehung angekreuzt
    private boolean fridayDrawing;            // Freitags-Ziehung angekreuzt

    private void fixDifferentLastZiehungDate(){
    	if (lastZiehung == null){
    		return;
    	}
    	DayCalendar cal = new DayCalendar(getLastZiehung());
    	// Monday becomes Tuesday and Thursday becomes Friday. Other days are left for the caller's
    	// weekday check to reject; for example, a Wednesday value stays Wednesday and throws.
    	if (cal.isMonday() || cal.isThursday()){
    		cal.add(Calendar.DAY_OF_WEEK, 1);//  CET/DST Sommerzeit/Winterzeit-Problem wird gefixt 
    		cal.clearTime();
    		super.setLastZiehung(cal);
    		Log.i(logTag, "Wrong different last ziehung date due to time zone problem fixed.");
    	}
    }
    
	private void fixFirstZiehungDate(){
		DayCalendar cal = new DayCalendar(getFirstZiehung());
        if (cal.isMonday() || cal.isThursday()){
    		cal.add(Calendar.DAY_OF_WEEK, 1);//  CET/DST Sommerzeit/Winterzeit-Problem wird gefixt 
    		cal.clearTime();
    		super.setFirstZiehung(cal);
    		Log.i(logTag, "Wrong first ziehung date due to time zone problem fixed.");
        }
	}
	
	@Override
	public void setLastZiehungMillis(long lastZiehung) {
		super.setLastZiehungMillis(lastZiehung);
		
		fixDifferentLastZiehungDate();		
		
    	// Null (no differing last draw) passes. Otherwise only Tuesday or Friday, as left after
    	// the shift above, is accepted.
    	if (this.lastZiehung != null && this.lastZiehung.get(Calendar.DAY_OF_WEEK) != Calendar.TUESDAY
    			&& this.lastZiehung.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY){
    		throw new IllegalArgumentException("setDifferentLastZiehung(): It's not a Tuesday/Friday");
    	}
    }
	
    @Override
    public void setFirstZiehungMillis(long firstZiehung) {	
    	super.setFirstZiehungMillis(firstZiehung);			
		
    	fixFirstZiehungDate();
    	
        // prüfen, ob's ein Dienstag/Freitag ist
    	if (!getFirstZiehungDisplay().isTuesday() && !getFirstZiehungDisplay().isFriday()){
    		throw new IllegalArgumentException("setFirstZiehung(): It's not a Tuesday/Friday");
    	}
    }

    /**
     * Sets whether the EuroMillions ticket contains Tuesday drawings
     */
    public void setTuesdayDrawing(boolean tuesdayZiehung) {
        this.tuesdayDrawing = tuesdayZiehung;
    }

    @Override
    public String toString(){
        StringBuffer buffer = new StringBuffer("[");
        for (LegacyTicket spiel : spiele){
            // A play of any other type in spiele throws ClassCastException here.
            EuromillionsPlay eSpiel = (EuromillionsPlay)spiel;
           
            buffer.append(eSpiel);
            buffer.append(' ');
        }
        buffer.append(']');
		StringBuffer tempBuf = buffer;
		return "EuromillionsTicket [ firstZiehung=" + FormatUtils.formatDate(firstZiehung) + ", id="
				+ ticketId + ", laufzeit=" + laufzeit + ", name=" + name + 
                ", tuesdayDrawing=" + tuesdayDrawing + ", fridayDrawing = " + fridayDrawing + ", uid=" + uid + ", lastUpdate=" + new DayCalendar(lastUpdate) + 
                ", syncTime=" + new DayCalendar(syncTime) + ", syncAccount=" + note +
                ", onlineSchein=" + flagged + ", provider="+provider.getProviderName()+", " + spiele.size()+" Spiel(e): "+tempBuf.toString()+"]";
    }

	public boolean getFridayDrawing() {
		return fridayDrawing;
	}

	public boolean getTuesdayDrawing() {
		return tuesdayDrawing;
	}

	/**
	 * Sets whether the EuroMillions ticket contains Friday drawings
	 */	
	public void setFridayDrawing(boolean fridayDrawing) {
		this.fridayDrawing = fridayDrawing;
	}
}
