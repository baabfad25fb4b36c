/*
 * Answers DataProvider reads from plain files, building the same relative paths as the assets
 * provider. getStream is the only place that touches the file system. It catches IOException
 * itself, so a missing or unreadable file yields a null stream rather than an exception.
 * getSearchResults2 reads the fixed search file into a string through readString, which also
 * closes the stream.
 */
package ua.melrira.android.magazine.data.provider;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Reads the same file layout as the assets provider, from the melrira.ua directory on external
 * storage.
 */
public class SdDataProvider implements DataProvider {
	/**
	 * Joined to Environment.getExternalStorageDirectory() in getStream; changing it moves every
	 * lookup.
	 */
	private static final String PRODUCT_SD_DIRECTORY = "melrira.ua";

	public InputStream getAdvert(String advertId, Context cnt) {
		return getStream("adverts/"+advertId+"/data.xml", cnt);
	}

	public InputStream getClassifier(String classifier, Context cnt) {
		return getStream("classifiers/"+classifier+"/data.xml", cnt);
	}
	public InputStream getClassifier2(String classifier, Context cnt) {
		return getStream("classifiers/"+classifier+"/data.xml", cnt);
	}

	public InputStream getPhoto(String advertId, String url, int red_width, Context cnt) {
		return (advertId.length() > 0) ? getStream("adverts/"+advertId+"/"+url.replace("http://", "").replace("/", "@"), cnt) : getStream("search/"+url.replace("http://", "").replace("/", "@"), cnt);
	}
	
	public InputStream getPhoto2(String advertId, String url, int red_width, Context cnt) {
		return (advertId.length() > 0) ? getStream("adverts/"+advertId+"/"+url.replace("http://", "").replace("/", "@"), cnt) : getStream("search/"+url.replace("http://", "").replace("/", "@"), cnt);
	}
	
	public InputStream getPhoto_Gallery(String advertId, String url, int advert_id,Context cnt) {
		return (advertId.length() > 0) ? getStream("adverts/"+advertId+"/"+url.replace("http://", "").replace("/", "@"), cnt) : getStream("search/"+url.replace("http://", "").replace("/", "@"), cnt);
	}

	public InputStream getPhoto_LargeGallery(String advertId, String url, int advert_id, Context cnt) {
		return (advertId.length() > 0) ? getStream("adverts/"+advertId+"/"+url.replace("http://", "").replace("/", "@"), cnt) : getStream("search/"+url.replace("http://", "").replace("/", "@"), cnt);
	}

	public InputStream getSearchResults(int page, List<String> params, String categoryPath, Context cnt) {
		// Sorts the caller's list in place and builds an "@"-joined key before the fixed key
		// replaces it; a null list throws NullPointerException.
		Collections.sort(params);
		String path = "";
		for (String key : params) path += "@" + key;
		// the stored data only holds this one fixed search result
		path = "@make1=1872@model1=1889@per-page=20@year_from=2006@year_to=2011";
		return getStream("search/"+path+".xml", cnt);
	}
	public String getSearchResults2(int page, List<String> params, String categoryPath, Context cnt) {
		Collections.sort(params);
		String path = "";
		for (String key : params) path += "@" + key;
		path = "@make1=1872@model1=1889@per-page=20@year_from=2006@year_to=2011";
		// A file that cannot be opened gives a null stream, which readString turns into null.
		return readString(getStream("search/"+path+".xml", cnt));
	}

	private InputStream getStream(String path, Context cnt) {
		InputStream is = null;
		try {
			File sd = new File(Environment.getExternalStorageDirectory(), PRODUCT_SD_DIRECTORY);
			// A relative path containing "/" reaches into subdirectories, so "search/x.xml" is
			// x.xml inside search.
			File file = new File(sd, path);
			is = new BufferedInputStream(new FileInputStream(file), 20000);
		} catch (IOException e) {
			// A missing file raises FileNotFoundException here; the trace is printed and null is
			// returned.
			e.printStackTrace();
		}
		return is;
	}
	
	/**
	 * Reads the whole stream as UTF-8 and closes it. A null stream or a read failure gives null.
	 */
	private String readString(InputStream is) {
		if (is == null) return null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) out.write(buf, 0, n);
			// Bytes are gathered in 4096-byte chunks until read returns -1 and decoded only once.
			// That way a multi-byte UTF-8 character split across two chunks still decodes
			// correctly.
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, including after the return above or a failed read; a failure to
			// close is only printed.
			try { is.close(); } catch (IOException e) { e.printStackTrace(); }
		}
	}

	/**
	 * Fetches the url with a new DefaultHttpClient and returns the body from BasicResponseHandler.
	 * A status of 300 or above, a malformed url or any other exception is printed and gives null.
	 */
	private String getString(String url, Context cnt) {
		String response = null;
		try {
		    HttpGet httpGet = new HttpGet(new URI(url));
		    DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpResponse serverResponse = httpClient.execute(httpGet);

			BasicResponseHandler handler = new BasicResponseHandler();
			response = handler.handleResponse(serverResponse);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
}
