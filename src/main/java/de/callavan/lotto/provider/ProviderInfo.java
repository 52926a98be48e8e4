package de.callavan.lotto.provider;

/**
 * Cost record of a ticket, filled by LottoProvider.computeTicketCosts and
 * PriceCalculator.calculatePrice.
 */
public class ProviderInfo {
	/** Ticket costs in cent (total, or per subscription interval). */
	public long costs;
	/** Fee in cent. */
	public int fee;
	/** True for a subscription ticket. */
	public boolean subscription;
	/** Subscription interval in weeks. */
	public int interval;
	/** True when the costs are vendor prices, to which the fee is added. */
	public boolean vendorPrices;
}
