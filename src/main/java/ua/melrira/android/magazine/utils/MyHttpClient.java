/*
 * Fetches a URL's response as a String or as an InputStream by running a download task off the
 * calling thread and blocking until it ends. The stream methods share one loop. Each pass submits
 * a task to a single-thread executor and reads its status. A status of -1 or lower posts a
 * non-cancellable retry dialog to the UI thread, and the caller then polls volatile fields until a
 * button answers: the positive button resets the status to 0 and loops again, the negative one
 * sets 2. The loop ends at status 1 or more; 1 keeps the stream and anything higher drops it. The
 * context must be an Activity, and the caller must not be the UI thread, because it blocks while
 * the dialog needs that thread to take clicks.
 */
package ua.melrira.android.magazine.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import ua.melrira.android.magazine.data.provider.inet.MyAndroidHttpClient;

/**
 * Results and status flags are instance fields that every call overwrites, so one instance handles
 * one request at a time.
 */
public class MyHttpClient
{
	final String TAG = "MyHttpClient";
    /**
     * Each fetch method builds a new task object and keeps it in its own field for the rest of the
     * call.
     */
    MyDownloadRunnable downloadRunnable;
    MyDownloadCallable downloadCallable;
    MyDownloadCallable2 downloadCallable2;
    MyDownloadCallable2nofnf3 downloadCallable2nofnf;
    MyDownloadCallable2fnf downloadCallable2fnf;
    /**
     * downloadStatus1 is reset to 0 when getHttpResponseString starts and becomes 1 only when that
     * call gets a response.
     */
    int downloadStatus1, result1;
    /**
     * Reset to 0 when each stream call starts, and set to 1 only when the loop ended with download
     * status 1.
     */
    int downloadStatus2;
    /**
     * Status of the current stream request, written by the caller, the executor thread and the
     * dialog's button handlers on the UI thread, hence volatile. Inside the loop, below 1 means
     * continue and -1 or lower means failed. After the loop it is rewritten to 2 for success or 3
     * for a decline.
     */
    volatile int result2;

	/**
	 * Clears the URL, response, context, thread and executor fields before any fetch.
	 */
	public MyHttpClient()
	{
		super();
		mUrl = "";
		mResponseString = null;
		mResponseStream = null;		
        mContext = null;
        downloader = null;
        executorService = null;
	}
	
 	String mUrl;
 	/**
 	 * Text from the last getHttpResponseString call, or null when that download did not report
 	 * status 2.
 	 */
 	String mResponseString;
 	/**
 	 * Stream from the last stream fetch; cleared when each call starts and set to null when the
 	 * user declines.
 	 */
 	InputStream mResponseStream;
 	Context mContext;
 	Thread downloader;
 	/**
 	 * Created per call by the first three stream methods and shut down when their loop ends;
 	 * getHttpResponseStream uses a local one instead.
 	 */
 	ExecutorService executorService;
	
    /**
     * Runs the download on a new thread and joins it, so the call is synchronous, then returns the
     * text or null. No retry dialog is used here.
     */
    public String getHttpResponseString(Context context, String url)
    {
    	downloadStatus1 = 0;
        MyLog.v(TAG, " - getHttpResponseString, url=" + url);
    	
    	downloadRunnable = new MyDownloadRunnable();
        downloadRunnable.setContext(context);
    	downloadRunnable.setUrl(url);
    	downloadRunnable.downloadStatus = 0;
    	alertDialogResponse = 2;     // 2 = don't request from server
    	
    	downloader = new Thread(downloadRunnable);
        downloader.start();
        
        try
        {
           	// An InterruptedException is swallowed, so the status below can be read while the
           	// download thread is still running.
           	downloader.join();
        }
        catch (InterruptedException e)
        {}
        
    	// Here 2 is the task's success code, while the stream tasks use 1.
    	if (downloadRunnable.downloadStatus == 2)
    	{
    		mResponseString = downloadRunnable.getResponse();
            MyLog.v(TAG, " - downloadRunnable.downloadStatus=2" );
    		downloadStatus1 = 1;
    	}
    	else
    	{
    		MyLog.v(TAG, " - downloadRunnable.downloadStatus!=2" );
    		mResponseString = null;
    	}
        MyLog.v(TAG, " - leaving getHttpResponseString" );
    	return mResponseString;
    }

    /**
     * Same retry loop as getHttpResponseStream2fnf, but the task gets a fresh MyAndroidHttpClient
     * before each attempt. The task's stream is returned unwrapped, or null after a decline.
     */
    public InputStream getHttpResponseStream2nofnf(Context context, String url)
    {
        // Copied into a final local so the anonymous dialog classes can capture it; the field with
        // the same name is not touched.
        final Context mContext = context;
        mResponseStream = null;

        // Both counters are instance state left over from any previous request, so they are reset
        // before the loop reads them.
        downloadStatus2 = 0;

        result2 = 0;

        downloadCallable2nofnf = new MyDownloadCallable2nofnf3();
        downloadCallable2nofnf.setContext(context);
        downloadCallable2nofnf.setUrl(url);

        alertDialogResponse = 2;     // 2 = don't request from server

        // Its single thread runs both the download task and the polling task c, so c starts only
        // after the download result has been collected.
        executorService = Executors.newSingleThreadExecutor();

        // A status of 0 (initial, or after the positive button) resubmits, -1 or lower goes
        // through the dialog, and 1 or more leaves. Example: -6, then the positive button gives 0
        // and a new attempt; a later 1 exits with the stream kept.
        while (result2 < 1)
        {
            // The same task object is reused, so its context and URL are set again before each
            // submit.
            downloadCallable2nofnf.setContext(context);
            downloadCallable2nofnf.setUrl(url);
            // The callable closes its client after each call, so every attempt gets a new one.
            downloadCallable2nofnf.setClient(MyAndroidHttpClient.newInstance("Android"));
            Future<ReturnObject> future = executorService.submit(downloadCallable2nofnf);
            try
            {
                // Blocks until the task returns. If get throws, result2 keeps its earlier value,
                // so at 0 the loop simply resubmits and mResponseStream is not replaced.
                ReturnObject rt = future.get();
                result2 = rt.getDownloadStatus();
                mResponseStream = rt.getInputStream();

                MyLog.v(TAG, " - input stream, future.get() return result2=" + Integer.toString(result2));
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            if (result2 <= -1)        // download failed: ask the user whether to retry
            {
                MyLog.v(getClass().getName(), "---- Показать диалог ошибки при загрузке потока");
                // -1 marks a dialog as pending; the polling task waits on this value until a
                // button handler or the failure path changes result2 or it.
                alertDialogResponse = -1;
                // Runs on the UI thread because the dialog must be built and shown there; it reads
                // result2 to pick the text.
                Runnable b4dialog = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        MyLog.v("ActivityBase", "inside run()");
                        try
                        {
                            // This message is always replaced by the switch below, which sets one
                            // for every value through its default.
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                                .setTitle("Проблема интернет-соединения")
                                    .setMessage(result2 == -2 ? "Нет ответа с сервера\n.Попробовать связаться повторно?" : "Попытаться загрузить данные ещё раз?")
                                    .setPositiveButton("Да", new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            dialog.dismiss();
                                            // alertDialogResponse 0 ends the poll, and result2 0
                                            // keeps the outer loop running for one more attempt.
                                            alertDialogResponse = 0;            // 0 = say request from server
                                            result2 = 0;
                                        }
                                    })
                                    .setNegativeButton("Нет", new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            dialog.dismiss();
                                            // 2 ends the poll and is copied into result2, so the
                                            // loop exits and the stream is dropped below.
                                            alertDialogResponse = 2;            // 2 = don't request from server
                                            result2 = 2;                        // 2 = don't request from server
                                        }
                                    });

                            // The message depends on the code: -6 says the internet is
                            // unavailable, -4 the address is invalid, -5 and -3 the server data is
                            // bad, and -1 there is no server answer. -7, -2 and other values just
                            // ask to retry.
                            switch (result2)
                            {
                                case -7:
                                    builder.setMessage("Попытаться загрузить данные ещё раз?");
                                    break;
                                case -6:
                                    builder.setMessage("Интернет не доступен.\nПопытаться загрузить данные ещё раз?");
                                    break;
                                case -5:
                                    builder.setMessage("Ошибка в данных с сервера.\nПопытаться загрузить данные ещё раз?");
                                    break;
                                case -4:
                                    builder.setMessage("Некорректный интернет-адрес.\nПопытаться загрузить данные ещё раз?");
                                    break;
                                case -3:
                                    builder.setMessage("Ошибка в данных с сервера.\nПопытаться загрузить данные ещё раз?");
                                    break;
                                case -2:
                                    builder.setMessage("Попытаться загрузить данные ещё раз?");
                                    break;
                                case -1:
                                    builder.setMessage("Нет ответа с сервера.\nПопробовать связаться повторно?");
                                    break;

                                default:
                                    builder.setMessage("Попытаться загрузить данные ещё раз?");
                                    break;
                            }

                            MyLog.v(getClass().getName(), "going to builder.show()");
                            AlertDialog dialog = builder.create();
                            // Neither an outside touch nor Back can close it, so only a button can
                            // end the wait.
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setCancelable(false);
                            dialog.show();
                        } catch (Exception e)
                        {
                            // If building or showing fails, status 2 stops the poll even though
                            // alertDialogResponse stays -1, and the request ends as declined.
                            result2 = 2;
                            MyLog.v(getClass().getName(), "got exceptioning, e=" + e.getMessage());
                        }
                        MyLog.v(getClass().getName(), "prior while (downloadStatus<=-1)");
                    };
                };

                ((Activity) context).runOnUiThread(b4dialog);

                // here we will hang and wait for some result from user
                // set the result somewhere in the runnable above
                Runnable c = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // Polls every 100 ms on the executor thread until a handler changes
                            // either field; an interrupt or other exception counts as a decline
                            // (2).
                            while (result2 <= -1 && alertDialogResponse == -1)
                            {
                                Thread.sleep(100);
                            }
                        } catch (Exception e)
                        {
                            result2 = 2;
                        }
                    }
                };

                // The caller blocks here until the poll ends. If this ran on the UI thread, the
                // button clicks could never be delivered.
                Future<?> future2 = executorService.submit(c);

                try
                {
                    future2.get();
                    MyLog.v(getClass().getName(), "---- return from Callable c");
                } catch (Exception e)
                {
                    result2 = 2;
                    e.printStackTrace();
                }
                // A button answer overrides result2: 0 retries, 2 declines. If the value is still
                // -1 because the dialog failed, result2 keeps the 2 set by the failure path.
                if (alertDialogResponse != -1) result2 = alertDialogResponse;
                MyLog.v(getClass().getName(), "---- return Callable c exited, result2=" + Integer.toString(result2));
            }
        }

        executorService.shutdown();

        // Any exit status above 1 becomes 3, and the stream is closed and dropped; status 1
        // becomes 2, the success value tested next. Example: the negative button gives 2, then 3,
        // then null is returned.
        if (result2 > 1)
        {
            result2 = 3;

            try
            {
                // A close error is ignored because the stream is discarded either way.
                if (mResponseStream != null)
                    mResponseStream.close();
            } catch (IOException e)
            {
            }
            mResponseStream = null;
        }
        else
            result2 = 2;
        // True only for a download that ended with status 1, so downloadStatus2 = 1 marks a kept
        // stream.
        if (result2 == 2)
        {
            MyLog.v(TAG, " downloadCallable2fnf.result2=2");
            MyLog.v(TAG, " - onPostExecute runnable, response != null");
            downloadStatus2 = 1;
        }

        if (mResponseStream == null)
            MyLog.v(TAG, " - leaving getHttpResponseStreamFnf_Test, mResponseStream==null");
        else
            MyLog.v(TAG, " - leaving getHttpResponseStreamFnf_Test, mResponseStream!=null");

        return mResponseStream;
    }

	
    /**
     * Retry loop like getHttpResponseStream2nofnf, with no new client per attempt; returns the
     * task's stream unwrapped, or null after a decline.
     */
    public InputStream getHttpResponseStream2fnf(Context context, String url)
    {
        final Context mContext = context;
        mResponseStream = null;
        
        downloadStatus2 = 0;

    	result2 = 0;
    	
        // A new task object for each call; its context and URL are set again before every submit
        // in the loop.
        downloadCallable2fnf = new MyDownloadCallable2fnf();
        downloadCallable2fnf.setContext(context);
        downloadCallable2fnf.setUrl(url);
        
    	alertDialogResponse = 2;     // 2 = don't request from server
    	
        // Single thread, so the polling task queued later cannot overlap a download.
        executorService = Executors.newSingleThreadExecutor();
        
        while (result2 < 1)
        {
        	downloadCallable2fnf.setContext(context);
        	downloadCallable2fnf.setUrl(url);
            Future<ReturnObject> future = executorService.submit(downloadCallable2fnf);       
            try
            {
            	// The task returns its status and stream together in a ReturnObject, so the stream
            	// is captured even when the status means failure.
            	ReturnObject rt = future.get();
            	result2 = rt.getDownloadStatus();
            	mResponseStream = rt.getInputStream();

                MyLog.v(TAG, " - input stream, future.get() return result2=" + Integer.toString(result2) );
            }
            catch (Exception e)
            {
            	e.printStackTrace();
            }

            if (result2 <= -1)		// download failed: ask the user whether to retry
            {
                MyLog.v(getClass().getName(), "---- Показать диалог ошибки при загрузке потока" );
            	// Must be set before the dialog is posted, otherwise the poll's condition would
            	// already be false and it would return at once.
            	alertDialogResponse = -1;
            	
                Runnable b4dialog = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        MyLog.v("ActivityBase", "inside run()");
                        try
                        {
                        	AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                            .setTitle("Проблема интернет-соединения")
                            .setMessage(result2 == -2? "Нет ответа с сервера\n.Попробовать связаться повторно?" : "Попытаться загрузить данные ещё раз?")
                            .setPositiveButton("Да", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                	dialog.dismiss();
                                	alertDialogResponse = 0;    		// 0 = say request from server
                                	result2 = 0;
                                }
                            })
                            .setNegativeButton("Нет", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                	dialog.dismiss();
                                	// 2 ends the poll; after the loop it becomes 3 and the stream
                                	// is closed.
                                	alertDialogResponse = 2;    		// 2 = don't request from server
                                	result2 = 2;						// 2 = don't request from server
                                }
                            });
                        
                        	// Same code-to-message table as in getHttpResponseStream2nofnf; -7 and
                        	// -2 just ask to retry.
                        	switch(result2)
                        	{
                        		case -7:
                        			builder.setMessage("Попытаться загрузить данные ещё раз?");
                        			break;
                        		case -6:
                        			builder.setMessage("Интернет не доступен.\nПопытаться загрузить данные ещё раз?");
                        			break;
                        		case -5:
                        			builder.setMessage("Ошибка в данных с сервера.\nПопытаться загрузить данные ещё раз?");
                        			break;
                        		case -4:
                        			builder.setMessage("Некорректный интернет-адрес.\nПопытаться загрузить данные ещё раз?");
                        			break;
                        		case -3:
                        			builder.setMessage("Ошибка в данных с сервера.\nПопытаться загрузить данные ещё раз?");
                        			break;
                        		case -2:
                        			builder.setMessage("Попытаться загрузить данные ещё раз?");
                        			break;
                        		case -1:
                        			builder.setMessage("Нет ответа с сервера.\nПопробовать связаться повторно?");
                        			break;
                        			
                        		default:
                        			builder.setMessage("Попытаться загрузить данные ещё раз?");
                        			break;                              
                        	}
                             
                           	MyLog.v(getClass().getName(), "going to builder.show()");
                            AlertDialog dialog = builder.create();
                            dialog.setCanceledOnTouchOutside(false);
                            // Not cancellable, so alertDialogResponse can leave -1 only through a
                            // button.
                            dialog.setCancelable(false);
                            dialog.show();
                        }
                        catch (Exception e)
                        {
                        	result2 = 2;
                            MyLog.v(getClass().getName(), "got exceptioning, e=" + e.getMessage() );
                        }
                        MyLog.v(getClass().getName(), "prior while (downloadStatus<=-1)");
                    };
                };

                ((Activity) context).runOnUiThread(b4dialog);

                // here we will hang and wait for some result from user
                // set the result somewhere in the runnable above
                Runnable c = new Runnable()
                {
                	@Override
                    public void run()
					{
						try
						{
		                	// Exits once a button sets alertDialogResponse, or once result2 rises
		                	// above -1 after a dialog failure.
		                	while (result2 <= -1 && alertDialogResponse == -1)
		                	{
		                		Thread.sleep( 100 );
		                	}
						}
						catch (Exception e)
						{
							result2 = 2;
						}
					}
                };
                
                Future<?> future2 = executorService.submit(c);
                
                try
                {
                	// The caller waits here for the poll, so it must not be the UI thread.
                	future2.get();
                    MyLog.v(getClass().getName(), "---- return from Callable c" );
                }
                catch (Exception e)
                {
                    result2 = 2;
                	e.printStackTrace();
                }
                // The copied answer decides the next pass: 0 retries, 2 leaves the loop.
                if (alertDialogResponse != -1) result2 = alertDialogResponse;
                MyLog.v(getClass().getName(), "---- return Callable c exited, result2=" + Integer.toString(result2) );
            }
        }
        executorService.shutdown();
        // Status 1 leads to success; 2 or more is a decline, closes the stream, and stores 3.
        if (result2 > 1)
        {
        	result2 = 3;

        	try
        	{
        		if (mResponseStream != null)
        			mResponseStream.close();
        	}
        	catch (IOException e)
        	{
        	}
        	mResponseStream = null;
        }
        else
        	result2 = 2;
        if (result2 == 2)
        {
            MyLog.v(TAG, " downloadCallable2fnf.result2=2" );
            MyLog.v(TAG, " - onPostExecute runnable, response != null" );
        	// Success flag for callers that read downloadStatus2 after the call.
        	downloadStatus2 = 1;
        }

	    if (mResponseStream == null)
	    	MyLog.v(TAG, " - leaving getHttpResponseStreamFnf, mResponseStream==null" );
	    else
	    	MyLog.v(TAG, " - leaving getHttpResponseStreamFnf, mResponseStream!=null" );

	    return mResponseStream;
    }

	/**
	 * Same retry loop, but each stream the task returns is wrapped in a 50000-byte
	 * BufferedInputStream, and codes -7 and -2 have their own messages.
	 */
	public InputStream getHttpResponseStream2(Context context, String url)
	{
		final Context mContext = context;
		mResponseStream = null;

		downloadStatus2 = 0;

		result2 = 0;

		downloadCallable2 = new MyDownloadCallable2();
		downloadCallable2.setContext(context);
		downloadCallable2.setUrl(url);

		alertDialogResponse = 2;     // 2 = don't request from server

		// Fresh executor per call, stored in the field and shut down when the loop ends.
		executorService = Executors.newSingleThreadExecutor();

		while (result2 < 1)
		{
			downloadCallable2.setContext(context);
			downloadCallable2.setUrl(url);
			// The one downloadCallable2 object is submitted again on each pass of the loop.
			Future<ReturnObject> future = executorService.submit(downloadCallable2);
			try
			{
				ReturnObject rt = future.get();
				result2 = rt.getDownloadStatus();
				// Whatever stream the task returns is wrapped, whatever its status; a failed
				// attempt's wrapper is replaced on the next pass.
				mResponseStream = new BufferedInputStream(rt.getInputStream(), 50000);

				MyLog.v(TAG, " - input stream, future.get() return result2=" + Integer.toString(result2) );
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			if (result2 <= -1)		// download failed: ask the user whether to retry
			{
				MyLog.v(getClass().getName(), "---- Показать диалог ошибки при загрузке потока" );
				// Pending marker for the poll below; a button handler overwrites it with 0 or 2.
				alertDialogResponse = -1;


				Runnable b4dialog = new Runnable()
				{
					@Override
					public void run()
					{
						MyLog.v("ActivityBase", "inside run()");
						try
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
							.setTitle("Проблема интернет-соединения")
							.setMessage(result2 == -2? "Нет ответа с сервера\n.Попробовать связаться повторно?" : "Попытаться загрузить данные ещё раз?")
							.setPositiveButton("Да", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
									// 0 in both fields ends the poll and starts one more download.
									alertDialogResponse = 0;    		// 0 = say request from server
									result2 = 0;
								}
							})
							.setNegativeButton("Нет", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
									alertDialogResponse = 2;    		// 2 = don't request from server
									result2 = 2;						// 2 = don't request from server
								}
							});

							// Here -7 reports a general error and -2 a wrong server answer; the
							// other codes match the methods above.
							switch(result2)
							{
							case -7:
								builder.setMessage("Ошибка.\nПопытаться загрузить данные ещё раз?");
								break;
							case -6:
								builder.setMessage("Интернет не доступен.\nПопытаться загрузить данные ещё раз?");
								break;
							case -5:
								builder.setMessage("Ошибка в данных с сервера.\nПопытаться загрузить данные ещё раз?");
								break;
							case -4:
								builder.setMessage("Некорректный интернет-адрес.\nПопытаться загрузить данные ещё раз?");
								break;
							case -3:
								builder.setMessage("Ошибка в данных с сервера.\nПопытаться загрузить данные ещё раз?");
								break;
							case -2:
								builder.setMessage("Cервер ответил неправильно.\nПопытаться связаться повторно?");
								break;
							case -1:
								builder.setMessage("Нет ответа с сервера.\nПопробовать связаться повторно?");
								break;

							default:
								builder.setMessage("Попытаться загрузить данные ещё раз?");
								break;
							}

							MyLog.v(getClass().getName(), "going to builder.show()");
							AlertDialog dialog = builder.create();
							dialog.setCanceledOnTouchOutside(false);
							dialog.setCancelable(false);
							// show needs an Activity context, since the builder was given the
							// caller's context.
							dialog.show();
						}
						catch (Exception e)
						{
						result2 = 2;
						MyLog.v(getClass().getName(), "got exceptioning, e=" + e.getMessage() );
						}
						MyLog.v(getClass().getName(), "prior while (downloadStatus<=-1)");
					};
				};

				((Activity) context).runOnUiThread(b4dialog);

				// here we will hang and wait for some result from user
				// set the result somewhere in the runnable above
				Runnable c = new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							while (result2 <= -1 && alertDialogResponse == -1)
							{
								Thread.sleep( 100 );
							}
						}
						catch (Exception e)
						{
							result2 = 2;
						}
					}
				};

				// Waits on the same single-thread executor, after the download that failed.
				Future<?> future2 = executorService.submit(c);

				try
				{
					future2.get();
					MyLog.v(getClass().getName(), "---- return from Callable c" );
				}
				catch (Exception e)
				{
					result2 = 2;
					e.printStackTrace();
				}
				// A button answer takes priority: 0 repeats the loop, 2 ends it as a decline.
				if (alertDialogResponse != -1) result2 = alertDialogResponse;
				MyLog.v(getClass().getName(), "---- return Callable c exited, result2=" + Integer.toString(result2) );
			}
		}
		executorService.shutdown();
		// A decline closes the buffered wrapper and returns null; status 1 returns it open.
		if (result2 > 1)
		{
			result2 = 3;

			try
			{
				if (mResponseStream != null)
					mResponseStream.close();
			}
			catch (IOException e)
			{
			}
			mResponseStream = null;
		}
		else
			result2 = 2;
		if (result2 == 2)
		{
			MyLog.v(TAG, " downloadCallable2.result2=2" );
			MyLog.v(TAG, " - onPostExecute runnable, response != null" );
			// Marks success; result2 is 2 at this point only when the download returned 1.
			downloadStatus2 = 1;
		}

		MyLog.v(TAG, " - leaving getHttpResponseStream" );

		return mResponseStream;
	}

    /**
     * Retry dialog answer, static and volatile, so every MyHttpClient instance and thread sees it:
     * -1 while a dialog waits, 0 for retry, 2 for decline. A wait in one instance reacts to an
     * answer given for another.
     */
    public static volatile int alertDialogResponse = 2;          // 2 = don't request from server

	
    /**
     * Variant whose task returns only an Integer status. The stream is taken from the task with
     * getResponse only after the loop ends with status 1, then wrapped in a 50000-byte buffer.
     * alertDialogResponse is not used, so the poll waits on result2 alone.
     */
    public InputStream getHttpResponseStream(Context context, String url) // returns InputStream
    {
        final Context mContext = context;
        mResponseStream = null;
    	downloadStatus2 = 0;
        downloadCallable = new MyDownloadCallable();
        downloadCallable.setContext(context);
        downloadCallable.setUrl(url);
        // This local executor shadows the field, so the field keeps whatever an earlier call
        // stored there.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        result2 = 0;
        while (result2 < 1)
        {
        	downloadCallable.setContext(context);
        	downloadCallable.setUrl(url);
            Future<Integer> future = executorService.submit(downloadCallable);       
          try
          {
          	// If the task returns null, unboxing throws inside the try and result2 keeps its
          	// earlier value.
          	result2 = future.get();
            MyLog.v(TAG, " - input stream, future.get() return result2=" + Integer.toString(result2) );
          }
          catch (Exception e)
          {
          	e.printStackTrace();
          }

          // Failure codes are -1 and below, as in the other stream methods.
          if (result2 <= -1)
          {
              MyLog.v(getClass().getName(), "---- Показать диалог ошибки при загрузке потока" );

              Runnable b4dialog = new Runnable()
              {
                  @Override
                  public void run()
                  {
                      MyLog.v("ActivityBase", "inside run()");
                      try
                      {
                      	AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                          .setTitle("Проблема интернет-соединения")
                          .setMessage(result2 == -2? "Нет ответа с сервера\n.Попробовать связаться повторно?" : "Попытаться загрузить данные ещё раз?")
                          .setPositiveButton("Да", new DialogInterface.OnClickListener()
                          {
                              @Override
                              public void onClick(DialogInterface dialog, int which)
                              {
                              	dialog.dismiss();
                              	// Setting 0 alone ends the poll and makes the outer loop try
                              	// again.
                              	result2 = 0;
                              }
                          })
                          .setNegativeButton("Нет", new DialogInterface.OnClickListener()
                          {
                              @Override
                              public void onClick(DialogInterface dialog, int which)
                              {
                              	dialog.dismiss();
                              	// Ends the poll and the loop; below it becomes 3 and null is
                              	// returned.
                              	result2 = 2; 						// 2 = don't request from server
                              }
                          });
                      
                      	// Same table as getHttpResponseStream2, with -7 as a general error and -2
                      	// as a wrong server answer.
                      	switch(result2)
                      	{
                      		case -7:
                      			builder.setMessage("Ошибка.\nПопытаться загрузить данные ещё раз?");
                      			break;
                      		case -6:
                      			builder.setMessage("Интернет не доступен.\nПопытаться загрузить данные ещё раз?");
                      			break;
                      		case -5:
                      			builder.setMessage("Ошибка в данных с сервера.\nПопытаться загрузить данные ещё раз?");
                      			break;
                      		case -4:
                      			builder.setMessage("Некорректный интернет-адрес.\nПопытаться загрузить данные ещё раз?");
                      			break;
                      		case -3:
                      			builder.setMessage("Ошибка в данных с сервера.\nПопытаться загрузить данные ещё раз?");
                      			break;
                      		case -2:
                      			builder.setMessage("Cервер ответил неправильно.\nПопытаться связаться повторно?");
                      			break;
                      		case -1:
                      			builder.setMessage("Нет ответа с сервера.\nПопробовать связаться повторно?");
                      			break;
                      			
                      		default:
                      			builder.setMessage("Попытаться загрузить данные ещё раз?");
                      			break;                              
                      	}
                         
                       	MyLog.v(getClass().getName(), "going to builder.show()");
                        AlertDialog dialog = builder.create();
                        // Only a button can close the dialog, so the wait below ends only through
                        // result2.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        dialog.show();
                      }
                      catch (Exception e)
                      {
                      	result2 = 2;
                      	MyLog.v(getClass().getName(), "got exceptioning, e=" + e.getMessage() );
                      }
                      MyLog.v(getClass().getName(), "prior while (downloadStatus<=-1)");
                  };
              };

              ((Activity) context).runOnUiThread(b4dialog);

              // here we will hang and wait for some result from user
              // set the result somewhere in the runnable above
              Runnable c = new Runnable()
              {
              	@Override
                  public void run()
					{
						try
						{
              	// Only result2 is checked, because this method's handlers change nothing else.
              	while (result2 <= -1)
              	{
              		Thread.sleep( 100 );
              	}
						}
						catch (Exception e)
						{
              		result2 = 2;
						}
					}
              };
              
              // Runs after the finished download on the one executor thread, while the caller
              // blocks below.
              Future<?> future2 = executorService.submit(c);
              
              try
              {
              	future2.get();
                  MyLog.v(getClass().getName(), "---- return from Callable c" );
              }
              catch (Exception e)
              {
              	// A failed wait counts as a decline, so the loop ends and null is returned.
              	result2 = 2;
              	e.printStackTrace();
              }
              MyLog.v(getClass().getName(), "---- return Callable c exited, result2=" + Integer.toString(result2) );
          }
        }
      // Shutting down here does not affect downloadCallable, whose response is read from the
      // object below.
      executorService.shutdown();
      // Nothing is held yet: the stream is read from the callable only below.
      if (result2 > 1)
      {
      	result2 = 3;
      	try
      	{
      		if (mResponseStream != null)
      			mResponseStream.close();
      	}
      	catch (IOException e)
      	{
      	}
      	mResponseStream = null;
      }
      else
      	result2 = 2;
      // Stays null unless the loop ended with status 1, so a decline returns null.
      InputStream is2 = null;
      if (result2 == 2)
      {
          MyLog.v(TAG, " downloadCallable.result2==2" );
          // The stream comes from the task only now, after the loop and the shutdown.
          mResponseStream = downloadCallable.getResponse();
          MyLog.v(TAG, " - onPostExecute runnable, response != null" );
          if (mResponseStream != null)
          {
        	  // The raw stream stays in mResponseStream, while the caller gets this 50000-byte
        	  // buffered wrapper around it.
        	  is2 = new BufferedInputStream(mResponseStream, 50000);
        	  if (is2 != null)
        	    	MyLog.v("--- getAdvert/mResponseStream", "--- is2!=null");
          }
        	// Set whenever the status was 1, even when getResponse gave null and null is returned.
        	downloadStatus2 = 1;
      }
      MyLog.v(TAG, " - leaving getHttpResponseStream" );
      return is2;
    }
}
