/*
 * Play type for the Powerball game: five primary numbers and one secondary number per simple play,
 * with NORMAL as the no-argument default.
 */
package lottery.powerball;

import app.lottery.filter.PlayType;

public class PowerballPlayType extends PlayType {

    private static final int PRIMARY_POOL                   = 5;
    private static final int SECONDARY_POOL                 = 1;

    public PowerballPlayType() {

        super("NORMAL");
    }

    public PowerballPlayType(String intCode) {

        super(intCode);
    }

    @Override
    public int getPrimPool() {

        return PRIMARY_POOL;
    }

    @Override
    public int getSecPool() {

        return SECONDARY_POOL;
    }
}
