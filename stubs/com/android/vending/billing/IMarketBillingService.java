/*
 * Stand-in for the store's in-app billing interface (version 1), which apps compiled from the
 * store's AIDL file. Written by hand in the shape the AIDL compiler gives; only calls within one
 * process are carried (asInterface gives null for a binder of another process).
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMarketBillingService extends IInterface {

	Bundle sendBillingRequest(Bundle bundle) throws RemoteException;

	abstract class Stub extends Binder implements IMarketBillingService {
		private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IMarketBillingService asInterface(IBinder obj) {
			if (obj == null)
				return null;
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			return (iin instanceof IMarketBillingService) ? (IMarketBillingService) iin : null;
		}

		public IBinder asBinder() {
			return this;
		}
	}
}
