/*
 * Accumulates paged search results for one rubric in a SearchRecordList that is trimmed to
 * SearchRecordList.DEFAULT_CAPACITY. loadNextPage decides whether another page is due, and
 * readData fetches it through readPage. readData then drops the oldest records to make room,
 * appends the new ones and copies the server's total, keys and modify date onto the list. Only
 * after that does it advance page. Subclasses supply the search parameters, and the remaining
 * methods read and write positions in the held list directly.
 */
package ua.melrira.android.magazine.data.model;

import android.content.Context;

import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import ua.melrira.android.magazine.TestModeParams;
import ua.melrira.android.magazine.data.DataException;
import ua.melrira.android.magazine.data.SelectableValue;
import ua.melrira.android.magazine.data.adapter.DataAdapter;
import ua.melrira.android.magazine.data.item.SearchRecordItem;
import ua.melrira.android.magazine.data.record.SearchRecord;
import ua.melrira.android.magazine.data.search.SearchRecordList;
import ua.melrira.android.magazine.utils.MyLog;

public abstract class VehicleListModel {
	TestModeParams mTMParams;
	int MAX_SEARCHLIST_SIZE=0;
	protected String rubricTranslit;
	protected SearchRecordList recordList;
	protected int page;
	/**
	 * Record count of the last page read; -1 until the first read completes.
	 */
	private int searchItemsDownloadedSize;
	private int itemsDownloadedSizeTotal;
	private Context context;
	private String keys;
	private String modifyDate;

	public VehicleListModel(Context context, String _rubricTranslit) {
		recordList = new SearchRecordList();
		page = 0;
		searchItemsDownloadedSize = -1;
		itemsDownloadedSizeTotal = 0;
		keys="";
		modifyDate="";
		this.context = context;
		rubricTranslit = _rubricTranslit;
	}

	public int getPage() {
		return page;
	}

	public int getSearchItemsDownloadedSize() {
		return searchItemsDownloadedSize;
	}

	public int getItemsDownloadedSizeTotal() {
		// Refreshes the cached count from the list, whose download total keeps counting every
		// downloaded record even after trimming.
		itemsDownloadedSizeTotal = getRecordList().getSizeDownloadTotal();
		return itemsDownloadedSizeTotal;
	}

	protected SearchRecordList getRecordList() {
		return recordList;
	}

	protected void setRecordList(SearchRecordList recordList) {
		this.recordList = recordList;
	}

	/**
	 * Resetting page to 0 makes the next loadNextPage read page 1 whatever the totals say. The
	 * server total, the keys and the last page count keep their values.
	 */
	public void clear() {
		recordList.clear();
		recordList.setSizeDownloadTotal(0);
		page = 0;
	}

	public void loadNextPage() throws DataException {
		MyLog.v(getClass().getName(), "loadNextPage() {");
		// Page 0 always loads. After that, a page loads only while fewer records have been
		// downloaded than the server total, counting records that trimming has since dropped.
		if (page == 0 || recordList.getSizeDownloadTotal() < recordList.getSizeTotal()) {
			MyLog.v(getClass().getName(), "reading data, page+1: " +
											Integer.toString(page + 1));
			readData(page + 1);
			MyLog.v(getClass().getName(), "reading data done");
		}
		MyLog.v(getClass().getName(), "loadNextPage() }");
	}

	protected void readData(int _page) throws DataException {
		MyLog.v(getClass().getName(), "readData(" + Integer.toString(_page) +
										")");
		try {
			SearchRecordList nextRecordList = readPage(_page);
			searchItemsDownloadedSize = nextRecordList.size();
			// Running total of downloaded records. It keeps growing after old records are dropped,
			// so it can exceed size().
			recordList.setSizeDownloadTotal(recordList.getSizeDownloadTotal() + searchItemsDownloadedSize);
			MyLog.v(getClass().getName(),
							"readData(" + Integer.toString(_page) + ") recordList.getSizeTotal()=" + Integer.toString(recordList.getSizeTotal()));

			// keep the list within its capacity by dropping the oldest items
			int removeSize = recordList.size()
											+ nextRecordList.size() -
											SearchRecordList.DEFAULT_CAPACITY;
			recordList.setLastSearchItemsRecieved(nextRecordList.size());
			// If the capacity were 100, with 90 records held and 20 arriving, removeSize would be
			// 10 and the first 10 records would go.
			if (removeSize > 0) {
				recordList.removeRange(0, removeSize);
			}
			recordList.addAll(nextRecordList);

			recordList.setSizeTotal(nextRecordList.getSizeTotal());
			recordList.setKeys(nextRecordList.getKeys());
			recordList.setModifyDate(nextRecordList.getModifyDate());
			// Set last, so a read that throws leaves page unchanged and loadNextPage asks for the
			// same page again.
			page = _page;

		} catch (SAXException e) {
			throw new DataException(e);
		} catch (IOException e) {
			throw new DataException(e);
		} catch (ParserConfigurationException e) {
			// Only printed, so no DataException reaches the caller and page stays as it was.
			e.printStackTrace();
		}
		MyLog.v(getClass().getName(), "readData(" + Integer.toString(_page) +
										")");
	}

	protected SearchRecordList readPage(int _page) throws SAXException, IOException, ParserConfigurationException, DataException {
		List<String> _searchParams = getSearchParams();

		if (_searchParams != null)
			MyLog.v(getClass().getName(),
							"----------- SearchRecordList.length=" + _searchParams.size());
		else
			MyLog.v(getClass().getName(), "----------- SearchRecordList.length=null");
		
		Long t1 = System.currentTimeMillis();
	    MyLog.v(getClass().getName(),"---- readRecordList started");
	    
	    SearchRecordList nextRecordList = null;

		
		// A fresh TestModeParams is read for every page. Test modes 2 and 3 use getSearchResults,
		// and every other mode uses getSearchResults2.
		mTMParams = new TestModeParams();
		if ((mTMParams.getTestMode() != 2) && (mTMParams.getTestMode() != 3)) {
			MyLog.v(getClass().getName(), "readRecordList = , 2");
			nextRecordList = new DataAdapter(
					new int[] {3 /* retry count */}).getSearchResults2(
					_page, _searchParams, rubricTranslit, getContext());

		} else {
			MyLog.v(getClass().getName(), "readRecordList = , 1");
			nextRecordList = new DataAdapter(
					new int[] {3 /* retry count */}).getSearchResults(
					_page, _searchParams, rubricTranslit, getContext());
	
		}
		mTMParams = null;
		
		// These copies serve getKeys and getModifyDate; readData also puts the same values on the
		// list.
		keys=nextRecordList.getKeys();
		modifyDate=nextRecordList.getModifyDate();
		
		MyLog.v(getClass().getName(), "------- keys="+keys);
	    
	    
	    MyLog.v(getClass().getName(),"---- readRecordList finished");
	    Long t2 = System.currentTimeMillis();
	    
	    MyLog.v(getClass().getName(),"---- readPage in " + Long.toString(t2.longValue()-t1.longValue()) + "ms");

		return nextRecordList;
	}
	
	protected abstract List<String> getSearchParams();
	

	public String getKeys() {
		return keys;
	}

	public String getModifyDate() {
		return modifyDate;
	}


	public int size() {
		MyLog.v("VehicleListModel.size()", " --- " + "VehicleListModel.size()");

		List<SearchRecord> recordList = getRecordList();

		MyLog.v("VehicleListModel.size()", " --- " + "VehicleListModel.size()=" +
										(recordList != null ? recordList.size()
														: 0));
		return (recordList != null) ? recordList.size() : 0;
	}

	public int realSize() {
		return this.size();
	}

	public int sizeTotal() {
		return getRecordList().getSizeTotal();
	}

	/**
	 * Always reports DEFAULT_CAPACITY, the bound readData trims to, and stores it in
	 * MAX_SEARCHLIST_SIZE.
	 */
	public int getCapacity() {// returns Maximum VehicleListModel size
		// value
		getRecordList();
		  {
			MAX_SEARCHLIST_SIZE = SearchRecordList.DEFAULT_CAPACITY;
		}
		return MAX_SEARCHLIST_SIZE;
	}

	public SearchRecordItem get(int position) {
		return new SearchRecordItem(SelectableValue.Type.CONCRETE_VALUE,
										getRecordList().get(position));
	}

	/**
	 * Overwrites a record in place; position must be below size().
	 */
	public void put(int position, SearchRecordItem searchRecordItem) {
		getRecordList().set(position, searchRecordItem.getValue());
	}

	public void put(int position, SearchRecord searchRecord) {
		getRecordList().set(position, searchRecord);
	}

	protected Context getContext() {
		return context;
	}

	/**
	 * Positions map one to one onto list indexes here, so getConcrete and getListed return the
	 * same item as get.
	 */
	public int getConcretePosition(int _position) {
		return _position;
	}

	public SearchRecordItem getConcrete(int _position) {
		return get(_position);
	}

	public SearchRecordItem getListed(int _position) {
		return get(_position);
	}

}
