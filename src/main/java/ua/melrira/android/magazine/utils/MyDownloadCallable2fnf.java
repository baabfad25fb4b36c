/*
 * Runs one HTTP GET for a set URL as a Callable and returns a ReturnObject holding an outcome code
 * and a stream. The URL is parsed as a URI first, so a malformed one yields -4 before any request
 * is sent. On a 200 with a body, the whole body is copied into memory, and a stream over that copy
 * is returned from inside the try. The finally still closes the client and shuts down its
 * connection manager. Every other path falls through to the end, where a status of 1 without a
 * stream is given a one-byte stream.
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

import ua.melrira.android.magazine.data.provider.inet.MyAndroidHttpClient;

/**
 * call() writes these fields, so one instance should serve one call at a time.
 */
class MyDownloadCallable2fnf implements Callable<ReturnObject> {
	String eMessage = "";
	InputStream is = null;
	Context mContext = null;
	String mUrl = "";
	int downloadStatus;
	
	protected void setContext(Context ctx) {
		mContext = ctx;
	}

	protected void setUrl(String url) {
		mUrl = url;
	}
	
	private boolean isOnline(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		}
		return false;
	}

	@Override
	public ReturnObject call() {
		ReturnObject returnObject = new ReturnObject();
		InputStream localInputStream = null;
		MyAndroidHttpClient httpclient = null;
		try {
			
			downloadStatus = 0;
			// The 3 and -6 exits happen before a client is created, so there is nothing to close.
			if (mContext == null) {
				MyLog.v("MyHttpClient_MyDownloadRunnable2"," - run(), Statica.mLoadingActivity == null");
				downloadStatus = 3;
				returnObject.setDownloadStatus(downloadStatus);
				returnObject.setInputStream(is);
				return returnObject;
			}
			MyLog.v("MyHttpClient_MyDownloadRunnable2", "url=" + mUrl);
			if (mContext != null && !isOnline(mContext)) {
				downloadStatus = -6;
				returnObject.setDownloadStatus(downloadStatus);
				returnObject.setInputStream(is);
				return returnObject;
			}
		
			httpclient = MyAndroidHttpClient.newInstance("Android");
			// The request is created empty so that a bad URL surfaces as URISyntaxException from
			// new URI below rather than from this constructor.
			HttpGet httpGet = new HttpGet();
			try {
				URI uri    = new URI(mUrl);
				MyLog.v("MyHttpClient_MyDownloadRunnable2", "call(), uri.toASCIIString() -> " + uri.toASCIIString());

				httpGet.setURI(uri);
				try {
					HttpResponse response = httpclient.execute(httpGet);
					// Boxed, but each == below unboxes against an int constant, so values are
					// compared.
					Integer status = response.getStatusLine().getStatusCode();
					if (status == HttpStatus.SC_OK) {
						MyLog.v("MyHttpClient_MyDownloadRunnable2", "HttpStatus.SC_OK");
						// Get hold of the response entity
					    final HttpEntity entity = response.getEntity();
					    // A 200 without an entity is reported as -3 with no stream.
					    if (entity == null) {
							downloadStatus = -3;
							MyLog.v("MyHttpClient_MyDownloadRunnable2", "got response OK");
					    } else {
					    	downloadStatus =1;
							localInputStream = new FlushedInputStream(entity.getContent());

							// Read the whole body into memory
							ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
							int bufferSize = 1024;
							byte[] buffer = new byte[bufferSize];
							int len = 0;
							while ((len = localInputStream.read(buffer)) != -1) {
								byteBuffer.write(buffer, 0, len);
							}
							// The caller receives this in-memory copy, so it stays readable after
							// the client is closed in the finally below.
							InputStream localInputStreamFNF = new ByteArrayInputStream(byteBuffer.toByteArray());

							if (entity != null) {
								try {
									// Errors while closing are ignored so the body already read is
									// still returned.
									if (localInputStream != null) localInputStream.close();
									entity.consumeContent();
								} catch (Exception e) {
								}
							}
							returnObject.setDownloadStatus(downloadStatus);
							returnObject.setInputStream(localInputStreamFNF);
							// Returning here skips the one-byte fallback at the end, but the
							// finally still runs.
							return returnObject;
					    }
					} else {// status != HttpStatus.SC_OK
						MyLog.v("TAG", "bad responseV");
						MyLog.v("MyHttpClient_MyDownloadRunnable2", "Error " + status + " while retrieving stream from " + mUrl);
						// A 404 gives status 1 with no stream; the end of the method then
						// substitutes a one-byte stream.
						if (status == HttpStatus.SC_NOT_FOUND) {
							is = null;
							downloadStatus = 1;
						} else if (status == 504) {// 504 Gateway Timeout
							downloadStatus = -1;
						} else {
							downloadStatus = -2;
						}
					}

				} catch (IOException e) {
					// Aborting releases the connection; codes -3, -4 and -5 match the same
					// exception order as the request block.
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
				
			} catch (URISyntaxException e) {
				MyLog.v("MyHttpClient_MyDownloadRunnable2", "URISyntaxException, url=" + mUrl);
				downloadStatus = -4;
			} finally {
				if ((httpclient instanceof MyAndroidHttpClient)) {
					httpclient.close();
				}
				if (httpclient != null)
					httpclient.getConnectionManager().shutdown();
				
			}
		
			
		} catch (Exception e) {
			// Failures outside the inner try, such as the connectivity check throwing, are
			// reported as -7.
			downloadStatus = -7;
		}
		// A finished download without a stream still gets a non-null one
		if (downloadStatus == 1 && is == null) {
			// Example: a 404 leaves is null with status 1, so the caller receives a stream holding
			// one zero byte instead of null.
			byte[] myInputStream = new byte[1];
			is = new ByteArrayInputStream(myInputStream);
		}
		returnObject.setDownloadStatus(downloadStatus);
		returnObject.setInputStream(is);
		return returnObject;
	}
	
	static class FlushedInputStream extends FilterInputStream {
		public FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}

		@Override
		public long skip(long n) throws IOException {
			long totalBytesSkipped = 0L;
			while (totalBytesSkipped < n) {
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				if (bytesSkipped == 0L) {
					int c = read();
					if (c < 0) {
						break;
					} else {
						bytesSkipped = 1;
					}
				}

				totalBytesSkipped += bytesSkipped;
			}

			return totalBytesSkipped;
		}
	}

}
