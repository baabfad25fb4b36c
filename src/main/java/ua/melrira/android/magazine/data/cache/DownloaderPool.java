/*
 * Hands out Downloader objects through a blocking queue with capacity DOWNLOADERS_COUNT, which is
 * one. getFreeDownloader blocks until ungetDownloader puts an object back.
 */
package ua.melrira.android.magazine.data.cache;

import java.util.concurrent.LinkedBlockingQueue;

import ua.melrira.android.magazine.utils.MyLog;

// Класс для работы с пулом объектов Downloader
// в данной реализации используется только один объект
public class DownloaderPool
{
	/**
	 * The queue is static, so each new DownloaderPool replaces the queue shared by every instance.
	 */
	private static LinkedBlockingQueue<Downloader> downloaders;
	private static final int DOWNLOADERS_COUNT = 1;

	public DownloaderPool()
	{
		downloaders = new LinkedBlockingQueue<Downloader>(DOWNLOADERS_COUNT);
		// Offers until the bounded queue refuses, which fills it with exactly DOWNLOADERS_COUNT
		// objects.
		while (true)
		{
			if (!downloaders.offer(new Downloader()))
				break;
		}
	}

	public Downloader getFreeDownloader() throws InterruptedException
	{
		MyLog.v("DownloaderPool", "getFreeDownloader");
		return downloaders.take();
	}

	public boolean ungetDownloader()
	{
		MyLog.v("DownloaderPool", "ungetDownloader");
		// Puts back a new Downloader, not the one taken. When the queue is already full, offer
		// returns false without blocking.
		return downloaders.offer(new Downloader());
	}

}
