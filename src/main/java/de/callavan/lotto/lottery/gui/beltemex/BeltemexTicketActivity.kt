/*
 * Edit screen for one Beltemex ticket, built on the shared ticket editor. On first creation
 * onCreate hides the rows this lottery does not use. When pendingTicket exists, it presets the
 * title, double jackpot switch and share spinner from it, and it builds the digit views for the
 * ticket number. A recreated instance finishes at once. The spinner texts come from the price
 * table and the switch, and onTicketChanged rebuilds them while keeping the chosen position.
 * onTicketPrepared later copies the number, the share divisor at the spinner position and the
 * switch state into the ticket, so it depends on ticketNoRenderer being set in onCreate.
 */
package de.callavan.lotto.lottery.gui.beltemex

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.google.android.material.floatingactionbutton.FloatingActionButton
import de.callavan.lotto.R
import de.callavan.lotto.gui.HelpViewActivity
import de.callavan.lotto.gui.TicketEditActivity
import app.beltemex.Beltemex
import app.beltemex.BelteMexTicket
import app.lottery.filter.Texts
import app.lottery.filter.Ticket
import app.lottery.provider.BelteMexPrices
import de.callavan.lotto.util.AppUtils
import de.callavan.lotto.util.Log
import de.callavan.lotto.util.Prefs

/**
 * Edit screen for an Beltemex ticket: a ticket number, a share chosen from a spinner and an
 * optional double jackpot. Duration, minimum jackpot and add-play controls of the shared layout
 * are hidden.
 */
class BeltemexTicketActivity : TicketEditActivity() {

    /**
     * Created on first use, which is the first build of the spinner texts.
     */
    private val beltemexPrices: BelteMexPrices by lazy {
        BelteMexPrices.DEFAULT.createDefault()
    }

    // Builds one drop-down text per share: the share and its price (plus the double jackpot fee if chosen).
    private fun buildSharePriceTexts(): Array<String> {
        // normalFee maps each share to its base price and dyjPrices maps a share to its double
        // jackpot surcharge; the two are summed before formatting.
        val normalFee = beltemexPrices.normalFee
        val dyjPrices = beltemexPrices.dyjPrices
        var i = 0
        // One entry per share, in the iteration order of normalFee. The spinner position picked
        // from this list is later used as an index into Beltemex.getShareDivisors(), so both must
        // list the shares in the same order.
        val priceTexts = Array(normalFee.size) { "" }
        for ((share, price) in normalFee) {
            var totalPrice = price
            // The switch is read at build time, so the texts match it only after a rebuild. A
            // share missing from dyjPrices adds nothing; for example a base price of 500 with a
            // surcharge of 100 passes 600 to formatEuroCents.
            if (doubleJackpotSwitch.isChecked) {
                totalPrice += dyjPrices[share] ?: 0
            }
            priceTexts[i++] = Texts.formatText(
                    R.string.beltemex_ticket_activity_share_drop_down_text,
                    BeltemexShareText.formatShareText(share),
                    AppUtils.formatEuroCents(totalPrice.toLong())
            )
        }
        return priceTexts
    }

    /**
     * Assigned only in the first-creation branch of onCreate and read in onTicketPrepared for the
     * entered number.
     */
    private lateinit var ticketNoRenderer: BeltemexTicketNumberGenerator

    /**
     * Called when the activity is first created. This is where you should do all of your normal static
     * set up: create views, bind data to lists, and so on. This method is passed a Bundle object containing
     * the activity's previous state, if that state was captured. Always followed by onStart().
     *
     * @param savedInstanceState Bundle
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Setup runs only when there is no saved state; a restored instance is finished in the
        // else branch instead of being rebuilt.
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            // Hide the add-play, participation header and first-participation editing controls of
            // the shared layout; only the first-participation label stays, with Beltemex wording.
            val addPlayButton =
                    findViewById<FloatingActionButton>(R.id.ticket_view_add_play_button)
            addPlayButton.visibility = View.GONE
            val firstPlayLabel =
                    findViewById<TextView>(R.id.ticket_view_first_participation_label)
            firstPlayLabel.setText(R.string.beltemex_ticket_activity_first_participation_prompt)

            val cubButtonLayout =
                    findViewById<LinearLayout>(R.id.ticket_view_add_play_button_layout)
            cubButtonLayout.visibility = View.GONE
            val headerLabel =
                    findViewById<TextView>(R.id.ticket_view_participation_header)
            headerLabel.visibility = View.GONE
            val firstPlayButtons =
                    findViewById<LinearLayout>(R.id.ticket_view_first_participation_buttons_layout)
            firstPlayButtons.visibility = View.GONE
            val firstPlayEdit =
                    findViewById<ImageButton>(R.id.ticket_view_first_participation_pencil)
            firstPlayEdit.visibility = View.GONE


            // Duration and minimum jackpot rows are hidden, while the double jackpot row is shown
            // and enabled through doubleJackpotAllowed.
            val durationLayout =
                    findViewById<LinearLayout>(R.id.ticket_view_duration_layout)
            durationLayout.visibility = View.GONE
            val minJpLayout = findViewById<LinearLayout>(R.id.ticket_view_min_jackpot_layout)
            minJpLayout.visibility = View.GONE
            val dbjpLayout = findViewById<LinearLayout>(R.id.ticket_view_double_jackpot_layout)
            dbjpLayout.visibility = View.VISIBLE
            doubleJackpotAllowed = true
            val dblJpLabel = findViewById<TextView>(R.id.ticket_view_double_jackpot_label)
            dblJpLabel.setText(R.string.beltemex_ticket_activity_double_jackpot_prompt)
            val shareIndex: Int?
            if (pendingTicket != null) {
                titleBar.setTitle(
                        Texts.getText(R.string.beltemex_ticket_activity_title_update_ticket))
                val dblJackpot = findViewById<SwitchCompat>(R.id.ticket_view_double_jackpot)
                dblJackpot.isChecked = ticket.isDoubleJackpot
                shareIndex = Beltemex.getShareIndex(
                        (pendingTicket as BelteMexTicket).getShareDivisor())
            } else {
                shareIndex = null
                titleBar.setTitle(
                        Texts.formatText(R.string.beltemex_ticket_activity_title_new_ticket))
            }
            // The switch was preset above, before this listener is attached, so the preset does
            // not notify it.
            findViewById<SwitchCompat>(R.id.ticket_view_double_jackpot)
                    .setOnCheckedChangeListener(this)
            // With the flag set the save button reads as deliver and the help link stays;
            // otherwise it reads as save and the help link is hidden.
            if (lottolandTicket) {
                saveButton.setText(R.string.beltemex_ticket_save_button_deliver)
            } else {
                saveButton.setText(R.string.beltemex_ticket_save_button_save)
                val beltemexHelp =
                        findViewById<TextView>(R.id.beltemex_ticket_beltemex_help)
                beltemexHelp.visibility = View.GONE
            }
            val ticketNoLayout =
                    findViewById<LinearLayout>(R.id.beltemex_ticket_ticket_no_layout)
            // Null for a new ticket; the generator builds its digit views from this number inside
            // ticketNoLayout.
            val ticketNo = pendingTicket?.ticketNo
            ticketNoRenderer = BeltemexTicketNumberGenerator(this, ticketNoLayout, ticketNo)
            ticketNoRenderer.createDigitViews()

            // The spinner texts depend on the switch, which is already preset at this point.
            setupShareSpinner(shareIndex)
            val beltemexHelp = findViewById<TextView>(R.id.beltemex_ticket_beltemex_help)
            // Underlined so the help text looks like a link; a click opens the help screen with a
            // page address and a title, and any failure to start it is only logged.
            beltemexHelp.paintFlags = beltemexHelp.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            beltemexHelp.setOnClickListener {
                try {
                    val manual = Intent(
                            this@BeltemexTicketActivity,
                            HelpViewActivity::class.java
                    )

                    manual.putExtra(
                            "htmlInternetUrl",
                            "http://www.lottery-helper.example/html_in_app/beltemex_help.html"
                    )

                    manual.putExtra("title", Texts.getText(R.string.beltemex_ticket_activity_beltemex_help))
                    startActivity(manual)
                } catch (e: Exception) {
                    Log.e(logTag, "Displaying Beltemex help  failed.", e)
                }
            }
        } else {
            super.finish()
        }
    }

    /**
     * The default name is built from the year of the lottery's upcoming drawing.
     */
    override fun getDefaultName(): String {
        return Texts.formatText(R.string.beltemex_ticket_activity_ticket_default_name,
                Beltemex.getInstance().upcomingDrawingDate.year)
    }

    /**
     * Rebuilds the spinner texts first, passing no index so the current choice survives, then lets
     * the base class handle the change.
     */
    override fun onTicketChanged() {
        setupShareSpinner()
        super.onTicketChanged()
    }

    override fun getLayoutId(): Int {
        return R.layout.beltemex_ticket_view
    }

    private fun setupShareSpinner(shareIndex: Int? = null) {
        val sharesOpenAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, buildSharePriceTexts())
        // The position is taken before the new adapter is set, because setting an adapter on a
        // spinner resets its selection; without this a rebuild would jump back to the first share.
        val spinnerPosition: Int
        if (shareIndex != null) {
            spinnerPosition = shareIndex
        } else {
            val spinnerGameEdit = findViewById<Spinner>(R.id.beltemex_ticket_share)
            spinnerPosition = spinnerGameEdit.selectedItemPosition
        }
        // Specify the layout to use when the list of choices appears
        sharesOpenAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // Apply the adapter to the spinner.
        val spinnerGameEdit = findViewById<Spinner>(R.id.beltemex_ticket_share)
        spinnerGameEdit.adapter = sharesOpenAdapter
        spinnerGameEdit.setSelection(spinnerPosition)
    }

    override fun getLottery(): Beltemex {
        return Beltemex.getInstance()
    }

    /**
     * Beltemex offers no minimum jackpots.
     */
    override fun getMinJackpots(): IntArray {
        // Empty, matching the hidden minimum jackpot row.
        return intArrayOf()
    }

    override fun usesProviderSpinner(): Boolean {
        return false
    }

    /**
     * Runs after the base class prepares the ticket and assumes it is a BelteMexTicket. The
     * spinner position indexes getShareDivisors directly, relying on the same share order as
     * normalFee; position 2 stores the third divisor.
     */
    override fun onTicketPrepared(ticket: Ticket) {
        super.onTicketPrepared(ticket)
        ticket.ticketNo = ticketNoRenderer.ticketNumber
        val belteMexTicket = ticket as BelteMexTicket
        val shareDivisors = Beltemex.getShareDivisors()
        val spinnerGameEdit = findViewById<Spinner>(R.id.beltemex_ticket_share)
        belteMexTicket.setShareDivisor(shareDivisors[spinnerGameEdit.selectedItemPosition])
        ticket.isDoubleJackpot = doubleJackpotSwitch.isChecked
        // remember that Beltemex has been played and displayed
        Prefs.getInstance()?.putBoolean("beltemexPlayed", true)
        Prefs.getInstance()?.putBoolean("lotteryDisplayed_Beltemex", true)
    }

    override fun hasPlays(): Boolean {
        return true
    }

    companion object {
        private val logTag = AppUtils.getClassTag(BeltemexTicketActivity::class.java)
        /**
         * Forwards to the base class; non-null means an existing ticket is being edited.
         */
        val pendingTicket: Ticket?
            get() = TicketEditActivity.pendingTicket
    }
}
