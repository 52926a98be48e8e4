/*
 * Evaluates a new-type system play. computeWins finds which positions of the tip's numbers were
 * drawn, then collectWins walks every column of the variant's LottoMatrix, counts the hit
 * positions marked 1 in that column and maps the count to a class from 1 to 9. The result holds
 * one object per class that occurred, carrying the number of columns in that class. The list is
 * empty when there are fewer than three hits, or two hits without Superzahl.
 */
package app.brilelia;

import java.util.ArrayList;
import java.util.List;

/**
 * Dieses Gewinnobjekt wird für Sys Lotto neuen Typs verwendet.
 *
 */
public class BrileLiaSystemNewTypeWin extends BrileLiaSystemWin {

  /**
   System-Gewinnobjekt für Lotto, neuen Typs.
   */
  public BrileLiaSystemNewTypeWin( final LottoPlay tipp,
                                            final String currencyCode,
                                            final int gewinnklasse,
                                            final int spieleZahl,
                                            final long[] gewinne ) {
    super( tipp, currencyCode, gewinnklasse, spieleZahl, gewinne );
  }

  /**
   * Sys Lotto, neuen Typs.
   * @param tipp       der Tipp-Spielteil
   * @param currencyCode der Währungscode
   * @param primZahlen die gezogenen 6 Hauptzahlen
   * @param mitSuper   Superzahl mitgezogen
   * @param gewinne    die Gewinnbeträge
   */
  public static List<BrileLiaSystemNewTypeWin> computeWins( final LottoPlay tipp,
                                                                final String currencyCode,
                                                                final int[] primZahlen,
                                                                final boolean mitSuper,
                                                                final long[] gewinne ) {
    // Only variants that report isVoll and isValid are accepted, since the matrix lookup below
    // depends on them.
    if( !tipp.getVariant().isVoll() || !tipp.getVariant().isValid() ) {
      throw new IllegalArgumentException( "Play  = " + tipp + " in computeWins()" );
    }
    if( primZahlen.length != 6 ) {
      throw new IllegalArgumentException( "Invalid length of primNumbers = " + primZahlen.length + " in computeWins()");
    }
    int anzer = 0;
    // lfdTreffer records the tip position of each hit in ascending order, and anzer counts the
    // hits. The break ensures that each tip number is counted at most once.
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
    }
    // Fewer hits cannot give a win in any column, so the matrix is not consulted. For example, two
    // hits without Superzahl return an empty list.
    if( (anzer > 2) || ((anzer == 2) && mitSuper) ) {
      return collectWins( tipp, currencyCode,
                          LottoMatrix.getMatrix(tipp.getVariant()),
                          lfdTreffer, anzer, mitSuper, gewinne );
    }
    else {
      return new ArrayList<BrileLiaSystemNewTypeWin>();
    }
  }

  /**
   * Sammelt die 9 möglichen Gewinnklassen ein.
   */
  private static List<BrileLiaSystemNewTypeWin> collectWins( final LottoPlay tipp,
                                                                final String currencyCode,
                                                                final byte[][] matrix,
                                                                final int[] lfdTreffer,
                                                                final int anzahl,
                                                                final boolean mitSuper,
                                                                final long[] gewinne ) {
    final List<BrileLiaSystemNewTypeWin> result = new ArrayList<BrileLiaSystemNewTypeWin>();
    // Each row of the matrix stands for one tip position, and each column is scored separately.
    // The width is taken from row 0.
    final int spalten = matrix[0].length;
    // klasse[k] counts the columns that fall into class k+1.
    final int[] klasse = new int[9];
    for( int s = 0; s < spalten; s++ ) {
      int anz = 0;
      for( int m = 0; m < anzahl; m++ ) { 
        if( matrix[ lfdTreffer[m] ][s] == 1 ) anz++;
      }
      // This is the same threshold as in computeWins, applied to one column. With Superzahl, a
      // column with 4 marked hits gives class 5, so klasse[4] is increased.
      if( (anz > 2) || ((anz == 2) && mitSuper) ) {
        final int gewinnK  = winClassOf( anz, mitSuper );
        klasse[gewinnK-1] += 1;
      }
    }
    // Only classes with at least one column produce an object, so a class never has a count of
    // zero, which the constructor would reject.
    for( int gk = 0; gk < 9; gk++ ) {
      if( klasse[gk] > 0 ) {
        final BrileLiaSystemNewTypeWin gewinn = new BrileLiaSystemNewTypeWin( tipp, currencyCode,
                                                                                     gk+1, klasse[gk], gewinne );
        result.add( gewinn );
      }
    }
    
    return result;
  }
  
}
