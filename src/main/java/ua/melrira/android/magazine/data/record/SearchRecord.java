/*
 * Search result entry keyed by a String and holding an XML DOM Node, plus extra per-row state.
 * That state is a bitmap, a photo count, hot and selected flags, a param string, an int flag, and
 * links to cached photo and advert data items. Every field is set and read through plain accessors
 * with no cross-checks.
 */
package ua.melrira.android.magazine.data.record;

import android.graphics.Bitmap;

import java.io.Serializable;

import org.w3c.dom.Node;

import ua.melrira.android.magazine.data.Identified;
import ua.melrira.android.magazine.data.cache.AdvertDataItem;
import ua.melrira.android.magazine.data.cache.PhotoDataItem;

public class SearchRecord extends Identified<String, Node> implements Serializable{

	private static final long serialVersionUID = -1674440081484814485L;
	/**
	 * Transient, so Java serialization drops the bitmap: a deserialized record has null here, and
	 * isBitmapDeleted returns true.
	 */
	private transient Bitmap bitmapReference = null;

	private int photoCount = 0;
	/**
	 * Also transient, so selection is not serialized and reads false after deserialization.
	 */
	private transient boolean selected = false;
	private boolean hot = false;
	private String param = "";
	private int mFlagNew = 0;
	
	private PhotoDataItem photoDataItem;
	private AdvertDataItem advertDataItem;

	public PhotoDataItem getPhotoDataItem() {
		return photoDataItem;
	}

	public void setPhotoDataItem(PhotoDataItem photoDataItem) {
		this.photoDataItem = photoDataItem;
	}

	public AdvertDataItem getAdvertDataItem() {
		return advertDataItem;
	}

	public void setAdvertDataItem(AdvertDataItem advertDataItem) {
		this.advertDataItem = advertDataItem;
	}	

	public SearchRecord(String key, Node value) {
		super(key, value);
	}

	/**
	 * The two-argument constructor keeps param as the empty string, while this one replaces it,
	 * possibly with null.
	 */
	public SearchRecord(String key, Node value, String param) {
		super(key, value);
		this.param = param;
	}

	public boolean isHot(){
		return hot;
	}

	public void setHot(boolean value){
		hot = value;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setFlagNew(int value){
		mFlagNew = value;
	}
	public int getFlagNew(){
		return mFlagNew;
	}
	public int getPhotoCount() {
		return photoCount;
	}

	public void setPhotoCount(int photoCount) {
		this.photoCount = photoCount;
	}

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}
	public void setBitmap(Bitmap bitmap){
		bitmapReference = bitmap;
	}

	public Bitmap getBitmap(){
		return bitmapReference;
	};

	public boolean isBitmapDeleted(){
		return bitmapReference == null;
	}
}
