/*
 * Abstract base for the ticket rows of one lottery. Subclasses supply the editor and activity
 * classes, and the base gives default dialogs, an HTML ticket description with German labels,
 * list-row binding and week labels. describeTicket joins the protected build helpers in a fixed
 * order: header, provider, plays, separator, draw days, draw info. Subclasses can override single
 * sections. bindRow fills a TicketRowViewHolder: for due tickets it calls applyExpiryStyle,
 * otherwise it shows the duration, and it finishes with the plays summary. applyExpiryStyle needs
 * a ticket whose getLastDrawing is not null.
 */
package app.ui.adapter;

import de.callavan.lotto.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.lottery.filter.Lottery2;
import app.lottery.filter.Play;
import app.lottery.filter.PlayType;
import app.lottery.filter.Texts;
import app.lottery.filter.Ticket;
import app.lottery.filter.ZoneTimeUtil;


import de.callavan.lotto.gui.BaseActivity;
import de.callavan.lotto.gui.ListenerDialog;
import de.callavan.lotto.gui.PlayEditor;
import de.callavan.lotto.gui.PlayNowDialog;
import de.callavan.lotto.gui.PlayTypeSelectDialog;
import de.callavan.lotto.gui.TicketHolder;
import de.callavan.lotto.gui.TicketRowViewHolder;

import de.callavan.lotto.provider.LottoProvider;
import de.callavan.lotto.provider.ProviderInfo;

import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.FormatUtils;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

import java.util.Set;

/**
 * Base class for ticket rows. Implements some common functionalities.
 */
public abstract class TicketRowBase {

    /**
     * Subclasses return the editor for the play at playIndex of the ticket, built in layout; the
     * save and play type buttons come from the edit screen.
     */
    public abstract PlayEditor createActionHandler(Activity activity, Ticket ticket, int playIndex, LinearLayout layout,
                                                   Button saveButton, Button playTypeButton);

    /**
     * Both return activity classes; getEntryClass gets the ticket so a subclass can choose an
     * activity per ticket.
     */
    public abstract Class<? extends BaseActivity> getTargetClass();

    public abstract Class<? extends BaseActivity> getEntryClass(Ticket ticket);


    /**
     * Returns null by default, meaning no detail class; subclasses that have one override this.
     */
    public Class<? extends TicketHolder> getDetailClass() {
        return null;
    }

    /**
     * Default dialogs; subclasses override these to supply lottery-specific ones.
     */
    public PlayNowDialog newDetailView(Activity context, Lottery2 lottery) {
        return new PlayNowDialog(context, lottery);
    }

    public ListenerDialog newTicketView(Activity context, Ticket ticket, PlayType playType) {
        return new PlayTypeSelectDialog(context, ticket, playType);

    }


    /**
     * Has no default and throws unless overridden, so only subclasses whose plays have secondary
     * numbers should be asked for this file.
     */
    public String getSecNumbersAudioFile() {
        // default onlyPrimNumbers, else overwrite
        throw new RuntimeException("getSecNumbersNameAudioFile() not implemented in " + getClass().getSimpleName());
    }



    /**
     * Creates descriptive information (multiline) about the given ticket.
     *
     * @return HTML containing descriptive information about the ticket.
     */
    public String describeTicket(Ticket ticket) {
        // Empty sections return "", so the header, plays and separator always appear, while the
        // provider and draw-day lines may drop out.
        StringBuilder description = new StringBuilder();

        // Header line: the lottery description with "-Schein:" in bold, followed by the ticket
        // name.
        description.append("<b>" + ticket.getLottery().getDescription() + "-Schein:&nbsp;&nbsp;</b>" + ticket.getName() + "\n");
        // provider
        description.append(buildProviderHtml(ticket));
        // plays
        description.append(buildPlaysHtml(ticket));
        // with separator line
        description.append("<br><br>-------------------------------------------\n");

        // drawing days; if any
        description.append(buildDrawDaysHtml(ticket));
        // ticket drawing information
        description.append(buildDrawInfo(ticket));

        return description.toString();
    }

    protected String buildProviderHtml(Ticket ticket) {

        // The provider is looked up by its stored name. A null result leaves out the whole
        // provider block and its separator.
        LottoProvider provider = LottoProvider.createLottoProviderClassFromName(ticket.getProvider());
        StringBuilder text = new StringBuilder();
        if (provider != null) {
            text.append("<br><b>Lotto-Gesellschaft:&nbsp;&nbsp;</b>");
            text.append(provider.getProviderOrganizationName());
            text.append("\n");
            text.append("<br>-------------------------------------------\n");
            text.append("<br>\n");
        }
        return text.toString();
    }


    /**
     * Drawing information of the ticket as HTML.
     */
    protected String buildDrawInfo(Ticket ticket) {
        StringBuilder description = new StringBuilder();

        final DateTimeFormatter df = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT);
        // Dereferenced without a check, so every ticket passed here needs a first participation
        // date.
        final LocalDate firstParticipation = ticket.getEarliestFirstParticipation();
        description.append("<br><br><b>Erste Ziehung:&nbsp;&nbsp;</b>");
        description.append(Lottery2.getShortDayName(firstParticipation.getDayOfWeek()));
        description.append(' ');
        description.append(df.format(firstParticipation));
        description.append("\n");
        // The cancelled-subscription and ended-jackpot-hunt branches use this date without a null
        // check; only the fixed-duration branch tolerates null.
        final LocalDate lastParticipation = ticket.getLastDrawingWithChild();
        // Three kinds of runtime: unlimited subscription (ended or running), jackpot hunt (ended
        // or running) and a fixed number of weeks.
        if (ticket.isUnlimited()) {
            if (ticket.hasSubscriptionEndSet()) {
                description.append("<br><b>Laufzeit:&nbsp;&nbsp;</b>ABO gek\u00fcndigt");
                description.append("\n");

                // Also display last participation
                description.append("<br><b>Letzte Ziehung:&nbsp;&nbsp;</b>");
                description.append(Lottery2.getShortDayName(lastParticipation.getDayOfWeek()));
                description.append(' ');
                description.append(df.format(lastParticipation));
                description.append("\n");
            } else {
                description.append("<br><b>Laufzeit:&nbsp;&nbsp;</b>unbegrenzt (ABO)");
                description.append("\n");
            }

        } else if (ticket.isJackpotHunt()) {

            if (ticket.isJackpotHuntEnded()) {
                description.append("<br><b>Laufzeit:&nbsp;&nbsp;</b>Jackpotjagd (beendet)");
                description.append("\n");
                // Also display last participation
                description.append("<br><b>Letzte Ziehung:&nbsp;&nbsp;</b>");
                description.append(Lottery2.getShortDayName(lastParticipation.getDayOfWeek()));
                description.append(' ');
                description.append(df.format(lastParticipation));
                description.append("\n");
            } else {
                description.append("<br><b>Laufzeit:&nbsp;&nbsp;</b>Jackpotjagd");
                description.append("\n");
            }
        } else {
            if (lastParticipation != null) {
                description.append("<br><b>Letzte Ziehung:&nbsp;&nbsp;</b>");
                description.append(Lottery2.getShortDayName(lastParticipation.getDayOfWeek()));
                description.append(' ');
                description.append(df.format(lastParticipation));
                description.append("\n");
            }
            // Only exactly 1 takes the singular "Woche". Any other count, including 0, is written
            // as "<n> Wochen".
            if (ticket.getDurationInWeeks() == 1) {
                description.append("<br><b>Laufzeit:&nbsp;&nbsp;</b>1 Woche\n");
            } else {
                description.append("<br><b>Laufzeit:&nbsp;&nbsp;</b>");
                description.append(ticket.getDurationInWeeks());
                description.append(" Wochen\n");
            }
        }
        return description.toString();
    }

    /**
     * The test is on getWeekdays, but the text is built from getAllWeekdays. Example: with 2
     * weekdays the formatted days are returned; with all 7, null means "every day".
     */
    public String getDrawDaysText(Ticket ticket) {
        if (ticket.getWeekdays().size() < 7) {
            return AppUtils.formatWeekdays(ticket.getAllWeekdays());
        } else {
            return null;
        }
    }

    protected String buildDrawDaysHtml(Ticket ticket) {
        StringBuilder description = new StringBuilder();


        Set<DayOfWeek> allWeekdays = ticket.getAllWeekdays();

        // A line is added only when the ticket covers two or more weekdays; a single day or none
        // gives "".
        if (allWeekdays.size() > 1) {
            description.append("<br><b>Ziehungstage:&nbsp;&nbsp;</b>");
            description.append(AppUtils.formatWeekdays(allWeekdays));
            description.append("\n");
        }
        return description.toString();
    }

    /**
     * Adds plays into a ticket info string.
     */
    protected String buildPlaysHtml(final Ticket ticket) {
        StringBuilder description = new StringBuilder();

        for (int i = 0; i < ticket.getPlays().size(); i++) {
            Play play = ticket.getPlays().get(i);
            // Plays are numbered from 1. A system play type adds its label in parentheses.
            description.append("<br><b>Spiel ").append(i + 1);
            if (play.isSystemPlayType()) {
                description.append(" (");
                description.append(play.getPlayType().getLabel());
                description.append(") ");
            }
            description.append(":&nbsp;&nbsp;</b>");
            description.append(FormatUtils.intsToStringWith(play.getPrimNumbers(), true));
            // Secondary numbers follow after a slash, and only when the play has them.
            if (play.getSecNumbers() != null) {
                description.append("&nbsp;&nbsp;/&nbsp;&nbsp;");
                description.append(FormatUtils.intsToStringWith(play.getSecNumbers(), true));
            }
            // A note is framed by blank lines. When some other play has a note, plays without one
            // still get the blank lines, so spacing stays even.
            if (play.getNote() != null) {
                // note:
                description.append("<br><br>(");
                description.append(play.getNote());
                description.append(")<br><br>");
            } else {
                if (hasPlayComments(ticket)) {
                    description.append("<br><br>");
                }
            }
            description.append('\n');
        }
        return description.toString();
    }


    /**
     * Stops at the first play with a note; an empty play list gives false.
     */
    protected boolean hasPlayComments(Ticket ticket) {
        boolean hasCommentedPlay = false;
        for (Play play : ticket.getPlays()) {
            if (play.getNote() != null) {
                hasCommentedPlay = true;
                break;
            }
        }
        return hasCommentedPlay;
    }

    /**
     * Binds common fields of a ticket row.
     */
    @SuppressLint("SetTextI18n")
    public void bindRow(Context context, Ticket ticket, View rowView, TicketRowViewHolder rowHolder, boolean showTicketType) {

        // The weekdays are set on every bind; the duration view depends on the ticket's state.
        rowHolder.getParticipationWeekdays().setText(AppUtils.formatWeekdays(ticket.getAllWeekdays()));

        TextView durationWeeks = rowHolder.getDurationWeeks();

        // Due tickets show an expiry status in place of the duration.
        if (ticket.isDueWithChild()) {
            applyExpiryStyle(context, durationWeeks, ticket);
        } else {
            durationWeeks.setTextColor(context.getResources().getColor(R.color.tickets_row_ticket_validity_period));
            // The text is cleared first so that a reused row view keeps no stale text when neither
            // rule below applies.
            durationWeeks.setText("");

            // Example: for a lottery with 2 drawing days, a 1-week ticket on both days shows "1
            // week", a 1-week ticket on one day stays blank, and a 3-week ticket shows "3 weeks".
            // Any 1-week ticket on a lottery with a single drawing day stays blank.
            int lotteryDaysPerWeek = ticket.getLottery().countDrawingDays();
            if (ticket.getDurationInWeeks() == 1 && lotteryDaysPerWeek > 1
                    && ticket.getWeekdayCount() == lotteryDaysPerWeek) {
                durationWeeks.setText("1 " + Texts.getText(R.string.tickets_list_adapter_week));
            }

            if (ticket.getDurationInWeeks() > 1) {
                durationWeeks.setText(ticket.getDurationInWeeks() + " " + Texts.getText(R.string.tickets_list_adapter_weeks));
            }
        }

        // bind plays field
        rowHolder.getPlays().setText(buildPlaysSummary(ticket, context));

    }


    /**
     * Returns the lottery name with the number of plays.
     */
    protected String buildPlaysSummary(Ticket ticket, Context context) {
        StringBuilder displayableText = new StringBuilder();

        // The singular label is used only for exactly one play; 0 and counts above 1 take the
        // plural.
        int playCount = ticket.getPlays().size();
        displayableText.append(ticket.getLottery().getDescription());
        displayableText.append(": ");
        displayableText.append(playCount);
        if (playCount == 1) {
            displayableText.append(" ");
            displayableText.append(Texts.getText(R.string.tickets_list_adapter_play));
        } else {
            displayableText.append(" ");
            displayableText.append(Texts.getText(R.string.tickets_list_adapter_plays));
        }
        return displayableText.toString();
    }

    /**
     * Special handling for expired.
     *
     * @param context    Required for text resources
     * @param expiryView TextView to display the expiry info
     * @param ticket     Ticket with expiry data
     */
    public static void applyExpiryStyle(Context context, TextView expiryView, Ticket ticket) {

        // bindRow calls this only for tickets that are due; any caller must make sure a last
        // drawing exists.
        LocalDate date = ticket.getLastDrawing();
        if (date == null) {
            throw new RuntimeException("Precondition for setExpiredDurationTextAndColor() not satisfied.");
        }

        // The end of the participation range for the last drawing is the base expiry.
        LocalDateTime expiryDate = ticket.getParticipationRangeFor(date);
        // a later participation end of the parent ticket takes precedence
        Ticket parent = ticket.getChildTicket();
        // The later of the two range ends wins. The other ticket's getLastDrawing is passed on
        // without a null check.
        if (parent != null) {
            LocalDateTime parentRange = parent.getParticipationRangeFor(parent.getLastDrawing());
            if (parentRange.isAfter(expiryDate)) {
                expiryDate = parentRange;
            }
        }
        // The extra day keeps the ticket in the "recently expired" state until one full day after
        // the range ends. Example: a range ending at some time on day D switches to "expired" only
        // after that same time on D+1.
        expiryDate = expiryDate.plusDays(1l);
        // display a special status
        if (expiryDate.isBefore(ZoneTimeUtil.getNow())) {
            expiryView.setText(R.string.tickets_list_adapter_expired);
            expiryView.setTextColor(context.getResources().getColor(R.color.tickets_row_ticket_expired_text));
        } else {
            expiryView.setText(R.string.tickets_list_adapter_recently_expired);
            expiryView.setTextColor(context.getResources().getColor(R.color.tickets_row_ticket_recently_expired_text));
        }

    }

    /**
     * Order is fixed: week, weeks, weekly, x-weekly. Callers pick entries by position.
     */
    public String[] getWeekUnitLabels() {
        return new String[]{
                Texts.getText(R.string.misc_week),
                Texts.getText(R.string.misc_weeks),
                Texts.getText(R.string.misc_weekly),
                Texts.getText(R.string.misc_x_weekly),
        };
    }

    public String perWeekLabel(ProviderInfo provider) {
        String perWeek = " " + Texts.getText(R.string.ticket_entry_action_bar_per_week);
        // An interval above 1 replaces the label with the formatted per-x-weeks text, with the
        // interval as the number; 2, for example, is passed in as 2. Only the default label gets a
        // leading space.
        if (provider.interval > 1) {
            perWeek = Texts.formatText(R.string.ticket_entry_action_bar_per_x_weeks, provider.interval);
        }
        return perWeek;
    }
}
