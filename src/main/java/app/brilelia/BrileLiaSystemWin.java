/*
 * Abstract base for new-type system wins, where one object stands for count wins in one class from
 * 1 to 9. The prize is the ticket-adjusted class amount times count, doubled for class 1 on a
 * double-jackpot ticket. The text uses the Superzahl labels.
 */
package app.brilelia;

/**
 * Abstrakte Mutterklasse von System-Gewinnobjekten für Lotto, neuen Typs.
 * @see BrileLiaSystemNewTypeWin
 *
 */
public abstract class BrileLiaSystemWin extends BrileLiaWin {

  protected int winClass;
  protected int count;
  protected long[] amounts;

  public BrileLiaSystemWin( final LottoPlay play, final String currencyCode, final int gewinnKlasse,
                                     final int anzahl, final long[] gewinne ) {
    super(play, currencyCode);
    // New-type classes run from 1 to 9, and class 9 is two hits with Superzahl.
    if( (gewinnKlasse < 1) || (gewinnKlasse > 9) ) {
      throw new IllegalArgumentException("Invalid winClass = " + gewinnKlasse + " in BrileLiaLottoSystemNewTypeWin constructor.");
    }
    if( anzahl < 1 ) {
      throw new IllegalArgumentException("Invalid count = " + anzahl + " in BrileLiaLottoSystemNewTypeWin constructor.");
    }
    winClass = gewinnKlasse;
    count = anzahl;
    amounts = gewinne;
  }

  // implement
  
  @Override
  public long getPrize() {
    // The multiplication by count is done on long values. Three wins with an adjusted amount of
    // 500 give 1500.
    long result = getPlay().getTicket().applyJackpotRatio(amounts[winClass-1]) * count;
    // Doubling applies only to class 1 and only when the ticket reports a double jackpot.
    if( (getWinClass() == 1) && getPlay().getTicket().isDoubleJackpot() ) {
      result *= 2;
    }
    return result;
  }
  @Override
  public String getDescription()  
  {
    // Two or more wins are shown as, for example, "3 x 4 …"; a single win shows the label alone.
    if( count > 1 ) {
      return( count + " x " + describeSuper( winClass ) );
    }
    else {
      return( describeSuper( winClass ) );
    }
  }
  /**
   * Classes 1 to 3 always count as a jackpot; class 4 counts only if it occurs more than once.
   */
  @Override
  public boolean isJackpot() { return (winClass < 4) || ((winClass == 4) && (count > 1)); }  
  @Override
  public int getWinClass() { return winClass; }

}
