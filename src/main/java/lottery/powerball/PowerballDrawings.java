/*
 * A ticket whose plays are all PowerballBet. The power-play flag is written to every play and read
 * back from the first, giving false when there are no plays; any other play type causes a
 * ClassCastException.
 */
package lottery.powerball;

import app.lottery.filter.Lotteries;
import app.lottery.filter.Lottery2;
import app.lottery.filter.Play;
import app.lottery.filter.Ticket;

public class PowerballDrawings extends Ticket {

	public PowerballDrawings() {
		super();
	}

	public void setPowerplayEnabled(boolean enable) {
		for (Play play : getPlays()) {
			((PowerballBet) play).setPowerplayEnabled(enable);
		}
	}

	public boolean isPowerplayEnabled() {
		if (!hasPlays()) {
			return false;
		}
		return ((PowerballBet) this.getPlays().get(0)).isPowerplayEnabled();
	}

	@Override
	public Lottery2 getLottery() {
		return Lotteries.getInstance().getLotteryByInternalName("Powerball");
	}


}
