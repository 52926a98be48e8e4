/*
 * Renders Keno tickets in the ticket list and detail text, and tells the shared ticket framework
 * which Keno activities, editor and dialog to use. bindRow adjusts the base row for Keno.
 * describeTicket builds an HTML summary that calls buildProviderHtml, buildPlaysHtml and
 * buildDrawInfo in that order, and buildDrawInfo lists the first drawing, last drawing and run
 * time. For Keno, the value from getDurationInWeeks is shown as days throughout.
 */
package de.callavan.lotto.lottery.gui.germankeno;

import de.callavan.lotto.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.lottery.filter.Lottery2;
import app.lottery.filter.Texts;
import app.lottery.filter.Ticket;
import app.ui.adapter.TicketRowBase;
import app.keno.KenoTicket;

import de.callavan.lotto.gui.BaseActivity;
import de.callavan.lotto.gui.PlayEditor;
import de.callavan.lotto.gui.PlayNowDialog;
import de.callavan.lotto.gui.TicketRowViewHolder;
import de.callavan.lotto.provider.ProviderInfo;
import de.callavan.lotto.util.AppUtils;

import org.threeten.bp.LocalDate;

public class KenoTicketRowRenderer extends TicketRowBase {
	
	@SuppressLint("SetTextI18n")
	@Override
	public void bindRow(Context context, Ticket m, View pConvertView, TicketRowViewHolder holder, boolean showTicketType) {
		super.bindRow(context, m, pConvertView, holder, showTicketType);

		// Keno rows never show participation weekdays; the validity view shows either the expiry
		// style for a due ticket or the run time in days.
		holder.getParticipationWeekdays().setVisibility(View.GONE);
		TextView validityView = holder.getDurationWeeks();
		if (m.isDueWithChild()) {
			TicketRowBase.applyExpiryStyle(context, validityView, m);
		} else {
			final Resources resources = context.getResources();
			validityView.setTextColor(resources.getColor(R.color.tickets_row_ticket_validity_period));
			// Cleared first so a reused row view doesn't keep an old text when the duration is 0
			// or less.
			validityView.setText("");

			// Example: 1 gives "1 " plus the singular day label, 7 gives "7 " plus the plural
			// label.
			if (m.getDurationInWeeks() > 0) {
				validityView.setText(m.getDurationInWeeks() + " "
						+ (m.getDurationInWeeks() == 1 ? Texts.getText(R.string.keno_tickets_duration_day) : Texts.getText(R.string.keno_tickets_duration_days)));
			}
		}
	}

	@Override
	public String describeTicket(Ticket m) {
		StringBuilder sb = new StringBuilder("");
		
		KenoTicket t = (KenoTicket) m;
		
		sb.append("<b>");
		sb.append(m.getLottery().getName());
		sb.append("-Schein:&nbsp;&nbsp;</b>");
		sb.append(m.getName());
		sb.append("\n");

		sb.append(buildProviderHtml(m));
		sb.append(buildPlaysHtml(m));

		sb.append("<br><br><b>Einsatz pro Spiel:&nbsp;&nbsp;</b>");
		
		// The stake per play is formatted by AppUtils.formatEuroCents.
		long ticketPri = t.getStakePerPlay();
		sb.append(AppUtils.formatEuroCents(ticketPri));

		sb.append("<br>");
		
		sb.append("<br>-------------------------------------------\n");
		sb.append(this.buildDrawInfo(m));
		
		sb.append("<br><br><b>plus 5:&nbsp;&nbsp;</b>");
		// A ticket number above -1 means plus 5 is played, and only then is the formatted ticket
		// number listed.
		if (m.getTicketNo() > -1) {
			sb.append(Texts.getText(R.string.misc_yes));
			sb.append("<br><b>Losnummer:&nbsp;&nbsp;</b>");
			sb.append(t.formatTicketNo());
		} else {
			sb.append(Texts.getText(R.string.misc_no));
		}
		
		return sb.toString();
	}

	@Override
	protected String buildDrawInfo(Ticket m) 
	{
		StringBuilder sb = new StringBuilder();
		// Dates use the short localized format, each preceded by a short weekday name.
		org.threeten.bp.format.DateTimeFormatter dtf = org.threeten.bp.format.DateTimeFormatter.ofLocalizedDate(org.threeten.bp.format.FormatStyle.SHORT);

		sb.append("<br><br><b>Erste Ziehung:&nbsp;&nbsp;</b>");

		sb.append(Lottery2.getShortDayName(m.getEarliestFirstParticipation().getDayOfWeek()));
		sb.append(' ');
		sb.append(dtf.format(m.getEarliestFirstParticipation()));
		sb.append("\n");

		LocalDate lastDate = m.getLastDrawingWithChild();

		// Unlimited tickets show either a cancelled subscription with its last drawing or an
		// open-ended run. Limited ones show the last drawing when known and the run time in days,
		// singular for exactly 1.
		if (m.isUnlimited()) {
			if (m.hasSubscriptionEndSet())
			{
				sb.append("<br><b>Laufzeit:&nbsp;&nbsp;</b>ABO gekündigt");
				sb.append("\n");		

				sb.append("<br><b>Letzte Ziehung:&nbsp;&nbsp;</b>");
				sb.append(Lottery2.getShortDayName(lastDate.getDayOfWeek()));
				sb.append(' ');
				sb.append(dtf.format(lastDate));
				sb.append("\n");
			}
			else
			{
				sb.append("<br><b>Laufzeit:&nbsp;&nbsp;</b>unbegrenzt (ABO)");
				sb.append("\n");		
			}
		} else {
			if (lastDate != null) {
				sb.append("<br><b>Letzte Ziehung:&nbsp;&nbsp;</b>");
				sb.append(Lottery2.getShortDayName(lastDate.getDayOfWeek()));
				sb.append(' ');
				sb.append(dtf.format(lastDate));
				sb.append("\n");
			}

			if (m.getDurationInWeeks() == 1) {
				sb.append("<br><b>Laufzeit:&nbsp;&nbsp;</b>1 Tag\n");
			} else {
				sb.append("<br><b>Laufzeit:&nbsp;&nbsp;</b>");
				sb.append(m.getDurationInWeeks());
				sb.append(" Tage\n");
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Returns the read-only Keno ticket activity.
	 */
	@Override
	public Class<? extends BaseActivity> getTargetClass() {
		return KenoTicketReadOnlyActivity.class;
	}

    /**
     * Returns a KenoPlayEditor built from the same arguments, so play editing for Keno goes
     * through that class.
     */
    @Override
    public PlayEditor createActionHandler(Activity activity, Ticket ticket, int playIndex, LinearLayout layout, Button saveButton, Button playTypeButton) {
        return new KenoPlayEditor(activity, ticket, playIndex, layout, saveButton, playTypeButton);
    }
    
	/**
	 * Same entry activity for every ticket, whatever its state.
	 */
	@Override
	public Class<? extends BaseActivity> getEntryClass(Ticket m) {
		return KenoTicketActivity.class;
	}

	@Override
	public PlayNowDialog newDetailView(Activity activity, Lottery2 lottery) {
		return new KenoPlayNowDialog(activity, lottery);
	}

	@Override
	public String perWeekLabel(ProviderInfo pi) {
		String perWeekLabel = " " + Texts.getText(R.string.keno_ticket_entry_action_bar_per_day);
		// The interval is in days here, e.g. interval 3 gives the "per x days" text
		// formatted with 3; 1 or less keeps the per-day label.
		if (pi.interval > 1) {
			perWeekLabel = Texts.formatText(R.string.keno_ticket_entry_action_bar_per_x_days,pi.interval);
		}
		return perWeekLabel;
	}

	/**
	 * Returns four labels in this order: one day, several days, daily, every x days.
	 */
	@Override
	public String[] getWeekUnitLabels() {
		return new String[]{	Texts.getText(R.string.keno_tickets_duration_day),
								Texts.getText(R.string.keno_tickets_duration_days),
								Texts.getText(R.string.keno_tickets_duration_daily),
								Texts.getText(R.string.keno_tickets_duration_x_daily)};
	}
}
