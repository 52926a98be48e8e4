package app.legacy;

import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.DayCalendar;
import de.callavan.lotto.util.FormatUtils;
import de.callavan.lotto.util.Log;

import java.util.Calendar;

/**
 * Represents a Lotto coupon that can contain several plays.
 */
@Deprecated
public class LottoSchein extends ScheinBase {

	private static final String LOG_TAG2 = AppUtils.getClassTag(LottoSchein.class); 
    
    private boolean gluecksSpirale;
    private boolean saturdayZiehung;
    private boolean spiel77;
    private boolean super6;
    private boolean wednesdayZiehung;
    private boolean systemSchein;

    /**
     * Creates a new Schein object.
     */
    @Deprecated
    public LottoSchein() {
        super();
    }
    
    
    /**
     * Does nothing when no different last Ziehung is set. Example: a stored Friday becomes the
     * following Saturday, with the time cleared.
     */
    private void fixLastZiehungTimeZone() {
    	if (lastZiehung == null) {
    		return;
    	}
    	// A date one day before a drawing day is moved to that drawing day.
    	DayCalendar lastZiehungDisplay = new DayCalendar(getLastZiehung());
    	if (lastZiehungDisplay.isFriday() || lastZiehungDisplay.isTuesday()) {
    		lastZiehungDisplay.add(Calendar.DAY_OF_WEEK, 1);
    		lastZiehungDisplay.clearTime();
    		super.setLastZiehung(lastZiehungDisplay);
    		Log.i(LOG_TAG2, "Wrong different last ziehung date due to time zone problem fixed.");
    	}
    }

    /**
     * Same rule as for the last Ziehung: Friday moves to Saturday and Tuesday to Wednesday.
     * firstZiehung is always set when this runs, so there is no null check.
     */
    private void fixFirstZiehungTimeZone() {
    	DayCalendar firstZiehungDisplay = new DayCalendar(getFirstZiehung());
    	if (firstZiehungDisplay.isFriday() || firstZiehungDisplay.isTuesday()) {
    		firstZiehungDisplay.add(Calendar.DAY_OF_WEEK, 1);
    		firstZiehungDisplay.clearTime();
    		super.setFirstZiehung(firstZiehungDisplay);
    		Log.i(LOG_TAG2, "Wrong first ziehung date due to time zone problem fixed.");
    	}
    }

    // ----------------------------------------------------------------
    // GETTER METHODS
    // ----------------------------------------------------------------

    /**
     * Gets whether the coupon is valid for a ziehung on wednesday.
     *
     * @return A Schein can have a ziehung on wednesday
     */
    public boolean isWednesdayZiehung() {
        return wednesdayZiehung;
    }

    // ----------------------------------------------------------------
    // SETTER METHODS
    // ----------------------------------------------------------------

    /**
     * Date of the last Lotto draw.
     * 
     * @param lastZiehungMillis In Milliseconds after 1970-01-01.
     */
    @Override
    public void setLastZiehungMillis(long lastZiehungMillis) {
    	// The parent call throws for a non-zero date on a non-Abo Schein, so the fix only sees
    	// accepted dates. For 0 the fix returns on its null check.
    	super.setLastZiehungMillis(lastZiehungMillis);
    	fixLastZiehungTimeZone();
    }

    /**
     * Date when the coupon was first valid.
     * 
     * @param firstZiehungMillis in ms after 1970-01-01.
     */
    @Override
    public void setFirstZiehungMillis(long firstZiehungMillis) {
    	// The fix runs after the parent has reset the date to midnight.
    	super.setFirstZiehungMillis(firstZiehungMillis);
    	fixFirstZiehungTimeZone();
    }

    /**
     * Sets a Schein to have a Ziehung on saturday.
     * 
     * @param saturdayZiehung
     *            A Schein can have a Ziehung on saturday
     */
    public void setSaturdayZiehung(boolean saturdayZiehung) {
        this.saturdayZiehung = saturdayZiehung;
    }

    /**
     * Sets whether this Schein plays at Spiel77.
     */
    public void setSpiel77(boolean spiel77) {
        this.spiel77 = spiel77;
    }

    /**
     * Sets whether this Schein plays at Super6.
     * 
     * @param super6
     *            A Schein can play at Super6
     */
    public void setSuper6(boolean super6) {
        this.super6 = super6;
    }

    /**
     * Whether this Schein is a system Schein.
     * 
     * @param systemSchein
     *            <tt>true</tt> if this is a system Schein.
     */
    public void setSystemSchein(boolean systemSchein) {
        this.systemSchein = systemSchein;
    }

    /**
     * Sets a Schein to have a ziehung on wednesday.
     * 
     * @param wednesdayZiehung
     *            A Schein can have a ziehung on wednesday
     */
    public void setWednesdayZiehung(boolean wednesdayZiehung) {
        this.wednesdayZiehung = wednesdayZiehung;
    }

    @Override
    public String toString() {
    	// Labels follow the legacy column names: note is printed as syncAccount and flagged as
    	// onlineSchein.
    	StringBuffer sb = new StringBuffer("[");
    	for (LegacyTicket s : spiele) {
    		// Every Spiel of this class is cast to LegacyLottoTicket.
    		LegacyLottoTicket lottoSpiel = (LegacyLottoTicket)s;
    		sb.append(lottoSpiel);
    		sb.append(' ');
    	}
    	sb.append(']');
    	return ("Schein [ firstZiehung=" + FormatUtils.formatDate(firstZiehung) + ", gluecksSpirale=" + gluecksSpirale + ", id=" 
    			+ ticketId + ", laufzeit=" + laufzeit + ", losNummer=" + losNummer + ", name=" + name + ", saturdayZiehung=" + saturdayZiehung 
    			+ ", spiel77=" + spiel77 + ", super6=" + super6 + ", wednesdayZiehung=" + wednesdayZiehung + 
    			", uid=" + uid + ", lastUpdate=" + new DayCalendar(lastUpdate) + ", syncTime=" + new DayCalendar(syncTime) + ", syncAccount=" + note +
    			", onlineSchein=" + flagged + ", provider=" + provider.getProviderName() + ", " + spiele.size() 
    			+ " Spiel(e): " + sb.toString() + "]");
    }
    
    public boolean isGluecksSpirale() {
        return gluecksSpirale;
    }

    /**
     * Gets whether the coupon is valid for a ziehung on saturday.
     * 
     * @return A Schein can have a ziehung on saturday
     */
    public boolean isSaturdayZiehung() {
        return saturdayZiehung;
    }

    /**
     * Whether this Schein plays at Spiel77.
     * 
     * @return <tt>true</tt> if this Schein plays at Spiel77.
     */
    public boolean isSpiel77() {
        return spiel77;
    }

    /**
     * Gets whether the coupon plays at Super6.
     * 
     * @return A Schein can play at Super6
     */
    public boolean isSuper6() {
        return super6;
    }

    /**
     * Whether this Schein is a system Schein.
     * 
     * @return <tt>true</tt> if this is a system Schein.
     */
    public boolean isSystemSchein() {
        return systemSchein;
    }

    public void setGluecksSpirale(boolean g) {
        gluecksSpirale = g;
    }

}
