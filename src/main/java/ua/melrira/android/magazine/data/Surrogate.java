/*
 * Marker type that needs both Parcelable and Serializable support and declares no methods.
 */
package ua.melrira.android.magazine.data;

import android.os.Parcelable;

import java.io.Serializable;

public interface Surrogate extends Parcelable, Serializable
{

}
