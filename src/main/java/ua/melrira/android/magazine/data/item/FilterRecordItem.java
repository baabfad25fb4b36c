/*
 * Wraps a filter record and converts it to a surrogate holding its id and Long data value.
 */
package ua.melrira.android.magazine.data.item;

import ua.melrira.android.magazine.data.Surrogate;
import ua.melrira.android.magazine.data.record.FilterRecord;
import ua.melrira.android.magazine.data.record.FilterRecordSurrogate;

public class FilterRecordItem extends Item<FilterRecord> {
    public FilterRecordItem(Type type,
                            FilterRecord filter) {
        super(type, filter);
    }

    public FilterRecordItem() {
		super();
	}

	@Override
    public Surrogate getSurrogate() {
        FilterRecord filter = getValue();

        FilterRecordSurrogate.Data data = null;
        // Only concrete items read the filter; for other types the surrogate gets null data, so a
        // null filter is not dereferenced here.
        if (getType() == Type.CONCRETE_VALUE) {
            Long filterData = filter.getData();
            data = new FilterRecordSurrogate.Data(filter.getId(),
            		filterData);
        }

        return new FilterRecordSurrogate(getType(), data);
    }

	private static final long serialVersionUID = 3735050224598809054L;
}
