package ua.melrira.android.magazine.newdesign;

import java.util.concurrent.LinkedBlockingDeque;

import ua.melrira.android.magazine.lifoqueue.AsyncQueueableObject;

/**
 * Blocking queue of navigation work items (Statica.navigationLifo). Items are put with push() and
 * taken with take(), so the newest is served first.
 */
public class BlockingLifoQueue extends LinkedBlockingDeque<AsyncQueueableObject> {
	private static final long serialVersionUID = 1L;
}
