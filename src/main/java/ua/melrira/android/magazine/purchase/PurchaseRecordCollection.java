/*
 * Typed holder for the saved purchases, all of whose behaviour comes from
 * SerializableRecordCollection; its fixed serialVersionUID keeps saved files compatible.
 */
package ua.melrira.android.magazine.purchase;

import ua.melrira.android.magazine.data.SerializableRecordCollection;

/**
 * The stored purchases, PurchaseRecord items.
 */
public class PurchaseRecordCollection extends SerializableRecordCollection {

	private static final long serialVersionUID = 6043151850270348431L;

	public PurchaseRecordCollection() {
		super();
	}
}
