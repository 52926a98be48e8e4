package de.callavan.lotto.lottery.historicalprices;

import com.google.gson.Gson;

import de.callavan.lotto.lottery.historicalprices.prices.Lottery;
import de.callavan.lotto.lottery.historicalprices.prices.Price;
import de.callavan.lotto.lottery.historicalprices.prices.Prices;
import de.callavan.lotto.util.AppStorage;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;
import de.callavan.lotto.util.Prefs;
import org.threeten.bp.LocalDate;

/**
* Liefert Preise für frühere Plays.
*
*/
public class HistoricalPrices {

    private static final String TAG = AppUtils.getClassTag(HistoricalPrices.class);

    /**
     * Created lazily on first get() or getInstance(). The prices are read once and never reloaded.
     */
    private static HistoricalPrices theHistoricalPrices = null;

    /**
     * Ersatzwerte, falls keine historischen Preise verfügbar sind.
     */
    private static final int BACKUP_COST_EUROMILLIONS_PLAY = 295;
    /**
     * Each backup constant replaces a -1 from the matching lookup, so it must be in the same unit
     * as the stored prices.
     */
    private static final int BACKUP_COST_CALVORO_PLAY = 200;
    private static final int BACKUP_COST_CASH4LIFE_PLAY = 250;
    private static final int BACKUP_COST_MINILOTTO_PLAY = 40;
    private static final int BACKUP_COST_KENO_PLAY = 100;
    private static final int BACKUP_COST_KENO_PLUS5 = 75;
    private static final int BACKUP_COST_SUPER6 = 125;
    private static final int BACKUP_COST_SPIEL77 = 250;
    private static final int BACKUP_COST_GLUECKSSPIRALE = 500;


    private Prices prices = null;

    /**
     * On any failure prices stays null, and every later lookup returns -1.
     */
    private HistoricalPrices(){
        // load all prices from the SD-card
        prices = getHistoricalPricesJsonFromSdCard();
    }

    public static HistoricalPrices get()
    {
        return getInstance();
    }

    private Prices getHistoricalPricesJsonFromSdCard()
    {
        // get prices as a plain JSON string from SD-card
        String jsonString;
        try
        {
            // Any read error returns null instead of throwing, so construction cannot fail.
            jsonString = AppStorage.readDataFile("historicalPrices.json");
        }
        catch(Exception e)
        {
            Log.e(TAG,"Reading Historical prices failed.",e);
            return null;
        }

        // create object representation
        Prices thePrices;
        try
        {
            Gson gson = new Gson();
            // For an empty file Gson returns null, which lookups treat like a failed read.
            thePrices = gson.fromJson(jsonString, Prices.class);

        }
        catch (Exception e)
        {
            Log.e(TAG, "Creating a Prices object from Historical prices file via Gson failed.", e);
            return null;
        }

        return thePrices;
    }

    public static HistoricalPrices getInstance(){
        if(theHistoricalPrices == null){
            theHistoricalPrices = new HistoricalPrices();
        }
        return theHistoricalPrices;
    }

    public int getDyjPrice(String lotteryInternalName,LocalDate date)
    {
        // No backup value applies here, so callers get -1 when nothing is found.
        return getPrice(lotteryInternalName,1 ,date);
    }

    public int getHistoricalCash4lifePlayPrice(LocalDate date) {

        int price = getPlayPrice("Cash4life",date);

        // -1 means no stored price, so the backup constant is returned instead.
        return (price==-1 ? BACKUP_COST_CASH4LIFE_PLAY : price);
    }

    public int getHistoricalCalvoroPlayPrice(LocalDate date)
    {
        int price = getPlayPrice("Calvoro",date);

        return (price==-1 ? BACKUP_COST_CALVORO_PLAY : price);
    }


    public int getHistoricalEuromillionsPlayPrice(LocalDate date)
    {
        int price= getPlayPrice("Euromillions",date);
        return (price==-1 ? BACKUP_COST_EUROMILLIONS_PLAY : price);
    }

    /**
     * @param date
     *            Ziehungstag, auf den sich der Preis bezieht.
     *
     * @return Historischer Einsatz für die Gluecksspirale.
     */
    public int getHistoricalGSPrice(LocalDate date)
    {
        int price=getPrice("BrileLia", 4, date);
        return (price==-1 ? BACKUP_COST_GLUECKSSPIRALE : price);
    }

    public int getHistoricalKenoPlayPrice(LocalDate date)
    {
        int price = getPlayPrice("Keno",date);
        return (price==-1 ? BACKUP_COST_KENO_PLAY : price);
    }

    public int getHistoricalKenoPlus5Price(LocalDate date){

        int price = getPrice("Keno",2,date);
        return (price==-1 ? BACKUP_COST_KENO_PLUS5 : price);
    }

    public int getHistoricalMinilottoPlayPrice(LocalDate date) {
        int play = getPlayPrice("Minilotto",date);
        return (play==-1 ? BACKUP_COST_MINILOTTO_PLAY : play);
    }

    public int getHistoricalS6Price(LocalDate date){

        int price = getPrice("BrileLia", 2,date);
        return (price==-1 ? BACKUP_COST_SUPER6 : price);
    }

    /**
     * @param date
     *            Ziehungstag, auf den sich der Preis bezieht.
     *
     * @return Historischer Einsatz für SPIEL77.
     */
    public int getHistoricalS77Price(LocalDate date){

        int price = getPrice("BrileLia", 3, date);
        return (price==-1 ? BACKUP_COST_SPIEL77 : price);
    }

    public int getPlayPrice(String lotteryInternalName,LocalDate date)
    {
        return getPrice(lotteryInternalName,0,date);
    }

    /**
     * priceType selects entries within the named lottery: 0 for plays, 1 via getDyjPrice, 2 for
     * Super6 or Keno Plus5, 3 for Spiel77 and 4 for the Gluecksspirale.
     */
    public int getPrice(String lotteryInternalName, int priceType, LocalDate date)
    {
        // Check for any prices
        if (prices == null) {
            // This clears the stored date of the last data file update. It happens on every lookup
            // while prices is null.
            Log.dm(TAG, "Historical Prices not available. Backup price values will be used.");

            // remove the stored date of the last data file update.
            Prefs.getInstance().putLocalDate("lottolandPricesLastCheck",null);
            return -1;
        }

        // check for List of lotteries
        if (prices.getLotteries() == null) {
            Log.e(TAG,"getPrice(): prices.getLotteries() is null. Maybe a GSON issue due to Proguard");
            return -1;
        }

        // Only the first lottery with a matching name is searched. The break below ends the search
        // even when none of its prices matched.
        for (Lottery lotteryPrices : prices.getLotteries()) {

            if (lotteryPrices.getName().equals(lotteryInternalName)) {

                // find the required price comparing the drawing date with the pricing valid date
                int count = lotteryPrices.getPrices().length;
                // Scanning runs from the last entry backwards, and the first entry of the
                // requested type whose getValidSince().isAfter(date) is false wins. For example, with
                // play prices at indices 0, 1 and 2, where the check fails only for index 1, index
                // 2 is skipped and index 1's price is returned.
                for (int index = count - 1; index >= 0; index--) {
                    Price price = lotteryPrices.getPrices()[index];
                    if (price.getPriceType() == priceType) {
                        try {
                            if (!price.getValidSince().isAfter(date)) {
                                return price.getPrice();
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "Price.getValidSince() failed.", e);
                            return -1;
                        }
                    }

                }
                break;
            }

        }
        return -1;
    }

}
