/*
 * Exposes one SQLite database through a content provider with four tables: firms, calls_history,
 * favorites and ads, each reached by its own content URI. A static UriMatcher maps each URI to a
 * code, and query, insert, update and delete switch on that code to pick the table. All of them
 * share the db handle that onCreate opens through FirmsDbHelper, so onCreate must run first. Each
 * write notifies observers of the request URI, and query registers its cursor on that same URI. A
 * firms query ignores the caller's sort order and sorts by distance once location is known.
 */
package ua.melrira.android.magazine.newdesign;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import ua.melrira.android.magazine.utils.MyLog;

// ****************************************************************************
// FirmsProvider
// содержит - данные по фирмам, история звонков,  избранное

public class FirmsProvider extends ContentProvider {

	public static final Uri CONTENT_URI = Uri.parse("content://ua.melrira.android.magazine.newdesign.firmsprovider/firms");
	public static final int URI_CODE = 1; // не используется
	/**
	 * URI_CODE_ID is never added to the matcher, so a URI with a row id appended, such as the one
	 * insert returns, matches nothing and falls through each switch.
	 */
	public static final int URI_CODE_ID = 2;
	public static final int URI_CODE_FIRMS = 3;
	
	public static final Uri CONTENT_URI_CALLS_HISTORY = Uri.parse("content://ua.melrira.android.magazine.newdesign.firmsprovider/calls_history");
	public static final int URI_CODE_CALLS_HISTORY = 4;
	
	public static final Uri CONTENT_URI_FAVORITES = Uri.parse("content://ua.melrira.android.magazine.newdesign.firmsprovider/favorites");
	public static final int URI_CODE_FAVORITES = 5;
	
	public static final Uri CONTENT_URI_ADS = Uri.parse("content://ua.melrira.android.magazine.newdesign.firmsprovider/ads");
	public static final int URI_CODE_ADS = 6;	

	public static final String DB_FIRMS = "firms.db";
	
	private static final UriMatcher mUriMatcher;
	static {
		// With NO_MATCH, match returns -1 for any URI not added here, and each method then skips
		// the table work and returns its own fallback result.
		mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		
		 // CONTENT_URI
		mUriMatcher.addURI("ua.melrira.android.magazine.newdesign.firmsprovider",
					"firms", URI_CODE_FIRMS);
		
		// CONTENT_URI_CALLS_HISTORY
		mUriMatcher.addURI("ua.melrira.android.magazine.newdesign.firmsprovider",
				"calls_history", URI_CODE_CALLS_HISTORY);
		
		// CONTENT_URI_FAVORITES
		mUriMatcher.addURI("ua.melrira.android.magazine.newdesign.firmsprovider",
				"favorites", URI_CODE_FAVORITES);
		
		// CONTENT_URI_ADS
		mUriMatcher.addURI("ua.melrira.android.magazine.newdesign.firmsprovider",
				"ads", URI_CODE_ADS);
	}

	public String getDbName() {
		return DB_FIRMS;		
	}
	
	/**
	 * This single handle is shared by every query and write method, and it stays null until
	 * onCreate assigns it.
	 */
	private SQLiteDatabase db;
	public SQLiteDatabase getDb() { return db; }

	/**
	 * onCreate closes any earlier helper before replacing it, and recreateTable creates one lazily
	 * if it is still null.
	 */
	public FirmsDbHelper fdh;

	@Override
	public boolean onCreate() {
		MyLog.v(getClass().getName(), " - onCreate (provider)");
		// The shared flag is set before the database is opened, so it is true even when opening
		// fails and onCreate returns false.
		FirmsDbConstants.dbExists = true;
		if (fdh!=null)
			fdh.close();
		fdh = new FirmsDbHelper(getContext());
		// получить ссылку на интерфейс для записи/чтения
		db = fdh.getWritableDatabase();  
		if (db == null)
		    return false;
		else
			return true;
	}

	@Override
	public Cursor query(Uri url, String[] projection, String selection, String[] selectionArgs, String sort) {
	//projection - какие поля выбирать
	//selection: условие выборки
	//selectionArgs: аргументы
		MyLog.v("FirmsProvider", " --- query(),  switch (mUriMatcher.match(url))");
		// An unmatched URI leaves c null, and query returns null without setting a notification
		// URI.
		Cursor c = null;
		switch (mUriMatcher.match(url)) {
		case URI_CODE_CALLS_HISTORY:
			c = db.query("calls_history", projection, selection, selectionArgs, null, null, sort);
			break;
		case URI_CODE_FIRMS:
			// locationused is only set to true here and never cleared, so once both coordinates
			// were non-empty, later queries keep sorting by distance.
			if ((Statica.myLatitude.length()>0) && (Statica.myLongitude.length()>0))
				Statica.locationused = true;
			// The caller's sort is always replaced for firms. For example, the text distances "9"
			// and "10.5" would sort "10.5" first, but cast to REAL they sort 9 then 10.5. Without
			// location, the order is left to SQLite.
			if (Statica.locationused)
				sort = "CAST(distance AS REAL) ASC";
			else
				sort = null;
			c = db.query("firms", projection, selection, selectionArgs, null, null, sort);
			break;
		case URI_CODE_FAVORITES:
			c = db.query("favorites", projection, selection, selectionArgs, null, null, sort);
			break;
		case URI_CODE_ADS:
			c = db.query("ads", projection, selection, selectionArgs, null, null, sort);
			break;
		}
		if (c==null)
			return null;
		// Registering the request URI lets the notifyChange calls in insert, delete and update
		// tell this cursor to refresh.
		c.setNotificationUri(getContext().getContentResolver(), url);
		return c;
	}

	@Override
	public Uri insert(Uri url, ContentValues initialValues) {
		MyLog.v(getClass().getName(), "---- insert()");
		Uri _uri = null;
		// A null ContentValues makes insert rebuild the tables instead of inserting, whatever the
		// URI. The result is null, and nothing is rebuilt when db is null.
		if (initialValues == null) {
			// пересоздаем таблицу
			if (db!=null) {
				recreateTable();
			}
			return _uri;
		}
		long rowID;
		ContentValues values = new ContentValues(initialValues);
		switch (mUriMatcher.match(url)) {
		case URI_CODE_CALLS_HISTORY:
			rowID = db.insert("calls_history", null, values);
			// SQLiteDatabase.insert returns -1 on failure, so a positive id means the row exists.
			// The returned URI is url with that id appended, for example .../calls_history/7.
			if (rowID > 0) {
				_uri = ContentUris.withAppendedId(url, rowID);
				// Logging prints these keys. A listed key that is missing or null in values is
				// shown as null.
				MyLog.v(getClass().getName(), "---- insert, rowId=" + rowID
						+ ", phone=" + String.valueOf(values.get("phone"))
						+ ", description=" + String.valueOf(values.get("description"))
						+ ", extraId=" + String.valueOf(values.get("extra_id"))				
						+ ", objectId=" + String.valueOf(values.get("object_id")));
				getContext().getContentResolver().notifyChange(_uri, null);
				return _uri;
			}
			// A failed insert leaves the switch with rowID at -1 and reaches the throw below, so
			// the caller gets an SQLException rather than null.
			break;
		case URI_CODE_FIRMS:
			rowID = db.insert("firms", null, values);

			if (rowID > 0) {
				_uri = ContentUris.withAppendedId(url, rowID);
				// distance and title are logged; a missing or null value is shown as null.
				MyLog.v(getClass().getName(), "---- insert, rowId=" + rowID
						+ ", distance=" + String.valueOf(values.get("distance"))
						+ ", title=" + String.valueOf(values.get("title")));
				getContext().getContentResolver().notifyChange(_uri, null);
				return _uri;
			}
			break;
		case URI_CODE_FAVORITES:
			rowID = db.insert("favorites", null, values);
			if (rowID > 0) {
				_uri = ContentUris.withAppendedId(url, rowID);
				// title and address are logged; a missing or null value is shown as null.
				MyLog.v(getClass().getName(), "---- insert, rowId=" + rowID
						+ ", title=" + String.valueOf(values.get("title"))
						+ ", address=" + String.valueOf(values.get("address")));
				getContext().getContentResolver().notifyChange(_uri, null);
				return _uri;
			}
			break;
		case URI_CODE_ADS:
			rowID = db.insert("ads", null, values);

			if (rowID > 0) {
				_uri = ContentUris.withAppendedId(url, rowID);
				// title and photos are logged; a missing or null value is shown as null.
				MyLog.v(getClass().getName(), "---- insert, rowId=" + rowID
						+ ", title=" + String.valueOf(values.get("title"))
						+ ", photos=" + String.valueOf(values.get("photos")));
				getContext().getContentResolver().notifyChange(_uri, null);
				return _uri;
			}
			break;
		default:
			// An unknown URI inserts nothing and returns the given URI unchanged, without an
			// appended id.
			return url;
		}
		if (rowID <= 0)
			throw new SQLException("Failed to insert row into " + url);


		return url;
	}

	@Override
	public int delete(Uri url, String where, String[] whereArgs) {
		int count = 0;
		// For an unmatched URI the result stays -1, which tells it apart from a match that deleted
		// zero rows.
		int rowsDeleted = -1;
		// Observers are notified here before the switch, even for an unmatched URI, and notified
		// again after a matched delete. A null where deletes every row of the table.
		getContext().getContentResolver().notifyChange(url, null);
		switch (mUriMatcher.match(url)) {
		case URI_CODE_CALLS_HISTORY:
			count = db.delete("calls_history", where, whereArgs);
			rowsDeleted = count;
			getContext().getContentResolver().notifyChange(url, null);
			break;
		case URI_CODE_FIRMS:
			if (db==null)
				MyLog.v(getClass().getName(), "---- delete, db==null");
			count = db.delete("firms", where, whereArgs);
			rowsDeleted = count;
			getContext().getContentResolver().notifyChange(url, null);
			MyLog.v(getClass().getName(), "---- delete, URI_CODE_FIRMS going to break");
			break;
		case URI_CODE_FAVORITES:
			count = db.delete("favorites", where, whereArgs);
			rowsDeleted = count;
			getContext().getContentResolver().notifyChange(url, null);
			break;
		case URI_CODE_ADS:
			count = db.delete("ads", where, whereArgs);
			rowsDeleted = count;
			getContext().getContentResolver().notifyChange(url, null);
			break;	
		}
		return rowsDeleted;
	}

	@Override
	public int update(Uri url, ContentValues initialValues, String where, String[] whereArgs) {
		int count = 0;
		// As in delete, -1 is returned for an unmatched URI, while a matched update that changed
		// nothing returns 0.
		int rowsUpdated = -1;
		switch (mUriMatcher.match(url)) {
		case URI_CODE_FIRMS:			
			// A null where updates every row of the table, and the result is the number of rows
			// changed.
			rowsUpdated = count = db.update(
					"firms",
					initialValues,
					where, // clause
					whereArgs
				);
			getContext().getContentResolver().notifyChange(url, null);
			break;
		case URI_CODE_CALLS_HISTORY:
			rowsUpdated = count = db.update(
					"calls_history",
					initialValues,
					where, // clause
					whereArgs
				);
			getContext().getContentResolver().notifyChange(url, null);
			break;
		case URI_CODE_FAVORITES:
			rowsUpdated = count = db.update(
					"favorites",
					initialValues,
					where, // clause
					whereArgs
				);
			getContext().getContentResolver().notifyChange(url, null);
			break;
		case URI_CODE_ADS:
			rowsUpdated = count = db.update(
					"ads",
					initialValues,
					where, // clause
					whereArgs
				);
			getContext().getContentResolver().notifyChange(url, null);
			break;	
		}
		return rowsUpdated;
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}
	
	public void recreateTable() {
		// A helper is built here if none exists yet, and it is then handed the current db handle,
		// which may itself be null.
		if (fdh==null)
			fdh = new FirmsDbHelper(getContext());
		fdh.recreateTable(db);
	}	

}
