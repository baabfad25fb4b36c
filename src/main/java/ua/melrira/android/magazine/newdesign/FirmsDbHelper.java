package ua.melrira.android.magazine.newdesign;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ua.melrira.android.magazine.utils.MyLog;

/**
 * Opens "firms.db" at FirmsDbConstants.DB_VERSION.
 */
public class FirmsDbHelper extends SQLiteOpenHelper {

	public FirmsDbHelper (Context context) {
		super(context, "firms.db", null, FirmsDbConstants.DB_VERSION);
	}

	//Called when the database is created for the first time. 
	// This is where the creation of tables and the initial population of the tables should happen.
	// Этот обратный вызов вызывается каждый раз, когда мы открываем базу,
	// если sqldb не существует
	@Override
	public void onCreate(SQLiteDatabase sqldb) {       
		
		MyLog.v(getClass().getName(), "---- onCreate(SQLiteDatabase db)");
		// Drops firms and ads first so onUpgrade and recreateTable can reuse this method. Those
		// two are created without IF NOT EXISTS, so they must be gone before their CREATE runs.
		dropTables(sqldb);		
		MyLog.v(getClass().getName(), "---- onCreate(SQLiteDatabase db), dropTablesDone()");
		
		sqldb.execSQL
		("CREATE TABLE " + FirmsDbConstants.TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, distance TEXT, www TEXT, title TEXT, phones TEXT, object_id TEXT, lat TEXT, lon TEXT, address TEXT, logo TEXT, extra_id TEXT, rubrics TEXT);");
		
		// Each flag is cleared right after its table is created.
		FirmsDbConstants.dbExists = false;          
		
		// IF NOT EXISTS lets calls_history and favorites survive a rebuild with their rows intact.
		sqldb.execSQL
		("CREATE TABLE IF NOT EXISTS " + FirmsDbConstants.TABLE_NAME_CALLS_HISTORY + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, phone TEXT, time INTEGER, description TEXT, extra_id TEXT, object_id TEXT, www TEXT, phones TEXT, lat TEXT, lon TEXT, address TEXT, logo TEXT, rubrics TEXT, title TEXT);");
		
		FirmsDbConstants.dbExists_calls_history = false;   	
		
		sqldb.execSQL
		("CREATE TABLE IF NOT EXISTS " + FirmsDbConstants.TABLE_NAME_FAVORITES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, phone TEXT, rubric TEXT, description TEXT, extra_id TEXT, object_id TEXT, www TEXT, phones TEXT, lat TEXT, lon TEXT, address TEXT, logo TEXT, rubrics TEXT, title TEXT);");
		
		FirmsDbConstants.dbExists_favorites = false;          
		
		sqldb.execSQL
		("CREATE TABLE " + FirmsDbConstants.TABLE_NAME_ADS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, index_int INTEGER, title TEXT, photos TEXT, photos_count TEXT, capacity TEXT, engine_title TEXT, gears TEXT, gearbox_title TEXT, price TEXT, currency_title TEXT, currency_translit TEXT, date_last_modify TEXT, userregion_title TEXT);");
		
		FirmsDbConstants.dbExists_ads = false;          
	}
					
	// Called when the database needs to be upgraded. 
	// The implementation should use this method to drop tables,
	// add tables, or do anything else it needs to upgrade to the new schema version.
	@Override
	public void onUpgrade(SQLiteDatabase sqldb, int oldVersion, int newVersion) {
		// удаляем таблицу
		sqldb.execSQL("DROP TABLE IF EXISTS " + FirmsDbConstants.TABLE_NAME);		
		// oldVersion and newVersion are ignored: every upgrade empties firms and ads and leaves
		// calls_history and favorites as they are.
		sqldb.execSQL("DROP TABLE IF EXISTS " + FirmsDbConstants.TABLE_NAME_ADS);
		// создаем заново
		onCreate(sqldb);     
	}
	
	/**
	 * Same effect as an upgrade, callable at any time: firms and ads come back empty.
	 */
	public void recreateTable(SQLiteDatabase sqldb) {
		MyLog.v(getClass().getName(), "---- recreateTable()");
		
		// удаляем таблицу
		sqldb.execSQL("DROP TABLE IF EXISTS " + FirmsDbConstants.TABLE_NAME);		
		sqldb.execSQL("DROP TABLE IF EXISTS " + FirmsDbConstants.TABLE_NAME_ADS);		
		// создаем заново
		onCreate(sqldb);     
	}
	
	/**
	 * Only firms and ads are dropped. IF EXISTS makes this a no-op on a fresh file.
	 */
	public void dropTables(SQLiteDatabase sqldb) {
		MyLog.v(getClass().getName(), "---- recreateTable()");
		
		// удаляем таблицу
		sqldb.execSQL("DROP TABLE IF EXISTS " + FirmsDbConstants.TABLE_NAME);
		sqldb.execSQL("DROP TABLE IF EXISTS " + FirmsDbConstants.TABLE_NAME_ADS);

	}
}
