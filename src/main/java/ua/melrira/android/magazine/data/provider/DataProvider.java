/*
 * Declares the reads every data source offers: an advert, a classifier, photos at several sizes
 * and a page of search results. Each is resolved with an Android Context and returned as a stream,
 * or as a string by getSearchResults2.
 */
package ua.melrira.android.magazine.data.provider;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public interface DataProvider {
	/**
	 * Callers should handle a null stream as well as IOException, since the external-storage
	 * provider returns null when a file cannot be opened.
	 */
	public InputStream getAdvert(String id, Context cnt) throws IOException;
	public InputStream getClassifier(String url, Context cnt) throws IOException;
	public InputStream getClassifier2(String url, Context cnt) throws IOException;
	public InputStream getPhoto(String advert_id, String url, int red_width, Context cnt) throws IOException;
	public InputStream getPhoto2(String advert_id, String url, int red_width, Context cnt) throws IOException;
	public InputStream getPhoto_Gallery(String advert_id, String url, int advert_id_int, Context cnt) throws IOException;
   	public InputStream getPhoto_LargeGallery(String advert_id, String url, int advert_id_int, Context cnt) throws IOException;
	public InputStream getSearchResults(int page, List<String> params, String categoryPath, Context cnt) throws IOException;
	public String getSearchResults2(int page, List<String> params, String categoryPath, Context cnt) throws IOException;
}
