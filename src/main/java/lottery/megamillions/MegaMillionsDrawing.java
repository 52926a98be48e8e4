/*
 * Parses one drawing's raw text fields into checked main numbers, megaball, megaplier, per-class
 * prizes, winner counts and next jackpot. Both constructors end in parseFields, and the
 * String-jackpot form first turns the optional jackpot text into an int. parseFields reads the
 * date first because the date picks which pair of maxima bounds the numbers. Those maxima come
 * from the lottery that getLottery returns. Any bad field stops parsing with
 * IllegalArgumentException, and each NumberFormatException is rewrapped so callers only ever see
 * that one exception type.
 */
package lottery.megamillions;

import app.lottery.filter.DateUtil;
import app.lottery.filter.Drawing;
import app.lottery.filter.Lotteries;
import app.lottery.filter.Lottery2;
import org.threeten.bp.LocalDate;

public class MegaMillionsDrawing extends Drawing
{

    /**
     * Drawings dated on or after this day are range-checked against the current maxima, and
     * earlier ones against the old maxima.
     */
    public static final LocalDate NEW_RULES_DATE = LocalDate.of(2017, 10, 30);

    /**
     * Held within 2 to 5 by parseFields, and passed by MegaMillionsLottery.getWinningTips into
     * each MegaMillionsPrize.
     */
    private int megaplier;

    // detects index for 5 main and 1 sec numbers is [0-70] or [0-75], [0-25] or [0-15]
    private boolean currentFormat;

    // variable nextJackpotInM is in millions
    public MegaMillionsDrawing(String date4, String primNumbers, String megaball2, String megaplierInt, String prizesPerClassArray,
                               String winnersPerClassArray, int nextJackpotInM)
    {
        parseFields(date4, primNumbers, megaball2, megaplierInt, prizesPerClassArray, winnersPerClassArray, nextJackpotInM);
    }

    /**
     * Fills the inherited date, primaryNumbers, secondaryNumbers, prizes, winnerCounts and
     * nextJackpot fields plus megaplier, in that order, and stops at the first invalid field.
     */
    private void parseFields(String date4, String primNumbers, String megaball2, String megaplierInt, String prizesPerClassArray,
                             String winnersPerClassArray, int nextJackpotInM)
    {
        // The cast requires the registry lookup in getLottery to return a MegaMillionsLottery,
        // whose getters supply the range bounds used below.
        MegaMillionsLottery megamillionsLottery = ((MegaMillionsLottery) getLottery());
        this.date = DateUtil.parseDate(date4);

        // Must run after the date is parsed. When true, the bounds are 70 for main numbers and 25
        // for the megaball; before NEW_RULES_DATE they are 75 and 15.
        currentFormat = !date.isBefore(NEW_RULES_DATE);

        String[] vec = primNumbers.split(",");
        // Exactly five comma-separated values are required, so "1,2,3,4" and "1,2,3,4,5,6" both
        // fail.
        if (vec.length != 5)
        {
            throw new IllegalArgumentException("primNumbers String invalid: " + primNumbers);
        }

        this.primaryNumbers = new int[5];
        for (int z = 0; z < vec.length; z++)
        {
            try
            {
                // Each value is trimmed, so "3, 17" parses. Example: under the current format 71
                // fails the upper check and 0 fails the lower one, while the old format accepts up
                // to 75.
                int number = Integer.parseInt(vec[z].trim());
                if (number < 1)
                {
                    throw new IllegalArgumentException("primNumbers String invalid: " + primNumbers);
                }
                if ((currentFormat && number > megamillionsLottery.getMainNumberMax()) || (!currentFormat && number > megamillionsLottery.getOldMainMax()))
                {
                    throw new IllegalArgumentException("primNumbers String invalid: " + primNumbers);
                }
                primaryNumbers[z] = number;
            }
            catch (NumberFormatException ne)
            {
                throw new IllegalArgumentException("primNumbers String invalid: " + primNumbers);
            }
        }

        try
        {
            // Example: a megaball of 20 passes under the current format (max 25) but fails for a
            // drawing before NEW_RULES_DATE (max 15).
            int megaball = Integer.parseInt(megaball2.trim());
            if (megaball < 1)
            {
                throw new IllegalArgumentException("megaball String invalid: " + megaball2);
            }
            if ((currentFormat && megaball > megamillionsLottery.getSecondaryNumberMax()) || (!currentFormat && megaball > megamillionsLottery.getOldMegaBallMax()))
            {
                throw new IllegalArgumentException("megaball String invalid: " + megaball2);
            }
            // A single-element array, which getMegaBall reads at index 0.
            this.secondaryNumbers = new int[]{
                    megaball
            };
        }
        catch (NumberFormatException ne)
        {
            throw new IllegalArgumentException("megaball String invalid: " + megaball2);
        }

        try
        {
            this.megaplier = Integer.parseInt(megaplierInt.trim());
            // Only 2, 3, 4 or 5 pass. An empty string fails parseInt and is rejected by the catch
            // below.
            if (megaplier < 2 || megaplier > 5)
            {
                throw new IllegalArgumentException("megaplier String invalid: " + megaplierInt);
            }
        }
        catch (NumberFormatException ne)
        {
            throw new IllegalArgumentException("megaplier String invalid: " + megaplierInt);
        }

        // Nine prize classes, matching MegaMillionsPrize tiers 1 to 9 stored at index tier - 1.
        // Null, blank or "0" leave every class at 0.
        this.prizes = new long[9];
        if (prizesPerClassArray != null)
        {
            prizesPerClassArray = prizesPerClassArray.trim();
            // A lone "0" marks absent prize data rather than a one-element list.
            if (prizesPerClassArray.length() > 0 && !"0".equals(prizesPerClassArray))
            {
                String[] a2 = prizesPerClassArray.split(",");
                if (a2.length != 9)
                {
                    throw new IllegalArgumentException("prizes String invalid: " + prizesPerClassArray);
                }
                for (int z = 0; z < a2.length; z++)
                {
                    try
                    {
                        this.prizes[z] = Long.parseLong(a2[z].trim());
                    }
                    catch (NumberFormatException ne)
                    {
                        throw new IllegalArgumentException("prizes String invalid: " + prizesPerClassArray);
                    }
                }
            }
        }

        // Same rules as prizes: nine classes, and null, blank or "0" leave all counts at 0.
        this.winnerCounts = new int[9];
        if (winnersPerClassArray != null)
        {
            winnersPerClassArray = winnersPerClassArray.trim();
            if (winnersPerClassArray.length() > 0 && !"0".equals(winnersPerClassArray))
            {
                String[] a2 = winnersPerClassArray.split(",");
                if (a2.length != 9)
                {
                    throw new IllegalArgumentException("winnersPerClassArray String invalid: " + winnersPerClassArray);
                }
                for (int z = 0; z < a2.length; z++)
                {
                    try
                    {
                        this.winnerCounts[z] = Integer.parseInt(a2[z].trim());
                    }
                    catch (NumberFormatException ne)
                    {
                        throw new IllegalArgumentException("winnersPerClassArray String invalid: " + winnersPerClassArray);
                    }
                }
            }
        }

        // Caps the jackpot at 5000 million.
        if (nextJackpotInM > 5000)
        {
            throw new IllegalArgumentException("nextJackpotInM String invalid: " + nextJackpotInM);
        }
        // Converts millions to whole units; for example, 12 becomes 12,000,000.
        this.nextJackpot = 1000000 * nextJackpotInM;
    }

    /**
     * The loader uses this overload, because both its text and JSON paths hand the jackpot over as
     * a string.
     */
    public MegaMillionsDrawing(String date4, String primNumbers, String megaball2, String megaplier2, String prizesPerClassArray,
                               String winnersPerClassArray, String nextJackpotInM)
    {
        int nextJackpot;
        // Null or blank means 0. The value is trimmed before parsing, so " 12" is 12. Negative
        // values are rejected.
        if (nextJackpotInM != null && nextJackpotInM.trim().length() > 0)
        {
            try
            {
                nextJackpot = Integer.parseInt(nextJackpotInM.trim());
            }
            catch (NumberFormatException ne)
            {
                throw new IllegalArgumentException("nextJackpotInM String invalid: " + nextJackpotInM);
            }
            if (nextJackpot < 0)
            {
                throw new IllegalArgumentException("nextJackpotInM String invalid: " + nextJackpotInM);
            }
        }
        else
        {
            // optional value was not set, assuming 0
            nextJackpot = 0;
        }
        parseFields(date4, primNumbers, megaball2, megaplier2, prizesPerClassArray, winnersPerClassArray, nextJackpot);
    }

    @Override
    public Lottery2 getLottery()
    {
        // Looked up in the shared registry on every call, by the same name that
        // MegaMillionsLottery.getCode returns.
        return Lotteries.getInstance().getLotteryByInternalName("Megamillions");
    }

    public int getMegaBall()
    {
        // Index 0 always exists after construction, because parseFields either sets a one-element
        // array or throws.
        return this.secondaryNumbers[0];
    }

    public int getMegaplier()
    {
        return megaplier;
    }

    public boolean isCurrentFormat()
    {
        return currentFormat;
    }
}
