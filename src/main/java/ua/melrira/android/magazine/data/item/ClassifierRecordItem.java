/*
 * Wraps a classifier record and converts it to a surrogate holding its id, title, translit and
 * parsed count.
 */
package ua.melrira.android.magazine.data.item;

import org.w3c.dom.Node;

import ua.melrira.android.magazine.data.Surrogate;
import ua.melrira.android.magazine.data.record.ClassifierRecord;
import ua.melrira.android.magazine.data.record.ClassifierRecordSurrogate;
import ua.melrira.android.magazine.xml.NodeValueRetriever;

public class ClassifierRecordItem extends Item<ClassifierRecord> {
    public ClassifierRecordItem(Type type,
                                ClassifierRecord record) {
        super(type, record);
    }

    public ClassifierRecordItem() {
		super();
	}

	@Override
    public Surrogate getSurrogate() {
        ClassifierRecord record = getValue();

        ClassifierRecordSurrogate.Data data = null;
        // Non-concrete items get null data, so the record is not touched.
        if (getType() == Type.CONCRETE_VALUE) {
            Node recordData = record.getData();
            Long count = null;
            if (recordData != null) {
                // A count that fails to parse, such as "abc", leaves count null instead of failing
                // the surrogate, while "12" becomes 12.
                try {
                    count = Long.parseLong(NodeValueRetriever.
                            getElementValue(recordData, "count"));
                } catch (NumberFormatException e) {
                }
            }
            // The id is converted with Long.toString; title, translit and count fall back to null
            // when the record has no data node.
            data = new ClassifierRecordSurrogate.Data(Long.toString(record.getId()),
                    recordData == null ? null : NodeValueRetriever.getElementValue(recordData, "title"),
                    recordData == null ? null : NodeValueRetriever.getElementValue(recordData, "translit"),
                    recordData == null ? null : count);
        }

        return new ClassifierRecordSurrogate(getType(), data);
    }

	private static final long serialVersionUID = -8350319694532257513L;
}
