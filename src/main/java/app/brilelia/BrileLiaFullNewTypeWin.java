package app.brilelia;

import java.util.ArrayList;
import java.util.List;

/**
 * Dieses Gewinnobjekt wird für Voll Lotto neuen Typs verwendet.
 *
 *
 */
public class BrileLiaFullNewTypeWin extends BrileLiaSystemWin {

  /**
   System-Gewinnobjekt für Lotto, neuer Typ.
   */
  public BrileLiaFullNewTypeWin( final LottoPlay tipp,
                                    final String currencyCode,
                                    final int winClass,
                                    final int count,
                                    final long[] amounts ) {
    super( tipp, currencyCode, winClass, count, amounts );
  }

  /**
   WinTable für Lotto neuen Typs: je Anzahl Basiszahlen (7-13) eine Zeile
   je Trefferart mit der Anzahl Gewinne in den Gewinnklassen 1 - 9.
   */
  private static short[][][] winTable = {
    { // 7 Basiszahlen
      { 1,0,6,0,0,0,0,0,0 }, { 0,1,0,6,0,0,0,0,0 },
      { 0,0,2,0,5,0,0,0,0 }, { 0,0,0,2,0,5,0,0,0 },
      { 0,0,0,0,3,0,4,0,0 }, { 0,0,0,0,0,3,0,4,0 },
      { 0,0,0,0,0,0,4,0,3 }, { 0,0,0,0,0,0,0,4,0 },
      { 0,0,0,0,0,0,0,0,5 }
    },
    { // 8 Basiszahlen
      { 1,0,12,0,15,0,0,0,0 }, { 0,1,0,12,0,15,0,0,0 },
      { 0,0,3,0,15,0,10,0,0 }, { 0,0,0,3,0,15,0,10,0 },
      { 0,0,0,0,6,0,16,0,6 }, { 0,0,0,0,0,6,0,16,0 },
      { 0,0,0,0,0,0,10,0,15 }, { 0,0,0,0,0,0,0,10,0 },
      { 0,0,0,0,0,0,0,0,15 }
    },
    { // 9 Basiszahlen
      { 1,0,18,0,45,0,20,0,0 }, { 0,1,0,18,0,45,0,20,0 },
      { 0,0,4,0,30,0,40,0,10 }, { 0,0,0,4,0,30,0,40,0 },
      { 0,0,0,0,10,0,40,0,30 }, { 0,0,0,0,0,10,0,40,0 },
      { 0,0,0,0,0,0,20,0,45 }, { 0,0,0,0,0,0,0,20,0 },
      { 0,0,0,0,0,0,0,0,35 }
    },
    { // 10 Basiszahlen
      { 1,0,24,0,90,0,80,0,15 }, { 0,1,0,24,0,90,0,80,0 },
      { 0,0,5,0,50,0,100,0,50 }, { 0,0,0,5,0,50,0,100,0 },
      { 0,0,0,0,15,0,80,0,90 }, { 0,0,0,0,0,15,0,80,0 },
      { 0,0,0,0,0,0,35,0,105 }, { 0,0,0,0,0,0,0,35,0 },
      { 0,0,0,0,0,0,0,0,70 }
    },
    { // 11 Basiszahlen
      { 1,0,30,0,150,0,200,0,75 }, { 0,1,0,30,0,150,0,200,0 },
      { 0,0,6,0,75,0,200,0,150 }, { 0,0,0,6,0,75,0,200,0 },
      { 0,0,0,0,21,0,140,0,210 }, { 0,0,0,0,0,21,0,140,0 },
      { 0,0,0,0,0,0,56,0,210 }, { 0,0,0,0,0,0,0,56,0 },
      { 0,0,0,0,0,0,0,0,126 }
    },
    { // 12 Basiszahlen
      { 1,0,36,0,225,0,400,0,225 }, { 0,1,0,36,0,225,0,400,0 },
      { 0,0,7,0,105,0,350,0,350 }, { 0,0,0,7,0,105,0,350,0 },
      { 0,0,0,0,28,0,224,0,420 }, { 0,0,0,0,0,28,0,224,0 },
      { 0,0,0,0,0,0,84,0,378 }, { 0,0,0,0,0,0,0,84,0 },
      { 0,0,0,0,0,0,0,0,210 }
    },
    { // 13 Basiszahlen
      { 1,0,42,0,315,0,700,0,525 }, { 0,1,0,42,0,315,0,700,0 },
      { 0,0,8,0,140,0,560,0,700 }, { 0,0,0,8,0,140,0,560,0 },
      { 0,0,0,0,36,0,336,0,756 }, { 0,0,0,0,0,36,0,336,0 },
      { 0,0,0,0,0,0,120,0,630 }, { 0,0,0,0,0,0,0,120,0 },
      { 0,0,0,0,0,0,0,0,330 }
    }
  };

  /**
   * This builds the wins of a full system from the hit count alone, via
   * winTable[numberCount-7][row]. anzer is the number of drawn main numbers in the tip. Below 2,
   * or at 2 without the Superzahl, the list stays empty.
   */
  public static List<BrileLiaFullNewTypeWin> computeWins( final LottoPlay tipp,
                                                              final String currencyCode,
                                                              final int anzer,
                                                              final boolean mitSuper,
                                                              final long[] gewinne ) {
    final int gewinnZahlen = tipp.getVariant().getNumbers();
    // Only 7 to 13 numbers have a table block, so any other count fails before a lookup.
    if( (gewinnZahlen < 7) || (gewinnZahlen > 13) ) {
      throw new RuntimeException( "Invalid no of gewinnZahlen in BrileLiaLottoVollNewTypeWin#computeWins()" );
    }
    final int arrzeile = gewinnZahlen - 7;    // 0..6
    if( anzer > 6 ) {
      throw new IllegalArgumentException( "Invalid hitCount = " + anzer + " in BrileLiaLottoVollNewTypeWin#computeWins()" );
    }
    final List<BrileLiaFullNewTypeWin> result = new ArrayList<BrileLiaFullNewTypeWin>();
    // This equals anzer >= 3, or anzer == 2 with the Superzahl, so the final else branch only sees
    // 2 hits.
    if( !(anzer < 2) && !((anzer == 2) && !mitSuper) ) {
        // Zeile der Gewinntabelle je nach Trefferzahl und Superzahl
        int sp;   
        if( anzer == 6 ) {
          sp = mitSuper ? 0 : 1;     // anzer=6: SZ Sp = 0, ohne SZ Sp = 1
        }
        else if( anzer == 5 ) {
          sp = mitSuper ? 2 : 3;     // anzer=5: SZ Sp = 2, ohne SZ Sp = 3
        }
        else if( anzer == 4 ) {
          sp = mitSuper ? 4 : 5;     // anzer=4: SZ Sp = 4, ohne SZ Sp = 5
        }
        else if( anzer == 3 ) {
          sp = mitSuper ? 6 : 7;     // anzer=3: SZ Sp = 6, ohne SZ Sp = 7
        }
        else {                       // anzer == 2
          if( mitSuper ) {
            sp = 8;                  // anzer=2: SZ Sp = 8
          }
          else throw new IllegalArgumentException( "Parm. hitCount = " + anzer + " invalid in computeWins()" );
        }
        // Example: 7 numbers and 6 hits with the Superzahl pick {1,0,6,...}. That is one class-1
        // win and six class-3 wins, covering all seven sub-tips.
        final short[] wnr = winTable[arrzeile][sp];
        for( int klasse = 0; klasse < wnr.length; klasse++ ) {
          // Zero entries are skipped, so every win passes the constructor's count >= 1 check, and
          // the nine columns keep classes within 1 to 9.
          if( wnr[klasse] > 0 ) {
            result.add(new BrileLiaFullNewTypeWin( tipp, currencyCode, klasse+1, wnr[klasse], gewinne ));
          }
        }
    }
    return result;
  }

  /**
   * Skaliert den Gewinn im Verhältnis getSelectedShares() / getTotalShares().
   */
  @Override
  public long getPrize() {
    // super.getPrize already multiplies by count and doubles class 1 for a doubled jackpot.
    final long result = super.getPrize();
    final LottoPlay tipp = (LottoPlay) getPlay();
    // Scaling applies only when both values are positive, and otherwise the unscaled prize is
    // returned. Example: 1200 with drawNumber 1 and matchCount 4 gives 300.
    if( (tipp.getTotalShares() > 0) && (tipp.getSelectedShares() > 0) ) {
      // A long times a double is double arithmetic, and Math.round(double) returns a long, so the
      // result has double precision and long range.
      return Math.round( result * ((double) tipp.getSelectedShares() / (double) tipp.getTotalShares()) );
    }
     else return result;
  }

}
