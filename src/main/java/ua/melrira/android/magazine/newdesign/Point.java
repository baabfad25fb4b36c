package ua.melrira.android.magazine.newdesign;

/**
 * A named place along a route (Road.mPoints), in degrees.
 */
public class Point {
	public String mName;
	public String mDescription;
	public double mLatitude;
	public double mLongitude;
}
