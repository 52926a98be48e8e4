/*
 * Play type for this game; the primary pool is 5 and the secondary pool is 2, and the no-argument
 * form passes NORMAL.
 */
package lottery.euromillions;

import app.lottery.filter.PlayType;

public class EuromillionsBetType extends PlayType {

    public EuromillionsBetType() {
    	super("NORMAL");
    }
    
    public EuromillionsBetType(final String betTypeNr) {
    	super(betTypeNr);
    }
    
    @Override
    public int getPrimPool() {return 5;}
    
    @Override
    public int getSecPool() {return 2;}
    
}
