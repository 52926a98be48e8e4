package app.brilelia;

import java.util.ArrayList;
import java.util.List;

/**
 * Dieses Gewinnobjekt wird für Voll Lotto alten Typs verwendet.<br><br>
 *
 *
 */
public class BrileLiaFullOldTypeWin extends BrileLiaOldSystemWin {

  /**
   System-Gewinnobjekt für Lotto, alter Typ.
   */
  public BrileLiaFullOldTypeWin( final LottoPlay tipp,
                                    final String currencyCode,
                                    final int winClass,
                                    final int count,
                                    final long[] amounts ) {
    super( tipp, currencyCode, winClass, count, amounts );
  }

  /**
   WinTable für Voll Lotto alten Typs: je Anzahl Basiszahlen (7-13) eine Zeile
   je Trefferart mit der Anzahl Gewinne in den Gewinnklassen 1 - 8.
   */
  private static short[][][] winTable = {
    { // 7 Basiszahlen
      { 1,0,6,0,0,0,0,0 },
      { 1,0,0,6,0,0,0,0 }, { 0,1,6,0,0,0,0,0 },
      { 0,1,0,6,0,0,0,0 }, { 0,0,1,1,5,0,0,0 },
      { 0,0,0,2,0,5,0,0 }, { 0,0,0,0,2,1,4,0 },
      { 0,0,0,0,0,3,0,4 }, { 0,0,0,0,0,0,3,1 },
      { 0,0,0,0,0,0,0,4 }
    },
    { // 8 Basiszahlen
      { 1,0,6,6,15,0,0,0 },
      { 1,0,0,12,0,15,0,0 }, { 0,1,6,6,15,0,0,0 },
      { 0,1,0,12,0,15,0,0 }, { 0,0,1,2,10,5,10,0 },
      { 0,0,0,3,0,15,0,10 }, { 0,0,0,0,3,3,12,4 },
      { 0,0,0,0,0,6,0,16 }, { 0,0,0,0,0,0,6,4 },
      { 0,0,0,0,0,0,0,10 }
    },
    { // 9 Basiszahlen
      { 1,0,6,12,30,15,20,0 },
      { 1,0,0,18,0,45,0,20 }, { 0,1,6,12,30,15,20,0 },
      { 0,1,0,18,0,45,0,20 }, { 0,0,1,3,15,15,30,10 },
      { 0,0,0,4,0,30,0,40 }, { 0,0,0,0,4,6,24,16 },
      { 0,0,0,0,0,10,0,40 }, { 0,0,0,0,0,0,10,10 },
      { 0,0,0,0,0,0,0,20 }
    },
    { // 10 Basiszahlen
      { 1,0,6,18,45,45,60,20 },
      { 1,0,0,24,0,90,0,80 }, { 0,1,6,18,45,45,60,20 },
      { 0,1,0,24,0,90,0,80 }, { 0,0,1,4,20,30,60,40 },
      { 0,0,0,5,0,50,0,100 }, { 0,0,0,0,5,10,40,40 },
      { 0,0,0,0,0,15,0,80 }, { 0,0,0,0,0,0,15,20 },
      { 0,0,0,0,0,0,0,35 }
    },
    { // 11 Basiszahlen
      { 1,0,6,24,60,90,120,80 },
      { 1,0,0,30,0,150,0,200 }, { 0,1,6,24,60,90,120,80 },
      { 0,1,0,30,0,150,0,200 }, { 0,0,1,5,25,50,100,100 },
      { 0,0,0,6,0,75,0,200 }, { 0,0,0,0,6,15,60,80 },
      { 0,0,0,0,0,21,0,140 }, { 0,0,0,0,0,0,21,35 },
      { 0,0,0,0,0,0,0,56 }
    },
    { // 12 Basiszahlen
      { 1,0,6,30,75,150,200,200 },
      { 1,0,0,36,0,225,0,400 }, { 0,1,6,30,75,150,200,200 },
      { 0,1,0,36,0,225,0,400 }, { 0,0,1,6,30,75,150,200 },
      { 0,0,0,7,0,105,0,350 }, { 0,0,0,0,7,21,84,140 },
      { 0,0,0,0,0,28,0,224 }, { 0,0,0,0,0,0,28,56 },
      { 0,0,0,0,0,0,0,84 }
    },
    { // 13 Basiszahlen
      { 1,0,6,36,90,225,300,400 },
      { 1,0,0,42,0,315,0,700 }, { 0,1,6,36,90,225,300,400 },
      { 0,1,0,42,0,315,0,700 }, { 0,0,1,7,35,105,210,350 },
      { 0,0,0,8,0,140,0,560 }, { 0,0,0,0,8,28,112,224 },
      { 0,0,0,0,0,36,0,336 }, { 0,0,0,0,0,0,36,84 },
      { 0,0,0,0,0,0,0,120 }
    }
  };

  /**
   * This is the old-type counterpart of BrileLiaFullNewTypeWin.computeWins, with ten rows per number count. Six hits are
   * split by Zusatzzahl and Superzahl, five to three hits by Zusatzzahl only. mitSuperzahl is read only
   * for six hits.
   */
  public static List<BrileLiaFullOldTypeWin> computeWins( final LottoPlay tipp,
                                                           final String currencyCode,
                                                           final int anzer,
                                                           final boolean mitZusatzzahl,
                                                           final boolean mitSuperzahl,
                                                           final long[] gewinne ) {
    // Only 7 to 13 numbers have a table block, so any other count fails before a lookup.
    final int gewinnZahlen = tipp.getVariant().getNumbers();
    if( (gewinnZahlen < 7) || (gewinnZahlen > 13) ) {
      throw new RuntimeException( "Invalid no of gewinnZahlen in BrileLiaLottoVollOldTypeWin#computeWins()" );
    }
    final int arrzeile = gewinnZahlen - 7;    // 0..6
    if( anzer > 6 ) {
      throw new IllegalArgumentException( "Invalid hitCount = " + anzer + " in BrileLiaLottoVollOldTypeWin#computeWins()" );
    }
    final List<BrileLiaFullOldTypeWin> result = new ArrayList<BrileLiaFullOldTypeWin>();
    // There is no old-type class below three hits, so the Superzahl alone never wins here.
    if( anzer < 3 ) {
      return result;
    }
    // Zeile der Gewinntabelle je nach Trefferzahl, Zusatzzahl und Superzahl
    int sp;   
    if( anzer == 6 ) {
      if( mitSuperzahl ) {
        sp = mitZusatzzahl ? 0 : 1;   // anzer=6 mit SZ: ZZ Sp = 0, ohne ZZ Sp = 1
      }
      else {
        sp = mitZusatzzahl ? 2 : 3;   // anzer=6 ohne SZ: ZZ Sp = 2, ohne ZZ Sp = 3
      }
    }
    else if( anzer == 5 ) {
        sp = mitZusatzzahl ? 4 : 5;   // anzer=5: 5/ZZ, 5/ohne ZZ
    }
    else if( anzer == 4 ) {
        sp = mitZusatzzahl ? 6 : 7;   // anzer=4: 4/ZZ, 4/ohne ZZ
    }
    else if( anzer == 3 ) {
        sp = mitZusatzzahl ? 8 : 9;   // anzer=3: 3/ZZ, 3/ohne ZZ
    }
    else {                       // anzer < 3
      throw new IllegalArgumentException( "Parm. hitCount = " + anzer + " invalid in computeWins()" );
    }
    // Example: 7 numbers and 6 hits with both Zusatzzahl and Superzahl pick {1,0,6,0,...}. That
    // gives one class-1 win and six class-3 wins.
    final short[] wnr = winTable[arrzeile][sp];
    for( int klasse = 0; klasse < wnr.length; klasse++ ) {
        // Zero entries are skipped, so each win has count >= 1 and a class from 1 to 8.
        if( wnr[klasse] > 0 ) {
          result.add(new BrileLiaFullOldTypeWin( tipp, currencyCode, klasse+1, wnr[klasse], gewinne ));
        }
    }
    return result;
  }

}
