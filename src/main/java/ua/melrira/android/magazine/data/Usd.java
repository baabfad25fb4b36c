/*
 * Dollar currency that passes a numeric constant, "$" and "usd" to Currency.
 */
package ua.melrira.android.magazine.data;

public class Usd extends Currency {

	private static final long serialVersionUID = 8047350754658741063L;

	public Usd() {
		super(1915L, "$", "usd");
	}

}
