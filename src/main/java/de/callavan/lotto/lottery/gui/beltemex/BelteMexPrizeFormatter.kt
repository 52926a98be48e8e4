/*
 * Callable as (Long) -> String. It formats euro cents and removes every ",00".
 */
package de.callavan.lotto.lottery.gui.beltemex

import de.callavan.lotto.util.AppUtils

internal object BelteMexPrizeFormatter : (Long) -> String {
	override operator fun invoke(prize: Long): String {
		return formatPrize(prize)
	}
	
	fun formatPrize(prize: Long): String = 
			AppUtils.formatEuroCents(prize).replace(",00", "")
}
