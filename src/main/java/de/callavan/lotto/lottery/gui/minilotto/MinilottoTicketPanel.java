package de.callavan.lotto.lottery.gui.minilotto;

import android.app.Activity;
import android.widget.Button;
import android.widget.LinearLayout;

import app.lottery.filter.Ticket;

import de.callavan.lotto.gui.PrimaryPlayEditor;

/**
 * Adds nothing to PrimaryPlayEditor. MinilottoTicketRenderer creates it editable, with seven plays
 * per row.
 */
public class MinilottoTicketPanel extends PrimaryPlayEditor {

    public MinilottoTicketPanel(Activity parentParam, Ticket tipToFillParam, int numbersleftParam,
                                LinearLayout mainpanelParam, int playsPerRowparam, Button deletebtn, boolean editable) {
        super(parentParam, tipToFillParam, numbersleftParam, mainpanelParam, playsPerRowparam, deletebtn, editable);
    }

}
