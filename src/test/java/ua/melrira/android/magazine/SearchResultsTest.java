/*
 * Drives the app through Robolectric from its launcher start to the search results, the favourites
 * screen and a subscription's results, checking what is shown and what is stored. Each test calls
 * startForm first, because it sets the shared host that search, pick and the waits use. rows takes
 * a fresh snapshot of the list adapter on each call, so the waits re-read it until new pages or
 * data arrive. field reads one named element out of a record's XML data. The favourites and
 * subscription tests write collections through the storage classes before they open a screen, then
 * read the same storage back to check what the screen saved or deleted.
 */
package ua.melrira.android.magazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ua.melrira.android.magazine.data.SelectableValue;
import ua.melrira.android.magazine.data.favorites.FavoritesRecord;
import ua.melrira.android.magazine.data.favorites.FavoritesRecordCollection;
import ua.melrira.android.magazine.data.record.AdvertRecordSurrogate;
import ua.melrira.android.magazine.data.record.ClassifierRecordSurrogate;
import ua.melrira.android.magazine.data.record.SearchRecord;
import ua.melrira.android.magazine.data.search.SearchCriteria;
import ua.melrira.android.magazine.data.search.SearchCriteriaRecord;
import ua.melrira.android.magazine.data.search.SearchCriteriaRecordCollection;
import ua.melrira.android.magazine.storage.FavoritesRecordCollectionStorage;
import ua.melrira.android.magazine.storage.SearchCriteriaRecordCollectionStorage;
import ua.melrira.android.magazine.xml.NodeValueRetriever;

/**
 * The results list from the search form, paged and sorted; favourites; a subscription's results.
 * The stand-in holds 44 cars (stubs/server/data/adverts.tsv).
 */
@RunWith(RobolectricTestRunner.class)
public class SearchResultsTest {

	/**
	 * Set anew by startForm() in each test. search, pick and the lambdas given to until read it,
	 * so calling them before startForm fails on null.
	 */
	private Host host;

	private SearchActivity startForm() throws Exception {
		host = new Host();
		// Delegates to the static overload so other tests in the package can start the app the
		// same way with their own Host.
		return startForm(host);
	}

	/** Starts the app as its launcher does, up to the search form. */
	static SearchActivity startForm(Host host) {
		host.start(HomeActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		// The limit here is twice the one used for later screens, because the splash runs before
		// the form appears.
		SearchActivity form = host.until(SearchActivity.class, 20000);
		// Lets the form's pending work run before the caller starts tapping it.
		host.run(500);
		return form;
	}

	private VehicleListActivity search() {
		// The list activity can appear before its first page is loaded, so a second wait requires
		// at least one row.
		host.clickText("Найти");
		VehicleListActivity list = host.until(VehicleListActivity.class, 10000);
		host.until("the first page", () -> rows(list).size() > 0, 10000);
		return list;
	}

	private static ListView listView(VehicleListActivity list) {
		return (ListView) list.findViewById(R.id.activity_vehicle_listListViewAdverts);
	}

	/**
	 * Returns a new list on every call rather than a live view of the adapter. The until lambdas
	 * call it again on each check so they see rows added by later pages.
	 */
	private static List<SearchRecord> rows(VehicleListActivity list) {
		List<SearchRecord> rows = new ArrayList<SearchRecord>();
		ListView listView = listView(list);
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			// Every adapter item is cast to SearchRecord, so an adapter holding anything else
			// fails here with a ClassCastException.
			rows.add((SearchRecord) listView.getAdapter().getItem(i));
		}
		return rows;
	}

	private static String field(SearchRecord row, String name) {
		// Values come back as text. Callers compare dates as strings and parse prices to int
		// themselves.
		return NodeValueRetriever.getElementValue(row.getData(), name);
	}

	private static String text(VehicleListActivity list, int id) {
		return ((TextView) list.findViewById(id)).getText().toString();
	}

	@Test
	public void searchFromTheFormPagesWhileScrollingAndSorts() throws Exception {
		startForm();
		VehicleListActivity list = search();
		// The header counts all 44 matches, while the adapter holds only the first page of 20.
		assertEquals("Найдено: 44", text(list, R.id.activity_vehicle_listTextViewCount));
		assertEquals(20, rows(list).size());
		for (int pages = 2; pages <= 3; pages++) {
			// For page 2 this expects 40 rows. For page 3 it expects min(44, 60) = 44, so the last
			// page carries only the remaining 4.
			final int expected = Math.min(44, pages * 20);
			// Selecting the last row scrolls the list to its end, which is what makes the next
			// page load.
			listView(list).setSelection(listView(list).getCount() - 1);
			host.until("page " + pages, () -> rows(list).size() == expected, 10000);
		}
		List<SearchRecord> rows = rows(list);
		for (int i = 1; i < rows.size(); i++) {
			// The dates are compared as raw strings, so the check holds only while the date text
			// sorts in the same order as the dates.
			assertTrue("newest first", field(rows.get(i - 1), "date_last_modify").compareTo(field(rows.get(i), "date_last_modify")) >= 0);
		}

		host.click(R.id.activity_vehicle_listButtonSort);
		host.clickText("Сначала дешевле");
		// A new sort reloads from the first page, so the wait wants exactly 20 rows again and 5500
		// at the top.
		host.until("the cheapest first", () -> rows(list).size() == 20 && "5500".equals(field(rows(list).get(0), "price")), 10000);
		assertEquals("the list starts again at its top", 0, listView(list).getFirstVisiblePosition());
		rows = rows(list);
		for (int i = 1; i < rows.size(); i++) {
			// Prices are parsed before comparing: as strings "11500" would sort before "5500".
			assertTrue("price up", Integer.parseInt(field(rows.get(i - 1), "price")) <= Integer.parseInt(field(rows.get(i), "price")));
		}
		assertEquals("Сначала дешевле", text(list, R.id.activity_vehicle_listButtonSort));

		// The row's id must come back as the key of the AdvertRecordSurrogate that the detail
		// screen receives in its "advert" extra.
		String key = rows.get(0).getId();
		host.clickText(field(rows.get(0), "title"));
		AdvertRecordSurrogate advert = host.until(VehicleActivity.class, 5000).getIntent().getParcelableExtra("advert");
		assertEquals(key, advert.getValue().getKey());
	}

	@Test
	public void searchByMakeAndPriceRangeListsOnlyMatchingAdverts() throws Exception {
		startForm();
		// Each picker step is followed by run(1500) so the next list or dialog is in place before
		// clickText looks for its text.
		host.click(R.id.activity_searchCriteriaButtonMakeModel);
		host.run(1500);
		host.clickText("BMW (14)");
		host.run(1500);
		host.clickText("OK");
		host.click(R.id.activity_searchCriteriaButtonPrice);
		// Each bound starts as "Любая"; the first tap and pick set one bound, and the second tap
		// reaches the bound still showing "Любая".
		host.clickText("Любая");
		pick("10000");
		host.clickText("Любая");
		pick("30000");
		host.clickText("Готово");
		host.until(SearchActivity.class, 5000);
		VehicleListActivity list = search();
		// BMW cars of the stand-in at 11500, 17500, 26500 and 27000
		assertEquals("Найдено: 4", text(list, R.id.activity_vehicle_listTextViewCount));
		// Every row must be a BMW whose price is inside the inclusive range 10000..30000.
		for (SearchRecord row : rows(list)) {
			assertTrue(field(row, "title").startsWith("BMW "));
			int price = Integer.parseInt(field(row, "price"));
			assertTrue(price >= 10000 && price <= 30000);
		}
	}

	/** Scrolls the list of the picker on top to the row with the text and taps it. */
	private void pick(String text) {
		host.run(500);
		// The search covers the top activity's whole window, so the picker dialog's list is found
		// inside it.
		ListView listView = findList(host.top().getWindow().getDecorView());
		for (int i = 0; i < listView.getCount(); i++) {
			// getView with a null convertView builds a row for every position, including rows not
			// yet on screen, so the text can be found before scrolling.
			if (hasText(listView.getAdapter().getView(i, null, listView), text)) {
				// Scrolling to the row first puts it on screen, so clickText can reach it.
				listView.setSelection(i);
				host.run(200);
				host.clickText(text);
				return;
			}
		}
		// Fails the test when no row of the list carries the text.
		throw new AssertionError("no " + text + " to pick");
	}

	private static ListView findList(View v) {
		// Depth-first, parent before children: the first ListView that is shown wins, and null
		// means none was found.
		if (v instanceof ListView && v.isShown()) {
			return (ListView) v;
		}
		// The instanceof test in the loop condition stops the descent at leaf views.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView found = findList(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static boolean hasText(View v, String text) {
		// The match is exact after trimming, so "10000" does not match a row reading "100000".
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) {
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (hasText(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	private static FavoritesRecord favorite(String key) {
		// Only the key is set. The favourites screen has to load titles and other details itself,
		// which is why the test waits for a title.
		return new FavoritesRecord(new AdvertRecordSurrogate(SelectableValue.Type.CONCRETE_VALUE, new AdvertRecordSurrogate.Data(key)));
	}

	@Test
	public void favouritesFromTheMenuListWhatIsStoredAndDeleteOne() throws Exception {
		SearchActivity form = startForm();
		FavoritesRecordCollection stored = new FavoritesRecordCollection();
		stored.add(favorite("1-100001-1"));
		stored.add(favorite("1-100002-1"));
		// The two favourites are written before the menu opens the screen, so it lists them from
		// storage.
		new FavoritesRecordCollectionStorage(form).writeSerializableRecordCollection(stored);

		shadowOf(form).clickMenuItem(R.id.menu_main_options_favorites);
		VehicleListActivity favorites = host.until(FavoritesActivity.class, 5000);
		// Rows can exist before their data is filled, so the wait also requires the second row's
		// title to be non-null.
		host.until("the stored adverts", () -> rows(favorites).size() == 2 && field(rows(favorites).get(1), "title") != null, 10000);
		assertEquals("BMW 318", field(rows(favorites).get(0), "title"));
		assertEquals("BMW 320", field(rows(favorites).get(1), "title"));
		assertEquals("Найдено: 2", text(favorites, R.id.activity_vehicle_listTextViewCount));

		// Lets the list lay out its child views, so getChildAt(0) returns the first row's view.
		host.run(200);
		listView(favorites).getChildAt(0).findViewById(R.id.activity_vehicle_list_itemCheckBoxSelected).performClick();
		host.click(R.id.activity_vehicle_listButtonDelete);
		host.clickText("Да");
		// Only the ticked first row is gone, both on screen and in storage, leaving 1-100002-1.
		assertEquals(1, rows(favorites).size());
		assertEquals("1-100002-1", rows(favorites).get(0).getId());
		stored = (FavoritesRecordCollection) new FavoritesRecordCollectionStorage(form).readSerializableRecordCollection();
		assertEquals(1, stored.size());
		assertEquals("1-100002-1", ((FavoritesRecord) stored.get(0)).getAdvertRecordSurrogate().getValue().getKey());

		host.click(R.id.activity_vehicle_listButtonDeleteAll);
		host.clickText("Да");
		assertEquals(0, rows(favorites).size());
		// Delete-all must empty the stored collection as well as the list.
		assertEquals(0, new FavoritesRecordCollectionStorage(form).readSerializableRecordCollection().size());
	}

	/**
	 * A subscription last saw the advert 1-100023-1 (2 hours old, like 1-100026-1); four cars are half an hour old.
	 * The subscriptions screen counts 5 new of 44, the results mark those 5, and what they showed is saved, so the
	 * new count falls to 0. Deleted from its results, it is gone; a plain search afterwards marks nothing.
	 */
	@Test
	public void subscriptionResultsMarkNewAdvertsAndSaveWhatWasSeen() throws Exception {
		SearchActivity form = startForm();
		VehicleListActivity plain = search();
		String seenDate = null;
		// Only the first page of 20 rows is scanned, so 1-100023-1 has to be among them. If it is
		// not, seenDate stays null.
		for (SearchRecord row : rows(plain)) {
			if (row.getId().equals("1-100023-1")) {
				seenDate = field(row, "date_last_modify");
			}
		}
		// The logo goes back to the search form, whose activity serves as the Context for the
		// storage writes below.
		host.click(R.id.activity_vehicle_listImageViewLogo);
		host.until(SearchActivity.class, 5000);

		SearchCriteria criteria = new SearchCriteria();
		criteria.setRubric(new ClassifierRecordSurrogate(SelectableValue.Type.CONCRETE_VALUE, new ClassifierRecordSurrogate.Data("4", "Легковые", "car", null)));
		SearchCriteriaRecordCollection subscriptions = new SearchCriteriaRecordCollection();
		subscriptions.add(new SearchCriteriaRecord(criteria, "Легковые", false, true, 0));
		new SearchCriteriaRecordCollectionStorage(form).writeSerializableRecordCollection(subscriptions);
		SearchCriteriaRecordSavedDataCollection saved = new SearchCriteriaRecordSavedDataCollection();
		saved.add(new SearchCriteriaSavedDataRecord(0, 0, "1-100023-1", seenDate));
		new SearchCriteriaRecordSavedDataCollectionStorage(form).writeSerializableRecordCollection(saved);

		shadowOf(form).clickMenuItem(R.id.menu_main_options_subscriptions);
		FilterManagementActivity management = host.until(FilterManagementActivity.class, 5000);
		// The counts are ready once no dialog is open.
		host.until("the counts", () -> host.dialog() == null, 10000);
		assertEquals("5", rowText(management, R.id.activity_filter_management_itemTextViewCount));
		assertEquals("44", rowText(management, R.id.activity_filter_management_itemTextViewCount2));

		host.clickText("Легковые");
		VehicleListActivity results = host.until(FilterActivity.class, 5000);
		host.until("the first page", () -> rows(results).size() == 20, 10000);
		List<String> marked = new ArrayList<String>();
		// Rows are collected in list order, newest first, which fixes the order of the expected
		// list below.
		for (SearchRecord row : rows(results)) {
			if (row.getFlagNew() == 1) {
				marked.add(row.getId());
			}
		}
		assertEquals("[1-100017-1, 1-100032-1, 1-100037-1, 1-100038-1, 1-100026-1]", marked.toString());
		SearchCriteriaSavedDataRecord seen = (SearchCriteriaSavedDataRecord) new SearchCriteriaRecordSavedDataCollectionStorage(form)
				.readSerializableRecordCollection().get(0);
		// The saved keys are comma-joined without spaces and hold four ids, not 1-100026-1. The
		// saved date is the newest row's date.
		assertEquals("1-100017-1,1-100032-1,1-100037-1,1-100038-1", seen.getKeys());
		assertEquals(field(rows(results).get(0), "date_last_modify"), seen.getModifyDate());

		host.click(R.id.activity_vehicle_listImageViewLogo);
		host.until(FilterManagementActivity.class, 5000);
		host.until("the counts", () -> host.dialog() == null, 10000);
		// Once the new count is 0, the count view is made invisible, and the static saved-data
		// collection holds 0.
		assertEquals(View.INVISIBLE, management.findViewById(R.id.activity_filter_managementListViewFilters)
				.findViewById(R.id.activity_filter_management_itemTextViewCount).getVisibility());
		assertEquals(0, ((SearchCriteriaSavedDataRecord) FilterManagementActivity.searchCriteriaRecordSavedDataCollection.get(0)).getCount());

		host.clickText("Легковые");
		host.until(FilterActivity.class, 5000);
		host.click(R.id.activity_vehicle_listButtonDeleteSubscription);
		host.clickText("Да");
		host.until(FilterManagementActivity.class, 5000);
		// Deleting from the results removes the subscription from the screen's list and from both
		// storages.
		assertEquals(0, ((ListView) management.findViewById(R.id.activity_filter_managementListViewFilters)).getCount());
		assertEquals(0, new SearchCriteriaRecordCollectionStorage(form).readSerializableRecordCollection().size());
		assertEquals(0, new SearchCriteriaRecordSavedDataCollectionStorage(form).readSerializableRecordCollection().size());

		host.click(R.id.activity_filter_managementImageViewLogo);
		host.until(SearchActivity.class, 5000);
		VehicleListActivity again = search();
		for (SearchRecord row : rows(again)) {
			// With the saved data gone, a plain search flags no row as new.
			assertEquals(0, row.getFlagNew());
		}
	}

	private static String rowText(FilterManagementActivity management, int id) {
		// findViewById returns the first match inside the list, so this reads the first
		// subscription's row only.
		return ((TextView) management.findViewById(R.id.activity_filter_managementListViewFilters).findViewById(id)).getText().toString();
	}
}
