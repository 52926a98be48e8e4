/*
 * Abstract base for old-type system wins, where one object holds count wins in a single win class
 * from 1 to 8, together with the amounts table shared by all classes. getPrize multiplies the
 * amount for the class, after the ticket's jackpot ratio, by count, and getDescription prefixes
 * the Zusatzzahl text with "count x ".
 */
package app.brilelia;

/**
 * Abstrakte Mutterklasse von System-Gewinnobjekten für Lotto, alten Typs.<br><br>
 * @see BrileLiaSystemOldTypeWin
 *
 */
public abstract class BrileLiaOldSystemWin extends BrileLiaWin {

  protected int winClass;
  protected int count;
  protected long[] amounts;

  public BrileLiaOldSystemWin( final LottoPlay play, final String currencyCode, final int gewinnKlasse,
                                     final int anzahl, final long[] gewinne ) {
    super(play, currencyCode);
    // The old type has only eight classes, so class 0 or 9 is rejected before any field is stored.
    if( (gewinnKlasse < 1) || (gewinnKlasse > 8) ) {
      throw new IllegalArgumentException("Invalid winClass = " + gewinnKlasse + " in BrileLiaLottoSystemOldTypeWin constructor.");
    }
    if( anzahl < 1 ) {
      throw new IllegalArgumentException("Invalid count = " + anzahl + " in BrileLiaLottoSystemOldTypeWin constructor.");
    }
    winClass = gewinnKlasse;
    count = anzahl;
    amounts = gewinne;
  }

  // implement
  
  @Override
  public long getPrize() {
    // amounts is indexed by class minus one, so class 1 reads amounts[0].
    return getPlay().getTicket().applyJackpotRatio(amounts[winClass-1]) * count;
  }
  @Override
  public String getDescription()  
  {
    if( count > 1 ) {
      return( count + " x " + describeZusatz( winClass ) );
    }
    else {
      return( describeZusatz( winClass ) );
    }
  }
  /**
   * Classes 1 to 3 always count as a jackpot; class 4 counts only from two wins on.
   */
  @Override
  public boolean isJackpot() { return (winClass < 4) || ((winClass == 4) && (count > 1)); }  
  @Override
  public int getWinClass() { return winClass; }

}
