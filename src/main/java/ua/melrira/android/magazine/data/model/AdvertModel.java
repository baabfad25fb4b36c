/*
 * Lazily loads one advert record for a URL path supplied by a subclass and exposes it as a record
 * or a selectable item. getRecord loads through DataAdapter.getAdvert and getRecord2 through
 * getAdvert2, but both store into the same field, so whichever loads first is what the other
 * returns later. A loaded record is handed to the postProcessLoadedData hook, and parse or I/O
 * failures surface as DataException.
 */
package ua.melrira.android.magazine.data.model;

import android.content.Context;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import ua.melrira.android.magazine.data.DataException;
import ua.melrira.android.magazine.data.SelectableValue;
import ua.melrira.android.magazine.data.adapter.DataAdapter;
import ua.melrira.android.magazine.data.item.AdvertRecordItem;
import ua.melrira.android.magazine.data.record.AdvertRecord;
import ua.melrira.android.magazine.utils.MyLog;

public abstract class AdvertModel {
    private AdvertRecord record;
    private Context context;

    /**
     * Get record for used by view processing.
     *
     * @return record
     */
    protected AdvertRecord getRecord() throws DataException {
        // A null record triggers a load on every call, so a fetch that returned null is retried
        // the next time.
        if (record == null) {
            readData();
        }
        return record;
    }
    
    public AdvertRecord getRecord2() throws DataException {
        if (record == null) {
            readData2();
        }
        return record;
    }    
    
    /**
     * Returns whatever is cached without loading; it is null until a load or setRecord2 has stored
     * a record.
     */
    public AdvertRecord getRecord3() {
        return record;
    }    

    /**
     * Set model record.
     *
     * @param record record
     */
    protected void setRecord(AdvertRecord record) {
        this.record = record;
    }
    
    public void setRecord2(AdvertRecord record) {
        this.record = record;
    }    

    public AdvertModel(Context context) {
        this.context = context;
    }

    /**
     * Model read all data and stores it into
     * record and related fields.
     */
    protected void readData() throws DataException {
        try {
        	AdvertRecord record = readRecord();
            // The record is stored before the hook runs, so an override of postProcessLoadedData
            // can read it.
            setRecord(record);
            postProcessLoadedData();
        } catch (SAXException e) {
            throw new DataException(e);
        } catch (IOException e) {
            throw new DataException(e);
        } catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
    }
    
    protected void readData2() throws DataException {
        try {
        	AdvertRecord record = readRecord2();
            setRecord(record);
            postProcessLoadedData();
        } catch (SAXException e) {
            throw new DataException(e);
        } catch (IOException e) {
            throw new DataException(e);
        } catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
    }    

    protected AdvertRecord readRecord() throws SAXException, IOException, ParserConfigurationException, DataException {
    	AdvertRecord readRecord;
        // Each read builds a fresh DataAdapter, and the advert is fetched from the subclass path
        // with this model's context.
        DataAdapter dataAdapter = new DataAdapter(new int[] { 3 });
		readRecord = dataAdapter.getAdvert(getAdvertUrlPath(), getContext());
		if (readRecord == null) MyLog.v("advertModel.readRecord()", "readRecord==null"); else MyLog.v("advertModel.readRecord()", "readRecord!=null");
        return readRecord;        
    }
    
    protected AdvertRecord readRecord2() throws SAXException, IOException, ParserConfigurationException, DataException {
    	AdvertRecord readRecord;
        DataAdapter dataAdapter = new DataAdapter(new int[] { 3 });
		readRecord = dataAdapter.getAdvert2(getAdvertUrlPath(), getContext());
        return readRecord;        
    }    

    /**
     * Hook for subclasses; the base does nothing after a load.
     */
    protected void postProcessLoadedData() {
        // do nothing
    }
    
    protected abstract String getAdvertUrlPath();

    public AdvertRecordItem getItem() throws DataException {
    	AdvertRecord record = getRecord();
        // A null record gives an UNDEFINED item wrapping null, and any other record gives a
        // CONCRETE_VALUE item, so getSurrogate on the result only reads the record in the concrete
        // case.
        return new AdvertRecordItem(
                record != null ? SelectableValue.Type.
                        CONCRETE_VALUE : SelectableValue.Type.UNDEFINED,
                        record);
    }
    
    public AdvertRecordItem getItem2() throws DataException {
    	AdvertRecord record = getRecord2();
        return new AdvertRecordItem(
                record != null ? SelectableValue.Type.
                        CONCRETE_VALUE : SelectableValue.Type.UNDEFINED,
                        record);
    }

    protected Context getContext() {
        return context;
    }
}
