/*
 * Evaluates an old-type system play. computeWins finds the tip positions of the drawn main numbers
 * and of the Zusatzzahl, and collectWins scores each matrix column by its number of hits and
 * whether that column also contains the Zusatzzahl. Columns with at least three hits are tallied
 * into classes 1 to 8, and one object is made per class that occurs. Superzahl applies to the
 * whole play and only affects columns with six hits.
 */
package app.brilelia;

import java.util.ArrayList;
import java.util.List;

/**
 * Dieses Gewinnobjekt wird für System Lotto alten Typs verwendet.<br><br>
 *
 *
 */
public class BrileLiaSystemOldTypeWin extends BrileLiaOldSystemWin {

  /**
   System-Gewinnobjekt für Lotto, alten Typs.
   */
  public BrileLiaSystemOldTypeWin( final LottoPlay tipp,
                                            final String currencyCode,
                                            final int gewinnklasse,
                                            final int count,
                                            final long[] amounts ) {
    super( tipp, currencyCode, gewinnklasse, count, amounts );
  }

  /**
   * Sys Lotto, alten Typs.
   * @param tipp          der Tipp-Spielteil
   * @param currencyCode  der Währungscode
   * @param primZahlen    die gezogenen 6 Hauptzahlen
   * @param zusatzZahl    die 7. Zahl von der Ziehung
   * @param superZahl     Superzahl mitgezogen
   * @param amounts       die Gewinnbeträge
   */
  public static List<BrileLiaSystemOldTypeWin> computeWins( final LottoPlay tipp,
                                                                final String currencyCode,
                                                                final int[] primZahlen,
                                                                final int zusatzZahl,
                                                                final boolean superZahl,
                                                                final long[] amounts ) {
    if( !tipp.getVariant().isVoll() || !tipp.getVariant().isValid() ) {
      throw new IllegalArgumentException( "Play  = " + tipp + " in computeWins()" );
    }
    if( primZahlen.length != 6 ) {
      throw new IllegalArgumentException( "Invalid length of primNumbers = " + primZahlen.length + " in computeWins()");
    }
    int anzer = 0;
    // The value -1 means that the Zusatzzahl is not among the tip's numbers.
    int zlfdTreffer = -1;
    final int[] lfdTreffer = new int[6];
    final int[] primzahlen = tipp.getPrimNumbers();
    for( int i = 0; i < primzahlen.length; i++ ) {
      final int tzahl = primzahlen[i];
      for( final int aPrimZahlen : primZahlen ) {
        if( tzahl == aPrimZahlen ) {
          lfdTreffer[anzer] = i;
          anzer += 1;
          break;
        }
      }
      // This check runs apart from the main-number loop, so a tip number is compared with the
      // Zusatzzahl whether or not it was also a hit.
      if( tzahl == zusatzZahl ) {
        // A second tip position that equals the Zusatzzahl stops the evaluation with an exception.
        if( zlfdTreffer != -1 ) {
          throw new RuntimeException("Multiple hits for ZusatzZahl in BrileLiaLottoVewOldTypeWin#computeGewinne()");
        }
        zlfdTreffer = i;
      }
    }
    // The old type has no two-hit class, so below three hits the list is empty and no matrix is
    // needed.
    if( anzer >= 3 ) {
      return collectWins( tipp, currencyCode,
                          LottoMatrix.getMatrix(tipp.getVariant()),
                          lfdTreffer, anzer, zlfdTreffer,superZahl, amounts );
    }
    else {
      return new ArrayList<BrileLiaSystemOldTypeWin>();
    }
  }

  /**
   * Sammelt die 8 möglichen Gewinnklassen ein.
   */
  private static List<BrileLiaSystemOldTypeWin> collectWins( final LottoPlay tipp,
                                                                final String currencyCode,
                                                                final byte[][] matrix,
                                                                final int[] lfdTreffer,
                                                                final int anzahl,
                                                                final int zlfdTreffer,
                                                                final boolean superZahl,
                                                                final long[] amounts ) {
    final List<BrileLiaSystemOldTypeWin> result = new ArrayList<BrileLiaSystemOldTypeWin>();
    final int spalten = matrix[0].length;
    // klasse[k] counts the columns in class k+1; eight entries match the old classes.
    final int[] klasse = new int[8];
    for( int s = 0; s < spalten; s++ ) {
      int anz = 0;
      for( int m = 0; m < anzahl; m++ ) { 
        if( matrix[lfdTreffer[m]][s] == 1 ) anz++;
      }
      // A column gets the Zusatzzahl bonus only if the Zusatzzahl is in the tip at all and its row
      // is marked in this column.
      final boolean zzhit = zlfdTreffer > -1 ? (matrix[zlfdTreffer][s] == 1) : false;
      // Two or fewer hits fall through to class 0 in winClassOf, which would index klasse at -1,
      // so such columns are skipped here.
      if( anz > 2 ) {
        // For example, 5 hits with zzhit give class 3, and 6 hits give class 1 whenever superZahl
        // is set, whatever zzhit is.
        final int gewinnK  = winClassOf( anz, zzhit, superZahl );
        klasse[gewinnK-1] += 1;
      }
    }
    // One object is created per class that has columns, with the column count as its count.
    for( int gk = 0; gk < 8; gk++ ) {
      if( klasse[gk] > 0 ) {
        final BrileLiaSystemOldTypeWin gewinn = new BrileLiaSystemOldTypeWin( tipp, currencyCode,
                                                                                     gk+1, klasse[gk], amounts );
        result.add( gewinn );
      }
    }
    return result;
  }

}
