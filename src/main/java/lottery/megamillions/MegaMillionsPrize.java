/*
 * Computes and labels the prize for one matched play. getTier maps main and megaball hits to tiers
 * 1 to 9, or 0 for no win. The amount is the drawing's prize for that tier, scaled by the ticket's
 * jackpot ratio and the megaplier, doubled for a double-jackpot tier 1, and multiplied by weight.
 * Label texts are loaded on first construction into static fields that all instances share.
 */
package lottery.megamillions;

import de.callavan.lotto.R;

import app.lottery.filter.Play;
import app.lottery.filter.PrizeResult;
import app.lottery.filter.Texts;

public class MegaMillionsPrize extends PrizeResult
{

    /**
     * Filled once, on the first construction, from Texts; later instances reuse the value.
     */
    protected static String megaballLabel;

    protected static String withMegaballSuffix;

    protected static String megaplierFormat;

    private int megaplier;

    /**
     * The hits are main-number and megaball hits; getTier turns them into prize
     * class 1 to 9.
     */
    public MegaMillionsPrize(Play toPick, String currencyCode, int primaryHits, int secondaryHits, int weight, long[] prizes, int megaplier)
    {
        super(toPick, currencyCode, primaryHits, secondaryHits, weight);
        this.megaplier = megaplier;

        if (megaballLabel == null)
        {
            megaballLabel = Texts.getText(R.string.megamillions_megaball_short);
        }

        if (withMegaballSuffix == null)
        {
            withMegaballSuffix = " " + Texts.getText(R.string.megamillions_with_megaball);
        }

        if (megaplierFormat == null)
        {
            megaplierFormat = Texts.getText(R.string.megamillions_megaplier_factor);
        }

        // The cast requires the play to be a MegaMillionsPlay. When its megaplier is off, the
        // factor becomes 1, so the prize and the prize name carry no factor.
        if (!((MegaMillionsPlay) toPick).isMegaplierEnabled())
        {
            this.megaplier = 1;
        }
        // megaplier only applies to the non jackpot prizes. not taking into account on tier = 1
        if (getTier() == 1)
        {
            this.megaplier = 1;
        }

        // prizes is indexed by tier - 1. Example: for tier 4 with prizes[3] = 500, if
        // applyJackpotRatio returns 500 and the megaplier is 3, the prize is 1500. A non-winning
        // result gets 0.
        this.prize = isWinning() ? (toPick.getTicket().applyJackpotRatio(prizes[getTier() - 1])) * (this.megaplier) : 0;

        if ((getTier() == 1) && toPick.getTicket().isDoubleJackpot())
        {
            prize = prize * 2;
        }
        // weight is the match count from getWinningTips; for example, 1500 with a weight of 2
        // becomes 3000.
        prize = prize * weight;
    }

    private String describeTier()
    {
        switch (getTier())
        {
            case 1:
                return "5 " + hitsLabel + withMegaballSuffix;
            case 2:
                return "5 " + hitsLabel;
            case 3:
                return "4 " + hitsLabel + withMegaballSuffix;
            case 4:
                return "4 " + hitsLabel;
            case 5:
                return "3 " + hitsLabel + withMegaballSuffix;
            case 6:
                return "3 " + hitsLabel;
            case 7:
                return "2 " + hitsLabel + withMegaballSuffix;
            case 8:
                return "1 " + hitsLabel + withMegaballSuffix;
            case 9:
                return megaballLabel;
            case 0:
            default:
                return noWinLabel;
        }
    }


    @Override
    public boolean isJackpot()
    {
        // Tiers 1, 2 and 3 count as jackpot.
        return isWinning() && getTier() < 4;
    }

    @Override
    public boolean isWinning()
    {
        return getTier() > 0;
    }

    @Override
    protected String getPrizeName()
    {
        String prizeName = describeTier();
        // The factor text is appended only when megaplier is above 1, so tier 1 and disabled plays
        // show the plain tier name.
        return megaplier > 1 ? prizeName + " " + String.format(megaplierFormat, megaplier) : prizeName;
    }

    /**
     * Example: 3 main hits with the megaball gives tier 5. Combinations not listed, such as 2 or 1
     * main hits without the megaball, give 0.
     */
    public int getTier()
    {
        if (primaryHits == 5 && secondaryHits == 1)
        {
            return 1;
        }
        else if (primaryHits == 5 && secondaryHits == 0)
        {
            return 2;
        }
        else if (primaryHits == 4 && secondaryHits == 1)
        {
            return 3;
        }
        else if (primaryHits == 4 && secondaryHits == 0)
        {
            return 4;
        }
        else if (primaryHits == 3 && secondaryHits == 1)
        {
            return 5;
        }
        else if (primaryHits == 3 && secondaryHits == 0)
        {
            return 6;
        }
        else if (primaryHits == 2 && secondaryHits == 1)
        {
            return 7;
        }
        else if (primaryHits == 1 && secondaryHits == 1)
        {
            return 8;
        }
        else if (primaryHits == 0 && secondaryHits == 1)
        {
            return 9;
        }
        return 0;
    }

    @Override
    public long getPrize()
    {
        return prize;
    }
}
