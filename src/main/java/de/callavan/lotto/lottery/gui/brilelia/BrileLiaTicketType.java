/*
 * Supplies the lotto-specific pieces a generic ticket list needs: the play editor, the dialogs,
 * the activity classes to open, an HTML description of a ticket and the binding of a list row.
 * describeTicket and bindRow cast the incoming Ticket to LottoTicket, so they only accept that
 * subclass and throw ClassCastException for any other. A ticket that has GlücksSpirale on and no
 * plays is handled as a separate kind throughout: it gets its own heading, its own share line and
 * its own entry activity.
 */
package de.callavan.lotto.lottery.gui.brilelia;

import de.callavan.lotto.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.brilelia.LottoTicket;
import app.lottery.filter.Lottery2;
import app.lottery.filter.Play;
import app.lottery.filter.PlayType;
import app.lottery.filter.Ticket;
import app.lottery.filter.Texts;
import app.ui.adapter.TicketRowBase;
import org.threeten.bp.DayOfWeek;
import de.callavan.lotto.gui.PlayEditor;
import de.callavan.lotto.gui.BaseActivity;
import de.callavan.lotto.gui.ListenerDialog;
import de.callavan.lotto.gui.PlayNowDialog;
import de.callavan.lotto.gui.TicketHolder;
import de.callavan.lotto.gui.TicketRowViewHolder;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.FormatUtils;

public class BrileLiaTicketType extends TicketRowBase {

    @Override
    public PlayEditor createActionHandler(Activity activity, Ticket ticket, int playIndex, LinearLayout layout, Button saveButton, Button playTypeButton) {
        return new ParticipationRow(activity, ticket, playIndex, layout, saveButton);
    }
    
    /**
     * Builds the text in HTML form, so the layout comes from the br tags and &nbsp; entities. The
     * appended newline characters only accompany those tags.
     */
    @Override
    public String describeTicket(Ticket ticket) {
        StringBuilder text = new StringBuilder();
        LottoTicket ts = (LottoTicket) ticket;
        // This flag picks the heading, shows the share line instead of the Superzahl, and hides
        // the GlücksSpirale yes/no line. It is set only for GlücksSpirale with zero plays, so a
        // ticket with no plays and GlücksSpirale off still gets a Lotto heading.
        boolean onlyGlueckspirale = (ts.isGluecksSpirale() 
                && ts.getPlays().size() == 0);
        if (onlyGlueckspirale) {
            text.append("<b>GlücksSpirale-Schein:&nbsp;&nbsp;</b>");
        } else {
            if (ts.isSystemTicket()) {
                text.append("<b>Lotto-Systemschein:&nbsp;&nbsp;</b>");
            } else {
                text.append("<b>Lotto-Normalschein:&nbsp;&nbsp;</b>");
            }
        }
        text.append(ts.getName());
        text.append("\n");
        text.append(buildProviderHtml(ts));
        if (ts.hasPlays()) {
            text.append("<br>-------------------------------------------\n");
            text.append("<br>\n");
            // Plays are numbered from one, so index 0 is shown as "Spiel 1". A system play adds
            // its play type in parentheses before the colon.
            for (int i = 0; i < ts.getPlays().size(); i++) {
                Play play = ts.getPlays().get(i);
                text.append("<br><b>Spiel ");
                text.append(i + 1);
                if (play.isSystemPlayType()) {
                    text.append(" (");
                    text.append(play.getPlayType());
                    text.append(')');
                }
                text.append(":&nbsp;&nbsp;</b>" + 
                        FormatUtils.intsToStringWith(play.getPrimNumbers(), true));
                // A play with a note gets extra spacing around it. A play without one still gets
                // the same spacing when any play on the ticket has a comment, which keeps the
                // entries evenly spaced.
                if (play.getNote() != null) {
                    text.append("<br><br>(");
                    text.append(play.getNote());
                    text.append(")<br><br>");
                } else if (hasPlayComments(ts)) {
                    text.append("<br><br>");
                }
                text.append('\n');
            }
            text.append("<br>");
            text.append("<br>-------------------------------------------\n");
            text.append("<br>");
        }
        text.append("<br><b>Losnummer:&nbsp;&nbsp;</b>");
        text.append(ts.getTicketNo());
        text.append("\n");
        if (onlyGlueckspirale) {
            text.append("<br><b>Losanteil:&nbsp;&nbsp;</b>");
            // Divisors 5, 2 and 1 are shown as a fifth, half or whole share. Any other value
            // leaves only the label followed by the newline.
            switch (ts.getGsShareDivisor()) {
                case 5:
                    text.append("Fünftel Los");
                    break;
                case 2:
                    text.append("Halbes Los");
                    break;
                case 1:
                    text.append("Ganzes Los");
                    break;
            }
            text.append("\n");
        } else {
            text.append("<br><b>Superzahl:&nbsp;&nbsp;</b>");
            text.append(ts.getSuperzahl());
            text.append("\n");
        }
        text.append(buildDrawDaysHtml(ts));
        text.append(buildDrawInfo(ts));
        // Spiel 77 follows isSpiel77 and Super 6 follows isSuper6, for both
        // ticket kinds.
        text.append("<br><br><b>Spiel 77:&nbsp;&nbsp;</b>");
        text.append(ts.isSpiel77() ? "Ja" : "Nein");
        text.append("\n");
        text.append("<br><b>Super 6:&nbsp;&nbsp;</b>");
        text.append(ts.isSuper6() ? "Ja" : "Nein");
        text.append("\n");
        if (!onlyGlueckspirale) {
            text.append("<br><b>GlücksSpirale:&nbsp;&nbsp;</b>");
            text.append(!ts.isGluecksSpirale() ? "Nein" : "Ja");
            text.append("\n");
        }
        return text.toString();
    }

    @Override
    public Class<? extends TicketHolder> getDetailClass() {
        return BrileLiaShareSystemActivity.class;
    }

    @Override
    public Class<? extends BaseActivity> getTargetClass() {
        return BrileLiaTicketReadOnlyActivity.class;
    }

    @Override
    public ListenerDialog newTicketView(Activity me, Ticket ticket, PlayType lottoZahl) {
        return new BrileLiaPlayRenderer(me, ticket, lottoZahl);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void bindRow(Context context, Ticket ticket, View row, TicketRowViewHolder vh, boolean showTicketType) {
        // Fills three independent parts of the row from the view holder: the draw weekdays, the
        // duration or expiry text, and a one-line summary of the plays.
        LottoTicket ts = (LottoTicket) ticket;
        {
            vh.getParticipationWeekdays().setText(
                    AppUtils.formatWeekdays(ts.getWeekdays()));
        }
        {
            TextView durationWeeks = vh.getDurationWeeks();
            // Tickets that are due are styled by applyExpiryStyle. All others get the default
            // colour and empty text first, so text the view holder showed earlier does not remain
            // when no duration applies below.
            if (ts.isDueWithChild()) {
                applyExpiryStyle(context, durationWeeks, ts);
            } else {
                durationWeeks.setTextColor(context.getResources().getColor(
                        R.color.tickets_row_ticket_validity_period));
                durationWeeks.setText("");
                // A one-week duration is shown only when both Saturday and Wednesday are draw
                // days. A one-week ticket with a single draw day, or a duration of zero, leaves
                // the text empty. A duration of 3 gives "3 " followed by the plural week text.
                if (ts.getDurationInWeeks() == 1
                        && ts.hasWeekday(DayOfWeek.SATURDAY)
                        && ts.hasWeekday(DayOfWeek.WEDNESDAY)) {
                    durationWeeks.setText("1 " + 
                            Texts.getText(R.string.tickets_list_adapter_week));
                } else if (ts.getDurationInWeeks() > 1) {
                    durationWeeks
                            .setText(ts.getDurationInWeeks()
                                    + " "
                                    + Texts.getText(R.string.tickets_list_adapter_weeks));
                }
            }
        }
        {
            StringBuilder play = new StringBuilder();
            int numPlays = ts.getPlays().size();
            // With no plays the summary lists only the add-on games, joined with ", ". The flag
            // marks whether an entry has already been written, so no leading separator appears.
            // For example, Spiel 77 and Super 6 give their two names separated by a comma. With
            // none of the three selected, the text stays empty.
            if (numPlays == 0) {
                // Tracks whether a separator is needed before the next entry
                boolean hasJackpotParticipation = false;
                if (ts.isGluecksSpirale()) {
                    play.append(Texts.getText(R.string.brilelia_ticket_renderer_gluecksspirale));
                    hasJackpotParticipation = true;
                }
                if (ts.isSpiel77()) {
                    if (hasJackpotParticipation) {
                        play.append(", ");
                    }
                    play.append(Texts.getText(R.string.brilelia_ticket_renderer_spiel77));
                    hasJackpotParticipation = true;
                }
                if (ts.isSuper6()) {
                    if (hasJackpotParticipation)
                        play.append(", ");
                    play.append(Texts.getText(R.string.brilelia_ticket_renderer_super6)); 
                }
            } else {
                // showTicketType chooses between a system or normal ticket label and the plain
                // product name as the prefix.
                if (showTicketType) {
                    play.append(ts.isSystemTicket() ? 
                            Texts.getText(R.string.brilelia_ticket_renderer_lotto_system) : 
                                Texts.getText(R.string.brilelia_ticket_renderer_lotto_normal));
                    play.append(": ");
                } else {
                    play.append(Texts.getText(R.string.brilelia_name));
                    play.append(": ");
                }
                play.append(numPlays);
                // Exactly one play uses the singular word, and every other count uses the plural.
                if (numPlays == 1) {
                    play.append(' ');
                    play.append(Texts.getText(R.string.tickets_list_adapter_play));
                }
                else {
                    play.append(' ');
                    play.append(Texts.getText(R.string.tickets_list_adapter_plays));
                }
                if (ts.isSpiel77()) {
                    play.append(", ");
                    play.append(Texts.getText(R.string.brilelia_ticket_renderer_spiel77));
                }
                if (ts.isSuper6()) {
                    play.append(", ");
                    play.append(Texts.getText(R.string.brilelia_ticket_renderer_super6));
                }
                // Unlike the no-plays branch, GlücksSpirale is listed here only when Saturday is
                // among the draw days.
                if (ts.hasWeekday(DayOfWeek.SATURDAY)
                        && ts.isGluecksSpirale()) {
                    play.append(", ");
                    play.append(Texts.getText(R.string.brilelia_ticket_renderer_gluecksspirale));
                }
            }
            vh.getPlays().setText(play.toString());
        }
    }

    @Override
    public Class<? extends BaseActivity> getEntryClass(Ticket ticket) {
        // A null ticket opens the regular ticket activity. Only a non-null ticket without plays
        // opens the GlücksSpirale-only activity.
        return ticket != null && !ticket.hasPlays() ? GluecksSpiraleOnlyTicketActivity.class : BrileLiaTicketActivity.class;
    }

    @Override
    public PlayNowDialog newDetailView(Activity activity, Lottery2 lottery) {
        return new PlayNowDialog(activity, lottery);
    }
}
