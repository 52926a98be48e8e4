package app.legacy;

import de.callavan.lotto.provider.LottoProvider;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.DayCalendar;
import de.callavan.lotto.util.FormatUtils;
import de.callavan.lotto.util.Log;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Common data of a legacy Schein from the schein table. Subclasses add the game-specific flags,
 * and their Spiele are kept in spiele.
 */
@Deprecated
public abstract class ScheinBase {

	private static final String LOG_TAG = AppUtils.getClassTag(ScheinBase.class); 
    protected String name;
    protected Calendar firstZiehung;
    protected Calendar lastZiehung;
    
    protected int ticketId = -1; // -1 until read from the database
    protected int losNummer;
    protected int laufzeit; // in weeks
    protected int colorId;
    protected List<LegacyTicket> spiele = new ArrayList<LegacyTicket>();
    protected String note;

    protected boolean flagged;
    
    // Version 4 and later:
    protected long uid = System.currentTimeMillis(); // Defaults to the creation time in ms.
	protected Calendar lastUpdate;	// Date of last modification
	protected Calendar syncTime;		// Date of last sync
	protected LottoProvider provider;
	protected int cost;
	protected Calendar llDate;
	private int llState;
	private int charge;
	private int costAndCharge;

	static {
		DateFormat.getDateInstance(DateFormat.SHORT);
	}

    /**
     * Creates an empty Schein with the current lotto provider, a default 
     * uid value being the current ms date, no sync time and last update set to the uid date.
     */
    public ScheinBase() {
        // A syncTime and llDate of 0 stand for never set, and lastUpdate starts at the uid time.
        super();
    	lastUpdate = new GregorianCalendar();
    	lastUpdate.setTimeInMillis(uid);
    	syncTime = new GregorianCalendar();
    	syncTime.setTimeInMillis(0);
    	provider = LottoProvider.getCurrentLottoProvider();
    	cost = 0;
    	llDate = new GregorianCalendar();
    	llDate.setTimeInMillis(0);
    	// -1 matches the version 7 column default of charge and costAndCharge.
    	llState = -1;
    	charge = -1;
    	costAndCharge = -1;
    }

    /**
     * Sets the Schein name.
     * 
     * @param name A Schein has a name
     */
    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * Returns the Calendar date when the coupon was first valid. 
     * 
     * @return the date when the coupon was first valid.
     */
    public Calendar getFirstZiehung() {
        return firstZiehung;
    }
    
    /**
     * Returns a DayCalendar just for display purposes.
     * 
     * @return the date when the coupon was first valid.
     */
    public DayCalendar getFirstZiehungDisplay() {
    	return new DayCalendar(firstZiehung);
    }

    /**
     * Sets the losnummer of the Schein.
     * 
     * @param losNummer the losnummer of the Schein.
     */
    public void setLosNummer (int losNummer) {
        this.losNummer = losNummer;
    }

    /**
     * Sets the color id for this Schein.
     * 
     * @param colorId a Schein can be associated with a color.
     */
    public void setColorId(int colorId) {
        this.colorId = colorId;
    }

    @Override
    public boolean equals(Object o) {
        // Only the uid counts; name, dates and Spiele are ignored.
        if (o == null) return false;
        if (o == this) return true;
        return ((o instanceof ScheinBase) && (((ScheinBase)o).getUid() == getUid()));
    }
    
    /**
     * Returns the number of weeks this coupon is valid.
     *
     * @return the number of weeks this coupon is valid.
     */
    public int getLaufzeit() {
        return laufzeit;
    }

    /**
     * Returns the llDate of this Schein.
     *
     * @return llDate
     */
    public Calendar getLlDate() {
        return llDate;
    }

    /**
     * Returns the cost value of this Schein.
     *
     * @return cost
     */
    public int getCost() {
        return cost;
    }

    /**
     * The hash code is derived from the uid.
     */
    @Override
    public int hashCode() {
        // Keeps the low 32 bits of the uid, so equal uids always give equal hashes. Example: uid
        // 4294967297 (2^32 + 1) gives hash 1.
        return (int)uid;
    }

    /**
     * Returns the losnummer of the Schein.
     * 
     * @return the losnummer of the Schein.
     */
    public int getLosNummer() {
        return losNummer;
    }

    /**
     * Returns the Schein name.
     * 
     * @return a Schein has a name
     */
    public String getName() {
        return name;
    }

    // Falls back to the current provider without storing it.
    public LottoProvider getProvider() {
    	LottoProvider provider = this.provider;
    	if (provider == null) {
    		Log.e(LOG_TAG, "No Lotto provider defined for Schein = " + getName());
    		provider = LottoProvider.getCurrentLottoProvider();
    	}
		return provider;
	}
    
    /**
     * Returns the id of the color associated with this Schein.
     * 
     * @return the id of the color associated with this Schein
     */
    public int getColorId() {
        return colorId;
    }

    /**
     * Returns the list of spiele for this coupon.
     * 
     * @return the list of spiele for this coupon.
     */
    public List<LegacyTicket> getSpiele() {
        // The live list is returned, so changes by the caller change this Schein.
        return spiele;
    }

    public int getCharge() {
		return charge;
	}

    public int getLlState() {
		return llState;
	}

    public int getCostAndCharge() {
		return costAndCharge;
	}

    public String getNote() {
		return note;
	}

    public Calendar getSyncTime() {
		return syncTime;
	}

    /**
     * Returns the Calendar date of the different last Ziehung of the coupon,
     * or <tt>null</tt> if none is set.
     * 
     * @return the Calendar date of the different last Ziehung, or <tt>null</tt>.
     */
    public Calendar getLastZiehung() {
        return lastZiehung;
    }
    

    public long getUid() {
    	return uid;
    }
    
    
    /**
     * Whether this coupon is an Abo Schein, i.e. has no fixed laufzeit.
     * 
     * @return <tt>true</tt> if the laufzeit is 0.
     */
    public boolean isAbo() {
        return (laufzeit == 0);
    }

    /**
     * Whether this Schein is an online Schein.
     * 
     * @return the onlineSchein flag.
     */
    public boolean isFlagged() {
        return flagged;
    }
    
    /**
     * Adds a Spiel to the coupon.
     * 
     * @param s the Spiel to add to the coupon.
     */
    public void addSpiel(LegacyTicket s) {
        // There is no check for duplicates or order; loadScheine adds Spiele in scheinPosition
        // order.
        spiele.add(s);
    }

    /**
     * Sets the Calendar date when the coupon was first valid, reset to midnight.
     * 
     * @param firstZiehung date when the coupon was first valid.
     */
    public void setFirstZiehung (Calendar firstZiehung) {
    	// The passed Calendar itself is stored, not a copy.
    	FormatUtils.resetToMidnight(firstZiehung);
        this.firstZiehung = firstZiehung;
    }

	/**
	 * Sets the provider from its class name. A <tt>null</tt> or unknown name keeps the current provider.
	 * 
	 * @param providerClassName
	 */
	public void setProviderClassName(String providerClassName) {
		if (providerClassName == null) {
			Log.e(LOG_TAG, "Param. \"providerClassName\" = null in setProvider().");
			return;
		}
		try {
			// On any failure the earlier provider stays, by default the current one set in the
			// constructor.
			provider = LottoProvider.createLottoProviderClassFromName(providerClassName);
		} catch (Exception e) {
			Log.e(LOG_TAG, "No Lotto provider found for class name = " + providerClassName);
		}
	}

    /**
     * Sets the Calendar date of the last update.
     * 
     * @param lastUpdateMillis The date of the last modification.
     */
    public void setLastUpdate(long lastUpdateMillis) {
    	lastUpdate = new GregorianCalendar();
    	lastUpdate.setTimeInMillis(lastUpdateMillis);
    }
    
    /**
     * Returns the id in the database of this Schein or -1 if it was not read from a database.
     * 
     * @return the id in the database of this Schein or -1.
     */
    public int getTicketId() {
		return ticketId;
	}

	/**
     * Returns the Calendar date of the last update.
     * @return the last update
     */
    public Calendar getLastUpdate() {
		return lastUpdate;
	}

    /**
     * @param uid the uid to set
     */
    public void setUid(long uid) {
		this.uid = uid;
	}

	/**
	 * @param llState the llState to set
	 */
	public void setLlState(int llState) {
		this.llState = llState;
	}

	/**
	 * @param costAndCharge the costAndCharge to set
	 */
	public void setCostAndCharge(int costAndCharge) {
		this.costAndCharge = costAndCharge;
	}

	/**
     * Sets the Calendar date when the coupon was first valid, reset to midnight.
     *
     * @param firstZiehungMillis date as ms after 1970-01-01
     */
    public void setFirstZiehungMillis(long firstZiehungMillis) {
    	firstZiehung = new GregorianCalendar();
    	firstZiehung.setTimeInMillis(firstZiehungMillis);
    	FormatUtils.resetToMidnight(firstZiehung);
    }
    
    /**
     * Sets the llDate.
     *
     * @param llDateMillis date as ms after 1970-01-01
     */
    public void setLlDate(long llDateMillis) {
    	llDate = new GregorianCalendar();
    	llDate.setTimeInMillis(llDateMillis);
    }

	/**
	 * @param syncTimeMillis the syncTime to set
	 */
	public void setSyncTime(long syncTimeMillis) {
		syncTime = new GregorianCalendar();
		syncTime.setTimeInMillis(syncTimeMillis);
	}
    
	/**
	 * @param charge the charge to set
	 */
	public void setCharge(int charge) {
		this.charge = charge;
	}
    
	/**
     * Sets the date of the different last draw. 
     * 
     * <p>If this method is called onto a Schein that is not
     * an Abo Schein, an IllegalArgumentException occurs.</p>
     * 
     * @param lastZiehung date of the last intended draw.
     */
    public void setLastZiehung(Calendar lastZiehung) {
    	if (lastZiehung == null) {
    		this.lastZiehung = null;
    		return;
    	}
    	// The Calendar passed in is the one stored and reset.
    	if (isAbo()) {
    		FormatUtils.resetToMidnight(lastZiehung);
    		this.lastZiehung = lastZiehung;
    	} else {
    		throw new IllegalArgumentException("Different lastZiehung can be set only for Abo Scheine.");
    	}
    }

	/**
	 * Sets the note, which is stored in the syncAccount column.
	 * 
	 * @param note A piece of text.
	 */
	public void setNote(String note) {
		this.note = note;
	}


    /**
     * Sets the cost value of this Schein.
     * 
     * @param cost the cost value.
     */
    public void setCost(int cost) {
    	this.cost = cost;
    }


    /**
     * Sets the duration in weeks of the Schein. A value of 0 marks an Abo Schein.
     *
     * @param laufzeit The number of weeks the Schein is valid.
     */
    public void setLaufzeit(int laufzeit) {
        this.laufzeit = laufzeit;
    }



   
    /**
     * Sets the Calendar date of the different last ziehung, reset to midnight, or 
     * clears it for a value of 0.
     * 
     * <p>If this method is called with a non-zero value onto a Schein that is not
     * an Abo Schein, an IllegalArgumentException occurs.</p>
     */
    public void setLastZiehungMillis(long lastZiehungMillis) {
    	// 0 is also the column default, used when no different last Ziehung was stored.
    	if (lastZiehungMillis == 0) {
    		this.lastZiehung = null;
    		return;
    	}
    	// Laufzeit has to be set first. With its default of 0, every Schein counts as an Abo.
    	if (isAbo()) {
			this.lastZiehung = new GregorianCalendar();
			this.lastZiehung.setTimeInMillis(lastZiehungMillis);
			FormatUtils.resetToMidnight(lastZiehung);
		} else {
    		throw new IllegalArgumentException("Different lastZiehung can be set only for Abo Scheine.");
    	}
    }
    
    /**
     * Sets the database id of this Schein.
     * 
     * @param ticketId id of this Schein within its database.
     */
    public void setTicketId(int ticketId) {
    	this.ticketId = ticketId;
    }

    public void setProvider(LottoProvider provider) {
		this.provider = provider;
	}
    
    /**
     * Sets the flag of the schein.
     * 
     * @param flagged the new flag value.
     */
	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}
   
}
