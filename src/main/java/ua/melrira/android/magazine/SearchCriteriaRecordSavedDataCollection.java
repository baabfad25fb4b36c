/*
 * Typed record collection for SearchCriteriaSavedDataRecord objects. All three constructors only
 * forward to SerializableRecordCollection.
 */
package ua.melrira.android.magazine;

import java.util.Collection;

import ua.melrira.android.magazine.data.SerializableRecordCollection;

/**
*
* collection type for SearchCriteriaSavedDataRecord objects
*
*/
public class SearchCriteriaRecordSavedDataCollection extends SerializableRecordCollection {

	private static final long serialVersionUID = 5337661152228038680L;

    public SearchCriteriaRecordSavedDataCollection() {
        super();
    }

    /**
     * The bounded wildcard limits the seed collection to SearchCriteriaSavedDataRecord elements at
     * compile time.
     */
    public SearchCriteriaRecordSavedDataCollection(final Collection<? extends SearchCriteriaSavedDataRecord> c) {
        super(c);
    }

    public SearchCriteriaRecordSavedDataCollection(final int initialCapacity) {
        super(initialCapacity);
    }

}
