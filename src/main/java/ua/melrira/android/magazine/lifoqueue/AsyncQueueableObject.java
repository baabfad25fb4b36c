/*
 * Contract of two no-argument void callbacks for queued work.
 */
package ua.melrira.android.magazine.lifoqueue;

public interface AsyncQueueableObject {
	public void performOperation();
	public void handleOperationResult();
}
