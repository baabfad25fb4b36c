/*
 * Fetches the same data over HTTP. Each method builds a url from string resources, its arguments
 * and fixed query text, then hands it to a new MyHttpClient; the class has no fields, so calls
 * share no state. The photo methods first rewrite the photo url to carry an "r<width>" size
 * segment. The gallery variants then fetch through CacheController_Gallery or
 * CacheController_LargeGallery, keyed by a DataItem, instead of MyHttpClient.
 */
package ua.melrira.android.magazine.data.provider;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

import ua.melrira.android.magazine.R;
import ua.melrira.android.magazine.data.cache.CacheController;
import ua.melrira.android.magazine.data.cache.CacheController_Gallery;
import ua.melrira.android.magazine.data.cache.CacheController_LargeGallery;
import ua.melrira.android.magazine.data.cache.DataItem;
import ua.melrira.android.magazine.data.cache.UrlType;
import ua.melrira.android.magazine.data.provider.inet.ConnectionException;
import ua.melrira.android.magazine.data.provider.inet.DataTransferException;
import ua.melrira.android.magazine.data.provider.inet.WebGetRequest;
import ua.melrira.android.magazine.data.provider.inet.WebRequest;
import ua.melrira.android.magazine.utils.MyHttpClient;
import ua.melrira.android.magazine.utils.MyLog;

public class InetDataProvider implements DataProvider {
	public InputStream getAdvert(String advertId, Context cnt) {
		// The url is the root, the advert path, advertId, "/" and the partner key, with each
		// resource read from the Context. Unlike the other methods, this one calls
		// getHttpResponseStream2fnf.
		String url = "";
		url += cnt.getString(R.string.web_url_root);
		url += cnt.getString(R.string.web_url_advert);
		url += advertId;
		url += "/" + cnt.getString(R.string.web_url_partner_key);
		MyLog.v("--- getAdvert", "--- url=" + url);
		InputStream inpStream = null;
		 MyHttpClient ww = new MyHttpClient();
		 inpStream = ww.getHttpResponseStream2fnf (cnt, url);
		return inpStream;
	}
	
	public InputStream getClassifier(String classifier, Context cnt) {
		// Same url shape as getAdvert but with the classifiers path, fetched through
		// getHttpResponseStream2nofnf.
		String url = "";
		url += cnt.getString(R.string.web_url_root);
		url += cnt.getString(R.string.web_url_classifiers);
		url += classifier;
		url += "/" + cnt.getString(R.string.web_url_partner_key);
		MyLog.v("--- getClassifier:", " url=" + url);
		InputStream inpStream = null;
		 MyHttpClient ww = new MyHttpClient();
		 inpStream = ww.getHttpResponseStream2nofnf (cnt, url);
		return inpStream;
	}
	public InputStream getClassifier2(String classifier, Context cnt) {
		// Builds the same url and makes the same request as getClassifier.
		String url = "";
		url += cnt.getString(R.string.web_url_root);
		url += cnt.getString(R.string.web_url_classifiers);
		url += classifier;
		url += "/" + cnt.getString(R.string.web_url_partner_key);
		MyLog.v("--- getClassifier2:", " url=" + url);
		InputStream inpStream = null;
		 MyHttpClient ww = new MyHttpClient();
		 inpStream = ww.getHttpResponseStream2nofnf (cnt, url);
		return inpStream;
	}
	
	public InputStream getPhoto(String advert_id, String url, int red_width, Context cnt) {
		InputStream streamPhoto_out = null;
		// A null or empty url returns null without any request. Only widths 1 to 999 rewrite the
		// url; any other value fetches it as given.
		if (url!=null && url.length() > 0) {
			String resized_url = "";
			// insert the "r<width>" resize segment in front of the photo path
	 		if (red_width>0 && red_width<1000) {
	        	if (url.contains("s3.ua/ab"))   {
	        		// With width 200, "<host>/ab/img/photos/1.jpg" becomes
	        		// "<host>/ab/r200/img/photos/1.jpg". A url the pattern does not match comes
	        		// back unchanged.
	        		resized_url = url.replaceAll("(http\\S+s3.ua/ab)/(img/photos\\S+)", "$1/r"+red_width+"/$2");
	        	} else {
	        		// Inserts the segment directly after the host part, so
	        		// "<host>/img/photos/1.jpg" becomes "<host>/r200/img/photos/1.jpg".
	        		resized_url = url.replaceAll("(http\\S+s3.ua)/(img/photos\\S+)", "$1/r"+red_width+"/$2");
	        	}
			} else resized_url = url;
			MyLog.v("melrira.ua:InetDataProvider:getPhoto:", "--------------- Loading2: " + resized_url);
			MyHttpClient ww = new MyHttpClient();
			 streamPhoto_out = ww.getHttpResponseStream2nofnf (cnt, resized_url);
	         
		}
		return streamPhoto_out;
	}
	
	public InputStream getPhoto2(String advert_id, String url, int red_width, Context cnt) {
		InputStream streamPhoto_out = null;
		// Same null, empty and width rules as getPhoto.
		if (url!=null && url.length() > 0) {
			String resized_url = "";
			// replace any existing "r<width>" segments with the requested one
	 		if (red_width>0 && red_width<1000) {
	        	if (url.contains("s3.ua/ab"))   {
	        		// (r\d+/)* swallows any size segments already present, which is why the path
	        		// is group 3. With width 300, "<host>/ab/r100/img/photos/1.jpg" becomes
	        		// "<host>/ab/r300/img/photos/1.jpg", and a url without a segment gains one as
	        		// in getPhoto.
	        		resized_url = url.replaceAll("(http\\S+s3.ua/ab)/(r\\d+/)*(img/photos\\S+)", "$1/r"+red_width+"/$3");
	        	} else {
	        		resized_url = url.replaceAll("(http\\S+s3.ua)/(r\\d+/)*(img/photos\\S+)", "$1/r"+red_width+"/$3");
	        	}
			} else resized_url = url;
			MyLog.v("melrira.ua:InetDataProvider:getPhoto2:", "--------------- getStream with url: " + resized_url);
			 MyHttpClient ww = new MyHttpClient();
			 streamPhoto_out = ww.getHttpResponseStream2nofnf (cnt, resized_url);         
		}
		return streamPhoto_out;
	}
	
	public InputStream getPhoto_Gallery(String advertId, String url, int advert_id, Context cnt) {
  	 InputStream streamPhoto_out = null;
		if (url!=null && url.length() > 0) {
			// The int argument named advert_id serves as the size width here. It applies only for
			// 1 to 999 and only to urls with the ab prefix; other urls reach the cache unchanged.
			if (advert_id>0 && advert_id<1000) {
	    	url = url.replaceAll("(http\\S+s3.ua/ab)/(img/photos\\S+)", "$1/r"+advert_id+"/$2");
			}
			MyLog.v("melrira.ua:InetDataProvider:getPhoto_LargeGallery:", "--------------- Loading2: " + url);
			// The controller receives the url tagged as UrlType.AdvertPicture and returns its
			// getUrlDataStreamSync stream.
			streamPhoto_out = getCachedStream_Gallery (new DataItem(url, UrlType.AdvertPicture), cnt);
		}
		return streamPhoto_out;
	}
  
  	public InputStream getPhoto_LargeGallery(String advertId, String url, int advert_id, Context cnt) {
  	 InputStream streamPhoto_out = null;
		if (url!=null && url.length() > 0) {
			// Same rewrite as getPhoto_Gallery; only the cache controller differs.
			if (advert_id>0 && advert_id<1000) {
	    	url = url.replaceAll("(http\\S+s3.ua/ab)/(img/photos\\S+)", "$1/r"+advert_id+"/$2");
			}
			MyLog.v("melrira.ua:InetDataProvider:getPhoto_LargeGallery:", "--------------- Loading2: " + url);
			streamPhoto_out = getCachedStream_LargeGallery (new DataItem(url, UrlType.AdvertPicture), cnt);
		}
		return streamPhoto_out;
	}
  
  	
	public InputStream getSearchResults(int page, List<String> params, String categoryPath, Context cnt) {
		// The url is the root, the search path, categoryPath and "/p"+page, followed directly by
		// the partner key, then "&per-page=20" and each param after "&" in list order, unencoded.
		// Page 2 with ["make=5"] ends "/p2<partner key>&per-page=20&make=5". A null params list
		// throws NullPointerException.
		String url = "";
		url += cnt.getString(R.string.web_url_root);
		url += cnt.getString(R.string.web_url_search);
		url += categoryPath;
		url += "/p"+page;
		url += cnt.getString(R.string.web_url_partner_key);
		url += "&per-page=20";
		for (String param : params) {
			url += "&" + param;
			
		}
		MyHttpClient ww = new MyHttpClient();
		return ww.getHttpResponseStream2nofnf (cnt, url);
	}
	
	public String getSearchResults2(int page, List<String> params, String categoryPath, Context cnt) {
		// Builds the same url as getSearchResults but returns the response as text through
		// getHttpResponseString.
		String url = "";
		url += cnt.getString(R.string.web_url_root);
		url += cnt.getString(R.string.web_url_search);
		url += categoryPath;
		url += "/p"+page;
		url += cnt.getString(R.string.web_url_partner_key);
		url += "&per-page=20";
		for (String param : params) {
			url += "&" + param;
		}
		MyLog.v("melrira.ua:InetDataProvider:getSearchResults2:", "--------------- Loading2: " + url);
		MyHttpClient ww = new MyHttpClient();
		return ww.getHttpResponseString (cnt, url);
	}
	
	/**
	 * Each cache helper passes the DataItem to the controller that getInstance(cnt) returns, and
	 * returns its getUrlDataStreamSync result unchanged.
	 */
	private InputStream getCachedStream(DataItem di, Context cnt) {
		return CacheController.getInstance(cnt).getUrlDataStreamSync(di);
	}
	
	private InputStream getCachedStream_Advert(DataItem di, Context cnt) {
		return CacheController_Gallery.getInstance(cnt).getUrlDataStreamSync(di);
	}
	
	private InputStream getCachedStream_Advert_old(DataItem di, Context cnt) {
		return CacheController_Gallery.getInstance(cnt).getUrlDataStreamSync(di);
	}
	
	private InputStream getCachedStream_Gallery(DataItem di, Context cnt) {
		return CacheController_Gallery.getInstance(cnt).getUrlDataStreamSync(di);
	}
	
	private InputStream getCachedStream_LargeGallery(DataItem di, Context cnt) {
		return CacheController_LargeGallery.getInstance(cnt).getUrlDataStreamSync(di);
	}
	
	/**
	 * Runs a WebGetRequest and wraps its stream in a 50000-byte buffer; a ConnectionException or
	 * DataTransferException is printed and yields null.
	 */
	private InputStream getStream(String url) {
		InputStream input = null;
		WebRequest request;
		try {
			request = new WebGetRequest(url);
			input = new BufferedInputStream(request.execute(), 50000);
			return input;
		} catch (ConnectionException e) {
			e.printStackTrace();
		} catch (DataTransferException e) {
			e.printStackTrace();
		}
		return input;
	}
	
	/**
	 * Issues a GET with a new DefaultHttpClient, and BasicResponseHandler returns the body or
	 * throws for a status of 300 or above. On success the entity is consumed and the connection
	 * manager is shut down. Any exception, including a malformed url, is printed, and the result
	 * is null.
	 */
	private String getString(String url) {
		String response = null;
		HttpEntity entity = null;
		HttpClient httpClient = null;
		try {
		    HttpGet httpGet = new HttpGet(new URI(url));
		    httpClient = new DefaultHttpClient();
			HttpResponse serverResponse = httpClient.execute(httpGet);

			BasicResponseHandler handler = new BasicResponseHandler();
			response = handler.handleResponse(serverResponse);
			if (serverResponse != null) {
				entity = serverResponse.getEntity(); 
                if (entity != null) {
                    entity.consumeContent();
                }
            }
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }		
		} catch (Exception e) {
			e.printStackTrace();
			response = null;
		}
		return response;
	}
	
	private String getString_sec (String url){
		return "";
	}
}
