/*
 * Bet type for the 42-number game with no secondary numbers. The constructor and setPlayType
 * reject a ticket or play type from another game with a LotteryException. expandPlays turns a
 * system play into NORMAL bets, one for each NumberSet that PrizeOdds.combinations returns for a
 * pool of 5, and every expanded bet shares this bet's ticket.
 */
package lottery.minilotto;

import app.lottery.filter.LotteryException;
import app.lottery.filter.Play;
import app.lottery.filter.PlayType;
import app.lottery.filter.PrizeOdds;
import app.lottery.filter.Ticket;

public class MinilottoBet extends Play {

    public MinilottoBet(Ticket ticket) {

        super(ticket);
        // Only a MinilottoTicket is accepted, which is the type MinilottoGame.createTicket
        // returns.
        if (!(ticket instanceof MinilottoTicket)) {

            throw new LotteryException("Invalid ticket type = " + ticket.getClass().getSimpleName() + " for play " + MinilottoBet.class.getSimpleName());
        }
    }

    @Override
    public void setPlayType(PlayType type) {

        if (!(type instanceof MinilottoPlayType)) {

            throw new LotteryException("Invalid Play type = " + type.getClass().getSimpleName() + " for play " + MinilottoBet.class.getSimpleName());
        }
        super.setPlayType(type);
    }

    /**
     * Expand 1 complex Play tip to many simple tips (NORMAL Play type).
     */
    @Override
    public Play[] expandPlays() {

        // The pool size comes from the current play type, which setPlayType guarantees is a
        // MinilottoPlayType, so it is always 5.
        PrizeOdds.NumberSet[] voll = PrizeOdds.combinations(getPlayType().getPrimPool(), this.getPrimNumbers());

        Play[] plays = new Play[voll.length];
        for (int i = 0; i < voll.length; i++) {

            plays[i] = new MinilottoBet(this.ticket);
            // Each expanded bet gets the no-argument play type, which is NORMAL, before
            // applyPrimNumbers fills in its numbers from the matching set.
            plays[i].setPlayType(new MinilottoPlayType());
        }

        applyPrimNumbers(plays, voll);

        return plays;
    }
}
