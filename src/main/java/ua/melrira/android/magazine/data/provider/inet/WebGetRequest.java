/*
 * Supplies WebRequest with a plain HTTP GET for the stored URL, which execute then sends to obtain
 * the response body stream.
 */
package ua.melrira.android.magazine.data.provider.inet;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

public class WebGetRequest extends WebRequest {
	public WebGetRequest(String url){
		super(url);
	}
	
	@Override
	public HttpRequestBase prepare() throws ConnectionException{
		return new HttpGet(getUrl());
	}
}
