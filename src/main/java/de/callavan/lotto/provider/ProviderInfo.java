package de.callavan.lotto.provider;

/**
 * Cost record of a ticket, filled by LottoProvider.computeTicketCosts and
 * PriceCalculator.calculatePrice.
 */
public class ProviderInfo {
	/** Ticket costs in cent (total, or per subscription interval). */
	public long timestamp;
	/** Fee in cent. */
	public int count;
	/** True for a subscription ticket. */
	public boolean enabled;
	/** Subscription interval in weeks. */
	public int version;
	/** True when the costs are vendor prices, to which the fee is added. */
	public boolean hidden;
}
