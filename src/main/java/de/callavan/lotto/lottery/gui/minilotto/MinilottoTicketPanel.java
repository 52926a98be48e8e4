package de.callavan.lotto.lottery.gui.minilotto;

import android.app.Activity;
import android.widget.Button;
import android.widget.LinearLayout;

import app.lottery.filter.Ticket;

import de.callavan.lotto.gui.PrimaryPlayEditor;

/**
 * Adds nothing to PrimaryPlayEditor. MinilottoTicketRenderer creates it with the animation shown
 * and seven columns.
 */
public class MinilottoTicketPanel extends PrimaryPlayEditor {

    public MinilottoTicketPanel(Activity activity, Ticket ticket, int playIndex,
                                LinearLayout layout, int columns, Button saveButton, boolean showAnimation) {
        super(activity, ticket, playIndex, layout, columns, saveButton, showAnimation);
    }

}
