/*
 * Wraps a search record, copies its new-flag at construction, and converts the record to a
 * surrogate holding its id.
 */
package ua.melrira.android.magazine.data.item;

import ua.melrira.android.magazine.data.Surrogate;
import ua.melrira.android.magazine.data.record.SearchRecord;
import ua.melrira.android.magazine.data.record.SearchRecordSurrogate;

public class SearchRecordItem extends Item<SearchRecord> {
    public SearchRecordItem(Type type,
                            SearchRecord offer) {
        super(type, offer);
        // The flag is copied once, so later changes to the record's flag are not seen; a null
        // offer leaves it 0.
        if (offer != null)
            mFlagNew = offer.getFlagNew();
    }
    
    public SearchRecordItem() {
		super();
		mFlagNew = 0;
	}    

    @Override
    public Surrogate getSurrogate() {
        SearchRecord offer = getValue();

        SearchRecordSurrogate.Data data = null;
        // Non-concrete items yield null data.
        if (getType() == Type.CONCRETE_VALUE) {
            data = new SearchRecordSurrogate.Data(offer.getId());
        }

        return new SearchRecordSurrogate(getType(), data);
    }
    
    public int getFlagNew() {
        return mFlagNew;
    }
    
    private int mFlagNew = 0;

	private static final long serialVersionUID = -7427817448534955157L;

}
