/*
 * Common base for all lotto win objects. It loads the Superzahl and Zusatzzahl labels once, builds
 * texts per class in two schemes, and maps a hit count with bonus flags to a class. The subclasses
 * supply getWinClass, on which isWinning rests.
 */
package app.brilelia;

import de.callavan.lotto.R;

import app.lottery.filter.PlayResult;
import app.lottery.filter.Play;
import app.lottery.filter.Texts;

/**
 * Abstrakte Mutterklasse von Gewinnobjekten für Lotto aus dem alten und neuen Lotto.
 *
 */
public abstract class BrileLiaWin extends PlayResult {

  /**
   * These labels are static and shared by all instances. They are loaded by the first constructor
   * call and kept afterwards.
   */
  private static String superLabel = null;
  private static String zusatzLabel = null;

  public BrileLiaWin( final Play play, final String currencyCode ) {
    super(play, currencyCode);
    if( superLabel == null ) {
      superLabel = Texts.getText( R.string.brilelia_lotto_hits_with_sz );
    }
    if( zusatzLabel == null ) {
      zusatzLabel = Texts.getText( R.string.brilelia_lotto_hits_with_zz );
    }
  }


  /**
   * Text for the nine new-type classes. Odd classes carry the Superzahl label, and class 9 is "2 "
   * plus that label.
   */
  protected String describeSuper( final int gewinnKlasse )
  {
    switch( gewinnKlasse ) {
      case 1:  return "6 " + superLabel;
      case 2:  return "6 " + hitsLabel;
      case 3:  return "5 " + superLabel;
      case 4:  return "5 " + hitsLabel;
      case 5:  return "4 " + superLabel;
      case 6:  return "4 " + hitsLabel;
      case 7:  return "3 " + superLabel;
      case 8:  return "3 " + hitsLabel;
      case 9:  return "2 " + superLabel;
    }
    // Any class outside 1 to 9, including 0 for no win, gets the no-win text.
    return noWinLabel;
  }

  /**
   * Text for the eight old-type classes. Class 1 uses the Superzahl label, and classes 3, 5 and 7
   * use the Zusatzzahl label.
   */
  protected String describeZusatz( final int gewinnKlasse )
  {
    switch( gewinnKlasse ) {
      case 1:  return "6 " + superLabel;
      case 2:  return "6 " + hitsLabel;
      case 3:  return "5 " + zusatzLabel;
      case 4:  return "5 " + hitsLabel;
      case 5:  return "4 " + zusatzLabel;
      case 6:  return "4 " + hitsLabel;
      case 7:  return "3 " + zusatzLabel;
      case 8:  return "3 " + hitsLabel;
    }
    return noWinLabel;
  }

  /**
   * This depends on getWinClass, so subclasses that compute the class from fields need those
   * fields set before this is called.
   */
  @Override
  public boolean isWinning() { return getWinClass() > 0; }

  /**
   * Maps hits and Superzahl to a new-type class: 4 hits with Superzahl give 5, and without it give
   * 6. Two hits without Superzahl, or fewer hits, return 0.
   */
  protected static int winClassOf( final int gewinnZahlen,
                                   final boolean mitSuperzahl ) {
    if( (gewinnZahlen == 6) && mitSuperzahl ) return 1;
    if( gewinnZahlen == 6 ) return 2;
    if( (gewinnZahlen == 5) && mitSuperzahl ) return 3;
    if( gewinnZahlen == 5 ) return 4;
    if( (gewinnZahlen == 4) && mitSuperzahl ) return 5;
    if( gewinnZahlen == 4 ) return 6;
    if( (gewinnZahlen == 3) && mitSuperzahl ) return 7;
    if( gewinnZahlen == 3 ) return 8;
    if( (gewinnZahlen == 2) && mitSuperzahl ) return 9;
    return 0;
  }

  /**
   * Old-type mapping: Superzahl matters only for six hits, and Zusatzzahl only for 5, 4 or 3 hits.
   * For example, 4 hits with Zusatzzahl give 5, and below three hits the result is 0.
   */
  protected static int winClassOf( final int gewinnZahlen,
                                   final boolean mitZusatzzahl,
                                   final boolean mitSuperzahl ) {
    if( (gewinnZahlen == 6) && mitSuperzahl ) return 1;
    if( gewinnZahlen == 6 ) return 2;
    if( (gewinnZahlen == 5) && mitZusatzzahl ) return 3;
    if( gewinnZahlen == 5 ) return 4;
    if( (gewinnZahlen == 4) && mitZusatzzahl ) return 5;
    if( gewinnZahlen == 4 ) return 6;
    if( (gewinnZahlen == 3) && mitZusatzzahl ) return 7;
    if( gewinnZahlen == 3 ) return 8;
    return 0;
  }

  public abstract int getWinClass();

}
