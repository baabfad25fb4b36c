/*
 * isSet returns true only when flags contain every bit of props.
 */
package ua.melrira.android.magazine.standout;

/**
 * Some utility functions
 */
public class Utils {

    public static boolean isSet(int flags, int props) {
        return (flags & props) == props;
    }
}
