/*
 * An ArrayList of SearchRecord that also carries metadata for a set of search results: the query
 * keys, a modify date, a counter, a reported total size and a download total. getSizeTotal and
 * setSizeTotal keep the total from falling below the number of records actually held. clear and
 * removeRange reset the total to zero, so after trimming the total is the remaining size unless it
 * is set again.
 */
package ua.melrira.android.magazine.data.search;

import java.util.ArrayList;
import java.util.Collection;

import ua.melrira.android.magazine.data.record.SearchRecord;

public class SearchRecordList extends ArrayList<SearchRecord> {
	
	private static final long serialVersionUID = 2514886090632976120L;
	public static int DEFAULT_CAPACITY = 80;
	/**
	 * Stays -1 until setLastSearchItemsRecieved is called, which marks that no count has been
	 * stored yet.
	 */
	public int lastSearchItemsRecieved = -1;
	
	private String keys = "";
	private String modifyDate = "";
	private int counter = 0;

	private int sizeTotal = 0;
	private int sizeDownloadTotal;
	
	public SearchRecordList() {
		this(null);
	}
	
	public SearchRecordList(Collection<? extends SearchRecord> collection) {
		this(collection, 0);
	}
	
	public SearchRecordList(Collection<? extends SearchRecord> collection, int sizeTotal) {
		// A null collection becomes an empty list sized DEFAULT_CAPACITY, because ArrayList's copy
		// constructor throws NullPointerException on null.
		super(collection==null ? new ArrayList<SearchRecord>(DEFAULT_CAPACITY) : collection);
		this.sizeTotal = sizeTotal;
	}
	public SearchRecordList(Collection<? extends SearchRecord> collection, int sizeTotal, String keys, String modifyDate) {
		super(collection==null ? new ArrayList<SearchRecord>(DEFAULT_CAPACITY) : collection);
		this.sizeTotal = sizeTotal;
		this.keys = keys;
		this.modifyDate = modifyDate;
	}
	public SearchRecordList(Collection<? extends SearchRecord> collection, int sizeTotal, String keys, String modifyDate, int counter) {
		super(collection==null ? new ArrayList<SearchRecord>(DEFAULT_CAPACITY) : collection);
		this.sizeTotal = sizeTotal;
		this.keys = keys;
		this.modifyDate = modifyDate;
		this.counter = counter;
	}

	public int getCounter() {
		return counter;
	}

	public void setCounter(int counter) {
		this.counter = counter;
	}

	public String getKeys() {
		return keys;
	}

	public void setKeys(String keys) {
		this.keys = keys;
	}

	public String getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(String modifyDate) {
		this.modifyDate = modifyDate;
	}
	
	public void setLastSearchItemsRecieved(int lastSearchItemsRecieved){
		this.lastSearchItemsRecieved = lastSearchItemsRecieved;
	}

	public int getLastSearchItemsRecieved(){
		return lastSearchItemsRecieved;
	}
	
	public int getSizeTotal() {
		// Lazily raises the stored total to the current size; for example, a total of 0 with 30
		// records returns 30 and stores it.
		if (sizeTotal < super.size()) {
			sizeTotal = super.size();
		}
		return sizeTotal;
	}
	
	public int getSizeDownloadTotal() {
		return sizeDownloadTotal;
	}
	
	public void setSizeDownloadTotal(int size) {
		sizeDownloadTotal = size;
	}
	
	public void setSizeTotal(int sizeTotal) {
		this.sizeTotal = sizeTotal < super.size() ? super.size() : sizeTotal;
	}
	
	@Override
	public void clear() {
		super.clear();
		sizeTotal = 0;
	}
	
	@Override
	public void removeRange(int start, int end) {
		super.removeRange(start, end);
		// A trimmed list loses its total, so the next getSizeTotal returns the remaining size
		// instead.
		sizeTotal = 0;
	}
	
}
