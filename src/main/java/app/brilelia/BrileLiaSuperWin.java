/*
 * Holds the win of one tip whose class depends on hits, Zusatzzahl and Superzahl. The prize is
 * fixed in the constructor, and the text comes from the Zusatzzahl labels.
 */
package app.brilelia;

import app.lottery.filter.Play;

/**
 * Dieses Gewinnobjekt wird für einen Tipp und einem ZusatzZahl-Play verwendet.
 * Erzeugt den nötigen Text.
 *
 */
public class BrileLiaSuperWin extends BrileLiaWin {

  private int winClass;
  private boolean withSuperzahl;
  private boolean withZusatzzahl;
  private long amount;

  public BrileLiaSuperWin(Play play, String currencyCode, int anzWerte, boolean mitSuperzahl, boolean mitZusatzzahl,
                               long[] gewinne) {
    super(play, currencyCode);
    // winClass holds the hit count; the class itself comes from winClassOf on each call.
    winClass = anzWerte;
    withSuperzahl = mitSuperzahl;
    withZusatzzahl = mitZusatzzahl;
    // The three fields must be set before this line, because isWinning reads them. There is no
    // doubling for class 1 here, unlike the single win.
    amount = isWinning() ? play.getTicket().applyJackpotRatio(gewinne[getWinClass()-1]) : 0;
  }

  // implements
  @Override
  public long getPrize() {
    return amount;
  }
  @Override
  public String getDescription() { return describeZusatz(getWinClass()); }
  @Override
  public boolean isJackpot()  { return isWinning() && (getWinClass() < 4); }
  @Override
  public int getWinClass() { return winClassOf(winClass, withZusatzzahl, withSuperzahl); }

}
