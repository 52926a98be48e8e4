/*
 * Read-only view of a Beltemex ticket. On first creation it sets its own layout and lets the base
 * class bind the ticket. It then shows the formatted ticket number and share text, sets the
 * first-participation wording and hides the duration row. A recreated instance is finished
 * instead.
 */
package de.callavan.lotto.lottery.gui.beltemex

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import de.callavan.lotto.R
import de.callavan.lotto.gui.TicketReadOnlyActivity
import app.beltemex.Beltemex
import app.beltemex.BelteMexTicket

class BeltemexTicketReadOnlyActivity : TicketReadOnlyActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            setContentView(R.layout.beltemex_ticket_readonly_view)
            // Called before ticket is read by the lines below.
            bindTicket()

            //ticket no
            val ticketNumberView = findViewById<TextView>(R.id.beltemex_ticket_ro_view_ticket_no)
            ticketNumberView.text = Beltemex.formatNumber(ticket.ticketNo)

            // share
            val shareView = findViewById<TextView>(R.id.beltemex_ticket_ro_view_ticket_share)
            // Assumes the bound ticket is a BelteMexTicket; the divisor goes through the same
            // share formatter that the edit screen's spinner uses.
            val shareDivisor = (ticket as BelteMexTicket).getShareDivisor()
            shareView.text = BeltemexShareText.formatShareText(shareDivisor)

            // first participation
            val firstParticipationPrompt = findViewById<TextView>(R.id.ticket_ro_view_first_participation_prompt)
            firstParticipationPrompt.setText(R.string.beltemex_ticket_activity_first_participation_prompt)

            //duration
            val durationLayout = findViewById<LinearLayout>(R.id.ticket_ro_view_duration_layout)
            // Beltemex tickets have no duration, so that row is hidden.
            durationLayout.visibility = View.GONE
        } else {
            super.finish()
        }
    }

}
