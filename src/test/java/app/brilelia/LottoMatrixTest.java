/*
 * Tests LottoMatrix tables against LottoPlay expansion. Each matrix column marks with 1 the play's
 * numbers that make up one row of six, and expandPlays must produce the same set of rows. Rows are
 * collected into sets of sorted lists, so order is ignored and duplicates would shrink the count.
 */
package app.brilelia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.lottery.filter.Play;
import de.callavan.lotto.TestApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rows of 6 numbers a system play of 6 aus 49 stands for. */
@RunWith(RobolectricTestRunner.class)
public class LottoMatrixTest {

	@Before
	public void setUp() {
		TestApp.start();
	}

	/** The matrix's columns as rows of the play's numbers, each checked to hold 6 of them. */
	private static Set<List<Integer>> rows(byte[][] matrix, int[] numbers) {
		Set<List<Integer>> rows = new HashSet<>();
		// Column j is one row: number i belongs to it when matrix[i][j] is 1, and a column with
		// more than six marks already fails on row[k++] before the count check.
		for (int j = 0; j < matrix[0].length; j++) {
			Integer[] row = new Integer[6];
			int k = 0;
			for (int i = 0; i < numbers.length; i++) {
				if (matrix[i][j] == 1) row[k++] = numbers[i];
			}
			assertEquals(6, k);
			rows.add(Arrays.asList(row));
		}
		return rows;
	}

	private static Set<List<Integer>> rows(Play[] plays) {
		Set<List<Integer>> rows = new HashSet<>();
		for (Play play : plays) {
			Integer[] row = new Integer[6];
			// Cloned before sorting so the play's own numbers stay unchanged; sorting makes these
			// rows comparable with the ascending matrix rows.
			int[] numbers = play.getPrimNumbers().clone();
			assertEquals(6, numbers.length);
			Arrays.sort(numbers);
			for (int k = 0; k < 6; k++) row[k] = numbers[k];
			rows.add(Arrays.asList(row));
		}
		return rows;
	}

	private static LottoPlay play(LottoVariant variant) {
		LottoPlay play = new LottoPlay(new LottoTicket());
		play.setPlayType(LottoPlayType.fromVariant(variant));
		int[] numbers = new int[variant.getNumbers()];
		// Numbers 1, 3, 5, ... are distinct and ascending; the largest variant, with 13 numbers,
		// ends at 25.
		for (int i = 0; i < numbers.length; i++) numbers[i] = 2 * i + 1;
		play.setPrimNumbers(numbers);
		return play;
	}

	/** A full system of n numbers plays every one of the C(n, 6) different rows. */
	@Test
	public void fullSystemPlaysAllRowsOfSix() {
		// These are C(n, 6) for n = 7 to 13, e.g. C(8, 6) = 8·7/2 = 28; since the set drops
		// duplicates, reaching the count means every possible row appears.
		int[] expected = {7, 28, 84, 210, 462, 924, 1716};
		LottoVariant[] full = {LottoVariant.VOLL7, LottoVariant.VOLL8, LottoVariant.VOLL9, LottoVariant.VOLL10,
				LottoVariant.VOLL11, LottoVariant.VOLL12, LottoVariant.VOLL13};
		for (int v = 0; v < full.length; v++) {
			LottoPlay play = play(full[v]);
			Set<List<Integer>> rows = rows(LottoMatrix.getMatrix(full[v]), play.getPrimNumbers());
			assertEquals(full[v].name(), expected[v], rows.size());
		}
		// the play itself splits into the same rows
		LottoPlay voll8 = play(LottoVariant.VOLL8);
		assertEquals(rows(LottoMatrix.getMatrix(LottoVariant.VOLL8), voll8.getPrimNumbers()), rows(voll8.expandPlays()));
	}

	/** A partial system (VEW) plays as many different rows of its numbers as it counts lines. */
	@Test
	public void partialSystemPlaysItsCountOfRows() {
		for (LottoVariant variant : LottoVariant.values()) {
			if (!variant.isVew()) continue;
			assertTrue(variant.name(), variant.isValid());
			LottoPlay play = play(variant);
			Set<List<Integer>> rows = rows(play.expandPlays());
			assertEquals(variant.name(), variant.getCombinations(), rows.size());
			assertEquals(variant.name(), rows, rows(LottoMatrix.getMatrix(variant), play.getPrimNumbers()));
		}
	}
}
