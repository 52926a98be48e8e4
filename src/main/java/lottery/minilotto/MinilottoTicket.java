package lottery.minilotto;

import app.lottery.filter.Lottery2;
import app.lottery.filter.Lotteries;
import app.lottery.filter.Ticket;

/**
 * This is the Minilotto tickets container with all the Plays you want to bet.
 */
public class MinilottoTicket extends Ticket {

    /**
     * Resolved through the registry on each call, not stored on the ticket.
     */
    @Override
    public Lottery2 getLottery() {

        return Lotteries.getInstance().getLotteryByInternalName("Minilotto");
    }
}
