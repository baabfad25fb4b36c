/*
 * Fetches a URL through WebGetRequest as a Callable and returns a ReturnObject pairing an outcome
 * code with the response stream. Callers set the context and URL before call(). The stream is
 * handed back still open and unread, not copied into memory.
 */
package ua.melrira.android.magazine.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.concurrent.Callable;

import ua.melrira.android.magazine.data.provider.inet.ConnectionException;
import ua.melrira.android.magazine.data.provider.inet.DataTransferException;
import ua.melrira.android.magazine.data.provider.inet.WebGetRequest;
import ua.melrira.android.magazine.data.provider.inet.WebRequest;

class MyDownloadCallable2 implements Callable<ReturnObject> {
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
		try {
			
			downloadStatus = 0;
			// Early exits still fill the ReturnObject with is, which is null on a fresh instance.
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
		
			try {
				WebRequest request = new WebGetRequest(mUrl);
				is = new BufferedInputStream(request.execute(), 50 * 1000);
				downloadStatus =1;
				MyLog.v("MyHttpClient_MyDownloadRunnable2", "Download stream OK, url=" + mUrl);
			} catch (ConnectionException e) {
				// Codes here: -8 for a connection failure and -5 for a transfer failure; any other
				// exception from this block reaches the outer catch as -7.
				downloadStatus =-8;
				e.printStackTrace();
			} catch (DataTransferException e) {
				downloadStatus =-5;
				e.printStackTrace();
			}
		} catch (Exception e) {
			downloadStatus = -7;
		}
		// On success status is 1 and the stream is the buffered one set above.
		returnObject.setDownloadStatus(downloadStatus);
		returnObject.setInputStream(is);
		return returnObject;
	}

}
