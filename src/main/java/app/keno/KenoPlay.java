/*
 * A Keno play that must belong to a KenoTicket and accepts only the KenoNormalPlay type. It never
 * expands into several plays.
 */
package app.keno;

import app.lottery.filter.LotteryException;
import app.lottery.filter.Play;
import app.lottery.filter.PlayType;
import app.lottery.filter.Ticket;

public class KenoPlay extends Play
{
	public KenoPlay(Ticket ticket)
	{
		// The ticket type is checked after super, so the base constructor already sees the ticket
		// before a non-Keno one is rejected.
		super(ticket);

		//noinspection ConstantConditions
		if (!(ticket instanceof KenoTicket))
			throw new LotteryException("Invalid ticket type = " + ticket.getClass().getSimpleName() +
					" for play " + KenoPlay.class.getSimpleName());
	}

	@Override
	public void setPlayType(PlayType playType)
	{
		//noinspection ConstantConditions
		if (!(playType instanceof KenoNormalPlay))
			throw new LotteryException("Invalid Play type = " + playType.getClass().getSimpleName() +
					" for play " + KenoPlay.class.getSimpleName());

		super.setPlayType(playType);
	}

	@Override
	public Play[] expandPlays()
	{
		// A Keno play is already a single play, so expansion returns an array holding only this
		// instance.
		Play[] r = new Play[1];
		r[0] = this;
		return r;
	}
}
