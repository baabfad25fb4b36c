/*
 * Holds the table names, column names, schema version and column lists used by FirmsDbHelper,
 * which builds the tables, and by the code that queries them through the content provider. Each
 * mContent array is a projection. Its order fixes the cursor column indexes that callers read by
 * number, so reordering an entry shifts every getString or getInt index that relies on it.
 */
package ua.melrira.android.magazine.newdesign;

import android.provider.BaseColumns;

public class FirmsDbConstants implements BaseColumns {
	
	public static final String TABLE_NAME = "firms";
	
	/**
	 * These start true, and FirmsDbHelper.onCreate sets each of the four to false right after
	 * creating its table, so false means the tables were built during this process.
	 */
	public static boolean dbExists = true;
	public static boolean dbExists_calls_history = true;
	public static boolean dbExists_favorites = true;
	public static boolean dbExists_ads = true;
	
	public static final String TABLE_NAME_CALLS_HISTORY = "calls_history";
	public static final String TABLE_NAME_FAVORITES = "favorites";     
	

	public static final String TABLE_NAME_ADS = "ads";     
	
	/**
	 * FirmsDbHelper passes this to SQLiteOpenHelper, and raising it runs onUpgrade, which drops
	 * the firms and ads tables and then runs onCreate to build whatever is missing.
	 */
	public static int DB_VERSION = 5;
	
	// Columns names table FIRMS
	public static final String DISTANCE = "distance";
	public static final String WWW = "www";
	public static final String TITLE = "title";
	public static final String PHONES = "phones";
	public static final String OBJECT_ID = "object_id";
	
	public static final String LAT = "lat";
	public static final String LON = "lon";
	public static final String ADDRESS = "address";
	public static final String LOGO = "logo";
	public static final String EXTRA_ID = "extra_id";
	
	public static final String RUBRICS = "rubrics";
	public static final String RUBRIC = "rubric";
	
	public static FirmsProvider firmsDbProvider;
	
	public static final String PHONE = "phone";
	public static final String TIME = "time";
	public static final String DESCRIPTION = "description";

	public static final String[] mContent = {_ID, DISTANCE, WWW, TITLE, PHONES, OBJECT_ID, LAT, LON, ADDRESS, LOGO, EXTRA_ID, RUBRICS};
	
	public static final String[] mContent_CallsHistory = {_ID, PHONE, TIME, DESCRIPTION, EXTRA_ID, OBJECT_ID, WWW, PHONES, LAT, LON, ADDRESS, LOGO, RUBRICS, TITLE};
	/**
	 * FirmsFavoritesFragment reads favorites by position in this order: 0 is _id, 1 is phone, 3 is
	 * description (which also supplies the section heading) and 13 is title; the calls history
	 * list differs only from index 2, where time stands instead of rubric.
	 */
	public static final String[] mContent_Favorites = {_ID, PHONE, RUBRIC, DESCRIPTION, EXTRA_ID, OBJECT_ID, WWW, PHONES, LAT, LON, ADDRESS, LOGO, RUBRICS, TITLE};
	
	public static final String INDEX="index_int";
	public static final String PHOTOS="photos";
	public static final String PHOTOS_COUNT="photos_count";
	public static final String FIRM_ID="firm_id";
	public static final String CAPACITY="capacity";
	public static final String ENGINE_TITLE="engine_title";
	public static final String GEARS="gears";
	public static final String GEARBOX_TITLE="gearbox_title";
	public static final String PRICE="price";
	public static final String CURRENCY_TITLE="currency_title";
	public static final String CURRENCY_TRANSLIT="currency_translit";
	public static final String DATE_LAST_MODIFY="date_last_modify";
	public static final String USERREGION_TITLE="userregion_title";
	public static final String[] mContent_Ads = {_ID, INDEX, TITLE, PHOTOS, PHOTOS_COUNT, CAPACITY, ENGINE_TITLE, GEARS, GEARBOX_TITLE, PRICE, CURRENCY_TITLE, CURRENCY_TRANSLIT, DATE_LAST_MODIFY, USERREGION_TITLE};
	
}
