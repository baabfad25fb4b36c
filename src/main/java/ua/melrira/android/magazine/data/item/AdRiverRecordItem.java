/*
 * Holds one ad entry fetched from an entry URL. It keeps a single text, image, click and
 * impression set, plus twenty indexed slots of each, a counter, and the cached data items for the
 * entry and its referenced XML. The constructors build entryUrl, callers fill the fields through
 * setters, and the slot getters and setters index the parallel arrays directly. As a
 * SearchRecordItem of type ANY with no value, its surrogate carries no data. Bitmaps are
 * transient, so readObject rebuilds the slot array after deserialization.
 */
package ua.melrira.android.magazine.data.item;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.ObjectInputStream;

import ua.melrira.android.magazine.data.SelectableValue;
import ua.melrira.android.magazine.data.cache.AdRiverDataItem;
import ua.melrira.android.magazine.data.cache.PhotoDataItem;
import ua.melrira.android.magazine.parameters.GlobalParameters;
import ua.melrira.android.magazine.utils.MyLog;

public class AdRiverRecordItem extends SearchRecordItem {

	private static final long serialVersionUID = 1803825964220298101L;
	private String text;
	private String text1;	
	private String targetBitmapUrl;
	private String targetBitmapUrlPath;
	private String clickUrl;
	private String registerUrl;
	private transient Bitmap bitmap = null;
	/**
	 * Each parallel array has 20 slots, with valid indices 0 to 19, and every slot starts as an
	 * empty string rather than null; an index outside that range throws
	 * ArrayIndexOutOfBoundsException in the matching setter or getter.
	 */
	private String[] texts = new String[] { "","","","","","","","","","","","","","","","","","","","" };
	private String[] text1s = new String[] { "","","","","","","","","","","","","","","","","","","","" };	
	private String[] targetBitmapUrls = new String[] { "","","","","","","","","","","","","","","","","","","","" };
    private String[] clickUrls = new String[] { "","","","","","","","","","","","","","","","","","","","" };
	private String[] registerUrls = new String[] { "","","","","","","","","","","","","","","","","","","","" };
	/**
	 * Unset bitmap slots read as null. Transient, so the slots are left out of serialization and
	 * read back as null.
	 */
	private transient Bitmap[] bitmaps = new Bitmap[] { null,null,null,null,null,null,null,null,null,null,
											  null,null,null,null,null,null,null,null,null,null };	
	private int counter = 0;
	private String entryUrl;
	private String refXmlUrl;
	private PhotoDataItem photoDataItem;
	private AdRiverDataItem entryDataItem;
	private AdRiverDataItem refXmlDataItem;
	/**
	 * Random suffix appended to the entry URL, in the range 0 to 9999; it stays 0 when the make
	 * constructor is used or the mediatraffic flag is off.
	 */
	private int r_random; 
	
	public AdRiverRecordItem(String entrypoint) {
		super(SelectableValue.Type.ANY, null);
        if (GlobalParameters.MEDIATRAFFIC_ON) {
		    // Math.random() is below 1, so the product truncates to 0..9999; a draw of 0.48213
		    // gives 4821, and entryUrl becomes the entrypoint followed by 4821.
		    r_random = new Double(Math.random()*10000).intValue();
		    MyLog.v(this.getClass().getName(), "r_random = "+r_random);
		    entryUrl = entrypoint+r_random;
        } else {
            entryUrl = entrypoint;
        }		
	}

	public AdRiverRecordItem(String entrypoint, String makeId) { 
		super(SelectableValue.Type.ANY, null);

		// The make id is appended as a keyword with no random suffix: makeId 15 yields the
		// entrypoint plus "&keyword=make15".
		entryUrl = entrypoint + "&keyword=make"+makeId;
	}
    
	public int getRundom(){
		return r_random;
	}
	
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}	
	
	public void setText(String text) {
		this.text = text;
	}
	
	public String getText() {
		return text;
	}
	
	public void setText1(String text1) {
		this.text1 = text1;
	}
	
	public String getText1() {
		return text1;
	}
	
	public void setTexts(String text,int j) {
		this.texts[j] = text;
	}
	
	public String getTexts(int j) {
		return texts[j];
	}
	
	/**
	 * Length of texts, which is 20; the other slot arrays are created with the same length, so
	 * callers can use it as the slot bound.
	 */
	public int getTextsSize() {
		return texts.length;
	}
	
	public void setText1s(String text1,int j) {
		this.text1s[j] = text1;
	}	
	
	public int getText1sSize() {
		return text1s.length;
	}	
	
	public String getText1s(int j) {
		return text1s[j];
	}
	
	public void setTargetBitmapUrls(String bitmapUrl,int j) {
		this.targetBitmapUrls[j] = bitmapUrl;
	}	
	
	public String getTargetBitmapUrls(int j) {
		return targetBitmapUrls[j];
	}


	public void setClickUrls(String clickUrl,int j){
		this.clickUrls[j] = clickUrl;
	}
	
	public String getClickUrls(int j){
		return clickUrls[j];
	}
	
	public void setRegisterUrls(String registerUrl,int j){
		this.registerUrls[j] = registerUrl;
	}
	
	public String getRegisterUrls(int j){
		return registerUrls[j];
	}
	
	public void setBitmaps(Bitmap bitmap, int j) {
		this.bitmaps[j] = bitmap;
	}
		
	public Bitmap getBitmaps(int j) {
		return bitmaps[j];
	}
	
	public void setCounter(int counter){
		this.counter = counter;
	}
	
	public int getCounter(){
		return counter;
	}	
	
	/**
	 * Always reports false.
	 */
	public boolean isBitmapDeleted(){
		return false;
	}

	public PhotoDataItem getPhotoDataItem() {
		return photoDataItem;
	}

	public void setPhotoDataItem(PhotoDataItem photoDataItem) {
		this.photoDataItem = photoDataItem;
	}
	
	public String getEntryUrl(){
		return entryUrl;
	}
	
	public String getRefXmlUrl(){
		return refXmlUrl;
	}
	
	public String getTargetBitmapUrl(){
		return targetBitmapUrl;
	}

	public AdRiverDataItem getEntryDataItem() {
		return entryDataItem;
	}

	public void setEntryDataItem(AdRiverDataItem entryDataItem) {
		this.entryDataItem = entryDataItem;
	}

	public AdRiverDataItem getRefXmlDataItem() {
		return refXmlDataItem;
	}

	public void setRefXmlDataItem(AdRiverDataItem refXmlDataItem) {
		this.refXmlDataItem = refXmlDataItem;
	}

	public void setRefXmlUrl(String refXmlUrl) {
		this.refXmlUrl = refXmlUrl;
	}
	
	public String getClickUrl() {
		return clickUrl;
	}

	public void setClickUrl(String linkUrl) {
		this.clickUrl = linkUrl;
	}

	public String getRegisterUrl() {
		return registerUrl;
	}

	public void setRegisterUrl(String impressionUrl) {
		this.registerUrl = impressionUrl;
	}
	
	public String getTargetBitmapUrlPath() {
		return targetBitmapUrlPath;
	}

	public void setTargetBitmapUrlPath(String bitmapUrlPath) {
		this.targetBitmapUrlPath = bitmapUrlPath;
	}	
	
	public void setTargetBitmapUrl(String targetBitmapUrl) {
		this.targetBitmapUrl = targetBitmapUrl;
	}		

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// Java skips the field initializers of a serializable class on deserialization, so the
		// transient bitmaps array would be null here. Reallocating it at texts.length (20 slots,
		// all null) keeps getBitmaps and setBitmaps working. The single bitmap field stays null
		// until it is set again.
		bitmaps = new Bitmap[texts.length];
	}
}
