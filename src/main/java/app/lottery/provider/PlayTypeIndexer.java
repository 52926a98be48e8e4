/*
 * Maps a play type's primary and secondary number counts to a fixed index used in ticket encoding.
 * Primary counts 5 to 13 pick a block whose inner switch checks the secondary count. Counts 14 to
 * 16 ignore the secondary count, and any other primary count throws a RuntimeException.
 * getPlayTypeIndex is static and package-private, so encoders in this package call it without an
 * instance.
 */
package app.lottery.provider;

import app.lottery.filter.PlayType;

/**
 * Provides a common method for translating combinations of primary and secondary numbers into an
 * index using an enumeration of all combinations.
 */
public class PlayTypeIndexer {

    /**
     * Get the index of a play type (number of primary & number of secondary) out of a sequence of
     * all play types possible in a lottery.
     *
     * <pre>
     * 0	5/2
     * 1	5/3
     * 2	5/4
     * 3	5/5
     * 4	5/6
     * 5	5/7
     * 6	5/8
     * 7	5/9
     * 8	5/10
     * 9	6/2
     * 10	6/3
     * 11	6/4
     * 12	6/5
     * 13	6/6
     * 14	6/7
     * 15	6/8
     * 16	6/9
     * 17	6/10
     * 18	7/2
     * 19	7/3
     * 20	7/4
     * 21	7/5
     * 22	7/6
     * 23	7/7
     * 24	7/8
     * 25	8/2
     * 26	8/3
     * 27	8/4
     * 28	8/5
     * 29	8/6
     * 30	8/7
     * 31	8/8
     * 32	9/2
     * 33	9/3
     * 34	9/4
     * 35	9/5
     * 36	9/6
     * 37	9/7
     * 38	9/8
     * 39	10/2
     * 40	10/3
     * 41	10/4
     * 42	10/5
     * 43	10/6
     * 44	11/2
     * 45	11/3
     * 46	11/4
     * 47	11/5
     * 48	12/2
     * 49	12/3
     * 50	12/4
     * 51	13/2
     * 52	13/3
     * 53	14/2
     * 54	15/2
     * 55	16/2
     * </pre>
     *
     * @param playType
     * 		The play type to index.
     * @return Index as a positive integer
     * @throws RuntimeException if the number of primary numbers is unknown
     */
    static int getPlayTypeIndex(PlayType playType) {
        // Unmatched secondary counts fall through to the next primary count.
        switch(playType.getPrimCount()) {
            // Indices follow the table above and CalvoRoTicketEncoder writes them as alphabet
            // characters, so reordering changes encoded tickets.
            case 5:
                // Primary count 5: secondary counts 2 to 10 give indices 0 to 8, so 5/2 is 0 and
                // 5/10 is 8.
                switch(playType.getSecCount()) {
                    case 2:
                        return 0;
                    case 3:
                        return 1;
                    case 4:
                        return 2;
                    case 5:
                        return 3;
                    case 6:
                        return 4;
                    case 7:
                        return 5;
                    case 8:
                        return 6;
                    case 9:
                        return 7;
                    case 10:
                        return 8;
                }
            // Reached directly for 6 primaries, or by falling through from 5 with an unmatched
            // secondary count. Each later block accepts only a subset of the secondary counts of
            // the block before, so a fall-through never matches again and ends at case 14: both
            // 5/11 and 7/9 return 53. For 6 primaries, secondary counts 2 to 10 give 9 to 17.
            case 6:
                switch (playType.getSecCount()) {
                    case 2:
                        return 9;
                    case 3:
                        return 10;
                    case 4:
                        return 11;
                    case 5:
                        return 12;
                    case 6:
                        return 13;
                    case 7:
                        return 14;
                    case 8:
                        return 15;
                    case 9:
                        return 16;
                    case 10:
                        return 17;
                }
            // Primary count 7: secondary counts 2 to 8 give 18 to 24.
            case 7:
                switch (playType.getSecCount()) {
                    case 2:
                        return 18;
                    case 3:
                        return 19;
                    case 4:
                        return 20;
                    case 5:
                        return 21;
                    case 6:
                        return 22;
                    case 7:
                        return 23;
                    case 8:
                        return 24;
                }
            // Primary count 8: secondary counts 2 to 8 give 25 to 31.
            case 8:
                switch (playType.getSecCount()) {
                    case 2:
                        return 25;
                    case 3:
                        return 26;
                    case 4:
                        return 27;
                    case 5:
                        return 28;
                    case 6:
                        return 29;
                    case 7:
                        return 30;
                    case 8:
                        return 31;
                }
            // Primary count 9: secondary counts 2 to 8 give 32 to 38.
            case 9:
                switch (playType.getSecCount()) {
                    case 2:
                        return 32;
                    case 3:
                        return 33;
                    case 4:
                        return 34;
                    case 5:
                        return 35;
                    case 6:
                        return 36;
                    case 7:
                        return 37;
                    case 8:
                        return 38;
                }
            // Primary count 10: secondary counts 2 to 6 give 39 to 43.
            case 10:
                switch (playType.getSecCount()) {
                    case 2:
                        return 39;
                    case 3:
                        return 40;
                    case 4:
                        return 41;
                    case 5:
                        return 42;
                    case 6:
                        return 43;
                }
            // Primary count 11: secondary counts 2 to 5 give 44 to 47.
            case 11:
                switch (playType.getSecCount()) {
                    case 2:
                        return 44;
                    case 3:
                        return 45;
                    case 4:
                        return 46;
                    case 5:
                        return 47;
                }
            // Primary count 12: secondary counts 2 to 4 give 48 to 50.
            case 12:
                switch (playType.getSecCount()) {
                    case 2:
                        return 48;
                    case 3:
                        return 49;
                    case 4:
                        return 50;
                }
            // Primary count 13: secondary counts 2 and 3 give 51 and 52.
            case 13:
                switch (playType.getSecCount()) {
                    case 2:
                        return 51;
                    case 3:
                        return 52;
                }
            // From 14 primaries on, the secondary count is not read: 14, 15 and 16 give 53, 54 and
            // 55, so 14/3 returns 53 just like 14/2.
            case 14:
                return 53;
            case 15:
                return 54;
            case 16:
                return 55;
            // Only primary counts below 5 or above 16 reach this branch; the message embeds the
            // play type's string form.
            default:
                throw new RuntimeException("Unknown PlayType \"" + playType + "\".");
        }
    }
}
