/*
 * Holds one Beltemex drawing: three optional top-rank numbers, three lists of further winning
 * numbers, a flag and a prize table. The constructor checks that at least one rank is present and
 * that the prize table has 17 entries. Seventeen is also the number of win classes that
 * BelteMexWin prices. The table is kept as a primitive long array. The three neighbour getters
 * give the numbers just below and above each top rank, leaving out any value below 0.
 */
package app.beltemex;

import app.lottery.filter.Drawing;

import org.jetbrains.annotations.NotNull;
import org.threeten.bp.LocalDate;

/**
 * Drawing for Beltemex. Single ranks may be null and rank lists empty, but not all of them at once.
 */
public final class BelteMexDrawing extends Drawing {

    private final Integer firstNo;
    private final Integer secondNo;
    private final Integer thirdNo;

    /**
     * The constructor stores the caller's arrays, and the getters return those same arrays, so a
     * change made on either side is seen by the drawing.
     */
    private final Integer[] rank4Nos;
    private final Integer[] rank5Nos;
    private final Integer[] pedreaNos;
    private final boolean flag;

    @Override
    public Beltemex getLottery() {
        return Beltemex.Companion.getInstance();
    }

    /**
     * At least one rank argument must be given.
     *
     * @param prizes    exactly 17 values
     * @throws IllegalArgumentException if no rank is given or prizes has not 17 values
     */
    public BelteMexDrawing(
      @NotNull LocalDate date,
      Integer firstNo,
      Integer secondNo,
      Integer thirdNo,
      @NotNull Integer[] rank4Nos,
      @NotNull Integer[] rank5Nos,
      @NotNull Integer[] pedreaNos,
      @NotNull Long[] prizes,
      boolean flag) {
        this.firstNo = firstNo;
        this.secondNo = secondNo;
        this.thirdNo = thirdNo;
        this.rank4Nos = rank4Nos;
        this.rank5Nos = rank5Nos;
        this.pedreaNos = pedreaNos;
        this.flag = flag;

        if (firstNo == null && secondNo == null && thirdNo == null &&
          rank4Nos.length == 0 && rank5Nos.length == 0 && pedreaNos.length == 0) {
            throw new IllegalArgumentException("At least one rank argument must be not null / not empty");
        }

        // Each prize entry lines up with one win class, so exactly 17 are needed; any other length
        // throws before date and prizes are set.
        if (prizes.length != 17) {
            throw new IllegalArgumentException("prizes contain " + prizes.length + " prices. Should be 17");
        }

        this.date = date;
        // The Kotlin helper turns the boxed Long array into the primitive long array the base
        // class keeps.
        this.prizes = kotlin.collections.ArraysKt.toLongArray(prizes);
    }

    public final boolean isFlag() {
        return flag;
    }

    public final Integer[] getPedreaNos() {
        return pedreaNos;
    }

    public final Integer getFirstNo() {
        return firstNo;
    }

    public final Integer getSecondNo() {
        return secondNo;
    }

    public final Integer getThirdNo() {
        return thirdNo;
    }

    public final Integer[] getRank4Nos() {
        return rank4Nos;
    }

    public final Integer[] getRank5Nos() {
        return rank5Nos;
    }

    /**
     * Returns an empty array when there is no first prize number. When it is 0 the result is only
     * [1], so no negative neighbour appears. Otherwise both sides are returned: 4521 gives [4520,
     * 4522].
     */
    public final Integer[] getFirstNeighbours() {
        Integer[] neighbours;
        if (firstNo == null) {
            neighbours = new Integer[0];
        } else {
            neighbours = (firstNo != 0) ? new Integer[]{(firstNo - 1), (firstNo + 1)} :
              new Integer[]{(firstNo + 1)};
        }
        return neighbours;
    }

    /**
     * Same rule as getFirstNeighbours, applied to the second prize number.
     */
    public final Integer[] getSecondNeighbours() {
        Integer[] neighbours;
        if (secondNo == null) {
            neighbours = new Integer[0];
        } else {
            neighbours = (secondNo != 0) ? new Integer[]{(secondNo - 1), (secondNo + 1)} :
              new Integer[]{(secondNo + 1)};
        }
        return neighbours;
    }

    /**
     * Same rule as getFirstNeighbours, applied to the third prize number.
     */
    public final Integer[] getThirdNeighbours()
    {
        Integer[] neighbours;
        if (thirdNo == null) {
            neighbours = new Integer[0];
        } else {
            neighbours = (thirdNo != 0) ? new Integer[]{(thirdNo - 1), (thirdNo + 1)} :
              new Integer[]{(thirdNo + 1)};
        }

        return neighbours;
    }

}
