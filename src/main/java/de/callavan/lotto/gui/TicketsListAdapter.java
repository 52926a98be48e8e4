/*
 * Binds tickets to list rows: name, validity period, lottery colour bar and a game-specific part
 * drawn by the lottery's game factory, plus one optional status line. That line shows the delivery
 * state from bindStatus or, when bindStatus leaves it hidden, the charge or discount from
 * bindCharge. Rows reuse a TicketRowViewHolder kept in the view tag, and a null item draws a
 * separate end row.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.lottery.filter.Texts;
import app.lottery.filter.Ticket;
import app.lottery.filter.ZoneTimeUtil;
import app.db.tables.PromoAction;
import app.ui.adapter.LotteryGuiAdapter;
import app.ui.adapter.LotteryGuiFactory;

import de.callavan.lotto.util.AppUtils;

import org.threeten.bp.LocalDate;

public class TicketsListAdapter extends ArrayAdapter<Ticket> {
	private Activity activity;
    private boolean compactMode;
	
	static {
        AppUtils.getClassTag(TicketsListAdapter.class);
    }
	
	public TicketsListAdapter(Activity context, int layoutResourceId) {
		super(context, layoutResourceId);
		this.activity=context;
        // Auto-notify is off, so whoever fills the adapter must call notifyDataSetChanged.
        setNotifyOnChange(false);
	}

    /**
     * Shows the line only for charges above 0 or below -1, so 0 and -1 keep it hidden. The charge
     * is divided by 100 and shown without sign: -250 becomes "2.50" with a discount text and 1999
     * becomes "19.99" with a charge text.
     */
    private void bindCharge(Ticket ticket, TicketRowViewHolder holder) {
        if (ticket.getCharge() > 0 || ticket.getCharge() < -1) {
            holder.getLottolandLine().setVisibility(View.VISIBLE);
            String currency = AppUtils.getPriceCurrencyCode(ticket);
            // String.format uses the default locale, so the decimal separator follows the device
            // language.
            String charge = String.format("%.2f", Math.abs(ticket.getCharge()/100.0f));
            // Only EUR is replaced by a symbol; other currency codes are shown as they are.
            if (currency.equals("EUR")) {
                currency = "€";
            }
            String msg;
            // A positive charge interval selects the texts that also show that number.
            if (ticket.getChargeInterval() > 0) {
                if (ticket.getCharge() > 0) {
                    msg = Texts.formatText(R.string.tickets_list_adapter_charge_weeks, charge, currency, ticket.getChargeInterval());
                } else {
                    msg = Texts.formatText(R.string.tickets_list_adapter_discount_weeks, charge, currency, ticket.getChargeInterval());
                }
            } else {
                if (ticket.getCharge() > 0) {
                    msg = Texts.formatText(R.string.tickets_list_adapter_charge, charge, currency);
                } else {
                    msg = Texts.formatText(R.string.tickets_list_adapter_discount, charge, currency);
                }
            }
            holder.getStateInfo().setText(msg);
            holder.getStateInfo().setTextColor(activity.getResources().getColor(R.color.tickets_row_ticket_ll_charge));
        } else {
            holder.getLottolandLine().setVisibility(View.GONE);
        }
    }

    /**
     * Hides both the status line and the identifier when the ticket has no state. States 1 and 4
     * always show their text, state 2 shows one only for tickets created externally, and any other
     * state hides the line.
     */
    private void bindStatus(Ticket ticket, TicketRowViewHolder holder) {
		if (!ticket.hasLlState()) {
			holder.getLottolandLine().setVisibility(View.GONE);
			holder.getIdentifier().setVisibility(View.GONE);
			return;
		} else {
            holder.getIdentifier().setVisibility(View.VISIBLE);
		}
		switch (ticket.getLlState()) {
		case 1:
            holder.getLottolandLine().setVisibility(View.VISIBLE);
            TextView textUnknown = holder.getStateInfo();
            textUnknown.setText(Texts.getText(R.string.tickets_list_adapter_ll_status_unknown));
            textUnknown.setTextColor(activity.getResources().getColor(R.color.tickets_row_ticket_ll_status_unknown_text));
			break;
		case 2:
            if (ticket.isLlCreatedExternally()) {
                holder.getLottolandLine().setVisibility(View.VISIBLE);
                TextView textQuicktipp = holder.getStateInfo();
                // The stored date is moved to the device time zone before taking the calendar
                // date, so the shown day matches local time.
                String date = AppUtils.formatLocalDate(LocalDate.from(ZoneTimeUtil.toDeviceZone(ticket.getLlDate())));
                String comment = ticket.getLlName();
                // Names that PromoAction treats as a comment are left out; others are appended in
                // parentheses after the date.
                if (!PromoAction.isComment(comment)) {
                    comment = " (" + comment + ")";
                } else {
                    comment = "";
                }
                textQuicktipp.setText(Texts
                        .formatText(R.string.tickets_list_adapter_ll_status_quicktipp,
                                date, comment));
                textQuicktipp.setTextColor(activity.getResources().getColor(R.color.tickets_row_ticket_ll_status_quicktipp));
            } else {
                holder.getLottolandLine().setVisibility(View.GONE);
            }
			break;
		case 4:
            holder.getLottolandLine().setVisibility(View.VISIBLE);
            TextView textNotDelivered = holder.getStateInfo();
			textNotDelivered.setText(Texts.getText(R.string.tickets_list_adapter_ll_status_not_delivered));
            textNotDelivered.setTextColor(activity.getResources().getColor(R.color.tickets_row_ticket_ll_status_not_delivered));
			break;
		default:
			holder.getLottolandLine().setVisibility(View.GONE);
			break;
		}
	}

    /**
     * Used to populate view. Relies on ViewHolder pattern for performance.
     */
	@Override
	public View getView(final int position, View convertView, final  ViewGroup parent) {
		// check if view holder
		TicketRowViewHolder holder=null;
		// The end row carries no holder tag, so when it is recycled a new ticket row is inflated.
		if (convertView==null || convertView.getTag() ==null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.tickets_row, parent, false);
			holder = new TicketRowViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (TicketRowViewHolder) convertView.getTag();
		}
		Ticket ticket = getItem(position);
		if (ticket == null) {
			return activity.getLayoutInflater().inflate(R.layout.tickets_end_row, parent, false);
		}
		// Alternating background by position gives the striped list.
		if (position % 2 == 0) {
			convertView.setBackgroundColor(activity.getResources().getColor(R.color.tickets_row_light));
		} else {
			convertView.setBackgroundColor(activity.getResources().getColor(R.color.tickets_row_dark));
		}
		holder.bindTicket(ticket);
		holder.getName().setText(ticket.getName());
        // The strike-through flag is set or cleared explicitly because the TextView may come from
        // a reused row.
        if (ticket.hasParent()) {
            holder.getName().setPaintFlags(holder.getName().getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.getName().setPaintFlags(holder.getName().getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }
        holder.getName().setTextColor(AppUtils.getTicketNameColor(ticket.getTicketIndex()));
		holder.getValidityPeriod().setText(ticket.describeParticipationWithChild());
        LotteryGuiAdapter lotteryGui = LotteryGuiFactory.createAdapter(ticket.getLottery());
        // Reset to visible before bindRow on every bind, since the row view may be reused.
        holder.getParticipationWeekdays().setVisibility(View.VISIBLE);
        lotteryGui.getGameFactory().bindRow(activity, ticket, convertView, holder, compactMode);
        // Read after bindRow, which writes the plays text; the share is appended to it, so a ratio
        // of 0.25 appends the share text with 25.
        String playsText = holder.getPlays().getText().toString();
        // Extra info for spiel
        if (ticket.hasReducedJackpotRatio()) {
            holder.getPlays().setText(playsText + " " + Texts.formatText(R.string.tickets_list_adapter_share,
                    AppUtils.formatDecimalComma(ticket.getJackpotRatio() * 100)));
        }
        holder.getLotteryBar().setBackgroundColor(activity.getResources().getColor(lotteryGui.getLotteryBarColor()));
        // Status goes first and the charge is bound only when the status left the line hidden, so
        // a delivery state always wins over a charge.
        bindStatus(ticket, holder);
        if (holder.getLottolandLine().getVisibility() == View.GONE) {
            bindCharge(ticket, holder);
        }
		return convertView;
	}

    /**
     * Takes effect from the next getView; rows already drawn change only when the list is
     * refreshed.
     */
    public void setCompactMode(boolean compactMode) {
        this.compactMode = compactMode;
    }
}
