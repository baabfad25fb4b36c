/*
 * Drives the search history and subscription screens from the search form, checking both what they
 * show and what the storage classes hold afterwards. Tests seed storage directly through
 * SearchCriteriaHistoryRecordCollectionStorage or SearchCriteriaRecordCollectionStorage, built
 * with the form as context. They then open the screen from the form and read the stored collection
 * back to see what the screen wrote. History titles carry a time in milliseconds after "^^^",
 * built by noon, and day formats a date as the history headers show it. count and countsShown wait
 * for loading to finish before views are read.
 */
package ua.melrira.android.magazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ua.melrira.android.magazine.data.SelectableValue;
import ua.melrira.android.magazine.data.record.ClassifierRecordSurrogate;
import ua.melrira.android.magazine.data.search.SearchCriteria;
import ua.melrira.android.magazine.data.search.SearchCriteriaHistoryRecord;
import ua.melrira.android.magazine.data.search.SearchCriteriaHistoryRecordCollection;
import ua.melrira.android.magazine.data.search.SearchCriteriaRecord;
import ua.melrira.android.magazine.data.search.SearchCriteriaRecordCollection;
import ua.melrira.android.magazine.storage.SearchCriteriaHistoryRecordCollectionStorage;
import ua.melrira.android.magazine.storage.SearchCriteriaRecordCollectionStorage;

/**
 * The search history and the subscriptions, from the search form.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryAndSubscriptionsTest {

	private Host host;

	private SearchActivity startForm() throws Exception {
		host = new Host();
		return SearchResultsTest.startForm(host);
	}

	private String count(VehicleListActivity list) {
		// The count text stays empty until the list has loaded, so waiting for a length above 0
		// keeps it from being read too early.
		host.until("the count", () -> ((TextView) list.findViewById(R.id.activity_vehicle_listTextViewCount)).length() > 0, 10000);
		return ((TextView) list.findViewById(R.id.activity_vehicle_listTextViewCount)).getText().toString();
	}

	@Test
	public void aSearchLeavesAHistoryRecordThatRerunsIt() throws Exception {
		SearchActivity form = startForm();
		host.clickText("Только с фото");
		host.clickText("Найти");
		String found = count(host.until(VehicleListActivity.class, 10000));
		// The photo filter must narrow the search below the 44 that the whole class gives in the
		// subscription test.
		assertFalse(found.equals("Найдено: 44"));
		host.click(R.id.activity_vehicle_listImageViewLogo);
		host.until(SearchActivity.class, 5000);
		// Unchecks the box, so the form no longer matches; the equal count below can then only
		// come from the criteria stored in the history record.
		host.clickText("Только с фото");

		host.click(R.id.activity_searchImageViewHistory);
		host.until(SearchHistory2Activity.class, 5000);
		host.clickText("Легковые, с фото");
		VehicleListActivity rerun = host.until(VehicleListActivity.class, 10000);
		assertEquals(found, count(rerun));
		SearchCriteriaHistoryRecordCollection history = (SearchCriteriaHistoryRecordCollection) new SearchCriteriaHistoryRecordCollectionStorage(form)
				.readSerializableRecordCollection();
		// One search leaves exactly one record; rerunning it from the history adds none.
		assertEquals(1, history.size());
	}

	private static SearchCriteria cars() {
		SearchCriteria criteria = new SearchCriteria();
		criteria.setRubric(new ClassifierRecordSurrogate(SelectableValue.Type.CONCRETE_VALUE, new ClassifierRecordSurrogate.Data("4", "Легковые", "car", null)));
		return criteria;
	}

	/**
	 * Noon of the day daysAgo before today, in local time; seconds and milliseconds are kept from
	 * the current time.
	 */
	private static long noon(int daysAgo) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -daysAgo);
		c.set(Calendar.HOUR_OF_DAY, 12);
		c.set(Calendar.MINUTE, 0);
		return c.getTimeInMillis();
	}

	private static String day(int daysAgo) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(noon(daysAgo));
		// The day is padded with a space to width 2, the month with a zero, and Calendar months
		// count from 0, hence the +1.
		return String.format("%2d.%02d.%d", c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR));
	}

	/**
	 * 24 stored searches, oldest first: 3 two days ago, 10 yesterday, 10 today, one without its time. The screen keeps the
	 * last 20 and drops the one without time: 9 of yesterday and 10 of today, newest first under a header a day.
	 */
	@Test
	public void historyListsTheLast20NewestFirstByDayAndCleans() throws Exception {
		SearchActivity form = startForm();
		SearchCriteriaHistoryRecordCollection stored = new SearchCriteriaHistoryRecordCollection();
		int[] days = { 2, 1, 0 };
		int[] counts = { 3, 10, 10 };
		int n = 0;
		for (int d = 0; d < days.length; d++) {
			for (int i = 0; i < counts[d]; i++) {
				// n runs from 1 to 23, and record i of a day is i minutes past noon, so today's
				// last is "Поиск 23" at 12:09.
				stored.add(new SearchCriteriaHistoryRecord(cars(), "Поиск " + (++n) + "^^^" + (noon(days[d]) + i * 60000), false, true, 0));
			}
		}
		// The 24th record has no "^^^" part and so no time.
		stored.add(new SearchCriteriaHistoryRecord(cars(), "Поиск без времени", false, true, 0));
		SearchCriteriaHistoryRecordCollectionStorage storage = new SearchCriteriaHistoryRecordCollectionStorage(form);
		storage.writeSerializableRecordCollection(stored);

		host.click(R.id.activity_searchImageViewHistory);
		SearchHistory2Activity history = host.until(SearchHistory2Activity.class, 5000);
		ListAdapter adapter = ((ListView) history.findViewById(R.id.list)).getAdapter();
		List<String> headers = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (!adapter.isEnabled(i)) {
				headers.add((String) adapter.getItem(i));
			}
		}
		// Headers are the disabled adapter rows, newest day first; the day two days ago falls out
		// with its records.
		assertEquals("[" + day(0) + ", " + day(1) + "]", headers.toString());
		// The last 20 of 24 are records 5 to 24; dropping the one without time leaves 19 (records
		// 5 to 13 yesterday, 14 to 23 today), plus 2 headers.
		assertEquals(19 + 2, adapter.getCount());
		assertTrue(host.screen().contains("12:09\n  Поиск 23\n"));
		stored = (SearchCriteriaHistoryRecordCollection) storage.readSerializableRecordCollection();
		assertEquals(19, stored.size());
		// The screen rewrites storage trimmed to those 19, still oldest first, starting at record
		// 5.
		assertTrue(((SearchCriteriaHistoryRecord) stored.get(0)).getTitle().startsWith("Поиск 5^^^"));

		host.click(R.id.activity_vehicle_listImageViewClean);
		host.clickText("Да");
		// After cleaning, the list has no adapter at all rather than an empty one.
		assertNull(((ListView) history.findViewById(R.id.list)).getAdapter());
		assertEquals(0, storage.readSerializableRecordCollection().size());
	}

	private String rowText(int id) {
		// Looks up the id inside the filters list, which with one subscription is that row's view.
		return ((TextView) host.top().findViewById(R.id.activity_filter_managementListViewFilters).findViewById(id)).getText().toString();
	}

	private void countsShown() {
		// Counts load behind a dialog, so its going away marks the counts as shown.
		host.until("the counts", () -> host.dialog() == null, 10000);
	}

	@Test
	public void aSubscriptionIsCreatedFromTheFormCountedTurnedOffAndDeleted() throws Exception {
		SearchActivity form = startForm();
		// Clicks the menu item through the Robolectric shadow instead of opening the options menu.
		shadowOf(form).clickMenuItem(R.id.menu_main_options_subscriptions);
		FilterManagementActivity management = host.until(FilterManagementActivity.class, 5000);
		host.click(R.id.activity_filter_managementImageViewPlus);
		host.until(SearchActivity.class, 5000);
		host.clickText("Сохранить подписку");
		assertTrue(host.screen().contains("Название подписки"));
		host.clickText("Сохранить");
		host.until(FilterManagementActivity.class, 5000);
		countsShown();
		assertEquals("Легковые", rowText(R.id.activity_filter_management_itemTextViewTitle));
		assertEquals("44", rowText(R.id.activity_filter_management_itemTextViewCount));
		assertEquals("44", rowText(R.id.activity_filter_management_itemTextViewCount2));
		SearchCriteriaRecordCollectionStorage storage = new SearchCriteriaRecordCollectionStorage(form);
		assertEquals(1, storage.readSerializableRecordCollection().size());
		// Saving also writes one saved-data record alongside the subscription.
		assertEquals(1, new SearchCriteriaRecordSavedDataCollectionStorage(form).readSerializableRecordCollection().size());

		host.clickText("Выбрать все");
		host.clickText("Включить");
		countsShown();
		host.clickText("Выключить");
		countsShown();
		assertFalse(((SearchCriteriaRecord) storage.readSerializableRecordCollection().get(0)).isActive());
		// Turning it off hides the second count but keeps its space (INVISIBLE, not GONE).
		assertEquals(View.INVISIBLE, host.top().findViewById(R.id.activity_filter_management_itemTextViewCount2).getVisibility());
		host.clickText("Легковые");
		// Tapping an inactive subscription opens nothing; the management screen stays on top.
		assertEquals(management, host.top());

		host.clickText("Удалить");
		host.clickText("Да");
		countsShown();
		assertEquals(0, ((ListView) management.findViewById(R.id.activity_filter_managementListViewFilters)).getCount());
		assertEquals(0, storage.readSerializableRecordCollection().size());
		assertEquals(0, new SearchCriteriaRecordSavedDataCollectionStorage(form).readSerializableRecordCollection().size());
	}

	/** Counts are saved for active subscriptions only, so an inactive one last has none to delete. */
	@Test
	public void allSubscriptionsAreDeletedWhenTheLastIsInactive() throws Exception {
		SearchActivity form = startForm();
		SearchCriteriaRecordCollection stored = new SearchCriteriaRecordCollection();
		// The second, inactive subscription is stored last, the case the description above names.
		stored.add(new SearchCriteriaRecord(cars(), "Первая", false, true, 0));
		stored.add(new SearchCriteriaRecord(cars(), "Вторая", false, false, 0));
		SearchCriteriaRecordCollectionStorage storage = new SearchCriteriaRecordCollectionStorage(form);
		storage.writeSerializableRecordCollection(stored);
		shadowOf(form).clickMenuItem(R.id.menu_main_options_subscriptions);
		host.until(FilterManagementActivity.class, 5000);
		countsShown();
		host.clickText("Выбрать все");
		host.clickText("Удалить");
		host.clickText("Да");
		countsShown();
		assertEquals(0, storage.readSerializableRecordCollection().size());
	}
}
