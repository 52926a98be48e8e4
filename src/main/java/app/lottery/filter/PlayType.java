/*
 * Interprets a play type name. Null becomes NORMAL, and any other name must start with VOLL,
 * followed by a primary count and optionally an underscore and a secondary count. The counts, the
 * label and the combination count all derive from that name, with pool sizes supplied by
 * subclasses. A normal play uses the pool sizes as its counts.
 */
package app.lottery.filter;

import de.callavan.lotto.R;

public abstract class PlayType {
    
    protected String typeName;
    
    public PlayType(String typeName) {
        super();
        this.typeName = typeName;
        if (typeName == null) {
            this.typeName = "NORMAL";
        }
        // Called from the constructor, so an override in a subclass runs before that subclass's
        // own fields are initialised.
        validate();
    }

    /**
     * Example: VOLL7_2 has separatorIdx 5 and gives [7, 2], and VOLL11 has no underscore and gives
     * [11, 0]. An underscore before index 5 or at the end leaves an empty number and is rejected,
     * as is any non-numeric part, including plain VOLL.
     */
    private int[] parsePrimAndSecNumbers() {
        if (isNormal()) {
            throw new LotteryException("getPrimAndSecPredictionsFromName() not usable for Normal plays.");
        }

        int[] predictions = new int[2];
        int separatorIdx = typeName.indexOf('_');
        try {
            if (separatorIdx < 0) {
                predictions[0] = Integer.parseInt(typeName.substring(4));
            } else {
                if (separatorIdx < 5 || separatorIdx == typeName.length() -1) {
                    throw new LotteryException("Invalid System play type \"" + typeName + "\".");
                }
                predictions[0] = Integer.parseInt(typeName.substring(4, separatorIdx));
                predictions[1] = Integer.parseInt(typeName.substring(separatorIdx + 1));
            }
        } catch (NumberFormatException ex) {
            throw new LotteryException("Invalid System play type \"" + typeName + "\".");
        }

        return predictions;
    }

    protected void validate() {
        if (isNormal()) {
            return;
        }

        // Only the prefix is checked here, so a malformed count surfaces later as a
        // LotteryException from getPrimCount or getSecCount.
        if (!typeName.startsWith("VOLL")) {
            throw new LotteryException("Invalid System play type \"" + typeName + "\".");
        }
    }

    public int getCombinationCount() {
        if (isNormal()) {
            return 1;
        }
        // Keys by counts first, then pools: VOLL7_2 with pools 5 and 2 looks up (7, 2, 5, 2) and
        // returns 21. A key missing from the table makes get return null, and unboxing it to int
        // throws NullPointerException.
        PrizeOdds.OddsKey oddsKey = new PrizeOdds.OddsKey(getPrimCount(), getSecCount(), getPrimPool(), getSecPool());
        return PrizeOdds.getOdds().get(oddsKey);
    }

    public String getLabel() {
        if (isNormal()) {
            return Texts.getText(R.string.misc_play_type_normal);
        }
        return Texts.formatText(R.string.misc_play_type_voll, getPrimCount(), getSecCount());
    }

    public int getPrimCount() {
        if (isNormal()) {
            return getPrimPool();
        }
        int[] pair = parsePrimAndSecNumbers();
        return pair[0];
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof PlayType)) {
            return false;
        }
        PlayType other = (PlayType) obj;
        return typeName.equals(other.typeName);
    }

    public int getSecCount() {
        if (isNormal()) {
            return getSecPool();
        }
        int[] pair = parsePrimAndSecNumbers();
        return pair[1];
    }

    abstract public int getPrimPool();

    abstract public int getSecPool();

    public boolean isNormal() {
        return typeName.equals("NORMAL");
    }

    public boolean isSystem() {
        return !isNormal();
    }

    @Override
    public String toString() {
        return typeName;
    }

}
