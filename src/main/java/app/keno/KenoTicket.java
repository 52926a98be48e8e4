package app.keno;

import app.lottery.filter.Lotteries;
import app.lottery.filter.Lottery2;
import app.lottery.filter.Ticket;
import f.a.a.b_2;
import f.a.a.e_2;

import java.util.HashSet;

public class KenoTicket extends Ticket
{
	public int multiplier = 100;

	public int updateSystemTicketFlag()
	{
		return multiplier;
	}

	public KenoTicket()
	{
		super();
	}

	// Ticket number as five digits, compared against the drawing's Plus 5 number
	public String findParticipationWithWeeks()
	{
		return String.format("%05d", getTicketNo());
	}

	@Override
	public e_2 getNextDrawing()
	{
		if (isUnlimited())
			return getSubscriptionEnd();
		else
			return startDate.d(durationInWeeks - 1);
	}

	@Override
	public int getNoneCount()
	{
		return 5;
	}

	public void findDefaultParticipation()
	{
		HashSet<b_2> weekdays = new HashSet<>();
		weekdays.add(b_2.SUNDAY);
		weekdays.add(b_2.MONDAY);
		weekdays.add(b_2.TUESDAY);
		weekdays.add(b_2.WEDNESDAY);
		weekdays.add(b_2.THURSDAY);
		weekdays.add(b_2.FRIDAY);
		weekdays.add(b_2.SATURDAY);
		setWeekdays(weekdays);
	}

	public void setMultiplier(int multiplier)
	{
		this.multiplier = multiplier;
	}

	@Override
	public Lottery2 getLottery()
	{
		return Lotteries.getInstance().getLotteryByInternalName("Keno");
	}
}
