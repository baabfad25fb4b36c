package ua.melrira.android.magazine.purchase;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import ua.melrira.android.magazine.purchase.Consts.ResponseCode;
import ua.melrira.android.magazine.utils.MyLog;

/**
 * The app's side of the store's in-app billing (protocol version 1). It binds to the store's
 * service with the action Consts.MARKET_BILLING_SERVICE_ACTION in the store's package, keeps the
 * requests made before the binding is up and sends them once it is, and hands the answers to
 * ResponseHandler. The screen creates it and lends it its own context through setContext.
 */
public class BillingService extends Service implements ServiceConnection {
	private static final String TAG = "BillingService";

	/**
	 * The store's service while bound, else null.
	 */
	public static IMarketBillingService mService;
	/**
	 * 1 while the store's service is bound, else 0.
	 */
	public static int connected_forAB = 0;

	// The state of one billing run. The purchases screen resets these for every run; a purchase
	// would fill them in, and no screen of this app starts one.
	public static int purchaseStatus_forAB = 0;
	public static long purchaseRequestId_forAB = -5L;
	public static int purchaseMode_forAB = 0;
	/**
	 * The nonce sent with the last restore request.
	 */
	public static long purchaseNonce_forAB = 0;
	public static String purchaseNotificationId_forAB = "";
	/**
	 * The screen of the current run, set when billing turned out to be supported.
	 */
	public static Activity upPurchaseActivity;
	/**
	 * The developer payload of a purchase, "avto" + advert id + "_" + a second part.
	 */
	public static String purchaseUniqueDeveloperPayload;
	/**
	 * The time of a purchase in milliseconds.
	 */
	public static long purchaseDate_forAB = 0;

	private final List<BillingRequest> mPendingRequests = new ArrayList<BillingRequest>();
	private boolean mBound = false;

	/**
	 * Runs this service on the given context, since the system does not start it.
	 */
	public void setContext(Context context) {
		attachBaseContext(context);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Asks the store whether it supports in-app billing. The answer comes to the observer's
	 * onBillingSupported. Returns false when the store's service can't be bound.
	 */
	public boolean checkBillingSupported() {
		return new CheckBillingSupported().runRequest();
	}

	/**
	 * Asks the store to send the purchases of this account again. The answer comes to the
	 * observer's onRestoreTransactionsResponse. Returns false when the store's service can't be
	 * bound.
	 */
	public boolean restoreTransactions() {
		return new RestoreTransactions().runRequest();
	}

	/**
	 * Lets go of the store's service; requests still waiting for it are dropped.
	 */
	public void unbind() {
		mPendingRequests.clear();
		if (mBound) {
			mBound = false;
			try {
				unbindService(this);
			} catch (IllegalArgumentException e) {
				MyLog.v(TAG, "unbind: " + e);
			}
		}
	}

	/**
	 * Stops the store's service; the screen names it by its action alone.
	 */
	@Override
	public boolean stopService(Intent name) {
		return super.stopService(marketIntent(new Intent(name)));
	}

	private static Intent marketIntent(Intent intent) {
		return intent.setPackage(Consts.MARKET_BILLING_SERVICE_PACKAGE);
	}

	private boolean bindToMarketBillingService() {
		try {
			mBound = bindService(marketIntent(new Intent(Consts.MARKET_BILLING_SERVICE_ACTION)), this, Context.BIND_AUTO_CREATE);
		} catch (SecurityException e) {
			MyLog.v(TAG, "bindToMarketBillingService: " + e);
			mBound = false;
		}
		MyLog.v(TAG, "bindToMarketBillingService: " + mBound);
		return mBound;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		if (!mBound)
			return;
		mService = IMarketBillingService.Stub.asInterface(service);
		connected_forAB = (mService != null) ? 1 : 0;
		MyLog.v(TAG, "onServiceConnected: " + name + ", " + mService);
		List<BillingRequest> requests = new ArrayList<BillingRequest>(mPendingRequests);
		mPendingRequests.clear();
		// a binding without the store's interface is no binding: later requests bind again
		if (mService == null)
			unbind();
		for (BillingRequest request : requests) {
			if (mService != null)
				request.send();
			else
				request.onServiceUnavailable();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		MyLog.v(TAG, "onServiceDisconnected");
		mService = null;
		connected_forAB = 0;
	}

	/**
	 * A request to the store. It is sent at once when the store's service is bound and otherwise
	 * waits for the binding.
	 */
	abstract class BillingRequest {

		/**
		 * Returns false only when the store's service can't be bound.
		 */
		boolean runRequest() {
			if (mService != null) {
				send();
				return true;
			}
			if (mBound || bindToMarketBillingService()) {
				mPendingRequests.add(this);
				return true;
			}
			return false;
		}

		void send() {
			try {
				run();
			} catch (RemoteException e) {
				MyLog.v(TAG, "send: " + e);
				mService = null;
				onServiceUnavailable();
			}
		}

		Bundle makeRequestBundle(String method) {
			Bundle request = new Bundle();
			request.putString(Consts.BILLING_REQUEST_METHOD, method);
			request.putInt(Consts.BILLING_REQUEST_API_VERSION, Consts.BILLING_API_VERSION);
			request.putString(Consts.BILLING_REQUEST_PACKAGE_NAME, getPackageName());
			return request;
		}

		ResponseCode responseCodeOf(Bundle response) {
			return ResponseCode.valueOf(response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE,
					ResponseCode.RESULT_ERROR.ordinal()));
		}

		/**
		 * Sends the request to mService and hands the answer on.
		 */
		abstract void run() throws RemoteException;

		/**
		 * Answers the request when the store's service can't be reached.
		 */
		abstract void onServiceUnavailable();
	}

	class CheckBillingSupported extends BillingRequest {
		@Override
		void run() throws RemoteException {
			ResponseCode responseCode = responseCodeOf(mService.sendBillingRequest(makeRequestBundle("CHECK_BILLING_SUPPORTED")));
			MyLog.v(TAG, "CheckBillingSupported: " + responseCode);
			ResponseHandler.checkBillingSupportedResponse(responseCode == ResponseCode.RESULT_OK);
		}

		@Override
		void onServiceUnavailable() {
			ResponseHandler.checkBillingSupportedResponse(false);
		}
	}

	/**
	 * Only the store's response code is taken: the app has no receiver of the store's
	 * purchase-state notifications, so a restore changes no stored purchase.
	 */
	public class RestoreTransactions extends BillingRequest {
		@Override
		void run() throws RemoteException {
			Bundle request = makeRequestBundle("RESTORE_TRANSACTIONS");
			purchaseNonce_forAB = new SecureRandom().nextLong();
			request.putLong(Consts.BILLING_REQUEST_NONCE, purchaseNonce_forAB);
			Bundle response = mService.sendBillingRequest(request);
			ResponseCode responseCode = responseCodeOf(response);
			MyLog.v(TAG, "RestoreTransactions: " + responseCode + ", request id = "
					+ response.getLong(Consts.BILLING_RESPONSE_REQUEST_ID, -1));
			ResponseHandler.responseCodeReceived(this, responseCode);
		}

		@Override
		void onServiceUnavailable() {
			ResponseHandler.responseCodeReceived(this, ResponseCode.RESULT_SERVICE_UNAVAILABLE);
		}
	}

	/**
	 * A purchase request. No screen of this app starts a purchase, so this is only the type that
	 * PurchaseObserver.onRequestPurchaseResponse names.
	 */
	public class RequestPurchase {
	}
}
