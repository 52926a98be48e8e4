/*
 * Slices the formatted number and pads it with x: slice 0..3 gives 123xx, and slice 3..5 gives
 * xxx45. The result is bold unless it contains '?'.
 */
package de.callavan.lotto.lottery.gui.beltemex

import app.beltemex.Beltemex

internal object BelteMexNumberFormatter {
	fun formatMaskedNumber(number: Int?, start: Int = 0, end: Int = 5): String {
		val sb = StringBuilder(Beltemex.formatNumber(number)!!.substring(start, end))
		if (start == 0 && end == 3) {
			sb.append("xx")
		}
		if (start == 3 && end == 5) {
			sb.insert(0, "xxx")
		}
		if (start == 4 && end == 5) {
			sb.insert(0, "xxxx")
		}
		
		val result = sb.toString()
		return if (result.contains('?')) {
			result
		} else {
			"<b>$result</b>"
		}
	}
}
