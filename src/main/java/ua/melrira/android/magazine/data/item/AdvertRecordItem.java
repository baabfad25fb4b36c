/*
 * Wraps an advert record as a selectable item and turns it into a surrogate carrying the value of
 * the record's "key" element.
 */
package ua.melrira.android.magazine.data.item;

import org.w3c.dom.Node;

import ua.melrira.android.magazine.data.Surrogate;
import ua.melrira.android.magazine.data.record.AdvertRecord;
import ua.melrira.android.magazine.data.record.AdvertRecordSurrogate;
import ua.melrira.android.magazine.xml.NodeValueRetriever;

public class AdvertRecordItem extends Item<AdvertRecord> {
    public AdvertRecordItem(Type type,
                            AdvertRecord advert) {
        super(type, advert);
    }

    public AdvertRecordItem() {
		super();
	}

	@Override
    public Surrogate getSurrogate() {
        AdvertRecord advert = getValue();

        AdvertRecordSurrogate.Data data = null;
        // Only a concrete item reads its record; other types produce a surrogate with null data. A
        // record with no data node gives null photos.
        if (getType() == Type.CONCRETE_VALUE) {
            Node advertData = advert.getData();
            String photos = advertData == null ? null : NodeValueRetriever.getElementValue(advertData, "key");
            data = new AdvertRecordSurrogate.Data(photos);
        }

        return new AdvertRecordSurrogate(getType(), data);
    }

	private static final long serialVersionUID = -7380895397005909587L;
}
