/*
 * Chooses the LotteryDbAdapter subclass for a lottery by matching its code string exactly, and
 * throws LotteryException for any code without an adapter.
 */
package app.db.tables;

import app.lottery.filter.Lottery2;
import app.lottery.filter.LotteryException;

public class LotteryDbAdapterFactory
{

	public static LotteryDbAdapter createAdapter(Lottery2 lottery)
	{
		switch (lottery.getCode())
		{
		case "BrileLia":
			return new BrileLiaTable2(lottery);
		case "Calvoro":
			return new BrileLiaTable(lottery);
		case "Euromillions":
			return new EuromillionsTable(lottery);
		case "Megamillions":
			return new MegamillionsDbAdapter(lottery);
		case "Powerball":
			return new PowerballTable(lottery);
		case "Keno":
			return new KenoTable(lottery);
		case "Minilotto":
			return new MinilottoDbAdapter(lottery);
		case "Cash4lifeDaily":
			return new Cash4lifeTable(lottery);
		case "Beltemex":
			return new BeltemexTable(lottery);
		default:
			// The message embeds the lottery object's string form.
			throw new LotteryException("No LotteryDbAdapter implemented for " + lottery);
		}
	}
}
