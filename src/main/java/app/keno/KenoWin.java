/*
 * Main-number result of one Keno play against a drawing. getWinClass maps the number of picks and
 * hits to one of 36 win classes, or 0 for no win. The constructor uses that class to pick the
 * prize from the drawing's 36-slot prize array. It then adjusts the prize by the ticket's jackpot
 * ratio and stake, and multiplies it by the number of drawings won. isJackpot works on that final
 * stored amount.
 */
package app.keno;

import de.callavan.lotto.R;

import app.lottery.filter.Play;
import app.lottery.filter.PlayResult;
import app.lottery.filter.PrizeResult;
import app.lottery.filter.Texts;

public class KenoWin extends PrizeResult
{
	public KenoWin(Play play, String currencyCode, int hits, int bonusHits, int count, long[] prizes)
	{
		super(play, currencyCode, hits, bonusHits, count);

		if (isWinning())
		{
			KenoTicket kt = ((KenoTicket)play.getTicket());
			// Class n reads slot n-1, so classes 1 to 36 cover indices 0 to 35 of the array built
			// in KenoDrawing.
			prize = prizes[getWinClass()-1];
			// Regular jackpot
			prize = play.getTicket().applyJackpotRatio(prize);
			// System jackpot
			prize *= kt.getStakePerPlay();
			// Integer division by 100 turns the stake into a factor. A prize of 1000 with stake
			// 250 gives 1000*250/100 = 2500, and any fraction is truncated.
			prize /= 100;
		}
		else
			prize = 0;

		// This applies in both branches, so a no-win stays 0. Example: 2500 won in 3 drawings
		// gives 7500.
		this.prize *= count; // Number of drawings won
	}

	@Override
	public long getPrize()
	{
		return prize;
	}

	@Override
	public boolean isJackpot()
	{
		// The threshold is applied to the final amount, after the stake and drawing count are
		// applied.
		return (prize >= 500000);
	}

	@Override
	public boolean isWinning()
	{
		return (getWinClass() > 0);
	}

	@Override
	protected String getPrizeName()
	{
		if (isWinning())
		{
			// Shows hits out of picks, for example 6 of 10.
			return Texts.formatText(R.string.keno_result_win_class_description,
					primaryHits,
					getPlay().getPrimNumbers().length);
		}
		else
		{
			return PlayResult.noWinLabel;
		}
	}

	public int getWinClass()
	{
		// primaryHits stores number of primary hits (number of tapped numbers)
		// that match the drawing's primary numbers.
		int picks = getPlay().getPrimNumbers().length; // values can be 2 to 10
		// Hit counts without a case, such as 3 of 10 or 1 of 2, stay at 0 and mean no win. For 10,
		// 9 and 8 picks, zero hits also wins, in classes 7, 13 and 19.
		int winClass = 0;

		// Classes are numbered downward by picks. 10 picks use classes 1 to 7, 9 picks use 8 to
		// 13, and so on down to 2 picks, whose only class is 36.
		if (picks == 10)
		{
			switch (primaryHits)
			{
				case 10: winClass = 1; break;
				case 9: winClass = 2; break;
				case 8: winClass = 3; break;
				case 7: winClass = 4; break;
				case 6: winClass = 5; break;
				case 5: winClass = 6; break;
				case 0: winClass = 7; break;
			}
		} else if (picks == 9)
		{
			switch (primaryHits)
			{
				case 9: winClass = 8; break;
				case 8: winClass = 9; break;
				case 7: winClass = 10; break;
				case 6: winClass = 11; break;
				case 5: winClass = 12; break;
				case 0: winClass = 13; break;
			}
		} else if (picks == 8)
		{
			switch (primaryHits)
			{
				case 8: winClass = 14; break;
				case 7: winClass = 15; break;
				case 6: winClass = 16; break;
				case 5: winClass = 17; break;
				case 4: winClass = 18; break;
				case 0: winClass = 19; break;
			}
		} else if (picks == 7)
		{
			switch (primaryHits)
			{
				case 7: winClass = 20; break;
				case 6: winClass = 21; break;
				case 5: winClass = 22; break;
				case 4: winClass = 23; break;
			}
		} else if (picks == 6)
		{
			switch (primaryHits)
			{
				case 6: winClass = 24; break;
				case 5: winClass = 25; break;
				case 4: winClass = 26; break;
				case 3: winClass = 27; break;
			}
		} else if (picks == 5)
		{
			switch (primaryHits)
			{
				case 5: winClass = 28; break;
				case 4: winClass = 29; break;
				case 3: winClass = 30; break;
			}
		} else if (picks == 4)
		{
			switch (primaryHits)
			{
				case 4: winClass = 31; break;
				case 3: winClass = 32; break;
				case 2: winClass = 33; break;
			}
		} else if (picks == 3)
		{
			switch (primaryHits)
			{
				case 3: winClass = 34; break;
				case 2: winClass = 35; break;
			}
		} else if (picks == 2)
		{
			if (primaryHits == 2)
			{
				winClass = 36;
			}
		}

		return winClass;
	}
}
