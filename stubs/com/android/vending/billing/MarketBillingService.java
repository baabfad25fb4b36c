/*
 * Stand-in for the store's in-app billing service (version 1), a host that can't be had here.
 * No purchase can be made through it and it holds none: it says billing is supported and
 * restores no purchase, so the app stays unpaid. A request with another API version or method
 * gets RESULT_DEVELOPER_ERROR.
 */
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class MarketBillingService extends Service {
	private static final int RESULT_OK = 0;
	private static final int RESULT_DEVELOPER_ERROR = 5;

	private static long sRequestId = 0;

	private final IMarketBillingService.Stub mBinder = new IMarketBillingService.Stub() {
		public Bundle sendBillingRequest(Bundle request) {
			String method = request.getString("BILLING_REQUEST");
			Bundle response = new Bundle();
			if (request.getInt("API_VERSION") != 1) {
				response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
			} else if ("CHECK_BILLING_SUPPORTED".equals(method)) {
				response.putInt("RESPONSE_CODE", RESULT_OK);
			} else if ("RESTORE_TRANSACTIONS".equals(method)) {
				// the account holds no purchase, so there is none to send afterwards
				response.putInt("RESPONSE_CODE", RESULT_OK);
				response.putLong("REQUEST_ID", ++sRequestId);
			} else {
				response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
			}
			return response;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
}
