package ua.melrira.android.magazine.data.provider.inet;

import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * HTTP client of the download callables, set up as the platform's AndroidHttpClient: a user agent,
 * 60 s connect and read timeouts, no stale-connection check and no redirects. One instance serves
 * one download; close() shuts its connections down.
 */
@SuppressWarnings("deprecation")
public final class MyAndroidHttpClient extends DefaultHttpClient {

	/** Connect and read timeout, in milliseconds. */
	private static final int SOCKET_OPERATION_TIMEOUT = 60 * 1000;

	private MyAndroidHttpClient(HttpParams params) {
		super(params);
	}

	/**
	 * Creates a client that sends userAgent with each request.
	 */
	public static MyAndroidHttpClient newInstance(String userAgent) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		HttpConnectionParams.setConnectionTimeout(params, SOCKET_OPERATION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SOCKET_OPERATION_TIMEOUT);
		HttpClientParams.setRedirecting(params, false);
		HttpProtocolParams.setUserAgent(params, userAgent);
		return new MyAndroidHttpClient(params);
	}
}
