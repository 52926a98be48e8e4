/*
 * Keno ticket that holds a stake per play and formats the ticket number for the Plus 5 comparison.
 * It can also mark participation on every weekday. It resolves its lottery through the shared
 * Lotteries registry by the internal name "Keno".
 */
package app.keno;

import app.lottery.filter.Lotteries;
import app.lottery.filter.Lottery2;
import app.lottery.filter.Ticket;
import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;

import java.util.HashSet;

public class KenoTicket extends Ticket
{
	/**
	 * Stake scale used by KenoWin, which multiplies the prize by it and divides by 100. The
	 * default 100 leaves table prizes unchanged, and 200 doubles them.
	 */
	public int stakePerPlay = 100;

	public int getStakePerPlay()
	{
		return stakePerPlay;
	}

	public KenoTicket()
	{
		super();
	}

	// Ticket number as five digits, compared against the drawing's Plus 5 number
	public String formatTicketNo()
	{
		return String.format("%05d", getTicketNo());
	}

	@Override
	public LocalDate getLastDrawing()
	{
		if (isUnlimited())
			return getSubscriptionEnd();
		else
			return firstParticipation.plusDays(durationInWeeks - 1);
	}

	@Override
	public int getNoneCount()
	{
		return 5;
	}

	public void setEveryWeekday()
	{
		// Matches KenoGame.getWeekdays, which also lists all seven days.
		HashSet<DayOfWeek> weekdays = new HashSet<>();
		weekdays.add(DayOfWeek.SUNDAY);
		weekdays.add(DayOfWeek.MONDAY);
		weekdays.add(DayOfWeek.TUESDAY);
		weekdays.add(DayOfWeek.WEDNESDAY);
		weekdays.add(DayOfWeek.THURSDAY);
		weekdays.add(DayOfWeek.FRIDAY);
		weekdays.add(DayOfWeek.SATURDAY);
		setWeekdays(weekdays);
	}

	public void setStakePerPlay(int stakePerPlay)
	{
		this.stakePerPlay = stakePerPlay;
	}

	@Override
	public Lottery2 getLottery()
	{
		return Lotteries.getInstance().getLotteryByInternalName("Keno");
	}
}
