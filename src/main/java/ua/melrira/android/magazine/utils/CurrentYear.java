/*
 * Returns the current year from a default time zone and locale calendar.
 */
package ua.melrira.android.magazine.utils;

import java.util.GregorianCalendar;

/**
 * Class gets current year
 *
 */
public class CurrentYear {

	public static int get() {
		return GregorianCalendar.getInstance().get(GregorianCalendar.YEAR);
	}
}
