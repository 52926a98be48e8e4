package de.callavan.lotto.util;

/**
 * Manages user-defined alarm settings.
 */
public class AlarmSettings {

	/**
	 * if true, alarms are activated
	 */
	public boolean alarmActivated;
	
	/**
	 * if true, alarm is also issued on no win
	 */
	public boolean alarmNotifyNoWin;

	/**
	 * Alarm sound for a big win.
	 */
	public String soundBigWin;

	/**
	 * Alarm sound for a small win.
	 */
	public String soundSmallWin;

	/**
	 * Alarm sound for no win.
	 */
	public String soundNoWin;

	/**
	 * Alarm sound for expired tickets.
	 */
	public String soundExpiredTickets;

	/**
	 * Alarm sound for general info.
	 */
	public String soundGeneralInfo;

	/**
	 * Returns the saved alarm settings.
	 */
	public static AlarmSettings load(){
		// Never saved settings load as alarms off and all sounds null.
		AlarmSettings aset = new AlarmSettings();
		Prefs prefs = Prefs.getInstance();
		aset.alarmActivated = prefs.getBoolean("alarmActivated", false);
		// The key "alarmNotifyNoGewinn" differs from the field name and must match the key used in
		// TicketJson.prefsToJson.
		aset.alarmNotifyNoWin = prefs.getBoolean("alarmNotifyNoGewinn", false);
		
		aset.soundBigWin = prefs.getString("soundBigWin", null);
		aset.soundSmallWin = prefs.getString("soundSmallWin", null);
		aset.soundNoWin = prefs.getString("soundNoWin", null);
		aset.soundExpiredTickets = prefs.getString("soundExpiredTickets", null);
		aset.soundGeneralInfo = prefs.getString("soundGeneralInfo", null);
		return aset;
	}

}
