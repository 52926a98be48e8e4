/*
 * Ticket for this lottery whose megaplier choice is stored on each play. The setter writes the
 * flag to all plays and the getter reads only the first, so both rely on every play being a
 * MegaMillionsPlay.
 */
package lottery.megamillions;

import app.lottery.filter.Lotteries;
import app.lottery.filter.Lottery2;
import app.lottery.filter.Play;
import app.lottery.filter.Ticket;

public class MegaMillionsTicket extends Ticket
{

    @Override
    public Lottery2 getLottery()
    {
        return Lotteries.getInstance().getLotteryByInternalName("Megamillions");
    }

    public void setMegaplierEnabled(boolean megaplierEnabled)
    {
        for (Play p : getPlays())
        {
            ((MegaMillionsPlay) p).setMegaplierEnabled(megaplierEnabled);
        }
    }

    public boolean isMegaplierEnabled()
    {
        // A ticket with no plays reports false.
        if (!hasPlays())
        {
            return false;
        }
        return ((MegaMillionsPlay) getPlays().get(0)).isMegaplierEnabled();
    }
}
