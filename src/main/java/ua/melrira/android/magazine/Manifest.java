/*
 * Holds the app's package-scoped permission names for cloud-to-device messages and receiving map
 * data.
 */
package ua.melrira.android.magazine;

public final class Manifest {
    public static final class permission {
		public static final String C2D_MESSAGE = "ua.melrira.android.magazine.permission.C2D_MESSAGE";
		public static final String MAPS_RECEIVE = "ua.melrira.android.magazine.permission.MAPS_RECEIVE";
    }
}
