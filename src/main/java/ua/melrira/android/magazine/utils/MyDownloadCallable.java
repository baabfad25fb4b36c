/*
 * Runs one HTTP GET for a set URL as a Callable and returns an integer outcome code, leaving any
 * response body in the is field. A caller must call setContext and setUrl before call(), and read
 * getResponse() only after call() returns, because call() is what fills is. call() stops early
 * when there is no context (3) or no active network (-6). Otherwise it fetches the body, copies
 * all of it into memory, and closes the client before returning.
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
import java.util.concurrent.Callable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

import ua.melrira.android.magazine.data.provider.inet.MyAndroidHttpClient;

/**
 * call() writes these fields, so sharing one instance between concurrent calls would mix their
 * results.
 */
class MyDownloadCallable implements Callable<Integer> {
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
		
	/**
	 * Null until a 200 response with a body has been read; a 404 sets it back to null.
	 */
	protected InputStream getResponse() {
		return is;
	}

	/**
	 * True only when an active network exists and reports itself connected; with no active network
	 * the info is null and the result is false.
	 */
	private boolean isOnline(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		}
		return false;
	}

	@Override
	public Integer call() {
		InputStream localInputStream = null;
		MyAndroidHttpClient httpclient = null;
		try {
			// Codes set below: 3 no context, -6 offline, 1 for 200 or 404, -1 for 504, -2 any
			// other non-200, -3 I/O error, -4 IllegalStateException, -5 any other error inside the
			// request block.
			downloadStatus = 0;
			if (mContext == null) {
				MyLog.v("MyHttpClient_MyDownloadRunnable2"," - run(), Statica.mLoadingActivity == null");
				downloadStatus = 3;
				return downloadStatus;
			}
			MyLog.v("MyHttpClient_MyDownloadRunnable2", "url=" + mUrl);
			if (mContext != null && !isOnline(mContext)) {
				downloadStatus = -6;
				return downloadStatus;
			}

			httpclient = MyAndroidHttpClient.newInstance("Android");

			// A URL string the HttpGet constructor rejects throws here, before the inner try, so
			// the outer catch returns status 0.
			HttpGet httpGet = new HttpGet(mUrl);

			try {
				HttpResponse response = httpclient.execute(httpGet);
				int status = response.getStatusLine().getStatusCode();
				if (status != HttpStatus.SC_OK) {
					MyLog.v("MyHttpClient_MyDownloadRunnable2", "Error " + status + " while retrieving stream from " + mUrl);
					// A missing resource counts as a finished download (1) with no stream, so
					// callers must check getResponse() for null.
					if (status == HttpStatus.SC_NOT_FOUND) {
						is = null;
						downloadStatus = 1;
					} else if (status == 504) {// 504 Gateway Timeout
						downloadStatus = -1;
					} else {
						downloadStatus = -2;
					}
				} else {
					downloadStatus = 1;
					MyLog.v("MyHttpClient_MyDownloadRunnable2", "Download stream OK, url=" + mUrl);
					final HttpEntity entity = response.getEntity();
					// A 200 with no entity returns 1 without touching is.
					if (entity == null) {
						return downloadStatus;
					}
					try {
						localInputStream = entity.getContent();
						// The body is copied into memory, so the stream stays readable once the
						// connection below is closed.
						ByteArrayOutputStream buf = new ByteArrayOutputStream();
						byte[] data = new byte[1024];
						int nRead;
						while ((nRead = localInputStream.read(data)) != -1)
							buf.write(data, 0, nRead);
						is = new FlushedInputStream(new ByteArrayInputStream(buf.toByteArray()));
					} finally {
						// Runs even if the copy fails, so the entity stream is closed and consumed
						// before the client is closed.
						if (localInputStream != null)
							localInputStream.close();
						entity.consumeContent();
					}
				}
			} catch (IOException e) {
				// Aborting the request releases its connection before the finally closes the
				// client.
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
			} finally {
				if ((httpclient instanceof MyAndroidHttpClient)) {
					httpclient.close();
				}
			}
		} catch (Exception e) {
			// Any other failure keeps the status reached so far
		}
		return downloadStatus;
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
