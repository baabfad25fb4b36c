/*
 * Formats a price as a whole number by cutting off any fraction, and adds the currency title only
 * when the translit is uah.
 */
package ua.melrira.android.magazine.utils;

public class MelriraCurrency {

	
	public String formatCurrency(String price, String currencyTranslit, String currencyTitle) {
		if (currencyTitle == null) currencyTitle = "";
		if (currencyTranslit == null) currencyTranslit = "";
		if (price == null) price = "";
		
		currencyTitle = currencyTitle.trim();
		currencyTranslit = currencyTranslit.trim();
		price = price.trim();
		
		String res = null;
		
		// Parsing throws on an empty or non-numeric price; "199.99" gives 199.
		if (currencyTranslit.equals("uah"))
			res = new Double(price).longValue() + " " + currencyTitle;
		else
			res = Long.toString(new Double(price).longValue());
		
		if (res != null) res = res.trim();
		return res;
	}
}
