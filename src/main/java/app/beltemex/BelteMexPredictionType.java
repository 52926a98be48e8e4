/*
 * Gives Beltemex a play type with no number pools, so asking for either pool throws
 * IllegalStateException.
 */
package app.beltemex;

import app.lottery.filter.PlayType;

import org.jetbrains.annotations.NotNull;

public final class BelteMexPredictionType extends PlayType {

    public BelteMexPredictionType(String typeName) {
        super(typeName);
    }

    @Override
    public int getPrimPool() {
        rejectPrimary();
        // rejectPrimary always throws, so this line is never reached; it only gives the method an
        // ending the compiler accepts.
        throw null;
    }

    @Override
    public int getSecPool() {
        rejectSecondary();
        throw null;
    }

    @NotNull
    public Void rejectPrimary() {
        throw new IllegalStateException("Beltemex has no primary predictions");
    }

    @NotNull
    public Void rejectSecondary() {
        throw new IllegalStateException("Beltemex has no secondary predictions");
    }
}
