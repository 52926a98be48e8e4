/*
 * Prize outcome with primary and secondary hit counts and a multiplier. Subclasses name the prize,
 * and the description puts the multiplier in front, e.g. 3 gives "3x " plus the name, while 1
 * shows the name alone.
 */
package app.lottery.filter;

public abstract class PrizeResult extends PlayResult {
    
    protected long prize;
    protected int primaryHits;
    protected int secondaryHits;
    protected int multiplier;

    public PrizeResult(Play play, String currencyCode, int primaryHits, int secondaryHits, int multiplier) {
        super(play, currencyCode);
        
        this.primaryHits = primaryHits;
        this.secondaryHits = secondaryHits;
        this.multiplier = multiplier;
    }

    @Override
    public String getDescription() {
        return (multiplier == 1) ? getPrizeName() : multiplier + "x " + getPrizeName();
    }

    protected  abstract String getPrizeName();

}
