package app.lottery.filter;

public abstract class PrizeResult extends PlayResult {
    
    protected long prize;
    protected int tier;
    protected int matchCount;
    protected int multiplier;

    public PrizeResult(Play play, String text, int tier, int matchCount, int multiplier) {
        super(play, text);
        
        this.tier = tier;
        this.matchCount = matchCount;
        this.multiplier = multiplier;
    }

    @Override
    public String getDescription() {
        // A multiplier of 1 shows just the prize name; a multiplier of 3 gives "3x " followed by
        // the name.
        return (multiplier == 1) ? getPrizeName() : multiplier + "x " + getPrizeName();
    }

    protected  abstract String getPrizeName();

}
