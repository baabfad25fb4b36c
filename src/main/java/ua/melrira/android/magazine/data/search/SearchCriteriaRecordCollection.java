/*
 * Typed subclass of SerializableRecordCollection for search-criteria records; its constructors
 * forward unchanged to the parent's empty, copying and sized constructors.
 */
package ua.melrira.android.magazine.data.search;

import java.util.Collection;

import ua.melrira.android.magazine.data.SerializableRecordCollection;

public class SearchCriteriaRecordCollection extends SerializableRecordCollection {
	
	private static final long serialVersionUID = 5337661152228038680L;
	
	public SearchCriteriaRecordCollection() {
		super();
	}

	public SearchCriteriaRecordCollection(Collection<? extends SearchCriteriaRecord> collection) {
		super(collection);
	}
	
	public SearchCriteriaRecordCollection(int size) {
		super(size);
	}
	
}
