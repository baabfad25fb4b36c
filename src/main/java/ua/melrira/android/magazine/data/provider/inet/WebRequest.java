/*
 * Runs one HTTP request built by a subclass's prepare method and returns the response body as a
 * buffered stream. execute calls prepare, sends the request on a new DefaultHttpClient, and keeps
 * the response for getResponse. It may also record the round-trip time in a shared global.
 * Protocol failures become ConnectionException and I/O failures become DataTransferException.
 */
package ua.melrira.android.magazine.data.provider.inet;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

import ua.melrira.android.magazine.parameters.GlobalParameters;

public abstract class WebRequest {
	private String url;
	private HttpResponse response;
	
	public WebRequest(String url){
		this.url = url;
		this.response = null;
	}
	
	/**
	 * Returns null without any network call when prepare yields null, and in that case the stored
	 * response is left unchanged.
	 */
	public InputStream execute() throws ConnectionException, DataTransferException{
		InputStream stream = null;
		HttpRequestBase request = prepare();
		if (request != null){
			HttpClient httpclient = new DefaultHttpClient();
			try{
Long t1 = System.nanoTime(); 

				response = httpclient.execute(request);
Long t2= System.nanoTime(); 
// A value of 1 requests a measurement; requests faster than 2 s count as 0
if (GlobalParameters.mInetSpeedToMeasure == 1L){
	// The difference is in nanoseconds, so a 3.5 s request stores 3500000000, while a 1.2 s
	// request stores 0.
	GlobalParameters.mInetSpeedToMeasure = t2-t1;
	if (GlobalParameters.mInetSpeedToMeasure < 2000000000L){
		GlobalParameters.mInetSpeedToMeasure = 0L;
	}
}

			}catch(ClientProtocolException e){
				throw new ConnectionException(e);
			}catch(IOException e){
				throw new DataTransferException(e);
			}
			try{
				// The entity's content stream is wrapped in a 20000-byte buffer, and the caller
				// reads the body from it.
				stream = new BufferedInputStream(response.getEntity().getContent(), 20000);
			}catch(IllegalStateException e){
				throw new ConnectionException(e);
			}catch(IOException e){
				throw new DataTransferException(e);
			}
		}
		return stream;
	}

	public String getUrl(){
		return url;
	}
	
	public HttpResponse getResponse(){
		return response;
	}

	public abstract HttpRequestBase prepare() throws ConnectionException;

}
