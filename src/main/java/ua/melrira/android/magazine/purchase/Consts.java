package ua.melrira.android.magazine.purchase;

/**
 * Names and codes of the store's in-app billing protocol, version 1.
 */
public class Consts {

	/**
	 * The state of a purchase as the store reports it.
	 */
	public enum PurchaseState {
		PURCHASED, CANCELED, REFUNDED
	}

	/**
	 * The store's response codes, in the order of their numbers (RESULT_OK is 0).
	 */
	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR;

		/**
		 * The code of a number; an unknown number gives RESULT_ERROR.
		 */
		public static ResponseCode valueOf(int index) {
			ResponseCode[] values = ResponseCode.values();
			if (index < 0 || index >= values.length)
				return RESULT_ERROR;
			return values[index];
		}
	}

	public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	/**
	 * The store's package: from API 21 on the platform takes a service intent only with a package
	 * or a class.
	 */
	public static final String MARKET_BILLING_SERVICE_PACKAGE = "com.android.vending";

	public static final int BILLING_API_VERSION = 1;

	// keys of a request bundle
	public static final String BILLING_REQUEST_METHOD = "BILLING_REQUEST";
	public static final String BILLING_REQUEST_API_VERSION = "API_VERSION";
	public static final String BILLING_REQUEST_PACKAGE_NAME = "PACKAGE_NAME";
	public static final String BILLING_REQUEST_NONCE = "NONCE";

	// keys of a response bundle
	public static final String BILLING_RESPONSE_RESPONSE_CODE = "RESPONSE_CODE";
	public static final String BILLING_RESPONSE_REQUEST_ID = "REQUEST_ID";
}
