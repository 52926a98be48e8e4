/*
 * Read-only price record made of an integer amount, an integer type code and a start date. The
 * PRICE_TYPE constants name five type codes, 0 to 4. The date is stored as a yyyyMMdd string and
 * turned into a LocalDate only when asked for.
 */
package de.callavan.lotto.lottery.historicalprices.prices;

import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;

public class Price {
	public static final int PRICE_TYPE_PLAY = 0;
	public static final int PRICE_TYPE_DYJ = 1;
	public static final int PRICE_TYPE_ADD_LOTTERY1 = 2;
	public static final int PRICE_TYPE_ADD_LOTTERY2 = 3;
	public static final int PRICE_TYPE_ADD_LOTTERY3 = 4;
	/**
	 * DateTimeFormatter is immutable, so one static instance can serve every Price and every call.
	 */
	private static final DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("yyyyMMdd");

	private int price;
	private int priceType;
	private String validSince;

	public int getPrice() {
		return price;
	}

	public int getPriceType() {
		return priceType;
	}

	/**
	 * The stored string is parsed again on each call. A null string gives null, and a string that
	 * is not eight digits in year, month, day order makes LocalDate.parse throw.
	 */
	public LocalDate getValidSince() {
		return validSince == null ? null : LocalDate.parse(validSince,
				dateFormatter);
	}

	@Override
	public String toString() {
		return "Price = " + price + ", priceType = " + priceType
				+ ", validSince = " + validSince;
	}
}
