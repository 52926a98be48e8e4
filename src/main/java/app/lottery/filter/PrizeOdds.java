/*
 * Counts and lists the number combinations that a system play stands for. A static table, built on
 * first use, maps a four-int key to the number of combinations, and PlayType.getCombinationCount
 * reads it. combinations enumerates every subset of a fixed size by growing a set of NumberSet
 * values one input number at a time. crossCombinations multiplies primary and secondary subsets
 * into NumberPair results, which Play.applyPrimAndSecNumbers can copy into expanded plays.
 */
package app.lottery.filter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PrizeOdds {
    
    /**
     * Built lazily by getOdds and returned as is, so every caller sees the same map instance.
     */
    static private Map<OddsKey,Integer> oddsTable;
    
    
    static public Map<OddsKey,Integer> getOdds() {
        if (oddsTable == null) {
            oddsTable = buildOdds();
        }
        return oddsTable;
    }

    /**
     * Returns every combinationSize-element subset of numbers as its own NumberSet, in HashSet
     * order, so callers must not rely on ordering. It seeds the set with the first combinationSize
     * numbers and lets extendCombinations fold in each later number. Example: size 2 over {1,2,3}
     * starts from {1,2}, then 3 adds {3,2} and {1,3}, giving 3 sets. numbers must be non-null and
     * hold at least combinationSize entries, or arraycopy throws; a size of 0 yields one empty
     * set.
     */
    static public NumberSet[] combinations(int combinationSize, int[] numbers) {
        int[] numberSetInit = new int[combinationSize];
        System.arraycopy(numbers, 0, numberSetInit, 0, combinationSize);
        NumberSet numberSetInst = new NumberSet(numberSetInit);
        Set<NumberSet> numberSetMap = new HashSet<NumberSet>();
        numberSetMap.add(numberSetInst);
        for (int i = combinationSize; i < numbers.length; i++) {
            extendCombinations(combinationSize, numberSetMap, numbers[i]);
        }
        return numberSetMap.toArray(new NumberSet[numberSetMap.size()]);
    }

    // Adds every combination obtained by replacing one position of an existing combination with the new number.
    static private void extendCombinations(int combinationSize, Set<NumberSet> numberSetMap, int newNumber) {
        // New sets are gathered separately and merged only after the loops, because adding to
        // numberSetMap while iterating it throws ConcurrentModificationException. It would also
        // let a set made in this round be extended again with the same number.
        Set<NumberSet> newMap = new HashSet<NumberSet>();
        for (int i = 0; i < combinationSize; i++) {
            for (NumberSet numberSet: numberSetMap) {
                int[] numbers = numberSet.numbers;
                int[] newNumbers = new int[combinationSize];
                System.arraycopy(numbers, 0, newNumbers, 0, combinationSize);
                // Each existing set yields combinationSize variants, one per replaced slot; a
                // variant that already exists collapses into it through NumberSet equality and the
                // sum-based hash.
                newNumbers[i] = newNumber;
                newMap.add(new NumberSet(newNumbers));
            }
        }
        numberSetMap.addAll(newMap);
    }

    /**
     * Uses the play type's pool sizes as subset sizes. For example, 7 primary numbers with pool 5
     * and 2 secondary numbers with pool 2 give 21 × 1 = 21 pairs. Both number arrays must be
     * non-null, so a play without secondary numbers throws here.
     */
    static public NumberPair[] getNumberPairs(Play play) {
        return crossCombinations(play.getPlayType().getPrimPool(), play.getPrimNumbers(), play.getPlayType().getSecPool(), play.getSecNumbers());
    }
    
    /**
     * Pairs every subset of A with every subset of B, so the result length is the product of the
     * two counts. The outer loop runs over A, so results are grouped by primary subset.
     */
    static public NumberPair[] crossCombinations(int combinationSizeA, int[] numbersA, int combinationSizeB, int[] numbersB) {
        NumberSet[] pairsA = combinations(combinationSizeA, numbersA);
        NumberSet[] pairsB = combinations(combinationSizeB, numbersB);
        NumberPair[] pairs = new NumberPair[pairsA.length * pairsB.length];
        int dest = 0;
        for (NumberSet numberSetA : pairsA) {
            for (NumberSet numberSetB : pairsB) {
                NumberPair pair = new NumberPair();
                // The NumberSet arrays go in without copying, so all pairs built from one subset
                // share one array object.
                pair.primary = numberSetA.numbers;
                pair.secondary = numberSetB.numbers;
                pairs[dest] = pair;
                dest++;
            }
        }
        return pairs;
    }

    /**
     * Every value matches C(a, c) × C(b, d) for a key (a, b, c, d): (7, 4, 5, 2) gives 21 × 6 =
     * 126, and (6, 0, 5, 0) gives 6 × 1 = 6. PlayType passes its counts as the first two fields
     * and its pools as the last two. When a key is put twice, the later value replaces the earlier
     * one.
     */
    private static Map<OddsKey, Integer> buildOdds() {
        Map<OddsKey, Integer> oddsTableMap = new HashMap<OddsKey, Integer>();
        oddsTableMap.put(new OddsKey(11, 1, 5, 1), 462);
        oddsTableMap.put(new OddsKey(16, 2, 5, 2), 4368);
        oddsTableMap.put(new OddsKey(7, 4, 5, 2), 126);
        oddsTableMap.put(new OddsKey(6, 8, 5, 2), 168);
        oddsTableMap.put(new OddsKey(7, 4, 5, 2), 126);
        oddsTableMap.put(new OddsKey(7, 7, 5, 2), 441);
        oddsTableMap.put(new OddsKey(8, 3, 5, 2), 168);
        oddsTableMap.put(new OddsKey(10, 5, 5, 2), 2520);
        oddsTableMap.put(new OddsKey(9, 6, 5, 2), 1890);
        oddsTableMap.put(new OddsKey(12, 3, 5, 2), 2376);
        oddsTableMap.put(new OddsKey(11, 1, 5, 1), 462);
        oddsTableMap.put(new OddsKey(6, 5, 5, 2), 60);
        oddsTableMap.put(new OddsKey(17, 1, 5, 1), 6188);
        oddsTableMap.put(new OddsKey(8, 3, 5, 2), 168);
        oddsTableMap.put(new OddsKey(15, 2, 5, 2), 3003);
        oddsTableMap.put(new OddsKey(8, 10, 5, 2), 2520);
        oddsTableMap.put(new OddsKey(6, 1, 5, 1), 6);
        oddsTableMap.put(new OddsKey(6, 3, 5, 2), 18);
        oddsTableMap.put(new OddsKey(9, 1, 5, 1), 126);
        oddsTableMap.put(new OddsKey(8, 4, 5, 2), 336);
        oddsTableMap.put(new OddsKey(6, 8, 5, 2), 168);
        oddsTableMap.put(new OddsKey(16, 1, 5, 1), 4368);
        oddsTableMap.put(new OddsKey(5, 6, 5, 2), 15);
        oddsTableMap.put(new OddsKey(7, 5, 5, 2), 210);
        oddsTableMap.put(new OddsKey(16, 1, 5, 1), 4368);
        oddsTableMap.put(new OddsKey(12, 3, 5, 2), 2376);
        oddsTableMap.put(new OddsKey(10, 5, 5, 2), 2520);
        oddsTableMap.put(new OddsKey(6, 11, 5, 2), 330);
        oddsTableMap.put(new OddsKey(6, 4, 5, 2), 36);
        oddsTableMap.put(new OddsKey(5, 10, 5, 2), 45);
        oddsTableMap.put(new OddsKey(8, 1, 5, 1), 56);
        oddsTableMap.put(new OddsKey(9, 4, 5, 2), 756);
        oddsTableMap.put(new OddsKey(12, 4, 5, 2), 4752);
        oddsTableMap.put(new OddsKey(6, 6, 5, 2), 90);
        oddsTableMap.put(new OddsKey(15, 1, 5, 1), 3003);
        oddsTableMap.put(new OddsKey(15, 1, 5, 1), 3003);
        oddsTableMap.put(new OddsKey(5, 1, 5, 1), 1);
        oddsTableMap.put(new OddsKey(7, 3, 5, 2), 63);
        oddsTableMap.put(new OddsKey(8, 1, 5, 1), 56);
        oddsTableMap.put(new OddsKey(8, 2, 5, 2), 56);
        oddsTableMap.put(new OddsKey(9, 3, 5, 2), 378);
        oddsTableMap.put(new OddsKey(10, 2, 5, 2), 252);
        oddsTableMap.put(new OddsKey(8, 7, 5, 2), 1176);
        oddsTableMap.put(new OddsKey(7, 1, 5, 1), 21);
        oddsTableMap.put(new OddsKey(5, 4, 5, 2), 6);
        oddsTableMap.put(new OddsKey(5, 8, 5, 2), 28);
        oddsTableMap.put(new OddsKey(13, 3, 5, 2), 3861);
        oddsTableMap.put(new OddsKey(5, 7, 5, 2), 21);
        oddsTableMap.put(new OddsKey(7, 8, 5, 2), 588);
        oddsTableMap.put(new OddsKey(7, 5, 5, 2), 210);
        oddsTableMap.put(new OddsKey(11, 2, 5, 2), 462);
        oddsTableMap.put(new OddsKey(5, 3, 5, 2), 3);
        oddsTableMap.put(new OddsKey(6, 4, 5, 2), 36);
        oddsTableMap.put(new OddsKey(12, 1, 5, 1), 792);
        oddsTableMap.put(new OddsKey(8, 5, 5, 2), 560);
        oddsTableMap.put(new OddsKey(7, 6, 5, 2), 315);
        oddsTableMap.put(new OddsKey(11, 4, 5, 2), 2772);
        oddsTableMap.put(new OddsKey(19, 1, 5, 1), 11628);
        oddsTableMap.put(new OddsKey(20, 1, 5, 1), 15504);
        oddsTableMap.put(new OddsKey(9, 3, 5, 2), 378);
        oddsTableMap.put(new OddsKey(18, 1, 5, 1), 8568);
        oddsTableMap.put(new OddsKey(7, 1, 5, 1), 21);
        oddsTableMap.put(new OddsKey(7, 2, 5, 2), 21);
        oddsTableMap.put(new OddsKey(13, 1, 5, 1), 1287);
        oddsTableMap.put(new OddsKey(6, 7, 5, 2), 126);
        oddsTableMap.put(new OddsKey(10, 3, 5, 2), 756);
        oddsTableMap.put(new OddsKey(7, 6, 5, 2), 315);
        oddsTableMap.put(new OddsKey(8, 6, 5, 2), 840);
        oddsTableMap.put(new OddsKey(5, 6, 5, 2), 15);
        oddsTableMap.put(new OddsKey(9, 5, 5, 2), 1260);
        oddsTableMap.put(new OddsKey(10, 3, 5, 2), 756);
        oddsTableMap.put(new OddsKey(6, 3, 5, 2), 18);
        oddsTableMap.put(new OddsKey(8, 4, 5, 2), 336);
        oddsTableMap.put(new OddsKey(9, 5, 5, 2), 1260);
        oddsTableMap.put(new OddsKey(11, 2, 5, 2), 462);
        oddsTableMap.put(new OddsKey(10, 1, 5, 1), 252);
        oddsTableMap.put(new OddsKey(13, 2, 5, 2), 1287);
        oddsTableMap.put(new OddsKey(6, 2, 5, 2), 6);
        oddsTableMap.put(new OddsKey(11, 4, 5, 2), 2772);
        oddsTableMap.put(new OddsKey(8, 2, 5, 2), 56);
        oddsTableMap.put(new OddsKey(9, 6, 5, 2), 1890);
        oddsTableMap.put(new OddsKey(6, 7, 5, 2), 126);
        oddsTableMap.put(new OddsKey(15, 2, 5, 2), 3003);
        oddsTableMap.put(new OddsKey(8, 6, 5, 2), 840);
        oddsTableMap.put(new OddsKey(5, 9, 5, 2), 36);
        oddsTableMap.put(new OddsKey(14, 1, 5, 1), 2002);
        oddsTableMap.put(new OddsKey(13, 2, 5, 2), 1287);
        oddsTableMap.put(new OddsKey(5, 4, 5, 2), 6);
        oddsTableMap.put(new OddsKey(9, 4, 5, 2), 756);
        oddsTableMap.put(new OddsKey(8, 9, 5, 2), 2016);
        oddsTableMap.put(new OddsKey(11, 5, 5, 2), 4620);
        oddsTableMap.put(new OddsKey(5, 8, 5, 2), 28);
        oddsTableMap.put(new OddsKey(12, 2, 5, 2), 792);
        oddsTableMap.put(new OddsKey(5, 11, 5, 2), 55);
        oddsTableMap.put(new OddsKey(20, 1, 5, 1), 15504);
        oddsTableMap.put(new OddsKey(10, 6, 5, 2), 3780);
        oddsTableMap.put(new OddsKey(9, 1, 5, 1), 126);
        oddsTableMap.put(new OddsKey(9, 7, 5, 2), 2646);
        oddsTableMap.put(new OddsKey(6, 5, 5, 2), 60);
        oddsTableMap.put(new OddsKey(8, 7, 5, 2), 1176);
        oddsTableMap.put(new OddsKey(10, 6, 5, 2), 3780);
        oddsTableMap.put(new OddsKey(7, 8, 5, 2), 588);
        oddsTableMap.put(new OddsKey(7, 10, 5, 2), 945);
        oddsTableMap.put(new OddsKey(9, 2, 5, 2), 126);
        oddsTableMap.put(new OddsKey(17, 1, 5, 1), 6188);
        oddsTableMap.put(new OddsKey(12, 1, 5, 1), 792);
        oddsTableMap.put(new OddsKey(12, 2, 5, 2), 792);
        oddsTableMap.put(new OddsKey(8, 8, 5, 2), 1568);
        oddsTableMap.put(new OddsKey(13, 3, 5, 2), 3861);
        oddsTableMap.put(new OddsKey(7, 11, 5, 2), 1155);
        oddsTableMap.put(new OddsKey(9, 2, 5, 2), 126);
        oddsTableMap.put(new OddsKey(6, 9, 5, 2), 216);
        oddsTableMap.put(new OddsKey(19, 1, 5, 1), 11628);
        oddsTableMap.put(new OddsKey(5, 1, 5, 1), 1);
        oddsTableMap.put(new OddsKey(18, 1, 5, 1), 8568);
        oddsTableMap.put(new OddsKey(9, 7, 5, 2), 2646);
        oddsTableMap.put(new OddsKey(7, 7, 5, 2), 441);
        oddsTableMap.put(new OddsKey(6, 6, 5, 2), 90);
        oddsTableMap.put(new OddsKey(7, 3, 5, 2), 63);
        oddsTableMap.put(new OddsKey(10, 1, 5, 1), 252);
        oddsTableMap.put(new OddsKey(11, 3, 5, 2), 1386);
        oddsTableMap.put(new OddsKey(13, 1, 5, 1), 1287);
        oddsTableMap.put(new OddsKey(8, 11, 5, 2), 3080);
        oddsTableMap.put(new OddsKey(8, 8, 5, 2), 1568);
        oddsTableMap.put(new OddsKey(14, 1, 5, 1), 2002);
        oddsTableMap.put(new OddsKey(14, 2, 5, 2), 2002);
        oddsTableMap.put(new OddsKey(5, 2, 5, 2), 1);
        oddsTableMap.put(new OddsKey(10, 4, 5, 2), 1512);
        oddsTableMap.put(new OddsKey(5, 5, 5, 2), 10);
        oddsTableMap.put(new OddsKey(5, 3, 5, 2), 3);
        oddsTableMap.put(new OddsKey(5, 5, 5, 2), 10);
        oddsTableMap.put(new OddsKey(5, 2, 5, 2), 1);
        oddsTableMap.put(new OddsKey(7, 9, 5, 2), 756);
        oddsTableMap.put(new OddsKey(14, 2, 5, 2), 2002);
        oddsTableMap.put(new OddsKey(6, 1, 5, 1), 6);
        oddsTableMap.put(new OddsKey(11, 3, 5, 2), 1386);
        oddsTableMap.put(new OddsKey(9, 8, 5, 2), 3528);
        oddsTableMap.put(new OddsKey(5, 7, 5, 2), 21);
        oddsTableMap.put(new OddsKey(10, 2, 5, 2), 252);
        oddsTableMap.put(new OddsKey(9, 8, 5, 2), 3528);
        oddsTableMap.put(new OddsKey(6, 10, 5, 2), 270);
        oddsTableMap.put(new OddsKey(6, 2, 5, 2), 6);
        oddsTableMap.put(new OddsKey(8, 5, 5, 2), 560);
        oddsTableMap.put(new OddsKey(7, 2, 5, 2), 21);
        oddsTableMap.put(new OddsKey(10, 4, 5, 2), 1512);

        oddsTableMap.put(new OddsKey(6, 0, 5, 0), 6);
        oddsTableMap.put(new OddsKey(10, 0, 5, 0), 252);
        oddsTableMap.put(new OddsKey(8, 0, 5, 0), 56);
        oddsTableMap.put(new OddsKey(5, 0, 5, 0), 1);
        oddsTableMap.put(new OddsKey(7, 0, 5, 0), 21);
        oddsTableMap.put(new OddsKey(11, 0, 5, 0), 462);
        oddsTableMap.put(new OddsKey(9, 0, 5, 0), 126);
        oddsTableMap.put(new OddsKey(12, 0, 5, 0), 792);

        oddsTableMap.put(new OddsKey(7, 1, 5, 1), 21);
        oddsTableMap.put(new OddsKey(12, 1, 5, 1), 792);
        oddsTableMap.put(new OddsKey(6, 1, 5, 1), 6);
        oddsTableMap.put(new OddsKey(8, 1, 5, 1), 56);
        oddsTableMap.put(new OddsKey(11, 1, 5, 1), 462);
        oddsTableMap.put(new OddsKey(13, 1, 5, 1), 1287);
        oddsTableMap.put(new OddsKey(10, 1, 5, 1), 252);
        oddsTableMap.put(new OddsKey(15, 1, 5, 1), 3003);
        oddsTableMap.put(new OddsKey(9, 1, 5, 1), 126);
        oddsTableMap.put(new OddsKey(5, 1, 5, 1), 1);
        oddsTableMap.put(new OddsKey(14, 1, 5, 1), 2002);
        
        return oddsTableMap;
    }


    /**
     * Four-int lookup key compared field by field. PlayType.getCombinationCount passes the play's
     * counts in the primPool and primPicks positions and the pool sizes in the secPool and
     * secPicks positions.
     */
    static public class OddsKey {
        public int primPool;
        public int primPicks;
        public int secPool;
        public int secPicks;

        public OddsKey(int primPool, int primPicks, int secPool, int secPicks) {
            super();
            this.primPool = primPool;
            this.primPicks = primPicks;
            this.secPool = secPool;
            this.secPicks = secPicks;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (obj == this) {
                return true;
            }

            if (!(obj instanceof OddsKey)) {
                return false;
            }

            OddsKey o = (OddsKey) obj;

            return this.primPool == o.primPool
                && this.primPicks == o.primPicks
                && this.secPool == o.secPool
                && this.secPicks == o.secPicks;
        }

        @Override
        public int hashCode() {
            // Adds the first two fields to ten times the sum of the last two, so (7, 4, 5, 2)
            // hashes to 11 + 70 = 81. Distinct keys such as (4, 7, 5, 2) share that hash, and
            // equals tells them apart.
            return primPool + primPicks + (secPool + secPicks) * 10;
        }

        @Override
        public String toString() {
            return "(" + primPool + "," + primPicks + "," + secPool + "," + secPicks + ")";
        }
    }

    /**
     * Wraps a copy of its numbers, with order-independent equality and hash, so the same subset
     * reached by different replacement paths collapses to one HashSet entry.
     */
    static public class NumberSet {
        public int[] numbers;

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (obj == this) {
                return true;
            }

            if (!(obj instanceof NumberSet)) {
                return false;
            }

            NumberSet o = (NumberSet) obj;
            // Equal when every number here also occurs in the other; for two arrays of the same
            // length without repeats, that means the same set, e.g. [1,2] equals [2,1].
            for (int num: this.numbers) {
                boolean found = false;
                for (int num2: o.numbers) {
                    if (num == num2) {
                        found = true;
                    }
                }
                if (!found) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Order-independent sum, matching equals for same-size sets: [1,2] and [2,1] both hash
            // to 3.
            int sum = 0;
            for (int num: numbers) {
                sum += num;
            }
            return sum;
        }

        /**
         * Private, so only PrizeOdds creates sets; copying keeps the caller's array and the set
         * independent.
         */
        private NumberSet(int[] numbers) {
            super();
            this.numbers = new int[numbers.length];
            System.arraycopy(numbers, 0, this.numbers, 0, numbers.length);
        }
    }

    /**
     * One primary subset joined with one secondary subset, as built by crossCombinations.
     */
    static public class NumberPair {
        public int[] primary;
        public int[] secondary;
    }

}
