/*
 * Holds one digit in value and renders it as an inflated view with up and down buttons. render
 * adds that view to the parent and wires both buttons to change value in place, so the owner reads
 * the chosen digit back from value.
 */
package de.callavan.lotto.lottery.gui.beltemex

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import de.callavan.lotto.R
import de.callavan.lotto.util.AppUtils
import de.callavan.lotto.util.Log

/**
 * Lets the user pick a single digit (0 to 9) with an up and a down button.
 */
class DigitSelector(var value: Int) {

    companion object {
        private val logTag =  AppUtils.getClassTag(DigitSelector::class.java)
    }

    fun render(activity: Activity, parent: ViewGroup) {
        // If no inflater or view is available, nothing is added to the parent and value stays as
        // given.
        val inflater = activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE) as LayoutInflater?
        val selectorView = inflater?.inflate(R.layout.beltemex_digit_selector_view, null)
        if (inflater == null || selectorView == null) {
            Log.e(logTag, "DigitSelector.render: inflater or selectorView = null")
            return
        }
        parent.addView(selectorView)
        val digitText = selectorView.findViewById<TextView>(R.id.beltemex_ticket_selector_value)
        digitText.text = value.toString()
        val upButton = selectorView.findViewById<ImageButton>(R.id.beltemex_ticket_selector_up)
        // Steps stop at the 0 and 9 bounds: at 9 the up button does nothing, and at 3 it stores
        // and shows 4. The value passed to the constructor is not clamped.
        upButton.setOnClickListener { if (value < 9) digitText.text = (++value).toString() }
        val downButton = selectorView.findViewById<ImageButton>(R.id.beltemex_ticket_selector_down)
        downButton.setOnClickListener { if (value > 0) digitText.text = (--value).toString() }
    }
}
