/*
 * Downloads one URL into memory and reports the outcome as a numeric status inside a
 * ReturnObject2. call() first checks that a context and a client were set and that the device has
 * a connected network. For URLs without "/r" it then sends a HEAD request to read Content-Length,
 * and when the size exceeds 2000000 bytes it rewrites the URL to an r600 variant. A GET reads the
 * whole body into a byte array, whose stream is returned with status 1; errors map to negative
 * codes, and the injected client is closed and shut down after a HEAD failure or once the GET
 * stage ends. setClient, setContext and setUrl must all be called before call().
 */
package ua.melrira.android.magazine.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.Callable;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;

import ua.melrira.android.magazine.data.provider.inet.MyAndroidHttpClient;

/**
 * Inputs and status live in fields shared by every call(), so concurrent calls on one instance
 * overwrite each other's status.
 */
class MyDownloadCallable2nofnf3 implements Callable {

	
	/**
	 * Result code: 1 for success or 404, 3 for missing context or client, -1 for gateway timeout,
	 * -2 for another HTTP error, -3 for an I/O error or empty entity, -4 for a bad URL, -5 for
	 * another error, -6 when offline, -7 for an unexpected exception.
	 */
	int downloadStatus = 0;
	String eMessage = "";
	
	/**
	 * Assigned only null in the shown code, so every path other than a successful GET returns a
	 * null stream.
	 */
	InputStream is = null;
	Context mContext = null;
	String mUrl = "";
	MyAndroidHttpClient httpClient = null;
	
	protected void setClient(MyAndroidHttpClient client)
	{
		httpClient = client;
	}
	
	protected void setContext(Context context)
	{
		mContext = context;
	}
	protected void setUrl(String url)
	{
		mUrl = url;
	}
	
	/**
	 * True only when an active network exists and reports itself connected; a network that is
	 * still connecting counts as offline.
	 */
	private boolean isOnline(Context context) {
        ConnectivityManager cm =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }
	
	
	@Override
	public Object call() {
		
		 ReturnObject2 rt = new ReturnObject2();
		 
		 try
		 {
		 
			// Reset so that a status left by an earlier call on this instance does not carry into
			// this one.
			downloadStatus = 0;
		
			if (mContext == null || httpClient == null)
			{
				MyLog.v("MyHttpClient_MyDownloadRunnable2", " - run(), Statica.mLoadingActivity == null");
				
				downloadStatus = 3;
				rt.setDownloadStatus(downloadStatus);
				rt.setInputStream(is);
				return rt;
			}
			
			MyLog.v("MyHttpClient_MyDownloadRunnable2", "url="+mUrl);
		
			if (mContext != null)
			if (!isOnline(mContext))
			{
				downloadStatus = -6;
				rt.setDownloadStatus(downloadStatus);
				rt.setInputStream(is);
				return rt;
			}
			
			
			// Fallback size when HEAD gives no Content-Length; it equals the threshold below, so
			// on its own it never triggers the r600 rewrite.
			long length = 2000000;
			String mUrl2 = mUrl;
			// URLs containing "/r" skip the HEAD probe and are fetched as given.
			if (!mUrl.contains("/r"))
			{
					// считать размер картинки
					try {
						// Built only to validate the URL; a malformed one ends in
						// URISyntaxException and status -4.
						URI uri = new URI(mUrl);
						HttpHead httpHead = new HttpHead(mUrl);
						
						try {
		
						HttpResponse response = httpClient.execute(httpHead);
						int status = response.getStatusLine().getStatusCode();
						if (status == HttpStatus.SC_OK) {
							MyLog.v("MyHttpClient_MyDownloadRunnable2", "HttpStatus.SC_OK (httpHead)");
							
							HttpEntity entity = response.getEntity();

							HeaderIterator hiter = response.headerIterator();
							if (hiter == null)
								MyLog.v("MyHttpClient_MyDownloadRunnable2", "hiter == null");
							else
								MyLog.v("MyHttpClient_MyDownloadRunnable2", "hiter != null");
							while( hiter.hasNext( ) )
							{
								Header header = hiter.nextHeader( );
								MyLog.v("MyHttpClient_MyDownloadRunnable2", "header name = "+header.getName());
				
								if (header.getName().equals("Content-Length"))
								{
									String sLength = header.getValue();
									MyLog.v("MyHttpClient_MyDownloadRunnable2", "header value = "+sLength);
									// A non-numeric value throws NumberFormatException, which the
									// generic handler below turns into status -5.
									length = Long.valueOf(sLength);
								}
							}
							
		
							if (entity != null) 
							{
								// Releases the HEAD response so the client's connection is free
								// for the GET.
								entity.consumeContent();
							}
						}
						 
				    } catch (IOException e) {
				    	httpHead.abort();
				    	MyLog.v("MyHttpClient_MyDownloadRunnable2", "I/O error while retrieving stream from " + mUrl + ", e=" + e);
				    	downloadStatus = -3;
				    } catch (IllegalStateException e) {
				    	httpHead.abort();
				        MyLog.v("MyHttpClient_MyDownloadRunnable2", "Incorrect URL: " + mUrl);
				        downloadStatus = -4;
				    } catch (Exception e) {
				    	httpHead.abort();
				        MyLog.v("MyHttpClient_MyDownloadRunnable2", "Error while retrieving stream from " + mUrl + ", e=" + e);
				        downloadStatus = -5;
				    } 
					} catch (URISyntaxException e)
					{
						MyLog.v("MyHttpClient_MyDownloadRunnable2", "URISyntaxException, url="+mUrl);
						downloadStatus = -4;
					}	
			
					// Any HEAD failure ends the call here, closing the client without attempting
					// the GET.
					if (downloadStatus < 0)
					{
						if (httpClient instanceof MyAndroidHttpClient)
							httpClient.close();
											
						if (httpClient != null)
							httpClient.getConnectionManager().shutdown();		
						
						rt.setDownloadStatus(downloadStatus);
						rt.setInputStream(is);
		
						return rt;
					}
				
					// The comparison is strictly greater: a Content-Length of 2000000 keeps the
					// URL, while 2000001 switches to the r600 variant.
					if (length > 1*2000*1000)
					{	
						// Both patterns insert an r600 segment after the host part; the first
						// keeps a following ab segment ahead of it.
						if (mUrl.contains("s3.ua/ab"))
							mUrl2  = mUrl.replaceAll("(http\\S+s3.ua/ab)/(\\S+)", "$1/r600/$2");
						else
							mUrl2  = mUrl.replaceAll("(http\\S+s3.ua)/(\\S+)", "$1/r600/$2");
						MyLog.v("MyHttpClient_MyDownloadRunnable2", "length > MAX_LENGTH = true, lenght = "+length);
					} else
					{
						MyLog.v("MyHttpClient_MyDownloadRunnable2", "length > MAX_LENGTH = false, lenght = "+length);
					}
			}	
			// mUrl2 holds the rewritten URL if the size check applied, otherwise the original.
			HttpGet httpGet = new HttpGet();
			try {
				URI uri = new URI(mUrl2);
						
				MyLog.v("MyHttpClient_MyDownloadRunnable2", "call(), uri.toASCIIString() -> "+uri.toASCIIString());
				httpGet.setURI(uri);						
				try {
				
					// Если все нормально, считываем содержимое ресурса
		    		HttpResponse response = httpClient.execute(httpGet);
		    		
		    		Integer status = response.getStatusLine().getStatusCode();
					 
					if (status != HttpStatus.SC_OK) {
						 MyLog.v("TAG", "bad responseV");
						MyLog.v("MyHttpClient_MyDownloadRunnable2", "Error " + status + " while retrieving stream from " + mUrl);
						// A 404 is reported with status 1, the same code as success, but with a
						// null stream.
						if (status == HttpStatus.SC_NOT_FOUND) {
							is = null;
							downloadStatus = 1 ;                // Нет такого ресурса
							
						} else {
							if (status == HttpStatus.SC_GATEWAY_TIMEOUT) {              // Gateway timeout ( подождать )
								downloadStatus = -1 ;                
							} else {
								downloadStatus = -2;               // Если не HttpStatus.SC_OK и не 404
							}
						}
					} else {
						MyLog.v("MyHttpClient_MyDownloadRunnable2", "HttpStatus.SC_OK");
						
						HttpEntity entity = response.getEntity();
						if (entity != null) {
							downloadStatus = 1 ;
						 
							// FlushedInputStream changes only skip(); read() calls pass straight
							// through to the entity stream.
							InputStream stream = new FlushedInputStream(entity.getContent());
							
							ByteArrayOutputStream buf = new ByteArrayOutputStream();
						
							int nRead;
							byte[] data = new byte[1024];

							// The whole body is buffered in memory, so the returned stream stays
							// readable after the connection is shut down in the finally block.
							while ((nRead = stream.read(data)) != -1) {
							  buf.write(data, 0, nRead);
							}
						
							ByteArrayInputStream bis = new ByteArrayInputStream(buf.toByteArray());
	
						
							if (entity != null) {
							    try {

								    if (stream != null)
								    	stream.close();
								    	
								    entity.consumeContent();
							    } catch (Exception e) {
							   
							    }
							}
							
							 rt.setDownloadStatus(downloadStatus);
							 rt.setInputStream(bis);
					
							 return rt;
					 	} else
					 	{
					 		// A 200 response without an entity is reported like an I/O failure.
					 		downloadStatus = -3;
							MyLog.v("MyHttpClient_MyDownloadRunnable2", "got response OK");
					 	}
					}  
				} catch (IOException e) {
					httpGet.abort();
					MyLog.v("MyHttpClient_MyDownloadRunnable2", "I/O error while retrieving stream from " + mUrl + ", e=" + e);
					downloadStatus = -3;
				} catch (IllegalStateException e) {
					httpGet.abort();
			        MyLog.v("MyHttpClient_MyDownloadRunnable2", "Incorrect URL: " + mUrl);
			        downloadStatus = -4;
				} catch (Exception e) {
					httpGet.abort();
			        MyLog.v("MyHttpClient_MyDownloadRunnable2", "Error while retrieving stream from " + mUrl + ", e=" + e);
			        downloadStatus = -5;
				} 
			} catch (URISyntaxException e)
			{
				MyLog.v("MyHttpClient_MyDownloadRunnable2", "URISyntaxException, url="+mUrl);
				downloadStatus = -4;
			}
			finally 
			{
				// Also runs on the successful return above, so the client is closed even when the
				// buffered stream is handed back.
				if (httpClient instanceof MyAndroidHttpClient)
					httpClient.close();
									
				if (httpClient != null)
					httpClient.getConnectionManager().shutdown();
			}
			 
		} catch(Exception e)
		{
			// Any exception not caught by the inner handlers yields -7 with a null stream.
			downloadStatus = -7;
		}
		 
		 rt.setDownloadStatus(downloadStatus);
		 rt.setInputStream(is);

		 return rt;
	
	}
	
	/**
	 * Wraps a stream so that skip(n) keeps going until n bytes are skipped or the end of the
	 * stream is reached.
	 */
	class FlushedInputStream extends FilterInputStream {
	    public FlushedInputStream(InputStream inputStream) {
	        super(inputStream);
	    }

	    public long skip(long n) throws IOException {
	        long totalBytesSkipped = 0L;
	        while (totalBytesSkipped < n) {
	            long bytesSkipped = in.skip(n - totalBytesSkipped);
	            // The underlying skip may return 0 before the end, and reading one byte tells the
	            // two cases apart; for example, skip(5) over 3 remaining bytes returns 3 once
	            // read() gives -1.
	            if (bytesSkipped == 0L) {
	                  int b = read();
	                  if (b < 0) {
	                      break;  // we reached EOF
	                  } else {
	                      bytesSkipped = 1; // we read one byte
	                  }
	           }
	            totalBytesSkipped += bytesSkipped;
	        }
	        return totalBytesSkipped;
	    }
	}

}
