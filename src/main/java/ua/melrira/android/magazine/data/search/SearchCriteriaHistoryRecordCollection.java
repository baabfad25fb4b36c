/*
 * Typed subclass of SerializableRecordCollection for search-criteria history records; each
 * constructor forwards to the matching parent constructor (empty, copied from a collection, or
 * sized).
 */
package ua.melrira.android.magazine.data.search;

import java.util.Collection;

import ua.melrira.android.magazine.data.SerializableRecordCollection;

public class SearchCriteriaHistoryRecordCollection extends SerializableRecordCollection {
	
	private static final long serialVersionUID = 5337661142228038681L;
	
	public SearchCriteriaHistoryRecordCollection() {
		super();
	}

	public SearchCriteriaHistoryRecordCollection(Collection<? extends SearchCriteriaRecord> collection) {
		super(collection);
	}
	
	public SearchCriteriaHistoryRecordCollection(int size) {
		super(size);
	}
	
}
