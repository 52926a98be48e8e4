/*
 * Play type for the 42-number game: five primary numbers per simple play and no secondary pool,
 * with a label taken from localized texts.
 */
package lottery.minilotto;

import de.callavan.lotto.R;

import app.lottery.filter.PlayType;
import app.lottery.filter.Texts;

public class MinilottoPlayType extends PlayType {

    private static final int PRIMARY_POOL                   = 5;
    private static final int SECONDARY_POOL                 = 0;

    /**
     * The no-argument form is the NORMAL type that MinilottoBet.expandPlays gives to expanded
     * bets.
     */
    public MinilottoPlayType() {

        super("NORMAL");
    }

    public MinilottoPlayType(String intCode) {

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

    @Override
    public String getLabel() {

        String label = null;

        // NORMAL gets a fixed text; system types are formatted with the primary and secondary
        // counts from the base class.
        if (this.isNormal()) {

            label = Texts.getText(R.string.misc_play_type_normal);
        }
        else {

            label = Texts.formatText(R.string.misc_play_type_voll_no_secondary, getPrimCount(), getSecCount());
        }

        return label;
    }
}
