/*
 * Shows up to four draw dates around the first Calvoro participation and lets the user pick one as
 * the first participation date for the add-on lotteries. The constructor flags say which add-ons
 * run on which weekday, and onCreate uses them to choose the header wording and to hide options
 * for days with no selected add-on. The OK button writes the picked date into the owning
 * CalvoroTicketActivity and asks it to update. It reports a ticket change only when the picked
 * date differs from the one passed in.
 */
package de.callavan.lotto.lottery.gui.calvoro;

import de.callavan.lotto.R

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import app.lottery.filter.Lottery2;
import app.lottery.filter.Texts;

import de.callavan.lotto.gui.WidthLimitedDialog;

import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

/**
 * Lets the user move the first participation date for the added lotteries to one of the shown
 * dates around the first Calvoro participation.
 */
internal class CalvoroFirstParticipationDialog(
    private val activity: CalvoroTicketActivity,
    private val hasSpiel77Sat: Boolean,
    private val hasSpiel77Wed: Boolean,
    private val hasSuper6Sat: Boolean,
    private val hasSuper6Wed: Boolean,
    private val hasGlueckSpirale: Boolean,
    private val firstParticipationEj: LocalDate,
    private val selectedFirstParticipation: LocalDate
) :
    WidthLimitedDialog(activity, 360, 400) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.calvoro_addlotteries_first_part_dialog)
        // Each of these flags is true only when exactly one add-on family is chosen, on either
        // day. For example, hasSpiel77Sat plus hasSuper6Wed makes all three false, so the generic
        // header is used.
        val onlySpiel77 = (hasSpiel77Sat or hasSpiel77Wed) and !(hasSuper6Sat or hasSuper6Wed or hasGlueckSpirale)
        val onlySuper6 =
            (hasSuper6Sat or hasSuper6Wed) and !(hasSpiel77Sat or hasSpiel77Wed or hasGlueckSpirale)
        val onlyGlueckSpirale =
            hasGlueckSpirale and !(hasSpiel77Sat or hasSuper6Sat or hasSpiel77Wed or hasSuper6Wed)
        val str = when {
            onlySpiel77 -> Texts.getText(R.string.calvoro_ticket_renderer_spiel77)
            onlySuper6 -> Texts.getText(R.string.calvoro_ticket_renderer_super6)
            onlyGlueckSpirale -> Texts.getText(R.string.calvoro_ticket_renderer_gs_long)
            else -> Texts.getText(R.string.calvoro_addlotteries_first_participation_dialog_header_lotteries)
        }
        val text = findViewById(R.id.calvoro_add_lotteries_header_text) as TextView
        text.text = Texts.formatText(
            R.string.calvoro_addlotteries_first_participation_dialog_header,
            str
        )

        // draw days before and after the first Calvoro participation
        val dateByRadio = mapOf(
            findViewById(R.id.calvoro_add_lotteries_first_part_sat_before) as RadioButton to firstParticipationEj.minusDays(
                6
            ),
            findViewById(R.id.calvoro_add_lotteries_first_part_wed_before) as RadioButton to firstParticipationEj.minusDays(
                2
            ),
            findViewById(R.id.calvoro_add_lotteries_first_part_sat_after) as RadioButton to firstParticipationEj.plusDays(
                1
            ),
            findViewById(R.id.calvoro_add_lotteries_first_part_wed_after) as RadioButton to firstParticipationEj.plusDays(
                5
            )
        )

        // The offsets match the radio ids when firstParticipationEj is a Friday: minus 6 and plus
        // 1 give Saturdays, and minus 2 and plus 5 give Wednesdays. An option starts checked only
        // when its date equals selectedFirstParticipation; if none matches, nothing starts
        // checked.
        for ((radio, date) in dateByRadio) {
            radio.text = formatDateLabel(date)
            if (date == selectedFirstParticipation) {
                radio.isChecked = true
            }
        }

        // With no Wednesday add-on, both Wednesday options are hidden. With every flag false, this
        // block and the next hide all four options.
        if (!(hasSpiel77Wed or hasSuper6Wed)) {
            val radio = findViewById(R.id.calvoro_add_lotteries_first_part_wed_before) as RadioButton
            radio.visibility = View.GONE
            val radio1 =
                findViewById(R.id.calvoro_add_lotteries_first_part_wed_after) as RadioButton
            radio1.visibility = View.GONE
        }

        if (!(hasGlueckSpirale or hasSpiel77Sat or hasSuper6Sat)) {
            val radio = findViewById(R.id.calvoro_add_lotteries_first_part_sat_before) as RadioButton
            radio.visibility = View.GONE
            val radio1 =
                findViewById(R.id.calvoro_add_lotteries_first_part_sat_after) as RadioButton
            radio1.visibility = View.GONE
        }

        // When the Saturday option after the start is shown, the later Wednesday option is
        // dropped, so at most one option after the start remains.
        if ((findViewById(R.id.calvoro_add_lotteries_first_part_sat_after) as RadioButton).visibility == View.VISIBLE) {
            val radio = findViewById(R.id.calvoro_add_lotteries_first_part_wed_after) as RadioButton
            radio.visibility = View.GONE
        }

        val button = findViewById(R.id.dialog_ok_button) as Button
        // Only a checked option triggers any action; if none is checked, pressing OK leaves the
        // dialog open.
        button.setOnClickListener {
            for ((radio, date) in dateByRadio) {
                if (radio.isChecked) {
                    // The new date is stored before updateAdditionalFirstParticipation runs.
                    activity.additionalFirstParticipation = date
                    activity.updateAdditionalFirstParticipation()
                    if (date != selectedFirstParticipation) {
                        activity.onTicketChanged()
                    }
                    dismiss()
                }
            }
        }

        val cancelButton = findViewById(R.id.dialog_cancel_button) as Button
        cancelButton.setOnClickListener { dismiss() }
    }

    /**
     * Builds each label from the short weekday name and the date in the device locale's short date
     * style.
     */
    private fun formatDateLabel(date: LocalDate): String {
        return Lottery2.getShortDayName(date.dayOfWeek) + " " + DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT).format(date)
    }
}
