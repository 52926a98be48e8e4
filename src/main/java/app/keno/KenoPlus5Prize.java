/*
 * Prize for matching end digits of the ticket number against the drawing's Plus 5 number. The win
 * class, 1 to 5, comes from KenoGame.getMatchCount: 1 means all five digits match and 5 means only
 * the last one. The class selects a fixed base amount, which the ticket's applyJackpotRatio then
 * adjusts.
 */
package app.keno;

import de.callavan.lotto.R;

import app.lottery.filter.PlayResult;
import app.lottery.filter.Texts;
import app.lottery.filter.Ticket;

public class KenoPlus5Prize extends PlayResult
{
	/**
	 * Loaded on first construction and shared by all instances.
	 */
	private static String endDigitText;
	private static String multiEndDigitsText;

	private int winClass;
	private Ticket ticket;

	public KenoPlus5Prize(String currencyCode, int _winClass, Ticket ticket)
	{
		super(null, currencyCode);
		this.ticket = ticket;
		// Classes outside 1 to 5 are rejected here, so getPrizeAmount's default branch is not
		// reached for objects built through this constructor.
		if (_winClass < 1 || _winClass > 5)
			throw new IllegalArgumentException("Invalid Keno Plus 5 winClass = " + _winClass);
		winClass = _winClass;
		if (endDigitText == null)
		{
			endDigitText = Texts.getText(R.string.keno_plus5_one_enddigit);
		}
		if (multiEndDigitsText == null)
		{
			multiEndDigitsText = Texts.getText(R.string.keno_plus5_x_enddigits);
		}
	}

	private long getPrizeAmount()
	{
		long prize;
		switch (winClass)
		{
			case 5:
				// Fewer matching digits give a smaller amount: class 5 (one digit) is 200, while
				// class 1 (all five digits) is 500000.
				prize = 200;
				break;
			case 4:
				prize = 500;
				break;
			case 3:
				prize = 5000;
				break;
			case 2:
				prize = 50000;
				break;
			case 1:
				prize = 500000;
				break;
			default:
				throw new RuntimeException("Invalid Keno Plus 5 winClass = " + winClass);
		}
		return prize;
	}

	@Override
	public long getPrize()
	{
		return ticket.applyJackpotRatio(getPrizeAmount());
	}

	@Override
	public String getDescription()
	{
		String desc;
		if (winClass == 5)
		{
			desc = endDigitText;
		} else
		{
			// The format receives the number of matched digits; for example, class 3 passes 3.
			desc = String.format(multiEndDigitsText, 6 - winClass);
		}

		return desc;
	}

	@Override
	public boolean isJackpot()
	{
		return (winClass == 1);
	}
}
