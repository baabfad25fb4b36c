/*
 * Loads a list of classifier records through DataAdapter from a path that each subclass supplies,
 * caches it in recordList and hands out entries as ClassifierRecordItem values. Three lazy
 * getters, getRecordList, getRecordList_1 and getRecordList2, each load on first use through their
 * own read method. size, get, get_1, size2 and get2 sit on top of those getters. Every read stores
 * its result through setRecordList, so all paths share one cached list, and whichever path runs
 * first decides which reader and which sort were used. The sorting steps order records by their
 * title element.
 */
package ua.melrira.android.magazine.data.model;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import ua.melrira.android.magazine.data.DataException;
import ua.melrira.android.magazine.data.SelectableValue;
import ua.melrira.android.magazine.data.adapter.DataAdapter;
import ua.melrira.android.magazine.data.item.ClassifierRecordItem;
import ua.melrira.android.magazine.data.record.ClassifierRecord;
import ua.melrira.android.magazine.utils.MyLog;
import ua.melrira.android.magazine.xml.NodeHandler;
import ua.melrira.android.magazine.xml.NodeValueRetriever;

public abstract class ClassifierModel {
	/**
	 * Shared cache for every getter. Null means nothing has been stored yet, and that is what
	 * makes a getter start a read.
	 */
	public List<ClassifierRecord> recordList;
	/**
	 * Set together with recordList in setRecordList, so it refers to the same list object and sees
	 * the same sort order. getRecordList_Popular returns it without loading, so it stays null
	 * until some read has run.
	 */
	private List<ClassifierRecord> recordList_Popular;
	private Context context;

	/**
	 * Loads only while recordList is null. readData keeps a load that yields nothing as an empty
	 * list, so the adapters, which ask for the size on the UI thread, don't load again there.
	 */
	protected List<ClassifierRecord> getRecordList() throws DataException {
		if (recordList == null) {
			readData();
		}
		return recordList;
	}

	/**
	 * Loads through readData_1, which fetches with getClassifier2 and then sorts with
	 * postProcessLoadedData.
	 */
	protected List<ClassifierRecord> getRecordList_1() throws DataException {
		if (recordList == null) {
			readData_1();
		}
		return recordList;
	}

	protected List<ClassifierRecord> getRecordList_Popular()
			throws DataException {
		return recordList_Popular;
	}

	/**
	 * Loads through readData2. That method stores a null result as null, so a load that yields
	 * nothing is tried again on the next call.
	 */
	protected List<ClassifierRecord> getRecordList2() throws DataException {
		if (recordList == null) {
			MyLog.v("--- ClassifierModel: going to read recordList", "...");
			readData2();
		}
		return recordList;
	}

	protected void setRecordList(List<ClassifierRecord> recordList) {
		this.recordList = recordList;
		this.recordList_Popular = recordList;
	}

	public ClassifierModel(Context context) {
		this(context, 100);
	}

	public ClassifierModel(Context context, int defaultSize) {
		this.context = context;
	}

	public void readData() throws DataException {
		try {
			List<ClassifierRecord> nextRecordList = readRecordList();
			setRecordList(nextRecordList != null ? nextRecordList : new ArrayList<ClassifierRecord>());
			// A null list (nothing loaded) skips the sort.
			if (nextRecordList != null) {
				MyLog.v("--- ClassifierModel:", " " + "readData()"
						+ " setRecordList() done" + ", size()="
						+ nextRecordList.size());
				postProcessLoadedData();
			} else
				MyLog.v("--- ClassifierModel:", " " + "readData()"
						+ " setRecordList() = null");

		} catch (SAXException e) {
			throw new DataException(e);
		} catch (IOException e) {
			throw new DataException(e);
		} catch (ParserConfigurationException e) {
			// A parser configuration failure is only printed, not rethrown, so recordList keeps
			// its earlier value and the caller gets no DataException.
			e.printStackTrace();
		}
	}

	public void readData_1() throws DataException {
		try {
			List<ClassifierRecord> nextRecordList = readRecordList_1();
			setRecordList(nextRecordList);
			MyLog.v("--- ClassifierModel:", " " + "readData()"
					+ " setRecordList() done" + ", size()="
					+ nextRecordList.size());
			postProcessLoadedData();
		} catch (SAXException e) {
			throw new DataException(e);
		} catch (IOException e) {
			throw new DataException(e);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
	}

	public void readData2() throws DataException {
		try {
			List<ClassifierRecord> nextRecordList = readRecordList2();
			setRecordList(nextRecordList);
			MyLog.v("--- ClassifierModel:", " " + "readData2()"
					+ " setRecordList() done");
			// Only a non-empty list is sorted, so an empty result is cached as empty without
			// calling postProcessLoadedData2.
			if (nextRecordList != null) {
				if (!nextRecordList.isEmpty())
					postProcessLoadedData2();
				MyLog.v("--- ClassifierModel:", " " + "readData2()"
						+ " postProcesLoadedData2() done" + ", size()="
						+ nextRecordList.size());
			}
		} catch (SAXException e) {
			throw new DataException(e);
		} catch (IOException e) {
			throw new DataException(e);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same load as readData2 but with no sort, so records keep the order that getClassifier2
	 * returned.
	 */
	public void readData3() throws DataException {
		try {
			List<ClassifierRecord> nextRecordList = readRecordList2();
			setRecordList(nextRecordList);
			MyLog.v("--- ClassifierModel:", " " + "readData2()"
					+ " setRecordList() done(3)");
		} catch (SAXException e) {
			throw new DataException(e);
		} catch (IOException e) {
			throw new DataException(e);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses getClassifier. readRecordList_1 and readRecordList2 are identical to each other and
	 * differ from this one only in calling getClassifier2.
	 */
	protected List<ClassifierRecord> readRecordList() throws SAXException,
			IOException, ParserConfigurationException, DataException {
		List<ClassifierRecord> nextRecordList = new DataAdapter(
				new int[] { 3 /* retry count */}).getClassifier(
				getClassifierUrlPath(), getNodeHandler(), getContext());
		return nextRecordList;
	}

	protected List<ClassifierRecord> readRecordList_1() throws SAXException,
			IOException, ParserConfigurationException, DataException {
		List<ClassifierRecord> nextRecordList = new DataAdapter(
				new int[] { 3 /* retry count */}).getClassifier2(
				getClassifierUrlPath(), getNodeHandler(), getContext());
		return nextRecordList;
	}

	protected List<ClassifierRecord> readRecordList2() throws SAXException,
			IOException, ParserConfigurationException, DataException {
		List<ClassifierRecord> nextRecordList = new DataAdapter(
				new int[] { 3 /* retry count */}).getClassifier2(
				getClassifierUrlPath(), getNodeHandler(), getContext());
		return nextRecordList;
	}

	protected abstract String getClassifierUrlPath();

	/**
	 * Subclasses may override this to pass a parser handler to DataAdapter; the default passes
	 * null.
	 */
	protected NodeHandler getNodeHandler() {
		return null;
	}

	protected void postProcessLoadedData() throws DataException {
		// Runs right after setRecordList stored a non-null list, so getRecordList returns that
		// list and does not read again. The sort is in place with String.compareTo, so it is
		// case-sensitive: the titles Audi, BMW and audi end up in that order.
		Collections.sort(getRecordList(), new Comparator<ClassifierRecord>() {
			@Override
			public int compare(ClassifierRecord o1, ClassifierRecord o2) {
				String s1 = NodeValueRetriever.getElementValue(o1.getData(),
						"title");
				String s2 = NodeValueRetriever.getElementValue(o2.getData(),
						"title");
				return s1.compareTo(s2);
			}

		});

	}

	protected void postProcessLoadedData2() throws DataException {
		// Same title sort, reached from readData2 only after it checked that the list is
		// non-empty, so getRecordList2 does not reload.
		Collections.sort(getRecordList2(), new Comparator<ClassifierRecord>() {
			@Override
			public int compare(ClassifierRecord o1, ClassifierRecord o2) {
				String s1 = NodeValueRetriever.getElementValue(o1.getData(),
						"title");
				String s2 = NodeValueRetriever.getElementValue(o2.getData(),
						"title");
				return s1.compareTo(s2);
			}

		});

	}

	/**
	 * The first call triggers a load through getRecordList; a null list counts as size 0.
	 */
	public int size() throws DataException {
		List<ClassifierRecord> recordList = getRecordList();
		return (recordList != null) ? recordList.size() : 0;
	}

	public int size2() throws DataException {
		List<ClassifierRecord> recordList = getRecordList2();
		return (recordList != null) ? recordList.size() : 0;
	}

	/**
	 * position must be below size(). The record is wrapped as a CONCRETE_VALUE item.
	 */
	public ClassifierRecordItem get(int position) throws DataException {
		return new ClassifierRecordItem(SelectableValue.Type.CONCRETE_VALUE,
				getRecordList().get(position));
	}

	public ClassifierRecordItem get_1(int position) throws DataException {
		return new ClassifierRecordItem(SelectableValue.Type.CONCRETE_VALUE,
				getRecordList_1().get(position));
	}

	/**
	 * Never indexes a null or empty list: both cases give an item holding a null record, whatever
	 * the position.
	 */
	public ClassifierRecordItem get2(int position) throws DataException {
		return (getRecordList2() == null) ? new ClassifierRecordItem(
				SelectableValue.Type.CONCRETE_VALUE, null)
				: (getRecordList2().isEmpty()) ? new ClassifierRecordItem(
						SelectableValue.Type.CONCRETE_VALUE, null) : new ClassifierRecordItem(
						SelectableValue.Type.CONCRETE_VALUE, getRecordList2().get(position));
	}

	protected Context getContext() {
		return context;
	}

}
