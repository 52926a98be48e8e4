/*
 * Bet type for the game with five main numbers plus one Powerball. It accepts only the ticket type
 * that PowerballGame.createTicket returns and only PowerballPlayType, and it stores a Power Play
 * flag. expandPlays splits a system play into NORMAL bets, one per number pair from
 * PrizeOdds.getNumberPairs.
 */
package lottery.powerball;

import app.lottery.filter.LotteryException;
import app.lottery.filter.Play;
import app.lottery.filter.PlayType;
import app.lottery.filter.PrizeOdds;
import app.lottery.filter.Ticket;

public class PowerballBet extends Play {

    /**
     * Defaults to false and changes only through setPowerplayEnabled.
     */
    private boolean powerplayEnabled;

    public PowerballBet(Ticket ticket) {

        super(ticket);
        if (!(ticket instanceof PowerballDrawings)) {

            throw new LotteryException("Invalid ticket type = " + ticket.getClass().getSimpleName() + " for play " + PowerballBet.class.getSimpleName());
        }
    }

    @Override
    public void setPlayType(PlayType type) {

        if (!(type instanceof PowerballPlayType)) {

            throw new LotteryException("Invalid Play type = " + type.getClass().getSimpleName() + " for play " + PowerballBet.class.getSimpleName());
        }
        super.setPlayType(type);
    }

    public void setPowerplayEnabled(boolean powerplayEnabled) {

        this.powerplayEnabled = powerplayEnabled;
    }

    @Override
    public Play[] expandPlays() {

        // Each pair carries a primary and a secondary set, which applyPrimAndSecNumbers assigns to
        // the bet at the same index.
        PrizeOdds.NumberPair[] voll = PrizeOdds.getNumberPairs(this);

        Play[] plays = new Play[voll.length];
        for (int i = 0; i < voll.length; i++) {

            plays[i] = new PowerballBet(this.ticket);
            // New bets keep the default Power Play flag of false; this method does not copy the
            // flag from this bet.
            plays[i].setPlayType(new PowerballPlayType());
        }

        applyPrimAndSecNumbers(plays, voll);

        return plays;
    }

    public boolean isPowerplayEnabled() {

        return this.powerplayEnabled;
    }
}
