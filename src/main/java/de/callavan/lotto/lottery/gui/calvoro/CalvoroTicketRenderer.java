/*
 * Renders Calvoro tickets in the shared ticket list and builds their text description. The ticket
 * returned by getChildTicket carries the add-on choices. bindRow appends their names to the plays
 * summary, and describeTicket appends the ticket number and the add-on draw days. Editing goes to
 * CalvoroTicketActivity through CalvoroTicketBar, while viewing uses
 * CalvoroTicketReadOnlyActivity.
 */
package de.callavan.lotto.lottery.gui.calvoro;

import de.callavan.lotto.R;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.lottery.filter.Texts;
import app.lottery.filter.Ticket;
import app.ui.adapter.TicketRowBase;
import app.brilelia.LottoTicket;

import de.callavan.lotto.gui.BaseActivity;
import de.callavan.lotto.gui.PlayEditor;
import de.callavan.lotto.gui.TicketRowViewHolder;

public class CalvoroTicketRenderer extends TicketRowBase {

	public CalvoroTicketRenderer() {
	}

	@Override
	public PlayEditor createActionHandler(Activity activity, Ticket ticket, int playIndex, LinearLayout layout, Button saveButton, Button playTypeButton) {
		return new CalvoroTicketBar(activity, ticket,
				playIndex, layout, saveButton);
	}

	@Override
	public Class<? extends BaseActivity> getEntryClass(Ticket t) {
		return CalvoroTicketActivity.class;
	}

	/**
	 * The child ticket is used as a LottoTicket. The summary is rebuilt from buildPlaysSummary and
	 * replaces the plays text that super.bindRow set.
	 */
	@Override
	public void bindRow(Context con, Ticket t, View row, TicketRowViewHolder holder,
			boolean showTicketType) {
		super.bindRow(con, t, row, holder, showTicketType);
		// Without a parent ticket, the plays text set by super.bindRow stays unchanged.
		LottoTicket parent = (LottoTicket) t.getChildTicket();
		if (parent == null)
			return;
		final StringBuilder str = new StringBuilder(buildPlaysSummary(t, con));
		if (parent.isSpiel77()) {
			str.append(", ");
			str.append(Texts.getText(R.string.calvoro_ticket_renderer_spiel77));
		}
		if (parent.isSuper6()) {
			str.append(", ");
			str.append(Texts.getText(R.string.calvoro_ticket_renderer_super6));
		}
		// The short label is used when another add-on precedes it, and the long one when it is the
		// only add-on. For example, isSuper6 plus isGluecksSpirale yields the summary, the Super 6
		// label, then the short label.
		if (parent.isGluecksSpirale()) {
			if (parent.isSpiel77() || parent.isSuper6()) {
				str.append(", ");
				str.append(Texts.getText(R.string.calvoro_ticket_renderer_gs_short));
			} else {
				str.append(", ");
				str.append(Texts.getText(R.string.calvoro_ticket_renderer_gs_long));
			}
		}
		
		holder.getPlays().setText(str.toString());
	}

	@Override
	public String getSecNumbersAudioFile() {
		return "euro_numbers";
	}

	@Override
	public Class<? extends BaseActivity> getTargetClass() {
		return CalvoroTicketReadOnlyActivity.class;
	}

	/**
	 * Builds text that mixes HTML tags and entities with newline characters: header, provider,
	 * plays, a separator, draw days and draw info. The child ticket's number and add-on days
	 * follow only when a child ticket exists.
	 */
	@Override
    public String describeTicket(Ticket t) {
        StringBuilder str = new StringBuilder();
        str.append("<b>").append(t.getLottery().getDescription()).append("-Schein:&nbsp;&nbsp;</b>").append(t.getName()).append('\n');
        str.append(buildProviderHtml(t));

        str.append(buildPlaysHtml(t));
        str.append("<br>");
        str.append("<br>-------------------------------------------\n");

        str.append(buildDrawDaysHtml(t));
        str.append(buildDrawInfo(t));

        LottoTicket gt = (LottoTicket) t.getChildTicket();
        if (gt == null)
        	return str.toString();
        str.append("<br><br><b>Losnummer:&nbsp;&nbsp;</b>").append(gt.formatTicketNo()).append('\n');
        // Wednesday is listed before Saturday, and the comma appears only when both are set,
        // giving "Mi.", "Sa." or "Mi., Sa.".
        if (gt.isSpiel77Wed() || gt.isSpiel77Sat()) {
        	str.append("<br><b>Spiel 77:&nbsp;&nbsp;</b>");
        	boolean prepend = false;
        	if (gt.isSpiel77Wed()) {
        		str.append("Mi.");
        		prepend = true;
        	}
        	if (gt.isSpiel77Sat()) {
        		if (prepend)
        			str.append(", ");
        		str.append("Sa.");
        	}
        	str.append('\n');
        }
        if (gt.isSuper6Wed() || gt.isSuper6Sat()) {
        	str.append("<br><b>Super 6:&nbsp;&nbsp;</b>");
        	boolean prepend = false;
        	if (gt.isSuper6Wed()) {
        		str.append("Mi.");
        		prepend = true;
        	}
        	if (gt.isSuper6Sat()) {
        		if (prepend)
        			str.append(", ");
        		str.append("Sa.");
        	}
        	str.append('\n');
        }
        // isGluecksSpirale has no weekday variant here, so it is always shown with Saturday.
        if (gt.isGluecksSpirale()) {
        	str.append("<br><b>Gl\u00fccksSpirale:&nbsp;&nbsp;</b>");
        	str.append("Sa.\n");
        }

        return str.toString();
    }	
}
