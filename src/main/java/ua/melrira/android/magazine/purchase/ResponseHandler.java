package ua.melrira.android.magazine.purchase;

import ua.melrira.android.magazine.purchase.Consts.ResponseCode;

/**
 * Passes the store's answers from BillingService to the one registered PurchaseObserver. An
 * answer that comes while no observer is registered is dropped.
 */
public class ResponseHandler {
	private static PurchaseObserver sPurchaseObserver;

	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer) {
		if (sPurchaseObserver == observer)
			sPurchaseObserver = null;
	}

	static synchronized void checkBillingSupportedResponse(boolean supported) {
		if (sPurchaseObserver != null)
			sPurchaseObserver.postBillingSupported(supported);
	}

	static synchronized void responseCodeReceived(BillingService.RestoreTransactions request,
			ResponseCode responseCode) {
		if (sPurchaseObserver != null)
			sPurchaseObserver.postRestoreTransactionsResponse(request, responseCode);
	}
}
