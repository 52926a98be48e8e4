/*
 * Formats the entry at index with BelteMexNumberFormatter using the given slice. An index at or
 * past the end gives five '?' instead.
 */
package de.callavan.lotto.lottery.gui.beltemex

internal object BelteMexTicketFormatter {
	fun formatTicketNumber(ticketNos: Array<Int>, index: Int, start: Int = 0, end: Int = 5): String {
		val result: String
		if (index >= ticketNos.size) {
			val chars = CharArray(5)
			for (i in 0..4) {
				chars[i] = '?'
			}
			
			result = String(chars)
		} else {
			val ticketNo = ticketNos[index]
			result = BelteMexNumberFormatter.formatMaskedNumber(ticketNo, start, end)
		}
		
		return result
	}
}
