/*
 * Associates a String key with an Android Bitmap, and is declared Serializable like the other
 * record types in this package.
 */
package ua.melrira.android.magazine.data.record;

import android.graphics.Bitmap;

import java.io.Serializable;

import ua.melrira.android.magazine.data.Identified;

public class PhotoRecord extends Identified<String, Bitmap> implements Serializable {

	private static final long serialVersionUID = 7608533924348859932L;

	public PhotoRecord(String key, Bitmap value) {
		super(key, value);
	}

}
