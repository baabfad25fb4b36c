package ua.melrira.android.magazine.data.search;

import java.io.Serializable;

/**
 * One stored subscription: the search criteria, the title the user gave it, the selection and
 * on/off flags of the subscriptions list and the last total count (-111 while it is loading).
 */
public class SearchCriteriaRecord implements Serializable {

	private static final long serialVersionUID = -3071836459108624451L;

	private SearchCriteria searchCriteria;
	private String title;
	private boolean selected;
	private boolean active;
	private int count;

	public SearchCriteriaRecord(SearchCriteria searchCriteria, String title, boolean selected, boolean active, int count) {
		this.searchCriteria = searchCriteria;
		this.title = title;
		this.selected = selected;
		this.active = active;
		this.count = count;
	}

	public SearchCriteria getSearchCriteria() {
		return searchCriteria;
	}

	public String getTitle() {
		return title;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
