/*
 * Shows a lotto ticket read-only. After the base class binds the ticket, the title gets a system
 * or normal suffix, and the number and three add-on check boxes are filled. The cost layout is
 * hidden for first participations that fall strictly between the two fixed dates.
 */
package de.callavan.lotto.lottery.gui.brilelia;

import de.callavan.lotto.R;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import app.lottery.filter.Texts;
import app.brilelia.LottoTicket;

import de.callavan.lotto.gui.TicketReadOnlyActivity;

import org.threeten.bp.LocalDate;

/**
 * The activity for showing details of a lottery ticket. The ticket can not be modified.
 */
public class BrileLiaTicketReadOnlyActivity extends TicketReadOnlyActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // An instance recreated from saved state finishes instead of rebuilding.
    if (savedInstanceState != null) {
      super.finish();
      return;
    }

    // The layout is set before bindTicket and before the findViewById calls that depend on it.
    setContentView(R.layout.brilelia_ticket_readonly_view);
    bindTicket();
    boolean systemTicket = ticket.isSystemTicket();
    actionBar.setTitle(Texts.getText(R.string.brilelia_ticket_readonly_title)
                      + (systemTicket ? Texts.getText(R.string.brilelia_ticket_readonly_system)
                                      : Texts.getText(R.string.brilelia_ticket_readonly_normal)));

    TextView ticketNoView = findViewById(R.id.ticket_ro_view_ticket_no);
    CheckBox spiel77Check = findViewById(R.id.ticket_ro_view_spiel77);
    CheckBox super6Check = findViewById(R.id.ticket_ro_view_super6);
    CheckBox gluecksspiraleCheck = findViewById(R.id.ticket_ro_view_gluecksspirale);
    // This local cast hides the inherited field of the same name for the rest of the method.
    LottoTicket ticket = (LottoTicket)this.ticket;
    ticketNoView.setText(ticket.formatTicketNo());
    spiel77Check.setChecked(ticket.isSpiel77());
    super6Check.setChecked(ticket.isSuper6());
    gluecksspiraleCheck.setChecked(ticket.isGluecksSpirale());

    // The cost layout is hidden when the first participation passes both checks, isAfter and isBefore, against
    // the two fixed dates.
    if (ticket.getFirstParticipation().isAfter(LocalDate.of(2015, 12, 31))
        && ticket.getFirstParticipation().isBefore(LocalDate.of(2016, 8, 26))) {
      costLayout.setVisibility(View.GONE);
    }
    scrollToTop();
  }

}
