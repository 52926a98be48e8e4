/*
 * Pick rule for this lottery: every play draws five main numbers and one megaball, and the
 * no-argument form is named NORMAL.
 */
package lottery.megamillions;

import app.lottery.filter.PlayType;

public class MegaMillionsPlayType extends PlayType
{

    public MegaMillionsPlayType()
    {
        super("NORMAL");
    }

    public MegaMillionsPlayType(String pickName)
    {
        super(pickName);
    }

    @Override
    public int getPrimPool()
    {
        return 5;
    }

    @Override
    public int getSecPool()
    {
        return 1;
    }
}
