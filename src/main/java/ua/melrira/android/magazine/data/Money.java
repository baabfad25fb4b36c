/*
 * Serializable amount of money with an optional Currency, formatted for display and compared by
 * amount.
 */
package ua.melrira.android.magazine.data;

import java.io.Serializable;

public class Money implements Serializable {
	
	private static final long serialVersionUID = 1232998447521831022L;

	private long amount;
	private Currency currency;
	
	public Money(long amount, Currency currency) {
		this.amount = amount;
		this.currency = currency;
	}
	
	//
	// Getters
	//
	
	public long getAmount() {
		return amount;
	}
	
	public Currency getCurrency() {
		return currency;
	}

	public String toString() {
		if (currency != null) {
			// A translit of "usd", in any case, puts the title before the amount, as "title 100";
			// other currencies give "100 title". A null translit would throw here.
			return currency.getTranslit().equalsIgnoreCase("usd") ? 
					currency.getTitle() + " " + getAmount() :
						getAmount() + " " + currency.getTitle();
		} else {
			return Long.toString(getAmount());
		}
	}
	
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o != null && (o instanceof Money)) {
			Money m = (Money) o;
			// Only the amount is compared, so 100 in one currency equals 100 in another.
			if (m.amount == amount)
				result = true;
		}
		return result;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit amount into an int, the same way Long.hashCode does, so equal amounts
		// hash alike.
		return (int) (amount ^ (amount >>> 32));
	}
}
