/*
 * Holds a CalvoRo ticket whose draw dates must fall on a Friday. Each millisecond date setter
 * first stores the value through the superclass, then moves a date that lands on a Thursday one
 * day forward with its time cleared, and only then checks the weekday. A Thursday value is
 * therefore accepted as the following Friday, while any other non-Friday day throws. toString
 * casts each play to CalvoRoPlay and joins them into the ticket summary.
 */
package app.legacy;

import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.DayCalendar;
import de.callavan.lotto.util.FormatUtils;
import de.callavan.lotto.util.Log;

import java.util.Calendar;

/**
 *  Entity class for a CalvoRo Schein
 * 
 *
 */
@Deprecated
public class CalvoRoTicket extends ScheinBase {
	
	/**
	 * Tag for the log messages written when a draw date is moved.
	 */
	private final static String logTag = AppUtils.getClassTag(CalvoRoTicket.class);
	
    private void fixDifferentLastZiehungDate(){
    	if (lastZiehung == null){
    		return;
    	}
    	DayCalendar cal = new DayCalendar(getLastZiehung());
    	if (cal.isThursday()){
    		cal.add(Calendar.DAY_OF_WEEK, 1);//  CET/DST Sommerzeit/Winterzeit-Problem wird gefixt 
    		cal.clearTime();
    		super.setLastZiehung(cal);
    		Log.i(logTag, "Wrong different last ziehung date due to time zone problem fixed.");
    	}
    }
    
	private void fixFirstZiehungDate(){
		DayCalendar cal = new DayCalendar(getFirstZiehung());
    	if (cal.isThursday()){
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
		
    	// Null means no differing last draw was set, which passes. The check reads the field after
    	// the correction, so a Thursday input has already become Friday here.
    	if (this.lastZiehung != null && this.lastZiehung.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY){
    		throw new IllegalArgumentException("setDifferentLastZiehung(): It's not a Friday");
    	}
    }
	
    @Override
    public void setFirstZiehungMillis(long firstZiehung) {	
    	super.setFirstZiehungMillis(firstZiehung);			
		
    	// Must run before the Friday check. A firstZiehung that lands on a Thursday would
    	// otherwise throw; after the shift it becomes the Friday with its time cleared.
    	fixFirstZiehungDate();
    	
        // prüfen, ob's ein Freitag ist
    	if (this.firstZiehung.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY){
    		throw new IllegalArgumentException("setFirstZiehung(): It's not a Friday");
    	}
    }

    @Override
    public String toString(){
        StringBuffer buffer = new StringBuffer("[");
        // Every play must be a CalvoRoPlay. Any other type throws ClassCastException here.
        for (LegacyTicket spiel : spiele){
            CalvoRoPlay eSpiel = (CalvoRoPlay)spiel;
           
            buffer.append(eSpiel);
            buffer.append(' ');
        }
        buffer.append(']');
		StringBuffer tempBuf = buffer;
		return "EuroSchein [ firstZiehung=" + FormatUtils.formatDate(firstZiehung) + ", id=" +
				ticketId + ", laufzeit=" + laufzeit + ", losNummer=" + losNummer + ", name="+name +
                ", uid="+uid+", lastUpdate="+new DayCalendar(lastUpdate)+", syncTime="+new DayCalendar(syncTime)+
                ", syncAccount="+note+", onlineSchein="+flagged+
                ", provider="+provider.getProviderName()+", " + spiele.size()+" Spiel(e): "+tempBuf.toString()+"]";
    }
}
