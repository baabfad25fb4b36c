/*
 * Fetches an InputStream for a URL by running a MyDownloadCallable2nofnf3 on a single-thread
 * executor. The calling thread blocks until the callable reports a status. On failure it retries
 * for as long as the user keeps answering Yes in a non-cancelable error dialog. Each stream method
 * resets the result2 and mResponseStream fields, builds a fresh MyAndroidHttpClient for every
 * attempt, and maps the last status to 2 (stream kept) or 3. The dialog is built on the UI thread
 * through a Context that must be an Activity, and its answer comes back through the static
 * MyHttpClient.alertDialogResponse and the result2 field, which a polling task on the executor
 * watches. The nofnf variants also apply a connect and socket timeout and an error-control switch,
 * taken from setPrefParams or from shared preferences.
 */
package ua.melrira.android.magazine.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import ua.melrira.android.magazine.data.provider.inet.MyAndroidHttpClient;

public class MyHttpClientForImageDownloader {
	final String TAG = "MyHttpClientForImageDownloader";
	String mUrl = "";
	int result1;
	/**
	 * Status of the current download: first the callable's status, then rewritten by the dialog
	 * buttons on the UI thread and read by the polling task; a negative value picks the dialog
	 * message.
	 */
	int result2;
	String mResponseString = null;
	/**
	 * Holds the stream from the last attempt and is what each stream method returns; the nofnf
	 * methods close it and set it to null when the final status is 3.
	 */
	InputStream mResponseStream = null;
	Context mContext = null;
	/**
	 * Of these two, only downloadStatus2 is written here: it is reset to 0 at the start of each
	 * stream method and set to 1 when the method ends with status 2.
	 */
	int downloadStatus1, downloadStatus2;
	/**
	 * Only getHttpResponseStream2fnf uses this field; the nofnf methods declare a local client of
	 * the same name.
	 */
	MyAndroidHttpClient httpClient = null;
	MyDownloadCallable2nofnf3 downloadCallable2nofnf;
	MyDownloadCallable2nofnf3 downloadCallable3nofnf;
	MyDownloadCallable2nofnf3 downloadCallable2fnf;
	/**
	 * Set through setPrefParams; a non-zero mTimeout makes the nofnf methods use these two values
	 * instead of reading shared preferences, while getHttpResponseStream2fnf ignores both.
	 */
	Boolean mUseErrorControl = true;
	Integer mTimeout = 0;
    Thread downloader = null;
    /**
     * Each stream method replaces this with a new single-thread executor and shuts it down before
     * returning; the download callable and the dialog-polling task take turns on its one thread.
     */
    ExecutorService executorService = null;
    /**
     * Static, so every instance shares one error dialog: a new dialog first dismisses whichever
     * one is showing, and doDestroy can reach it without an instance.
     */
    static AlertDialog alertDialog = null;
    /**
     * Nothing here reads it: the dialogs in this class report their answer through
     * MyHttpClient.alertDialogResponse, which each stream method resets to 2 on entry.
     */
    public static int alertDialogResponse = 2;
    
    /**
     * Dismisses the shared error dialog if one exists but leaves the reference set, so a later
     * error dismisses it again before replacing it.
     */
    public static void doDestroy() {
    	   if (alertDialog != null) {
    		   alertDialog.dismiss();
    	   }
    }
    
	/**
	 * A timeout of 0 keeps the preference-based settings; any other value, in milliseconds,
	 * becomes both the connect and the socket timeout in the nofnf methods.
	 */
	public void setPrefParams(Boolean useErrorControl, Integer timeout) {
		mUseErrorControl = useErrorControl;
		mTimeout = timeout;
    }
    
	/**
	 * Blocks the calling thread until a download succeeds or the user declines a retry, so it has
	 * to run off the UI thread, which must stay free to deliver the dialog's button click. The
	 * callable's stream is returned as is, even when the final status is 3. No timeout or
	 * error-control setting is applied.
	 */
	public InputStream getHttpResponseStream2fnf(Context context, String url) {

		// A local that shadows the field; the dialog runnable below captures this one.
		Context mContext = context;
		// Clears the status and stream left by an earlier call on this instance and sets the
		// shared dialog answer to its neutral value.
		mResponseStream = null; downloadStatus2 = 0; result2 = 0; MyHttpClient.alertDialogResponse = 2;
	    executorService = Executors.newSingleThreadExecutor();
        // Loops while the status is below 1: 0 means try again, and a negative value shows the
        // dialog first. Example: status -1, then Yes (result2 = 0), repeats the download with a
        // new client; No sets 2 and ends the loop.
        while (this.result2 < 1)  {
		   	httpClient = MyAndroidHttpClient.newInstance("Android");
		    downloadCallable2fnf = new MyDownloadCallable2nofnf3();
			downloadCallable2fnf.setContext(context);
			downloadCallable2fnf.setUrl(url);
		    downloadCallable2fnf.setClient(httpClient);
		    downloadCallable2fnf.setContext(context);
			// future.get blocks this thread until the callable finishes; if get throws, result2
			// keeps its value, so a 0 sends the loop round again with no dialog.
			Future<ReturnObject2> future = executorService.submit(downloadCallable2fnf);
			try {
				ReturnObject2 rt = future.get();
				this.result2 = rt.getDownloadStatus();
				this.mResponseStream = rt.getInputStream();
				MyLog.v(TAG," - input stream, future.get() return result2="+this.result2);
			 } catch (Exception e) {
				e.printStackTrace();
			 }
		    // Every negative status shows the dialog here; unlike the nofnf methods, there is no
		    // error-control switch.
		    if (this.result2 <= -1) {
		    	// Set before posting the dialog, so the polling task below sees -1 and waits until
		    	// a button changes it.
		    	MyHttpClient.alertDialogResponse = -1;
		    	MyLog.v(getClass().getName(),"---- Показать диалог ошибки при загрузке потока");
		    	// Runs on the UI thread and reads the outer result2 field, so the message reflects
		    	// the status at the moment the runnable runs.
		    	Runnable runnableDialog = new Runnable() {
					@Override
					public void run() {
						MyLog.v("ActivityBase","inside run()");
				  		try {
				  		      AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
				             .setTitle("Проблема интернет-соединения")
				             .setMessage(result2 == -2 ? "Нет ответа с сервера\n.Попробовать связаться повторно?" : "Попытаться загрузить данные ещё раз?") 
				      	           .setPositiveButton("Да", new DialogInterface.OnClickListener() {
				      	            public void onClick(DialogInterface dialog, int which) {
				      	            	dialog.dismiss();
				      	            	MyHttpClient.alertDialogResponse = 0;
				      	            	result2 = 0;
				      	            }
				      	        })
				      	        .setNegativeButton("Нет", new DialogInterface.OnClickListener() {
				      	            public void onClick(DialogInterface dialog, int which) {
				      	            	dialog.dismiss();
				      	            	MyHttpClient.alertDialogResponse = 2;
				      	            	result2 = 2;
				      	            }
				      	        });
				      	 // Every branch calls setMessage, so this always replaces the message set
				      	 // in the chained call above; for example, -4 yields the bad-address text,
				      	 // and -7 or any unlisted code the plain retry question.
				      	 switch (result2) {
				      	    case -7: builder.setMessage("Попытаться загрузить данные ещё раз?");break;
				      	    case -1: builder.setMessage("Нет ответа с сервера\n(превышен таймаут).\nПопробовать связаться повторно?");break;
				      		case -2: builder.setMessage("Ошибка загрузки.\nПопытаться загрузить данные ещё раз?");break;
				      		case -3: builder.setMessage("Ошибка загрузки.\nПопытаться загрузить данные ещё раз?");break;
				      		case -4: builder.setMessage("Некорректный интернет-адрес.\nПопытаться загрузить данные ещё раз?");break;
				      		case -5: builder.setMessage("Ошибка в данных с сервера.\nПопытаться загрузить данные ещё раз?");break;
				      		case -6: builder.setMessage("Интернет не доступен.\nПопытаться загрузить данные ещё раз?");break;
				      		default: builder.setMessage("Попытаться загрузить данные ещё раз?");}
				      		   MyLog.v(getClass().getName(),"going to builder.show()");
				      		   if (alertDialog != null) { 
				      			   alertDialog.dismiss(); 
				      		   }
				      		   alertDialog = builder.create();
				      		   // With both cancel paths turned off, only the Yes or No button can
				      		   // end the wait.
				      		   alertDialog.setCanceledOnTouchOutside(false);
				      		   alertDialog.setCancelable(false);
				      		   alertDialog.show();
				  		}
				  		catch (Exception e) {
				  			// If building or showing the dialog throws, status 2 releases the
				  			// polling task; the shared answer stays -1, so it is not copied over
				  			// result2 later, and the loop ends.
				  			result2 = 2;
				  			MyLog.v(getClass().getName(),"got exceptioning, e="+e.getMessage());
				  		}
				  		MyLog.v(getClass().getName(),"prior while (downloadStatus<=-1)");
					}
				};
				((Activity) mContext).runOnUiThread(runnableDialog);
				// Polls every 100 ms until a button or the exception path moves result2 above -1
				// or moves the shared answer away from -1.
				Runnable r = new Runnable() {
					@Override
					public void run() {
						try {
							while ((result2 <= -1) && (MyHttpClient.alertDialogResponse == -1)) {
								Thread.sleep(100);
							}
						} catch (Exception e) {
							result2 = 2;
						}
					}
				};	
				// Queued behind the download task on the same single thread; future2.get then
				// blocks this thread until the user answers.
				Future<?> future2 = executorService.submit(r);
				try {
					 future2.get();
					 MyLog.v(getClass().getName(),"---- return from Callable c");
					 } catch (Exception e) {
					 result2 = 2;
				 	 e.printStackTrace();
				} 
				try {
					// Here only a No answer (2) closes this attempt's client; after Yes the loop
					// simply builds a new client.
					if ((httpClient != null) && (MyHttpClient.alertDialogResponse == 2)) {
						if (httpClient != null) {
							httpClient.close();
						}
						httpClient.getConnectionManager().shutdown();
					}
					} catch(Exception e) { ; }
				try {
					if ((alertDialog != null)) {
						alertDialog.dismiss();
					}
				} catch (Exception e) { ; }
				// Copies the answer into the status: 0 (Yes) repeats the loop and 2 (No) ends it;
				// -1 means no button was pressed, so result2 keeps what the exception path set.
				if (MyHttpClient.alertDialogResponse != -1) {
					this.result2 = MyHttpClient.alertDialogResponse;
				}
				MyLog.v(getClass().getName(),"---- return Callable c exited, result2="+this.result2);
		    }
	    }
	    executorService.shutdown();
        // A status above 1 becomes 3 and any other becomes 2. A callable status of 1 therefore
        // ends as 2 and sets downloadStatus2, while 2 or more, including a No answer, ends as 3.
        if (result2 > 1) {
    	  result2 = 3; 
     } else {
    	  result2 = 2;
       }
		if (result2 == 2) { 
			MyLog.v(TAG," downloadCallable2fnf.result2=2"); 
			MyLog.v(TAG," - onPostExecute runnable, response != null"); 
			downloadStatus2 = 1;
		} 
		if (this.mResponseStream == null) {
			MyLog.v(TAG," - leaving getHttpResponseStreamFnf_Test, mResponseStream==null");
    	} else {
    		MyLog.v(TAG," - leaving getHttpResponseStreamFnf_Test, mResponseStream!=null");
    	}
       try {
			// This close depends on MyHttpClient.alertDialogResponse: 2 from this method's start on
			// a first-try success, or the last answer after an error dialog.
			if ((httpClient != null) && (MyHttpClient.alertDialogResponse == 2)) {
				if (httpClient != null) {
					httpClient.close();
				}
				httpClient.getConnectionManager().shutdown();
			}
			} catch(Exception e) { ; }
       return (this.mResponseStream);
	}

	/**
	 * Same retry-with-dialog flow as getHttpResponseStream2fnf, plus a per-attempt timeout and an
	 * error-control switch. A final status of 3 closes the stream and returns null. The client is
	 * closed before returning.
	 */
	public InputStream getHttpResponseStream2nofnf(Context context, String url) {

		Context mContext = context;
		// Local client that shadows the field, so this method leaves the httpClient field
		// untouched.
		MyAndroidHttpClient httpClient = null;
		mResponseStream = null; downloadStatus2 = 0; result2 = 0;
		Boolean useErrorControl = true;
		Integer timeout = (1000 * 60);
		// Without setPrefParams (mTimeout 0), the settings come from the default shared
		// preferences. The list value maps '1' to 1 s, '2' to 5 s, '3' to 10 s, '4' (the default)
		// to 30 s, '5' to 60 s and '6' to 5 min; any other string keeps the 60 s start value.
		if (mTimeout == 0) {
         SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
         useErrorControl = sharedPref.getBoolean("download_errors_control_checkbox_preference", useErrorControl);
         String prefTimeout = sharedPref.getString("pictures_download_list2_preference", "4");
         if (prefTimeout.equals("1")) {
        	 timeout = 1000 * 1;
         } else { if (prefTimeout.equals("2")) {
        	timeout = 1000 * 5;
         } else { if (prefTimeout.equals("3")) {
          	timeout = 1000 * 10;
          } else { if (prefTimeout.equals("4")) {
            	timeout = 1000 * 30;
            } else { if (prefTimeout.equals("5")) {
               	timeout = 1000 * 60;
                } else { if (prefTimeout.equals("6")) {
                   	timeout = 1000 * 60 * 5;
                    }
                  }
                }
              }
           }
         }
         MyLog.v(TAG," mTimeout = "+timeout);
      } else {
         timeout = mTimeout;
         useErrorControl = mUseErrorControl;
         MyLog.v(TAG," mTimeout = "+timeout);
      }
      // Neutral answer before the loop; a dialog sets it to -1 and a button sets it to 0 or 2.
      MyHttpClient.alertDialogResponse = 2;
	    executorService = Executors.newSingleThreadExecutor();
        while (this.result2 < 1)  {
		    // A fresh client for each attempt, because the error path below closes the previous
		    // one after every dialog.
		    httpClient = MyAndroidHttpClient.newInstance("Android");
		    downloadCallable2nofnf = new MyDownloadCallable2nofnf3();
			downloadCallable2nofnf.setClient(httpClient);
			downloadCallable2nofnf.setContext(context);
			downloadCallable2nofnf.setUrl(url);
            // Register connectionTimeoutMillis and socketTimeoutMillis
		    HttpParams httpParams = httpClient.getParams();
			// The current values are read only for logging and then replaced with the chosen
			// timeout; for example, preference '3' gives 10000 ms both for connecting and for each
			// socket read.
			int connectionTimeoutMillis = HttpConnectionParams.getConnectionTimeout(httpParams);
		    int socketTimeoutMillis = HttpConnectionParams.getSoTimeout(httpParams);
		    MyLog.v(TAG," connectionTimeoutMillis = "+connectionTimeoutMillis);
		    MyLog.v(TAG," socketTimeoutMillis = "+socketTimeoutMillis);        
		    connectionTimeoutMillis = (int)timeout;
		    socketTimeoutMillis = (int)timeout;
		    HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeoutMillis);
	    	HttpConnectionParams.setSoTimeout(httpParams, socketTimeoutMillis);
			// Blocks until the callable returns its status and stream; if get throws, a status of
			// 0 retries without a dialog.
			Future<ReturnObject2> future = executorService.submit(downloadCallable2nofnf);
			try {
				ReturnObject2 rt = future.get();
				this.result2 = rt.getDownloadStatus();
				this.mResponseStream = rt.getInputStream();
				MyLog.v(TAG," - input stream, future.get() return result2="+this.result2);
			 } catch (Exception e) {
				e.printStackTrace();
			 }
		    MyLog.v(TAG," - result2="+this.result2+", useErrorControl="+useErrorControl);
		    // With error control off, a failure skips the dialog: status 2 ends the loop and later
		    // becomes 3, so the method returns null.
		    if ((this.result2 <= -1) && (!useErrorControl)) {
			   this.result2 = 2;
		    }
		    if (this.result2 <= -1) {
		    	MyLog.v(getClass().getName(),"---- Показать диалог ошибки при загрузке потока");
		    	// Set to -1 before the dialog is posted, so the polling task cannot finish before
		    	// a button or the exception path runs.
		    	MyHttpClient.alertDialogResponse = -1;
		    	Runnable runnableDialog = new Runnable() {
					@Override
					public void run() {
						MyLog.v("ActivityBase","inside run()");
				  		try {
				  		      AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
				             .setTitle("Проблема интернет-соединения")
				             .setMessage(result2 == -2 ? "Нет ответа с сервера\n.Попробовать связаться повторно?" : "Попытаться загрузить данные ещё раз?") 
				      	           .setPositiveButton("Да", new DialogInterface.OnClickListener() {
				      	            public void onClick(DialogInterface dialog, int which) {
				      	            	dialog.dismiss();
				      	            	MyHttpClient.alertDialogResponse = 0;
				      	            	result2 = 0;
				      	            }
				      	        })
				      	        .setNegativeButton("Нет", new DialogInterface.OnClickListener() {
				      	            public void onClick(DialogInterface dialog, int which) {
				      	            	dialog.dismiss();
				      	            	MyHttpClient.alertDialogResponse = 2;
				      	            	result2 = 2;
				      	            }
				      	        });
				      	 switch (result2) {
				      	    case -7: builder.setMessage("Попытаться загрузить данные ещё раз?");break;
				      	    case -1: builder.setMessage("Нет ответа с сервера\n(превышен таймаут).\nПопробовать связаться повторно?");break;
				      		case -2: builder.setMessage("Ошибка загрузки.\nПопытаться загрузить данные ещё раз?");break;
				      		case -3: builder.setMessage("Ошибка загрузки.\nПопытаться загрузить данные ещё раз?");break;
				      		case -4: builder.setMessage("Некорректный интернет-адрес.\nПопытаться загрузить данные ещё раз?");break;
				      		case -5: builder.setMessage("Ошибка в данных с сервера.\nПопытаться загрузить данные ещё раз?");break;
				      		case -6: builder.setMessage("Интернет не доступен.\nПопытаться загрузить данные ещё раз?");break;
				      		default: builder.setMessage("Попытаться загрузить данные ещё раз?");}
				      		   MyLog.v(getClass().getName(),"going to builder.show()");
				      		   if (alertDialog != null) {
				      			   alertDialog.dismiss(); 
				      		   }
				      		   alertDialog = builder.create();
				      		   alertDialog.setCanceledOnTouchOutside(false);
				      		   alertDialog.setCancelable(false);
				      		   alertDialog.show();
				  		}
				  		catch (Exception e) {
				  			result2 = 2;
				  			MyLog.v(getClass().getName(),"got exceptioning, e="+e.getMessage());
				  		}
				  		MyLog.v(getClass().getName(),"prior while (downloadStatus<=-1)");
					}
				};
				((Activity) mContext).runOnUiThread(runnableDialog);
				Runnable r = new Runnable() {
					@Override
					public void run() {
						try {
							while ((result2 <= -1) && (MyHttpClient.alertDialogResponse == -1)) {
								Thread.sleep(100);
							}
						} catch (Exception e) {
							result2 = 2;
						}
					}
				};	
				// The polling task holds this thread here until the user answers the dialog.
				Future<?> future2 = executorService.submit(r);
				try {
					 future2.get();
					 MyLog.v(getClass().getName(),"---- return from Callable c");
					 } catch (Exception e) {
					 result2 = 2;
				 	 e.printStackTrace();
				} 
				// Hide alertDialog
				try {
					if ((alertDialog != null)) {
						alertDialog.dismiss();
					}
				} catch (Exception e) { ; }
				// Closes this attempt's client after every dialog, whatever the answer; on Yes the
				// loop creates a new one at its top.
				try {
					if ((httpClient != null)) {
						if (httpClient != null) {
							httpClient.close();
						}
						httpClient.getConnectionManager().shutdown();
					}
				} catch (Exception e) { ; }
				if (MyHttpClient.alertDialogResponse != -1) {
					this.result2 = MyHttpClient.alertDialogResponse;
				}
				MyLog.v(getClass().getName(),"---- return Callable c exited, result2="+this.result2);
		    }
	    }
	    executorService.shutdown();
        // A status above 1 leaves no usable result, so the last stream is closed and dropped and
        // the caller gets null. Example: callable status 1 becomes 2 and the stream is returned; a
        // No answer, 2, becomes 3 and the method returns null.
        if (result2 > 1) {
    	  result2 = 3; 
		  try {
			  if (this.mResponseStream != null) {
				  this.mResponseStream.close();
			  }
		  } catch (IOException e) { ;; }
     	  this.mResponseStream = null;
       } else {
    	    result2 = 2;
       }
	   if (result2 == 2) { 
            	MyLog.v(TAG," downloadCallable2fnf.result2=2"); 
            	MyLog.v(TAG," - onPostExecute runnable, response != null"); 
            	downloadStatus2 = 1;
	   } 
	   if (this.mResponseStream == null) {
                   	MyLog.v(TAG," - leaving getHttpResponseStreamFnf_Test, mResponseStream==null");
       } else {
                    	MyLog.v(TAG," - leaving getHttpResponseStreamFnf_Test, mResponseStream!=null");
       }
	   try {
			// Closes the last client even on success; exceptions, including those from a client
			// already closed in the loop, are ignored.
			if ((httpClient != null)) {
				if (httpClient != null) {
					httpClient.close();
				}
				httpClient.getConnectionManager().shutdown();
			}
			} catch(Exception e) { ; }
       return (this.mResponseStream);
	}

	/**
	 * Same flow and callable (MyDownloadCallable2nofnf3) as getHttpResponseStream2nofnf.
	 */
	public InputStream getHttpResponseStream3nofnf(Context context, String url) {

		// Local context captured by the dialog runnable, shadowing the field.
		Context mContext = context;
		MyAndroidHttpClient httpClient = null;
		mResponseStream = null; downloadStatus2 = 0; result2 = 0;
		Boolean useErrorControl = true;
		Integer timeout = (1000 * 60);
		// Same settings lookup as getHttpResponseStream2nofnf: a non-zero mTimeout wins; otherwise
		// the list preference chooses between 1 s and 5 min, with 30 s as the default.
		if (mTimeout == 0) {
         SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
         useErrorControl = sharedPref.getBoolean("download_errors_control_checkbox_preference", useErrorControl);
         String prefTimeout = sharedPref.getString("pictures_download_list2_preference", "4");
         if (prefTimeout.equals("1")) {
        	 timeout = 1000 * 1;
         } else { if (prefTimeout.equals("2")) {
        	 timeout = 1000 * 5;
         } else { if (prefTimeout.equals("3")) {
          	 timeout = 1000 * 10;
          } else { if (prefTimeout.equals("4")) {
            	 timeout = 1000 * 30;
            } else { if (prefTimeout.equals("5")) {
               	 timeout = 1000 * 60;
                } else { if (prefTimeout.equals("6")) {
                   	 timeout = 1000 * 60 * 5;
                    }
                  }
                }
              }
           }
        }
        MyLog.v(TAG," mTimeout = "+timeout);
      } else {
         timeout = mTimeout;
         useErrorControl = mUseErrorControl;
         MyLog.v(TAG," mTimeout = "+timeout);
      }
      MyHttpClient.alertDialogResponse = 2;
	    executorService = Executors.newSingleThreadExecutor();
        while (this.result2 < 1)  {
		    httpClient = MyAndroidHttpClient.newInstance("Android");
		    // Stored in its own field, downloadCallable3nofnf, so the callable kept by
		    // getHttpResponseStream2nofnf stays in place.
		    downloadCallable3nofnf = new MyDownloadCallable2nofnf3();
			downloadCallable3nofnf.setClient(httpClient);
			downloadCallable3nofnf.setContext(context);
			downloadCallable3nofnf.setUrl(url);
            // Register connectionTimeoutMillis and socketTimeoutMillis
		    HttpParams httpParams = httpClient.getParams();
			// Read only for logging; both timeouts are then set to the chosen value in
			// milliseconds.
			int connectionTimeoutMillis = HttpConnectionParams.getConnectionTimeout(httpParams);
		    int socketTimeoutMillis = HttpConnectionParams.getSoTimeout(httpParams);
		    MyLog.v(TAG," connectionTimeoutMillis = "+connectionTimeoutMillis);
		    MyLog.v(TAG," socketTimeoutMillis = "+socketTimeoutMillis);        
		    connectionTimeoutMillis = (int)timeout;
		    socketTimeoutMillis = (int)timeout;
		    HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeoutMillis);
	    	HttpConnectionParams.setSoTimeout(httpParams, socketTimeoutMillis);
			Future<ReturnObject2> future = executorService.submit(downloadCallable3nofnf);
			try {
				ReturnObject2 rt = future.get();
				this.result2 = rt.getDownloadStatus();
				this.mResponseStream = rt.getInputStream();
				MyLog.v(TAG," - input stream, future.get() return result2="+this.result2);
			 } catch (Exception e) {
				e.printStackTrace();
			 }
		    MyLog.v(TAG," - result2="+this.result2+", useErrorControl="+useErrorControl);
		    // Error control off turns any failure into status 2, which ends the loop without a
		    // dialog and yields null.
		    if ((this.result2 <= -1) && (!useErrorControl)) {
			   this.result2 = 2;
		    }
		    if (this.result2 <= -1) {
		    	MyLog.v(getClass().getName(),"---- Показать диалог ошибки при загрузке потока");
		    	// Marks the dialog as unanswered so the polling task waits for a button.
		    	MyHttpClient.alertDialogResponse = -1;
		    	Runnable runnableDialog = new Runnable() {
					@Override
					public void run() {
						MyLog.v("ActivityBase","inside run()");
				  		try {
				  		      AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
				             .setTitle("Проблема интернет-соединения")
				             .setMessage(result2 == -2 ? "Нет ответа с сервера\n.Попробовать связаться повторно?" : "Попытаться загрузить данные ещё раз?") 
				      	           .setPositiveButton("Да", new DialogInterface.OnClickListener() {
				      	            public void onClick(DialogInterface dialog, int which) {
				      	            	dialog.dismiss();
				      	            	MyHttpClient.alertDialogResponse = 0;
				      	            	result2 = 0;
				      	            }
				      	        })
				      	        .setNegativeButton("Нет", new DialogInterface.OnClickListener() {
				      	            public void onClick(DialogInterface dialog, int which) {
				      	            	dialog.dismiss();
				      	            	MyHttpClient.alertDialogResponse = 2;
				      	            	result2 = 2;
				      	            }
				      	        });
				      	 switch (result2) {
				      	    case -7: builder.setMessage("Попытаться загрузить данные ещё раз?");break;
				      	    case -1: builder.setMessage("Нет ответа с сервера\n(превышен таймаут).\nПопробовать связаться повторно?");break;
				      		case -2: builder.setMessage("Ошибка загрузки.\nПопытаться загрузить данные ещё раз?");break;
				      		case -3: builder.setMessage("Ошибка загрузки.\nПопытаться загрузить данные ещё раз?");break;
				      		case -4: builder.setMessage("Некорректный интернет-адрес.\nПопытаться загрузить данные ещё раз?");break;
				      		case -5: builder.setMessage("Ошибка в данных с сервера.\nПопытаться загрузить данные ещё раз?");break;
				      		case -6: builder.setMessage("Интернет не доступен.\nПопытаться загрузить данные ещё раз?");break;
				      		default: builder.setMessage("Попытаться загрузить данные ещё раз?");}
				      		   MyLog.v(getClass().getName(),"going to builder.show()");
				      		   if (alertDialog != null) {
				      			   alertDialog.dismiss(); 
				      		   }
				      		   alertDialog = builder.create();
				      		   alertDialog.setCanceledOnTouchOutside(false);
				      		   alertDialog.setCancelable(false);
				      		   alertDialog.show();
				  		}
				  		catch (Exception e) {
				  			result2 = 2;
				  			MyLog.v(getClass().getName(),"got exceptioning, e="+e.getMessage());
				  		}
				  		MyLog.v(getClass().getName(),"prior while (downloadStatus<=-1)");
					}
				};
				((Activity) mContext).runOnUiThread(runnableDialog);
				Runnable r = new Runnable() {
					@Override
					public void run() {
						try {
							// Waits in 100 ms steps until the status or the shared answer leaves
							// -1.
							while ((result2 <= -1) && (MyHttpClient.alertDialogResponse == -1)) {
								Thread.sleep(100);
							}
						} catch (Exception e) {
							result2 = 2;
						}
					}
				};	
				Future<?> future2 = executorService.submit(r);
				try {
					 future2.get();
					 MyLog.v(getClass().getName(),"---- return from Callable c");
					 } catch (Exception e) {
					 result2 = 2;
				 	 e.printStackTrace();
				} 
				// Hide alertDialog
				try {
					if ((alertDialog != null)) {
						alertDialog.dismiss();
					}
				} catch (Exception e) { ; }
				// This attempt's client is closed after every dialog, whatever the answer.
				try {
					if ((httpClient != null)) {
						if (httpClient != null) {
							httpClient.close();
						}
						httpClient.getConnectionManager().shutdown();
					}
				} catch (Exception e) { ; }
				if (MyHttpClient.alertDialogResponse != -1) {
					this.result2 = MyHttpClient.alertDialogResponse;
				}
				MyLog.v(getClass().getName(),"---- return Callable c exited, result2="+this.result2);
		    }
	    }
	    executorService.shutdown();
        // Status 1 from the callable is kept as 2 with its stream; anything above 1 becomes 3, and
        // the stream is closed and replaced by null.
        if (result2 > 1) {
    	  result2 = 3; 
		  try {
			  if (this.mResponseStream != null) {
				  this.mResponseStream.close();
			  }
		  } catch (IOException e) { ;; }
     	  this.mResponseStream = null;
       } else {
    	    result2 = 2;
       }
	   if (result2 == 2) { 
            	MyLog.v(TAG," downloadCallable2fnf.result2=2"); 
            	MyLog.v(TAG," - onPostExecute runnable, response != null"); 
            	downloadStatus2 = 1;
	   } 
	   if (this.mResponseStream == null) {
                   	MyLog.v(TAG," - leaving getHttpResponseStreamFnf_Test, mResponseStream==null");
       } else {
                    	MyLog.v(TAG," - leaving getHttpResponseStreamFnf_Test, mResponseStream!=null");
       }
	   try {
			// The last client is closed before returning, whatever the outcome; any exception is
			// ignored.
			if ((httpClient != null)) {
				if (httpClient != null) {
					httpClient.close();
				}
				httpClient.getConnectionManager().shutdown();
			}
			} catch(Exception e) { ; }
       return (this.mResponseStream);
	}
}
