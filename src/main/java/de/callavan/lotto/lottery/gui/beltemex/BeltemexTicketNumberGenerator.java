/*
 * Splits a five-digit ticket number into five DigitSelector views and rebuilds the number from
 * their values. createDigitViews must run first, because getTicketNumber returns 0 while the digit
 * list is still empty.
 */
package de.callavan.lotto.lottery.gui.beltemex;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public final class BeltemexTicketNumberGenerator {
	
	private final Activity                 activity;
	private final ViewGroup                parentLayout;
	private final int                      ticketNumber;
	private final ArrayList<DigitSelector> digits;
	
	public BeltemexTicketNumberGenerator(Activity activity, ViewGroup parentLayout, Integer ticketNumberSuggestion) {
		this.activity                 = activity;
		this.parentLayout             = parentLayout;
		// Without a suggestion, the number is drawn from 0 to 99999, seeded with the current time.
		this.ticketNumber             = ticketNumberSuggestion != null ? ticketNumberSuggestion.intValue() : new Random(System.currentTimeMillis()).nextInt((int) Math.pow(10.0D, 5));
		this.digits                   = new ArrayList<DigitSelector>();
	}
	
	public final void createDigitViews() {
		for (int i = 0; i < 5; i++) {
			digits.add(new DigitSelector(digitAt(i)));
			digits.get(i).render(activity, parentLayout);
		}
	}
	
	public final int getTicketNumber() {
		int ticket = 0;
		for (Iterator<DigitSelector> it = digits.iterator(); it.hasNext();)
			ticket = 10 * ticket + it.next().getValue();
		return ticket;
	}
	
	/** Gets a digit for the ticket number.
	 * @param digitIndex index of a digit in ticket number (0 to 4).
	 */
	private int digitAt(int digitIndex) {
		// Works from the highest place down. For 12345 at index 2, digit 1 is stripped, then 2,
		// then 345 / 100 gives 3. Numbers under 10000 get leading zeros.
		int maxPow = (int) Math.pow(10, 4);
		int ticketNo = ticketNumber;
		for (int i=0; i<5; ++i) {
			int digit = ticketNo / maxPow;
			
			if (i == digitIndex)
				return digit;
			
			ticketNo -= digit * maxPow;
			maxPow /= 10;
		}
		throw new IllegalStateException("No digit computed in getTicketNoDigit()");
	}
}
