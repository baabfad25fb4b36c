package ua.melrira.android.magazine.data.search;

/**
 * One search of the history. Its title is the criteria summary followed by "^^^" and the time of
 * the search in milliseconds.
 */
public class SearchCriteriaHistoryRecord extends SearchCriteriaRecord {

	private static final long serialVersionUID = 4467126014530952637L;

	public SearchCriteriaHistoryRecord(SearchCriteria searchCriteria, String title, boolean selected, boolean active, int count) {
		super(searchCriteria, title, selected, active, count);
	}
}
