/*
 * Formats one ticket slot's costs, winnings and balance, plus one line per winning drawing, as
 * HTML for sharing.
 */
package de.callavan.lotto.util;

import de.callavan.lotto.R;

import android.content.Context;

import app.lottery.filter.PlayResult;
import app.lottery.filter.Texts;
import app.lottery.filter.Ticket;
import app.lottery.filter.TicketResults;
import app.lottery.filter.TicketSlot;

/**
 * Builds the HTML text shared for one ticket's balance: costs, winnings, balance and the winning
 * drawings, computed as in TicketBalanceAdapter.bindBalance.
 */
public class ShareTextBuilder {

	public String build(Context context, TicketSlot slot, TicketResults[] winnings) {
		Ticket ticket = slot.ticket;
		String winningsCurrency = ticket.getLottery().getCurrencyCode();
		String costsCurrency = AppUtils.getPriceCurrencyCode(ticket);
		// The charge counts as a cost only when the slot has one. Example: 1000 plus a charge of
		// 50 gives 1050.
		long costs = slot.hasCharge ? slot.costs + slot.charge : slot.costs;
		CurrencyRates rates = CurrencyRates.getInstance();
		// Costs and winnings may use different currencies, so both are converted to the main
		// currency before subtracting. Example: winnings 2000 and costs 1050 at unchanged rates
		// give 950.
		long balance = rates.convert(winningsCurrency, slot.winnings) - rates.convert(costsCurrency, costs);

		StringBuilder html = new StringBuilder();
		html.append("<b>").append(ticket.getLotteryName()).append(": ").append(ticket.getName()).append("</b><br>\n");
		html.append(Texts.getText(R.string.balance_list_adapter_costs_label)).append(": ")
				.append(AppUtils.formatCurrencyCents(costs, costsCurrency)).append("<br>\n");
		html.append(Texts.getText(R.string.balance_list_adapter_winnings_label)).append(": ")
				.append(AppUtils.formatCurrencyCents(slot.winnings, winningsCurrency)).append("<br>\n");
		html.append(Texts.getText(R.string.balance_list_adapter_balance_label)).append(": ")
				.append(AppUtils.formatCurrencyCents(balance, rates.getMainCurrency())).append("<br>\n");
		// The heading appears only when there is at least one winning drawing.
		if (winnings.length > 0) {
			html.append("<br>\n<b>").append(Texts.getText(R.string.ticket_balance_header_winning_list)).append("</b>");
		}
		for (TicketResults results : winnings) {
			// Each drawing's prize is the sum over all its play results, shown in the lottery's
			// currency.
			long prize = 0;
			for (PlayResult playResult : results.getResults()) {
				prize += playResult.getPrize();
			}
			html.append("<br>\n").append(results.getDrawing().describeDate(false, true)).append(": ")
					.append(AppUtils.formatCurrencyCents(prize, winningsCurrency));
		}
		return html.toString();
	}
}
