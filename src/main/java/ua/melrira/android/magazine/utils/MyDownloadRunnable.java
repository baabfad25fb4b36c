/*
 * Fetches a URL as a string with blocking retries that the user controls through dialogs. run() is
 * meant for a worker thread: each attempt builds a fresh DefaultHttpClient with 60-second timeouts
 * and reads the body through BasicResponseHandler. When the device is offline or the request
 * throws, a modal Yes/No dialog is shown on the UI thread, and the worker polls the static
 * MyHttpClient.alertDialogResponse every 100 ms until it is answered; Yes retries and No gives up.
 * On exit, downloadStatus is 2 with the body available from getResponse(), or 3 on failure. The
 * context must be an Activity, and setContext and setUrl must be called before run().
 */
package ua.melrira.android.magazine.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

class MyDownloadRunnable implements Runnable {

	/**
	 * During run(): 0 while attempting, 1 on success, 2 after the user declines or stopWaiting, -1
	 * after a failed request, -10 when offline (-1 and -10 both await a dialog answer); after
	 * run(): 2 for success, 3 for failure.
	 */
	int downloadStatus = 0;
	String eMessage = "";
    
	/**
	 * Body of the last successful response; null after a failed attempt, empty before any attempt.
	 */
	String response  = ""; 
	Context mContext = null;
	Activity mActivity = null;
	String mUrl = "";
	
	
	/**
	 * Setting 2 ends both the dialog wait loops and the retry loop, and run() then finishes with
	 * status 3.
	 */
	public void stopWaiting()
	{
		downloadStatus = 2;
	}
	protected void setActivity(Activity activity)
	{
		mActivity = activity;
	}
	protected void setContext(Context context)
	{
		mContext = context;
	}
	protected void setUrl(String url)
	{
		mUrl = url;
	}
	protected String getResponse()
	{
		return response;
	}
	
	 /**
	  * Unlike a plain connected check, a network that is still connecting counts as online here.
	  */
	 private boolean isOnline(Context context) {
	        ConnectivityManager cm =
	            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo netInfo = cm.getActiveNetworkInfo();
	        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	            return true;
	        }
	        return false;
	    }
	
	public void run() {
		
		Boolean reslt = false;
	
		downloadStatus = 0;
		response = "";
	
		// Without a context no dialog can be shown, so the task ends at once with status 3 and an
		// empty response.
		if (mContext == null)
		{
			MyLog.v("MyHttpClient_Runnable", " - run(), mContext == null");
			
			reslt = false;
			downloadStatus = 3;
			return;
		}

		MyLog.v("MyHttpClient_Runnable", "url="+mUrl);
		
		DefaultHttpClient httpClient = null;
		// Each pass is one attempt; the loop repeats while the status stays at 0 or below, as it
		// does after the user chooses Yes.
		while (downloadStatus < 1 )
		{	
			try {
			
				boolean goHttpget = true;
				
				if (mContext != null)
				if (!isOnline(mContext))
				{
					goHttpget = false;
					downloadStatus = -10;
				}
				
				HttpResponse serverResponse = null;
				httpClient = null;
				
				if (goHttpget)
				{
					// A malformed URL throws here and takes the same exception-dialog path as a
					// network failure.
					HttpGet request = new HttpGet(new URI(mUrl));
		
					httpClient = new DefaultHttpClient();
					
					
					// The default timeouts are read only to be logged, then replaced by 60000 ms
					// for both connect and socket read.
					HttpParams httpParams = httpClient.getParams();
					int connectionTimeoutMillis = HttpConnectionParams.getConnectionTimeout(httpParams); 
					int socketTimeoutMillis = HttpConnectionParams.getSoTimeout(httpParams);
					
					MyLog.v("MyHttpClient_Runnable", " connectionTimeoutMillis = "+connectionTimeoutMillis);
					MyLog.v("MyHttpClient_Runnable", " socketTimeoutMillis = "+socketTimeoutMillis);
					
					connectionTimeoutMillis = 60000;
					socketTimeoutMillis = 60000;
					
					HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeoutMillis);
					HttpConnectionParams.setSoTimeout(httpParams, socketTimeoutMillis);
					
					serverResponse = httpClient.execute(request);
				
					BasicResponseHandler handler = new BasicResponseHandler();
			
					MyLog.v("MyHttpClient_Runnable", " going to .handleResponse(serverResponse)");
				
					// BasicResponseHandler returns the body as a string and throws for status
					// codes of 300 and above, which also lands in the exception path.
					response = handler.handleResponse(serverResponse);
				
					MyLog.v("MyHttpClient_Runnable", " .handleResponse(serverResponse) done");
				
					downloadStatus = 1;
				
					
				}	
				
				
				/// если ответ сервера не корректен
				if (serverResponse == null || !goHttpget) 
				{
					// Reached only when offline, because a successful execute leaves a non-null
					// response; status -10 is kept so the dialog can say the internet is
					// unavailable.
					MyLog.v("MyHttpClient_Runnable", " wrong server response! url = " + mUrl);
			
					if (downloadStatus != -10)
						downloadStatus = -1;
					response = null;
					
					// -1 marks the dialog as unanswered; the button handlers replace it with 0 to
					// retry or 2 to give up.
					MyHttpClient.alertDialogResponse = -1;
					
					((Activity) mContext).runOnUiThread(new Runnable()
			{
				    public void run() 
				    {
				    
				    	try
						{
				  		  AlertDialog dlg = new AlertDialog.Builder(mContext)
						    .setTitle("Проблема интернет-соединения 1")  
						    .setMessage((downloadStatus == -10)? "Интернет не доступен.\nПопытаться загрузить данные ещё раз?":"Повторить запрос к серверу?")
						    .setPositiveButton("Да", new DialogInterface.OnClickListener() 
						    {
						        public void onClick(DialogInterface dialog, int which) 
						        {
						        	 dialog.dismiss();  
						        	 
						        	 MyHttpClient.alertDialogResponse = 0;
						        	 downloadStatus = 0;
						        	 
						        }
						    }).setNegativeButton("Нет", new DialogInterface.OnClickListener() {

						        public void onClick(DialogInterface dialog, int which) {
						        	dialog.dismiss();
						        		
						        	MyHttpClient.alertDialogResponse = 2;
						        	downloadStatus = 2;  
						        	
						        }
						    }).create();
				  		  
						  // The dialog cannot be dismissed without a button, so the wait loop
						  // below ends only through a button, a failure to show it, or
						  // stopWaiting.
						  dlg.setCanceledOnTouchOutside(false);
						  dlg.setCancelable(false);
						  dlg.show();
				          
				    
				    } catch (Exception e)
				    { 
				    	// If the dialog cannot be shown, give up so the wait loop does not keep
				    	// polling for an answer that cannot come.
				    	downloadStatus = 2;   

				    }
				}
			});
				
					MyLog.v("MyHttpClient_Runnable", " .execute(request) exception! 2");
					
					// Blocks the worker thread, polling every 100 ms, until a button is pressed or
					// the status leaves -1 and -10.
					while ( (downloadStatus == -1 || downloadStatus == -10) && (MyHttpClient.alertDialogResponse == -1 ) ) 
					{
						SystemClock.sleep(100);
						MyLog.v("MyHttpClient_Runnable", " .execute(request) exception! 2**");
					}
					
					// Copies the answer into the status, so 0 restarts the retry loop and 2 ends
					// it.
					if (MyHttpClient.alertDialogResponse != -1)
						downloadStatus = MyHttpClient.alertDialogResponse;
					
					
				} else
				{
					// Releases the response entity before the client is shut down.
					HttpEntity entity = serverResponse.getEntity();
				
					if (entity != null) 
						entity.consumeContent();
				}
				
				// A new client is created on each attempt, so its connection manager is shut down
				// at the end of every pass.
				if (httpClient != null)
					httpClient.getConnectionManager().shutdown();
			
			} catch (Exception e) 
			{
				if (mContext != null)
					((Activity) mContext).runOnUiThread(new Runnable()
			    	{
				    public void run() 
				    {
				    }
					});
				e.printStackTrace();
				if (httpClient != null)
					httpClient.getConnectionManager().shutdown();
				
				MyLog.v("MyHttpClient_Runnable", " .execute(request) exception! "  + mUrl);
			
				// Status -1 keeps the wait loop below running until the dialog is answered.
				downloadStatus = -1;
				eMessage = e.getMessage();
				// For example, a message "timeout" becomes "(timeout)" followed by a newline; a
				// null message becomes an empty string.
				eMessage = (eMessage == null)? "" :  "("+eMessage+")\n" ;
				response = null;
			
				if (mContext != null)
				{
					MyHttpClient.alertDialogResponse = -1;
				
					((Activity) mContext).runOnUiThread(new Runnable()
			    	{
				    public void run() 
				    {
					  try {
						    AlertDialog dlg = new AlertDialog.Builder(mContext)
						    .setTitle("Проблема интернет-соединения")  
						    .setMessage("Нет ответа с сервера.\nПопробовать связаться повторно?")
						    .setPositiveButton("Да", new DialogInterface.OnClickListener() 
						    {
					        public void onClick(DialogInterface dialog, int which) 
					        {
					        	dialog.dismiss();
					        	downloadStatus = 0;
					        	MyHttpClient.alertDialogResponse = 0;
					         }
					        }).setNegativeButton("Нет", new DialogInterface.OnClickListener() {

					        public void onClick(DialogInterface dialog, int which) {
					        	dialog.dismiss();
					        	downloadStatus = 2; 
					        	MyHttpClient.alertDialogResponse = 2;
					        }
					       
					        }).create();
					        
					    	
					        
						    	dlg.setCanceledOnTouchOutside(false);
						    	dlg.setCancelable(false);
						        dlg.show();
						    
					    } catch (Exception e2)
					    {
					    	downloadStatus = 2; 
					    	

					    }	    
					 
				    }
					});
				} else
				{
					// Without a context there is no dialog to answer, so the task gives up instead
					// of waiting.
					downloadStatus = 2;
					
				}
			
				MyLog.v("MyHttpClient_Runnable", " .execute(request) exception! 2");
			
				while ((downloadStatus == -1 || downloadStatus == -10) && MyHttpClient.alertDialogResponse == -1) {
					SystemClock.sleep(100);
					MyLog.v("MyHttpClient_Runnable", " .execute(request) exception! 2**");
				}
			
				if (MyHttpClient.alertDialogResponse != -1)
					downloadStatus = MyHttpClient.alertDialogResponse;
				
				
			}
		}
	
		MyLog.v("MyHttpClient_Runnable", "after while (downloadStatus<1, dowloadStatus="+downloadStatus);
		// The loop exits only at 1 or above, so 1 (success) is reported as 2 and a refusal (2)
		// becomes 3.
		if (downloadStatus > 1)
		{
			reslt = false;
			downloadStatus = 3;
		} 
		else
		{
			
			MyLog.v("MyHttpClient_Runnable", "respose="+response);
			reslt = true;
			downloadStatus = 2;
		} 
			
		
	}
}
