package ua.melrira.android.magazine.purchase;

import android.app.Activity;
import android.os.Handler;

import ua.melrira.android.magazine.purchase.Consts.PurchaseState;
import ua.melrira.android.magazine.purchase.Consts.ResponseCode;

/**
 * Receives the store's answers for one screen. ResponseHandler hands each answer to the
 * registered observer, which runs the callback through the screen's handler, i.e. on the UI
 * thread.
 */
public abstract class PurchaseObserver {
	private final Handler mHandler;

	/**
	 * @param activity the screen that observes
	 * @param handler the handler of the screen's UI thread
	 */
	public PurchaseObserver(Activity activity, Handler handler) {
		mHandler = handler;
	}

	/**
	 * Whether the store supports in-app billing; false also when the store's service can't be
	 * reached.
	 */
	public abstract void onBillingSupported(boolean supported);

	public abstract void onPurchaseStateChange(PurchaseState purchaseState, String itemId, int quantity,
			long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request, ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
			ResponseCode responseCode);

	void postBillingSupported(final boolean supported) {
		mHandler.post(new Runnable() {
			public void run() {
				onBillingSupported(supported);
			}
		});
	}

	void postRestoreTransactionsResponse(final BillingService.RestoreTransactions request,
			final ResponseCode responseCode) {
		mHandler.post(new Runnable() {
			public void run() {
				onRestoreTransactionsResponse(request, responseCode);
			}
		});
	}
}
