/*
 * Holds a road's route coordinates, points, colour, width, name and description; arrays start
 * empty.
 */
package ua.melrira.android.magazine.newdesign;

public class Road {
    public double[][] mRoute;
    public int mColor;
    public int mWidth;
    public String mDescription;
    public String mName;
    public Point[] mPoints;

    public Road() {
        mRoute = new double[0][];
        mPoints = new Point[0];
    }
}
