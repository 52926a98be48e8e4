/*
 * Converts amounts into a main currency read from Prefs, via one lazily created shared instance;
 * reload() rebuilds the rate table, which holds only a USD rate, with a default when none is
 * stored.
 */
package de.callavan.lotto.util;

import java.util.HashMap;
import java.util.Map;

public class CurrencyRates {

	private static CurrencyRates instance;

	private String mainCurrency;
	private Map<String,Float> exchangeRates;

	public CurrencyRates(){
		reload();
	}

	public static CurrencyRates getInstance(){
		if( instance == null ){
			instance = new CurrencyRates();
		}
		return instance;
	}

	public String getMainCurrency(){
		return mainCurrency;
	}

	public void reload(){
		Prefs prefs = Prefs.getInstance();
		mainCurrency = prefs.getString("mainCurrency", "EUR");
		exchangeRates = new HashMap<String,Float>();
		setExchangeRate("USD", prefs.getFloat("exchangeRate_USD_EUR", 0.769f));
	}

	public void setExchangeRate( String currency, float rate ){
		if( !currency.equals(mainCurrency) ){
			exchangeRates.put(currency, rate);
		}
	}

	/**
	 * The main currency passes through unchanged, a currency without a rate gives -1, and
	 * otherwise the product is truncated, e.g. 200 at rate 0.5 gives 100.
	 */
	public long convert( String currency, long amount ){
		if( currency.equals(mainCurrency) )
			return amount;
		Float rate = exchangeRates.get(currency);
		return rate == null? -1: (long)(rate * amount);
	}

}
