/*
 * A single pick on a MegaMillionsTicket, carrying its own megaplier flag that MegaMillionsPrize
 * reads. The constructor and setPlayType reject other ticket and play types with LotteryException.
 * expandPlays breaks this play into one plain play per number pair that PrizeOdds computes for it.
 */
package lottery.megamillions;

import app.lottery.filter.LotteryException;
import app.lottery.filter.Play;
import app.lottery.filter.PlayType;
import app.lottery.filter.PrizeOdds;
import app.lottery.filter.Ticket;

public class MegaMillionsPlay extends Play
{

    /**
     * Defaults to false. While false, MegaMillionsPrize uses a factor of 1.
     */
    private boolean megaplierEnabled;

    public MegaMillionsPlay(Ticket toTicket)
    {
        super(toTicket);
        // The type check runs after the base constructor has already received the ticket.
        if (!(toTicket instanceof MegaMillionsTicket))
        {
            throw new LotteryException("Invalid ticket type = " + toTicket.getClass().getSimpleName() + " for play " + MegaMillionsPlay.class.getSimpleName());
        }
    }

    @Override
    public Play[] expandPlays()
    {
        // Each pair becomes a fresh play on the same ticket with the default NORMAL type, and
        // applyPrimAndSecNumbers then writes each pair's numbers into the matching play.
        PrizeOdds.NumberPair[] numberPairs = PrizeOdds.getNumberPairs(this);
        Play[] plays = new Play[numberPairs.length];
        for (int z = 0; z < numberPairs.length; z++)
        {
            plays[z] = new MegaMillionsPlay(ticket);
            plays[z].setPlayType(new MegaMillionsPlayType());
        }
        applyPrimAndSecNumbers(plays, numberPairs);
        return plays;
    }

    @Override
    public void setPlayType(PlayType pickType)
    {
        if (!(pickType instanceof MegaMillionsPlayType))
        {
            throw new LotteryException("Invalid Play type = " + pickType.getClass().getSimpleName() + " for play " + MegaMillionsPlay.class.getSimpleName());
        }
        super.setPlayType(pickType);
    }

    public boolean isMegaplierEnabled()
    {
        return megaplierEnabled;
    }

    public void setMegaplierEnabled(boolean megaplierEnabled)
    {
        this.megaplierEnabled = megaplierEnabled;
    }
}
