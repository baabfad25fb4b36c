package ua.melrira.android.magazine.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class MelriraDate {

	/**
	 * Pattern kk takes hours 1 to 24. Parsing uses the device default time zone, the same zone the
	 * calendar below reads, so the clock time is kept.
	 */
	protected static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
	
	/**
	 * Converts date string in format "yyyy-mm-dd kk:mm:ss" to string in following format:
	 * day of month, localized name of the month and time.
	 * 
	 * For example
	 * Date							Output
	 * "2011-07-23 09:22:33"		"23 июля 09:22"
	 * "1995-12-31 01:02:03"		"31 декабря 01:02"
	 * "1995-01-01 01:00:00"		"1 января 01:00"
	 * 
	 * If the string can't be parsed it is returned without the milliseconds part.
	 * 
	 * @param dateStr
	 * @return
	 */
	public static String dateToString(String dateStr) {		
		if (dateStr == null) return "";
		
		MyLog.v("MelriraDate:", "--- original date string = " + dateStr);
		
		// Remove from date string milliseconds part
		dateStr = dateStr.replaceFirst("\\.\\S+$", "");
		
		// Parse the date string
		Date d;
		// The parsed string has its trailing ".xxx" part removed, so "2011-07-23 09:22:33.0"
		// becomes "2011-07-23 09:22:33". On parse failure that stripped string is returned.
		try {
			d = dateFormat.parse(dateStr);
		} catch (ParseException pexc) {				
			return dateStr;
		}

		// Represent date and time in values comprehensive to humans
		GregorianCalendar dateTime = new GregorianCalendar();
		dateTime.setTime(d);
		
		long dataTime = dateTime.getTimeInMillis();
		MyLog.v("MelriraDate:", "--- data time, ms = " + Long.toString(dataTime));
		
		// Localized names of months
		String[] mon = {"января", "февраля", "марта", "апреля", "мая", "июня", "июля", "августа", "сентября", "октября", "ноября", "декабря"};

		// Get current time
		GregorianCalendar now = (GregorianCalendar)GregorianCalendar.getInstance();
		long currentTime = now.getTimeInMillis();
		
		MyLog.v("MelriraDate:", "--- current time, ms = " + Long.toString(currentTime));
		
		// Calculated delta in minutes between current time and data time
		long delta_min = (currentTime - dataTime)/1000/60;		
		
		int year = dateTime.get(GregorianCalendar.YEAR);
		// MONTH is zero-based and indexes the names directly: July gives 6 and "июля".
		int month = dateTime.get(GregorianCalendar.MONTH);
		int currentYear = now.get(GregorianCalendar.YEAR);
		
		int day = dateTime.get(GregorianCalendar.DAY_OF_MONTH);
		int hours = dateTime.get(GregorianCalendar.HOUR_OF_DAY);
		int minutes = dateTime.get(GregorianCalendar.MINUTE);
		
		String kk_mm_ss = "";

		// Zero padding turns 9:05 into "09:05". Seconds are not included.
		if (hours < 10) kk_mm_ss += "0";
		kk_mm_ss += Integer.toString(hours);
		kk_mm_ss += ":";
		if (minutes < 10) kk_mm_ss += "0";
		kk_mm_ss += Integer.toString(minutes);

		if (year == currentYear) {
			// Current year
			return Integer.toString(day) + " " + mon[month] + " " + kk_mm_ss;
		}
		else {
			// Not current year
			return Integer.toString(day) + " " + mon[month] + " " + kk_mm_ss;
		}

	}
}
