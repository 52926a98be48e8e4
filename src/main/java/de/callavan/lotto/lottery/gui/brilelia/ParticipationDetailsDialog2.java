package de.callavan.lotto.lottery.gui.brilelia;

import de.callavan.lotto.R;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.brilelia.BrileLiaDrawing;
import app.brilelia.LottoTicket;
import app.lottery.filter.Drawing;
import app.ui.adapter.TicketNoViewHolder;
import de.callavan.lotto.util.AppUtils;

/**
 * Dialog that compares the ticket number with each of the drawing's GlücksSpirale strings, one row
 * per string, and marks a matching row with a win icon.
 */
public class ParticipationDetailsDialog2 extends Dialog implements View.OnClickListener {
    private Activity activity;
    private ImageView[] winIcons;
    private String ticketNumber;
    private String[] gluecksSpiraleNumbers;
    private Button dismissButton;
    private int winningRow = -1;
    private int rowIndex;
    private boolean isShortFormat;

    static {
        AppUtils.getClassTag(ParticipationDetailsDialog2.class);
    }

    public ParticipationDetailsDialog2(Activity activity, LottoTicket ticket, Drawing drawing) {
        super(activity);
        this.activity = activity;
        gluecksSpiraleNumbers = ((BrileLiaDrawing) drawing).getGluecksSpiraleStrings();
        ticketNumber = ticket.formatTicketNo();
        // isAfter is strict, so a drawing dated exactly CHANGE_2018 still uses the nine-row
        // layout.
        isShortFormat = drawing.getDate().isAfter(BrileLiaDrawing.CHANGE_2018);
    }

    /**
     * Fills the next row pair and advances rowIndex. Calls must follow row order, because rowIndex
     * indexes both gluecksSpiraleNumbers and winIcons.
     */
    private void fillRow(int gslayout, int tnnlayout) {
        LinearLayout layout = findViewById(gslayout);
        String paddedGsNumber = new TicketNoRowHolder(layout).padAndShowDigits(gluecksSpiraleNumbers[rowIndex]);
        layout = findViewById(tnnlayout);
        TicketNoViewHolder tnviewHolder = new TicketNoRowHolder(layout);
        // Show the ticket's digits at the drawn positions and highlight every match
        StringBuilder dbuilder = new StringBuilder();
        // Spaces in the padded string mark positions outside this row's number. ticketNumber must
        // be at least as long as the padded string, or charAt throws.
        for (int i = 0; i < paddedGsNumber.length(); i++) {
            if (paddedGsNumber.charAt(i) == ' ') {
                dbuilder.append(' ');
            } else {
                dbuilder.append(ticketNumber.charAt(i));
                if (paddedGsNumber.charAt(i) == ticketNumber.charAt(i)) {
                    // Digits are addressed from the right for seven-character strings: i = 0
                    // highlights position 6, and i = 6 highlights position 0.
                    tnviewHolder.highlightDigit(activity, 6 - i);
                }
            }
        }
        tnviewHolder.showDigits(dbuilder.toString());
        winIcons[rowIndex] = layout.findViewById(R.id.gs_participation_details_dialog_win_icon);
        // Equal strings mean every non-space position matched. A later matching row overwrites an
        // earlier one, so the highest index is kept.
        if (paddedGsNumber.equals(dbuilder.toString())) {
            winningRow = rowIndex;
        }
        rowIndex++;
    }

    @Override
    public void onClick(View view) {
        if (view == dismissButton) {
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gs_participation_details_dialog);
        // Nine slots cover the long format. In the short format slot 8 stays null, which the loop
        // limit below avoids.
        winIcons = new ImageView[9];
        rowIndex = 0;
        fillRow(R.id.gs_participation_details_gs_1,
                R.id.gs_participation_details_ticket_no_1);
        fillRow(R.id.gs_participation_details_gs_2,
                R.id.gs_participation_details_ticket_no_2);
        fillRow(R.id.gs_participation_details_gs_3,
                R.id.gs_participation_details_ticket_no_3);
        fillRow(R.id.gs_participation_details_gs_4,
                R.id.gs_participation_details_ticket_no_4);
        fillRow(R.id.gs_participation_details_gs_5,
                R.id.gs_participation_details_ticket_no_5);
        fillRow(R.id.gs_participation_details_gs_6,
                R.id.gs_participation_details_ticket_no_6);
        fillRow(R.id.gs_participation_details_gs_7,
                R.id.gs_participation_details_ticket_no_7);
        fillRow(R.id.gs_participation_details_gs_8,
                R.id.gs_participation_details_ticket_no_8);
        // gluecksSpiraleNumbers needs at least nine entries in the long format and eight in the short one.
        if (!isShortFormat) {
            fillRow(R.id.gs_participation_details_gs_9,
                    R.id.gs_participation_details_ticket_no_9);
        }
        // Without a match the icons keep the visibility the layout gives them.
        if (winningRow > -1) {
            // The short format only has eight rows
            if (isShortFormat && winningRow == 8)
                winningRow = 7;
            for (int i = 0; i < (isShortFormat ? 8 : winIcons.length); i++) {
                winIcons[i].setVisibility(
                        (i == winningRow) ? View.VISIBLE : View.INVISIBLE);
            }
        }
        dismissButton = findViewById(R.id.dialog_ok_button);
        dismissButton.setOnClickListener(this);
    }
}
