/*
 * Builds and caches, per LottoVariant, a 0/1 table of which of the variant's numbers each played
 * row holds. buildMatrix walks every six-number combination in lexicographic order with
 * nextCombination and keeps rows spaced evenly by index. countRows supplies the total that this
 * spacing is based on. getMatrix is the entry point and builds each table once.
 */
package app.brilelia;

import java.util.EnumMap;
import java.util.Map;

/**
 * The rows a system variant plays: matrix[i][j] is 1 if the play's number at position i is in
 * row j. Every row holds 6 of the variant's numbers. A full system (VOLL) plays all
 * C(numbers, 6) rows in lexicographic order; a VEW system plays getCombinations() of them,
 * taken at even steps through that order (the vendor's VEW tables are not in this code).
 */
public class LottoMatrix {

  /**
   * Filled lazily and shared by all callers; only getMatrix writes it, under its class lock.
   */
  private static final Map<LottoVariant, byte[][]> matrices = new EnumMap<LottoVariant, byte[][]>(LottoVariant.class);

  /** Gets the matrix of the variant, built once. */
  public static synchronized byte[][] getMatrix(LottoVariant variant) {
    // Callers receive the cached array itself, so a write into it shows up in every later
    // getMatrix result.
    byte[][] matrix = matrices.get(variant);
    if (matrix == null) {
      matrix = buildMatrix(variant);
      matrices.put(variant, matrix);
    }
    return matrix;
  }

  /** Builds the matrix byte[numbers][combinations] of the variant. */
  public static byte[][] buildMatrix(LottoVariant variant) {
    final int n = variant.getNumbers();
    final int rows = variant.getCombinations();
    final long total = countRows(n);
    byte[][] matrix = new byte[n][rows];
    int[] combi = {0, 1, 2, 3, 4, 5};
    long index = 0;
    for (int j = 0; j < rows; j++) {
      // the j-th row is combination number j * total / rows
      long wanted = j * total / rows;
      // index only grows, so combi is advanced and never reset. wanted is at most (rows - 1) *
      // total / rows, which is below total, so nextCombination never steps past the last
      // combination. Example: total 84 and rows 12 pick combinations 0, 7, 14 and so on.
      while (index < wanted) {
        nextCombination(combi, n);
        index++;
      }
      for (int k : combi) {
        matrix[k][j] = 1;
      }
    }
    return matrix;
  }

  /** C(numbers, 6): the number of different rows of 6 out of numbers. */
  public static long countRows(int numbers) {
    // After step k, result is C(numbers - 6 + k, k), so each division is exact. Example for 7: 2,
    // 3, 4, 5, 6, 7.
    long result = 1;
    for (int k = 1; k <= 6; k++) {
      result = result * (numbers - 6 + k) / k;
    }
    return result;
  }

  // steps combi (ascending positions 0..n-1) to the next combination in lexicographic order
  private static void nextCombination(int[] combi, int n) {
    // Finds the rightmost position still below its highest value n - 6 + i. Example with n 7: in
    // {0,1,2,3,4,6} the last entry is at its limit, so position 4 rises to 5 and the tail refills,
    // giving {0,1,2,3,5,6}.
    int i = combi.length - 1;
    while (combi[i] == n - combi.length + i) {
      i--;
    }
    combi[i]++;
    for (int k = i + 1; k < combi.length; k++) {
      combi[k] = combi[k - 1] + 1;
    }
  }
}
