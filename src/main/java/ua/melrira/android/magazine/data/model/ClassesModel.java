/*
 * Classifier model for the "classes" path that wraps each loaded record as a concrete item and
 * picks a default entry by its translit value. getDefault walks the primary list, and
 * getAlternative_1 walks the second list.
 */
package ua.melrira.android.magazine.data.model;

import android.content.Context;

import org.w3c.dom.Node;

import ua.melrira.android.magazine.data.DataException;
import ua.melrira.android.magazine.data.SelectableValue;
import ua.melrira.android.magazine.data.item.ClassifierRecordItem;
import ua.melrira.android.magazine.xml.ElementValueRetriever;

public class ClassesModel extends ClassifierModel {
    protected ElementValueRetriever elementValueRetriever = new ElementValueRetriever();

    public ClassesModel(Context context) {
        super(context);
    }

    @Override
    protected String getClassifierUrlPath() {
        return "classes";
    }

    /**
     * Returns item count.
     *
     * @return item count
     */
    @Override
	public int size() throws DataException {
        return super.size();
    }

    /**
     * Every index is wrapped as CONCRETE_VALUE regardless of the record's contents.
     */
    @Override
    public ClassifierRecordItem get(int index) throws DataException {
        return new ClassifierRecordItem(SelectableValue.Type.CONCRETE_VALUE,
                getRecordList().get(index));
    }
    
    @Override
    public ClassifierRecordItem get_1(int index) throws DataException {
    	return new ClassifierRecordItem(SelectableValue.Type.CONCRETE_VALUE,
                getRecordList_1().get(index));
    }        

    @Override
    protected void postProcessLoadedData() {
        // do nothing
    }

    /**
     * Returns the first item whose translit is "car"; for example, it returns index 2 if the
     * entries read "moto", "truck", "car". When none matches, the item at index 0 is returned.
     */
    public ClassifierRecordItem getDefault() throws DataException {
        int defaultIndex = 0;
        for (int i = 0; i < size(); i++) {
            ClassifierRecordItem item = get(i);
            if (item.getType() == SelectableValue.Type.CONCRETE_VALUE) {
                Node data = item.getValue().getData();
                String name = elementValueRetriever.getElementValue(data, "translit");
                if ("car".equals(name)) {
                    defaultIndex = i;
                    break;
                }
            }
        }
        return get(defaultIndex);
    }
    
    /**
     * Scans the second list with get_1, bounded by size(), and returns the item at the matching
     * index through get, falling back to index 0 when no translit equals "car".
     */
    public ClassifierRecordItem getAlternative_1() throws DataException {	
        int defaultIndex = 0;
        for (int i = 0; i < size(); i++) {
            ClassifierRecordItem item = get_1(i);
            if (item.getType() == SelectableValue.Type.CONCRETE_VALUE) {
                Node data = item.getValue().getData();
                String name = elementValueRetriever.getElementValue(data, "translit");
                if ("car".equals(name)) {
                    defaultIndex = i;
                    break;
                }
            }
        }
        return get(defaultIndex);
    }
}
