package ua.melrira.android.magazine.data.cache;

import java.util.concurrent.LinkedBlockingQueue;

import ua.melrira.android.magazine.utils.MyLog;

// FIFO очередь на загрузку с сервера
public class DownloadQueue
{
	private static LinkedBlockingQueue<DataItem> queue = new LinkedBlockingQueue<DataItem>();
	// Запрошена отчистка очереди
	private static boolean clearing = false;
	// "Убийца", добавленный последним вызовом clear()
	private static DummyDataItem lastDummy = null;

	public static void enqueueUrl(DataItem url)
	{
		MyLog.v("DownloadQueue", "enqueueUrl: " + url.getUrl());
		queue.offer(url);
	}

	public static DataItem dequeueUrl() throws InterruptedException
	{
                // Drops everything queued before clear() was called.
                synchronized (DownloadQueue.class)
                {
                    if (clearing)
                    {
                        while (queue.peek() != null)
                        {
                            queue.take();
                            MyLog.v("DownloadQueue", "--- clearing = queue.take()");
                        }
                        clearing = false;
                    }
                }

                DataItem ret = null;

                // пропускаем записи-убийцы (kill pill)
                while (true)
                {
                    ret = queue.take();
                    if (!(ret instanceof DummyDataItem))
                        break;
                    // Reset here too, so a clear() that only left a dummy behind does not drain later
                    // items; only the dummy of the latest clear() ends its request.
                    synchronized (DownloadQueue.class)
                    {
                        if (ret == lastDummy)
                            clearing = false;
                    }
                }
                MyLog.v("DownloadQueue", "dequeueUrl: " + ret.getUrl());
                return ret;
	}

        /**
         * The dummy is also offered so the queue is not empty and a clearing pass has something to
         * consume.
         */
        public static void clear()
        {
            synchronized (DownloadQueue.class)
            {
                clearing = true;
                // добавляем в конец очереди "убийцу"
                lastDummy = new DummyDataItem();
                queue.offer(lastDummy);
            }
        }

        // Класс "убийцы"
        private static class DummyDataItem extends DataItem
        {
            public DummyDataItem()
            {
                super(null, null, null);
            }

            private static final long serialVersionUID = 1589511774982124147L;

        }
}
