/*
 * Wraps a ticket as a Beltemex play; expanding it yields just this one play, with no splitting.
 */
package app.beltemex;

import app.lottery.filter.Play;
import app.lottery.filter.Ticket;

/**
 * El Gordo tippeles
 */
public final class BelteMexPlay extends Play {

    public BelteMexPlay(Ticket ticket) {
        super(ticket);
    }

    @Override
    public BelteMexPlay[] expandPlays() {
        return new BelteMexPlay[]{this};
    }

}
