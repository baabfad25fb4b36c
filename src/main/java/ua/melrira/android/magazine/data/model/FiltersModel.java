/*
 * Holds a small list of filter records that is built lazily on the first call to getRecordList and
 * exposed through size and get as FilterRecordItem values. The records come from readRecordList,
 * which in this class fills three fixed entries in memory and uses neither the URL path nor the
 * node handler. Subclasses can override that reader and the postProcessLoadedData hook.
 */
package ua.melrira.android.magazine.data.model;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import ua.melrira.android.magazine.data.DataException;
import ua.melrira.android.magazine.data.SelectableValue;
import ua.melrira.android.magazine.data.item.FilterRecordItem;
import ua.melrira.android.magazine.data.record.FilterRecord;
import ua.melrira.android.magazine.xml.NodeHandler;

public abstract class FiltersModel {
	private List<FilterRecord> recordList;
	private Context context;

	/**
	 * Reads only while recordList is null, so the list is built once and then reused.
	 */
	protected List<FilterRecord> getRecordList() throws DataException {
		if (recordList == null) {
			readData();
		}
		return recordList;
	}

	protected void setRecordList(List<FilterRecord> recordList) {
		this.recordList = recordList;
	}

	public FiltersModel(Context context) {
		this(context, 5);
	}

	public FiltersModel(Context context, int defaultSize) {
		this.context = context;
	}

	protected void readData() throws DataException {
		try {
			List<FilterRecord> nextRecordList = readRecordList();
			setRecordList(nextRecordList);
			postProcessLoadedData();
		} catch (SAXException e) {
			throw new DataException(e);
		} catch (IOException e) {
			throw new DataException(e);
		} catch (ParserConfigurationException e) {
			// Only printed, so recordList stays null and the next access reads again.
			e.printStackTrace();
		}
	}

	/**
	 * Each entry pairs a label with a number. Entries keep the order they were added in, since
	 * postProcessLoadedData does nothing here.
	 */
	protected List<FilterRecord> readRecordList() throws SAXException,
			IOException, ParserConfigurationException {
		List<FilterRecord> nextRecordList = new ArrayList<FilterRecord>();
		nextRecordList.add(new FilterRecord("2008' Mazda 3", 20));
		nextRecordList.add(new FilterRecord("2010' BMW X3", 7));
		nextRecordList.add(new FilterRecord("2010' Acura MDX", 13));
		return nextRecordList;
	}
	
	protected abstract String getClassifierUrlPath();
	
	protected NodeHandler getNodeHandler() {
		return null;
	}
	
	protected void postProcessLoadedData() {
	}

	/**
	 * The first call fills the list; with the default reader this returns 3.
	 */
	public int size() throws DataException {
		List<FilterRecord> recordList = getRecordList();
		return (recordList != null) ? recordList.size() : 0;
	}

	public FilterRecordItem get(int position) throws DataException {
		return new FilterRecordItem(SelectableValue.Type.CONCRETE_VALUE, getRecordList().get(
				position));
	}
	
	protected Context getContext() {
		return context;
	}
	
}
