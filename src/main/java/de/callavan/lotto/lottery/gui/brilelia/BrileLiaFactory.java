/*
 * Supplies the lottery-specific UI pieces for one lottery: bar colors, a ticket row type, a dialog
 * factory and a details adapter, each created new per call. getTicketText builds a ticket's
 * caption from the ticket's add-on flags and the weekday of the result date. getTicketBarColor
 * picks a separate color for tickets that have a parent.
 */
package de.callavan.lotto.lottery.gui.brilelia;

import de.callavan.lotto.R;

import app.lottery.filter.DateUtil;
import app.lottery.filter.Texts;
import app.lottery.filter.TicketResults;
import app.ui.adapter.DrawingDetailsAdapter;
import app.ui.adapter.LotteryGuiAdapter;
import app.ui.adapter.ParticipationDialogFactory;
import app.ui.adapter.TicketRowBase;
import app.brilelia.LottoTicket;

public class BrileLiaFactory implements LotteryGuiAdapter {

	@Override
	public int getLotteryBarColor() {
		return R.color.drawings_lottery_bar_lotto;
	}

	@Override
	public TicketRowBase getGameFactory() {
		return new BrileLiaTicketType();
	}

	@Override
	public ParticipationDialogFactory getDialogFactory() {
		return new BrileLiaDialogFactory();
	}

	@Override
	public DrawingDetailsAdapter getDetailsAdapter() {
		return new JackpotHandler();
	}

	@Override
	public String getTicketText(TicketResults ticketResults) {
		// The cast assumes every ticket routed here is a LottoTicket; any other type throws
		// ClassCastException.
		LottoTicket ticket = (LottoTicket) ticketResults.getTicket();
		// A ticket with a parent is labelled with its lottery's display name, and none of the flag
		// logic below runs.
		if (ticket.hasParent()) {
			return ticket.getLottery().getDisplayName();
		}
		// On Wednesdays only the two Wednesday flags count. With both set the result is the two
		// names joined by ", "; with neither set it is an empty string.
		if (DateUtil.isWednesday(ticketResults.getDate())) {

			String name = "";
			boolean previousEntry = false;
			if (ticket.isSpiel77Wed()) {
				name = Texts.getText(R.string.brilelia_winning_lottery_name_without_plays_spiel77);
				previousEntry = true;
			}
			if (ticket.isSuper6Wed()) {
				if (previousEntry) {
					name += ", ";
				}
				name += Texts.getText(R.string.brilelia_winning_lottery_name_without_plays_super6);
			}
			return name;
		} else {
			// The short Glücksspirale name comes first when isGluecksSpirale is true.
			// Without the second or fourth draw flag, the long Glücksspirale name alone is
			// returned.
			if (ticket.isSpiel77Sat() || ticket.isSuper6Sat()) {
				
				String name = "";
				boolean previousEntry = false;
				if (ticket.isGluecksSpirale()) {
					name = Texts.getText(R.string.brilelia_winning_lottery_name_without_plays_gs_short);
					previousEntry = true;
				}
				if (ticket.isSpiel77Sat()) {
					if (previousEntry) {
						name += ", ";
					}
					name += Texts.getText(R.string.brilelia_winning_lottery_name_without_plays_spiel77);
					previousEntry = true;
				}
				if (ticket.isSuper6Sat()) {
					if (previousEntry) {
						name += ", ";
					}
					name += Texts.getText(R.string.brilelia_winning_lottery_name_without_plays_super6);
				}
				return name;
			} else {
				return Texts.getText(R.string.brilelia_winning_lottery_name_without_plays_gs_long);
			}
		}
	}

	@Override
	public int getTicketBarColor(TicketResults ticketResults) {
		// Child tickets get their own bar color, matching the parent check in getTicketText.
		if (ticketResults.getTicket().hasParent()) {
			return R.color.drawings_lottery_bar_calvoro;
		}
		return R.color.drawings_lottery_bar_lotto;
	}
}
