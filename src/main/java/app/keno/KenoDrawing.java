/*
 * Builds one Keno drawing result from text fields. It validates them and converts them into the
 * fields inherited from Drawing: the date, 20 main numbers, a five-digit Plus 5 number, 36 prize
 * amounts, 36 winner counts and the next jackpot. Both constructors funnel into init, and the
 * second first turns an optional jackpot string into whole millions. Any malformed field aborts
 * construction with IllegalArgumentException. getPlus5Text gives the zero-padded form that
 * KenoGame compares against ticket numbers.
 */
package app.keno;

import android.annotation.SuppressLint;

import app.lottery.filter.DateUtil;
import app.lottery.filter.Drawing;
import app.lottery.filter.Lottery2;
import app.lottery.filter.Lotteries;

public class KenoDrawing extends Drawing
{
	/**
	 * Plus 5 number as parsed. It is kept as an int, so leading zeros are lost and getPlus5Text
	 * restores them.
	 */
	private int plus5Number;

	public KenoDrawing(String dateText, String primNumbers, String plus5, String prizes, String winnerCounts,
					   int nextJackpotInM)
	{
		init(dateText, primNumbers, plus5, prizes, winnerCounts, nextJackpotInM);
	}

	public KenoDrawing(String dateText, String primNumbers, String plus5, String prizes, String winnerCounts, String jackpot)
	{
		// A null or blank jackpot string leaves the jackpot at 0, while a negative or non-numeric
		// one is rejected.
		int nextJackpotInM = 0;

		if (jackpot != null && jackpot.trim().length() > 0)
		{
			try
			{
				nextJackpotInM = Integer.parseInt(jackpot.trim());
				if (nextJackpotInM < 0)
					throw new IllegalArgumentException("nextJackpotInM String invalid: " + jackpot);
			}
			catch (NumberFormatException e)
			{
				throw new IllegalArgumentException("nextJackpotInM String invalid: " + jackpot);
			}
		}

		init(dateText, primNumbers, plus5, prizes, winnerCounts, nextJackpotInM);
	}

	private void init(String dateText, String primNumbers, String plus5, String prizes, String winnerCounts,
					  int nextJackpotInM)
	{
		date = DateUtil.parseDate(dateText);

		// Exactly 20 comma-separated values are required, and each must lie between 1 and the
		// lottery's getMainNumberMax. A line with 19 or 21 values, or one containing 0, throws.
		String[] parts = primNumbers.split(",");
		if (parts.length != 20)
			throw new IllegalArgumentException("primNumbers String invalid: " + primNumbers);
		primaryNumbers = new int[20];
		for (int i=0; i < parts.length; i++)
		{
			try
			{
				int n = Integer.parseInt(parts[i].trim());
				if (n < 1 || n > getLottery().getMainNumberMax())
					throw new IllegalArgumentException("primNumbers String invalid: " + primNumbers);
				primaryNumbers[i] = n;
			}
			catch (NumberFormatException e)
			{
				throw new IllegalArgumentException("primNumbers String invalid: " + primNumbers);
			}
		}

		try
		{
			// The input is not trimmed here, so surrounding spaces make parseInt fail and surface
			// as IllegalArgumentException. Both 0 and values above 99999 are also rejected.
			plus5Number = Integer.parseInt(plus5);
			if (plus5Number < 1 || plus5Number > 99999)
				throw new IllegalArgumentException("plus5 String invalid: " + plus5);
		}
		catch (NumberFormatException e)
		{
			throw new IllegalArgumentException("plus5 String invalid: " + plus5);
		}

		if (prizes != null)
			prizes = prizes.trim();
		// The array always has 36 slots, one per win class used by KenoWin. Null, blank or the
		// literal "0" leave every prize at zero; otherwise exactly 36 numeric values are required.
		this.prizes = new long[36];
		if (prizes != null && prizes.length() > 0 && !"0".equals(prizes))
		{
			parts = prizes.split(",");
			if (parts.length != 36)
				throw new IllegalArgumentException("Prizes String invalid: " + prizes);
			for (int i = 0; i < parts.length; i++)
			{
				try
				{
					this.prizes[i] = Long.parseLong(parts[i].trim());
				}
				catch (NumberFormatException e)
				{
					throw new IllegalArgumentException("Prizes String invalid: " + prizes);
				}
			}
		}

		if (winnerCounts != null)
			winnerCounts = winnerCounts.trim();
		// Same rules as the prizes: 36 zeros when the string is absent or "0", otherwise exactly
		// 36 integer counts.
		this.winnerCounts = new int[36];
		if (winnerCounts != null && winnerCounts.length() > 0 && !"0".equals(winnerCounts))
		{
			parts = winnerCounts.split(",");
			if (parts.length != 36)
				throw new IllegalArgumentException("Winners String invalid: " + winnerCounts);
			for (int i = 0; i < parts.length; i++)
			{
				try
				{
					this.winnerCounts[i] = Integer.parseInt(parts[i].trim());
				}
				catch (NumberFormatException e)
				{
					throw new IllegalArgumentException("Winners String invalid: " + winnerCounts);
				}
			}
		}

		// The upper bound is checked here because the int constructor skips the string checks. The
		// value is in millions and is scaled to a full amount below.
		if (nextJackpotInM > 5000)
			throw new IllegalArgumentException("nextJackpotInM String invalid: " + nextJackpotInM);

		nextJackpot = nextJackpotInM * 1000000;
	}

	@Override
	public Lottery2 getLottery()
	{
		return Lotteries.getInstance().getLotteryByInternalName("Keno");
	}

	@SuppressLint("DefaultLocale")
	public String getPlus5Text()
	{
		// Pads to five digits, so 345 becomes "00345". This matches KenoTicket.formatTicketNo, so
		// the digits line up position by position.
		return String.format("%05d", plus5Number);
	}
}
