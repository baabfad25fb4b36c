package ua.melrira.android.magazine;

import android.graphics.Bitmap;

import java.util.ArrayList;

import ua.melrira.android.magazine.data.record.AdvertRecord;
import ua.melrira.android.magazine.utils.MyLog;

/**
 * All fields are static, so every instance reads and writes the same shared state.
 */
public class VehicleActivityDataCache {
	
	static AdvertRecord record;
	static Bitmap photo;
	public static ArrayList<Bitmap> photoCache;
	static int screenOrientation;
	static int screenOrientation2;
	static float screenRatio;
	
	public void setScreenOrientation (int scOr){
		screenOrientation = scOr;
	}
	
	public int getScreenOrientation () {
		return screenOrientation;
	}
	
	public void setScreenOrientation2 (int scOr) {
		screenOrientation2 = scOr;
	}
	
	public int getScreenOrientation2 () {
		return screenOrientation2;
	}
	
	public AdvertRecord getRecord () {
		return record;
	}
	
	public void setRecord (AdvertRecord ad) {
		if (record != null) record = null;
		// Stores a new record built from the id and data of ad. A null ad throws
		// NullPointerException.
		record = new AdvertRecord(ad.getId(), ad.getData());
	}
	
	public void setSinglePhoto (Bitmap bm) {
		photo = bm;
	}
	
	public Bitmap getSinglePhoto () {
		return photo;
	}
	
	/**
	 * Creates a new PhotoCache with the size sizeNo.<br>
	 * By default all values are set to null.
	 * @param sizeNo
	 */
	public void create (int sizeNo) {
		// clear() also drops the single photo and the record, not just the cached bitmaps.
		if (photoCache != null) this.clear();
		photoCache = new ArrayList<Bitmap>();
		for (int i = 0; i < sizeNo; i++) {
			photoCache.add(null);
		}
	}
	
	/**
	 * Sets the value bm at position pos.
	 * @param pos
	 * @param bm
	 */
	public void set (int pos, Bitmap bm) {
		MyLog.v("VehicelActivityDataCache:", "trying to set bitmap om position " + pos);
		if (photoCache != null) {
			MyLog.v("VehicleActivityDataCache:", "trying to set bitmap om position " + pos + ", PhotoCache != null");
			MyLog.v("VehicleActivityDataCache:", "trying to set bitmap om position " + pos + ", PhotoCache size=" + photoCache.size());
			// A position outside the list created by create() is silently ignored.
			if (photoCache.size() > pos) {
				photoCache.set(pos, bm);
				MyLog.v("VehicleActivityDataCache:", "bitmap set om position " + pos);
			} 
		} 
		
	}
	
	/**
	 * Returns the bitmap at position pos, or null if there is none.
	 * @param pos
	 * @return
	 */
	public Bitmap get (int pos) {
		// Returns null when the list was never created or pos is past its end.
		if (photoCache == null || photoCache.size() < pos + 1) {
			return null;
		} else {
		return photoCache.get(pos);
		}
	}
	
	public Object[] toArray () {
		if (photoCache == null) return null;
		return photoCache.toArray();
	}
	
	public void clear () {
		if (photoCache != null) {
			if (!photoCache.isEmpty()) {
				photoCache.clear();
			}
		}
		photo = null;
		record = null;
	}
	
	/**
	 * returns the size of the PhotoCache
	 * @return
	 */
	public int size () {
		if (photoCache == null) return 0;
		return photoCache.size();
	}

}
