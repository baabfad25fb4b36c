/*
 * Runs DataExtractorItem requests through one shared queue. requestResource first runs
 * processRequest on the caller's thread and queues the item only if it returns true. A single
 * low-priority background thread, started with the singleton, takes items one at a time and runs
 * them again. An item is requeued while isRequestValid holds and processRequest keeps returning
 * true.
 */
package ua.melrira.android.magazine.data;

import java.util.concurrent.LinkedBlockingQueue;

import ua.melrira.android.magazine.utils.MyLog;

public class DataExtractor {

	private static DataExtractor instance = null;
	private static Object syncInstance = new Object();

	private LinkedBlockingQueue<DataExtractorItem> queue;

	public static DataExtractor getInstance() {
		// Creation is locked, so concurrent first calls build only one instance and start only one
		// worker thread.
		synchronized (syncInstance) {
			if (instance == null)
				instance = new DataExtractor();
			return instance;
		}
	}

	private DataExtractor() {
		queue = new LinkedBlockingQueue<DataExtractorItem>();

		Thread t = new Thread(new Runnable() {
			public void run() {
				MyLog.v("DataExtractor", "starting requests processing...");
				DataExtractorItem ref;
				try {
					while (true) {
						ref = queue.take();
						if (ref == null)
							break;
						MyLog.v("DataExtractor", "took next item");
						// A requeued item goes to the tail, so other waiting items get a turn
						// before it runs again; if isRequestValid is false, processRequest is not
						// called and the item is dropped.
						if (ref.isRequestValid() && ref.processRequest()) {
							MyLog.v("DataExtractor", "requeue item");
							queue.offer(ref);
						}
					}
				} catch (InterruptedException e) {
					// An interrupt ends the loop, and with it all later processing of queued
					// items.
					e.printStackTrace();
				}
			}
		});
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
	}

	public void requestResource(final DataExtractorItem request) {
		// The first attempt runs synchronously; an item that finishes here never reaches the
		// worker thread.
		if (request.processRequest()) {
			MyLog.v("DataExtractor", "queue item");
			queue.offer(request);
		}
	}

}
