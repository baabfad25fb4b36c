package ua.melrira.android.magazine.data.cache;

import java.util.concurrent.LinkedBlockingQueue;

import ua.melrira.android.magazine.utils.MyLog;

// FIFO очередь на загрузку с сервера
public class DownloadQueue
{
	private static LinkedBlockingQueue<DataItem> queue = new LinkedBlockingQueue<DataItem>();
	// Запрошена отчистка очереди
	private static boolean clearing = false;

	public static void enqueueUrl(DataItem url)
	{
		MyLog.v("DownloadQueue", "enqueueUrl: " + url.getUrl());
		queue.offer(url);
	}

	public static DataItem dequeueUrl() throws InterruptedException
	{
                // Drops everything queued before clear() was called.
                if (clearing)
                {
                    while (queue.peek() != null)
                    {
                        queue.take();
                        MyLog.v("DownloadQueue", "--- clearing = queue.take()");
                    }
                    clearing = false;
                }

                DataItem ret = null;

                // пропускаем записи-убийцы (kill pill)
                while (true)
                {
                    ret = queue.take();
                    if (!(ret instanceof DummyDataItem))
                        break;
                }
                // Reset here too, so a clear() that only left a dummy behind does not drain later
                // items.
                clearing = false;
                MyLog.v("DownloadQueue", "dequeueUrl: " + ret.getUrl());
                return ret;
	}

        /**
         * The dummy is also offered so the queue is not empty and a clearing pass has something to
         * consume.
         */
        public static void clear()
        {
            clearing = true;
            // добавляем в конец очереди "убийцу"
            queue.offer(new DummyDataItem());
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
