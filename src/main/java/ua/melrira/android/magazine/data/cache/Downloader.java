/*
 * Opens HTTP GET streams through WebGetRequest and wraps each one in a BufferedInputStream with a
 * 50000-byte buffer. Connection and transfer exceptions are printed and not rethrown, so both
 * methods return null on failure. Callers must therefore check for null before reading.
 */
package ua.melrira.android.magazine.data.cache;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.InputStream;

import ua.melrira.android.magazine.data.provider.inet.ConnectionException;
import ua.melrira.android.magazine.data.provider.inet.DataTransferException;
import ua.melrira.android.magazine.data.provider.inet.WebGetRequest;
import ua.melrira.android.magazine.data.provider.inet.WebRequest;
import ua.melrira.android.magazine.utils.MyLog;

public class Downloader
{
	public InputStream downloadUrl(DataItem dataItem, Context context)
	{
		MyLog.v("Downloader", "downloadUrl: " + dataItem.getUrl());

		InputStream is = null;
		try
		{
			WebRequest webRequest = new WebGetRequest(dataItem.getUrl());
			is = webRequest.execute();
			// Wraps only a non-null stream, so a null result from execute stays null.
			if (is != null)
				is = new BufferedInputStream(is, 50000);
		} catch (ConnectionException e)
		{
			e.printStackTrace();
		} catch (DataTransferException e)
		{
			e.printStackTrace();
		}

		MyLog.v("Downloader", "downloadUrl done");
		return is;
	}

	/**
	 * Takes a bare URL string for downloads that have no DataItem.
	 */
	public InputStream downloadUrl(String url)
	{
		MyLog.v("Downloader", "downloadUrl: " + url);

		InputStream is = null;
		try
		{
			WebRequest webRequest = new WebGetRequest(url);
			is = webRequest.execute();
			is = new BufferedInputStream(is, 50000);
		} catch (ConnectionException e)
		{
			e.printStackTrace();
		} catch (DataTransferException e)
		{
			e.printStackTrace();
		}

		MyLog.v("Downloader", "downloadUrl done");
		return is;
	}
}
