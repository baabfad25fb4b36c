package ua.melrira.android.magazine.utils;

import java.text.NumberFormat;
import java.util.Locale;

public class MelriraCapacity {

	protected static final NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
	
	
	// If engine capacity equals(!) or above the following value then doesn't display dot ".0"
	private static final float SCOOTER_CAPACITY_THRESHOLD = 50f;
	
	static {
		// Exactly one fraction digit is used, so 2 formats as "2.0" and 1.64 as "1.6".
		numberFormat.setMinimumFractionDigits(1);
		numberFormat.setMaximumFractionDigits(1);
	}

	
	/**
	 * Formats capacity for display.
	 * Capacity not given in liters is converted from cubic centimeters into liters.
	 * @param capacityType
	 * @param s
	 * @return
	 */
	public static String format(String capacityType, String s) {
		// Any type other than "л", null included, is treated as cubic centimetres.
		if (!"л".equals(capacityType)) {
			// In Melrira all capacity but liters is expressed in cubic centimeters
			// Convert cubic centimeters to liters
			return cm32l(s, capacityType);
		}
		else
			// Leave liters as is
			return s;
	}

	/**
	 * Formats engine capacity given without type 
	 * @param s capacity value
	 * @return formatted value
	 */
	public static String formatNoType(String s) {
		try {
			float f = numberFormat.parse(s).floatValue();

			// If engine capacity is not below the threshold and doesn't contain interesting digits after dot then remove .0 from its value
			if (f >= SCOOTER_CAPACITY_THRESHOLD && !s.matches(".*\\..*[1-9].*")) {
				// The ".0" is only dropped at 50 or more and only when no nonzero digit follows
				// the dot. "125.0" becomes "125", while "49.0" and "125.5" stay unchanged.
				int v = Math.round(f);
				s = Integer.toString(v);
			}
		} catch (Exception exc) {
			// Ignore bad number
			exc.printStackTrace();
		}
		return s;		
	}
	
	
	/**
	 * Converts volume in cubic centimeters to liters rounded to one decimal digit.
	 * @param s
	 * @return
	 */
	protected static String cm32l(String s, String capacityType) {
		
		try {
			float f = numberFormat.parse(s).floatValue();
			// Rounds to tenths of a litre: 1598 cc gives 15.98, which rounds to 16 and becomes
			// 1.6, shown as "1.6". Unparseable input is returned unchanged.
			f = Math.round(f/100f)/10f;
			s = numberFormat.format(f);
		} catch (Exception exc) {
			// Ignore bad number
			exc.printStackTrace();
		}
		
		return s;
	}

}
