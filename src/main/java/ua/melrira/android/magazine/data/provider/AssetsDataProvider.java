/*
 * Serves every DataProvider read from files packaged in the app's assets by turning each request
 * into a relative asset path and opening it through getStream. Adverts and classifiers map to a
 * data.xml inside a folder named by their id, and photos map to one file whose name is the
 * flattened url. Search results always come from one fixed file. A missing asset surfaces as the
 * IOException thrown by AssetManager.open, and the caller owns each returned stream and must close
 * it.
 */
package ua.melrira.android.magazine.data.provider;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class AssetsDataProvider implements DataProvider {
	public InputStream getAdvert(String advertId, Context context) throws IOException {	
		// Advert "42" opens "adverts/42/data.xml"; the id goes into the path as is.
		return getStream("adverts/"+advertId+"/data.xml", context);
	}
	public InputStream getClassifier(String classifier, Context context) throws IOException {
		return getStream("classifiers/"+classifier+"/data.xml", context);
	}
	public InputStream getClassifier2(String classifier, Context context) throws IOException {
		return getStream("classifiers/"+classifier+"/data.xml", context);
	}
	public InputStream getPhoto(String advertId, String url, int red_width, Context context) throws IOException {
		return (advertId.length() > 0) ? getStream("adverts/"+advertId+"/"+url.replace("http://", "").replace("/", "@"), context) : getStream("search/"+url.replace("http://", "").replace("/", "@"), context);
	}
	public InputStream getPhoto2(String advertId, String url, int red_width, Context context) throws IOException {
		return (advertId.length() > 0) ? getStream("adverts/"+advertId+"/"+url.replace("http://", "").replace("/", "@"), context) : getStream("search/"+url.replace("http://", "").replace("/", "@"), context);
	}
	
	public InputStream getPhoto_Gallery(String advertId, String url, int advert_id, Context context) throws IOException {
		return (advertId.length() > 0) ? getStream("adverts/"+advertId+"/"+url.replace("http://", "").replace("/", "@"), context) : getStream("search/"+url.replace("http://", "").replace("/", "@"), context);
	}
  	public InputStream getPhoto_LargeGallery(String advertId, String url, int advert_id, Context context) throws IOException {
  		return (advertId.length() > 0) ? getStream("adverts/"+advertId+"/"+url.replace("http://", "").replace("/", "@"), context) : getStream("search/"+url.replace("http://", "").replace("/", "@"), context);
    }
	public InputStream getSearchResults(int page, List<String> params, String categoryPath, Context context) throws IOException {
		// Sorts the caller's list in place and joins it, so ["b=2","a=1"] gives "@a=1@b=2", before
		// the fixed key below takes over. A null list throws NullPointerException.
		Collections.sort(params);
		String path = "";
		for (String key : params) path += "@" + key;
		// the bundled assets only hold this one fixed search result
		path = "@make1=1872@model1=1889@per-page=20@year_from=2006@year_to=2011";
		return getStream("search/"+path+".xml", context);
	}
	public String getSearchResults2(int page, List<String> params, String categoryPath, Context context) throws IOException {
		Collections.sort(params);
		String path = "";
		for (String key : params) path += "@" + key;
		path = "@make1=1872@model1=1889@per-page=20@year_from=2006@year_to=2011";
		// The entity wraps the asset stream with length -1, meaning unknown. EntityUtils reads it
		// fully and decodes it as UTF-8, since the entity carries no content type.
		return EntityUtils.toString(new InputStreamEntity(getStream("search/"+path+".xml", context), -1), "UTF-8");
	}
	
	/**
	 * Shared by every public method; the asset stream is wrapped in a 20000-byte buffer.
	 */
	private InputStream getStream(String url, Context context) throws IOException {
		AssetManager am = context.getAssets();
		return new BufferedInputStream(am.open(url), 20000);
	}
	
	/**
	 * Fetches the url with a new HTTP client. BasicResponseHandler returns the body and throws for
	 * a status of 300 or above; that failure, or any other, including a malformed url, is printed
	 * and yields null.
	 */
	private String getString(String url, Context cnt) throws IOException {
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
