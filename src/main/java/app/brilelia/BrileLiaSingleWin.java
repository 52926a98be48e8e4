/*
 * Holds the win of one single tip. The constructor fixes the prize once, from the hit count and
 * the Superzahl flag, and the getters derive the win class and text from those two stored values.
 */
package app.brilelia;

import app.lottery.filter.Play;

/**
 * This is a one-tip win in the case of a single play.
 *
 */
public class BrileLiaSingleWin extends BrileLiaWin {

  private int winClass;
  private boolean withSuperzahl;
  private long amount;

  public BrileLiaSingleWin(Play play, String currencyCode, int anzWerte, boolean mitSuperzahl, long[] gewinne) {
    super(play, currencyCode);
    // This stores the hit count, not the class; getWinClass turns it into a class on each call.
    winClass = anzWerte;
    withSuperzahl = mitSuperzahl;
    // The two fields must be set first, because isWinning reads them through getWinClass. For
    // example, 3 hits with Superzahl give class 7 and gewinne[6].
    amount = isWinning() ? play.getTicket().applyJackpotRatio(gewinne[getWinClass()-1]) : 0;
    if ((getWinClass() == 1) && play.getTicket().isDoubleJackpot()) {
      amount *= 2;
    }
  }

  // implements
  @Override
  public long getPrize() {
    return amount;
  }
  @Override
  public String getDescription() { return describeSuper(getWinClass()); }
  @Override
  public boolean isJackpot()  { return isWinning() && (getWinClass() < 4); }
  @Override
  public int getWinClass() { return winClassOf(winClass, withSuperzahl); }

}
