/*
 * Tests the navigator's start screen, its vehicle classes, a rubric's firm list with its second
 * page, and the firm card's call, mail, SMS, route, site, share and street actions. It also holds
 * the static helpers that the other navigator tests import. tap finds a shown TextView by its
 * trimmed text, in the front dialog if one is open, and touch sends a down and an up at its centre
 * through the root view. drag and scrollTo move lists with real move events, and openFirm chains
 * start, openRubric and showCard. Outgoing intents are read from the host's external list, and the
 * provider's tables are queried to check what the app stored.
 */
package ua.melrira.android.magazine.newdesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import ua.melrira.android.magazine.Host;
import ua.melrira.android.magazine.R;
import ua.melrira.android.magazine.SearchActivity;

/**
 * The navigator's start, the vehicle classes, the firm rubrics, a rubric's firms from the
 * stand-in server and the firm card with its actions. The helpers here drive the navigator as a user
 * does (real touches and drags) and are shared with the other navigator tests.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigatorTest {

	/** Where the phone is: central Kyiv, as the stand-in firms are placed around it. */
	static final double LAT = 50.4501, LON = 30.5234;

	/**
	 * Each test method gets its own instance of the class, and so a Host of its own.
	 */
	private final Host host;

	public NavigatorTest() throws Exception {
		host = new Host();
	}

	@Test
	public void startShowsTheTabsWithClassesAndRubrics() {
		start(host);
		String screen = host.screen();
		// Each label must be a line of its own, indented by two spaces, in the screen text, so a
		// longer text that only contains the label does not match.
		for (String text : new String[] { "Транспорт", "Фирмы", "Легковые", "Водный транспорт", "Автовыкуп" })
			assertTrue(text, screen.contains("  " + text + "\n"));
	}

	@Test
	public void classTapOpensTheSearchFormWithThatClass() {
		start(host);
		tap(host, "Грузовые");
		// Waits up to 5000 ms for the search form; its intent must carry the class code and the
		// class object.
		SearchActivity search = host.until(SearchActivity.class, 5000);
		assertEquals("truck", search.getIntent().getStringExtra("class_preselected"));
		assertNotNull(search.getIntent().getParcelableExtra("class"));
		assertTrue(host.screen(), host.screen().contains("Грузовые"));
		// the search form's menu leads back to the navigator
		touch(host, search.findViewById(R.id.menu_ImageView));
		touch(host, search.findViewById(R.id.tv_Menu_6));
		host.until(FragmentLayoutSupport.class, 3000);
	}

	@Test
	public void rubricListsTheNearestFirmsFirstAndLoadsTheSecondPage() {
		openRubric(host, start(host), "СТО");
		// The first page shows 20 of the rubric's 25 firms.
		assertEquals("20 из 25", footer());
		String[] first = rows(host.top());
		assertEquals("СТО «Автомастер»", first[0]);
		ListView list = host.top().findViewById(R.id.fragment1).findViewById(R.id.listView);
		// Each drag can bring the list's end into view and load the next page; the loop stops at
		// 25 of 25, or after 12 drags.
		for (int i = 0; i < 12 && !"25 из 25".equals(footer()); i++)
			drag(host, list);
		assertEquals("25 из 25", footer());
		// the table holds both pages, nearest first
		Cursor c = host.top().getContentResolver().query(FirmsProvider.CONTENT_URI, FirmsDbConstants.mContent, null, null, null);
		double last = 0;
		while (c.moveToNext()) {
			// Column 1 is the distance and must never decrease: for example, 0.8 followed by 1.2
			// passes, while 1.2 followed by 0.8 fails and reports the title from column 3.
			assertTrue(c.getString(3), Double.parseDouble(c.getString(1)) >= last);
			last = Double.parseDouble(c.getString(1));
		}
		// 25 rows means that both pages were written to the table.
		assertEquals(25, c.getCount());
		c.close();
	}

	@Test
	public void cardShowsTheFirmsInfoAndACallWritesTheHistory() {
		openFirm(host, "СТО «Мотор»");
		String screen = host.screen();
		assertTrue(screen, screen.contains("ул. Сечевых Стрельцов, 17"));
		assertTrue(screen, screen.contains("Пн-Пт 9:00-19:00"));
		assertTrue(screen, screen.contains("СТО «Мотор»: ремонт и обслуживание"));
		tap(host, "Позвонить");
		// The layout of the number dialog is checked before a number is picked, while the dialog
		// is still open.
		assertFirstRowOnOneLine();
		tap(host, "+380 67 321-05-73");
		Intent call = host.external.get(host.external.size() - 1);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The dialled data keeps the number's dashes but drops the spaces that the dialog shows.
		assertEquals("tel:+38067321-05-73", call.getDataString());
		Cursor c = host.top().getContentResolver().query(FirmsProvider.CONTENT_URI_CALLS_HISTORY,
				FirmsDbConstants.mContent_CallsHistory, null, null, null);
		assertTrue(c.moveToFirst());
		// The history stores the number as it is shown, in column 1, and a text ending in the
		// firm's title, in column 3, as one row.
		assertEquals("+380 67 321-05-73", c.getString(1));
		assertTrue(c.getString(3), c.getString(3).endsWith("СТО «Мотор»"));
		assertEquals(1, c.getCount());
		c.close();
	}

	@Test
	public void cardSendsAnEmailAndAnSms() {
		openFirm(host, "СТО «Мотор»");
		tap(host, "Написать");
		tap(host, "Email");
		((EditText) host.view(R.id.editText_Subject)).setText("Запись");
		((EditText) host.view(R.id.editText_Text)).setText("На завтра, 10:00");
		tap(host, "Отправить");
		// The outgoing intent carries the mail intent inside EXTRA_INTENT, so the inner intent is
		// the one that is checked.
		Intent mail = host.external.get(host.external.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertEquals("info@motor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("На завтра, 10:00", mail.getStringExtra(Intent.EXTRA_TEXT));

		tap(host, "Написать");
		// The SMS option's label contains the number that the message goes to.
		tap(host, "SMS (+38044347-63-31)");
		((EditText) host.view(R.id.editText_Text)).setText("Перезвоните");
		tap(host, "Отправить");
		// Robolectric's SmsManager shadow records the last text sent instead of sending it.
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("+38044347-63-31", sms.getDestinationAddress());
		assertEquals("Перезвоните", sms.getText());
	}

	@Test
	public void cardNavigatesOpensTheSiteSharesAndShowsTheStreet() {
		// Apps that answer these view schemes are installed first, so the route and street actions
		// have something to open.
		install(host, "com.google.android.apps.maps", viewOf("google.navigation"));
		install(host, "com.google.android.street", viewOf("google.streetview"));
		openFirm(host, "СТО «Мотор»");
		// The coordinates are read after the card has loaded, since they form the expected data
		// strings.
		String lat = FirmFragment.firmLat, lon = FirmFragment.firmLon;
		tap(host, "Маршрут");
		assertFirstRowOnOneLine();
		tap(host, "Гугл навигация");
		assertEquals("google.navigation:q=" + lat + "," + lon, lastExternal().getDataString());
		// The route dialog stays open after the choice, so it is closed before the next card
		// action.
		tap(host, "Закрыть");
		tap(host, "Сайт");
		assertEquals("http://motor.example/", lastExternal().getDataString());
		tap(host, "Поделиться");
		Intent share = lastExternal().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The shared text must end with the firm's page path, built from its object id.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/firmy/" + FirmFragment.firmObjectId + "/"));
		View streetView = host.top().findViewById(R.id.linearLayoutStreetViewRegion);
		// The street view region starts below the visible part of the card, so the card's scroll
		// body is dragged up to 5 times until the region's bottom is inside the window.
		for (int i = 0; i < 5 && !onScreen(streetView); i++)
			drag(host, host.top().findViewById(R.id.fragment_firmScrollViewScrollableBodyAll));
		touch(host, streetView);
		assertEquals("google.streetview:cbll=" + lat + "," + lon, lastExternal().getDataString());
	}

	/** The dialog's first row: its cells in the table's columns stand side by side, on one line and on screen. */
	private void assertFirstRowOnOneLine() {
		// Holds the screen position of the previous non-empty column's first cell, so each later
		// cell can be compared with it.
		int[] previous = null;
		for (int id : new int[] {R.id.table_dialog_layout_row1, R.id.table_dialog_layout_row2, R.id.table_dialog_layout_row3}) {
			ViewGroup column = host.dialog().findViewById(id);
			// Empty columns are skipped, so a dialog with fewer cells still passes.
			if (column.getChildCount() == 0)
				continue;
			int[] xy = new int[2];
			column.getChildAt(0).getLocationOnScreen(xy);
			assertTrue(column.getWidth() > 0);
			if (previous != null) {
				// Cells on one line share the same y, and each cell must lie to the right of the
				// one before.
				assertEquals(previous[1], xy[1]);
				assertTrue(xy[0] > previous[0]);
			}
			previous = xy;
		}
	}

	private Intent lastExternal() {
		return host.external.get(host.external.size() - 1);
	}

	private String footer() {
		return ((TextView) host.top().findViewById(R.id.fragment1).findViewById(R.id.textView1_add_content_bkgr)).getText().toString();
	}

	// ---------------------------------------------------------------------------------------------
	// helpers shared by the navigator tests

	/** Starts the navigator as the launcher does. */
	static FragmentLayoutSupport start(Host host) {
		// Starts with the intent the launcher sends, then runs 300 ms so the first screen can
		// draw.
		FragmentLayoutSupport a = host.start(FragmentLayoutSupport.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		host.run(300);
		return a;
	}

	/** Turns to the rubrics, where the phone reports its position, and opens the rubric's firms. */
	static void openRubric(Host host, Activity a, String rubric) {
		tap(host, "Фирмы");
		LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(LAT);
		l.setLongitude(LON);
		// The fix is stamped with the current time, has an accuracy of 20 m and places the phone
		// at LAT and LON, before the rubric is chosen.
		l.setAccuracy(20);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(l);
		host.run(200);
		// The rubrics list is taken from StartupFragment2's own view, because other lists with the
		// same id can exist in the window.
		ListView rubrics = (ListView) StartupFragment2.getFragment().getView().findViewById(R.id.listView);
		// Long rubric lists are dragged until the rubric is shown, since tap only finds views that
		// are shown.
		scrollTo(host, rubrics, rubric);
		tap(host, rubric);
		// The firms count as loaded once the list pane shows at least one titled row; the wait
		// fails after 10000 ms.
		host.until("firms of " + rubric, () -> rows(host.top()).length > 0, 10000);
	}

	/** Drags the list up until the text shows. */
	static void scrollTo(Host host, ListView list, String text) {
		// At most 30 drags are made; if the text never shows, the next tap fails with the screen
		// dump.
		for (int i = 0; i < 30 && find(list, text) == null; i++)
			drag(host, list);
	}

	/** Opens the card of a firm of the СТО rubric. */
	static void openFirm(Host host, String title) {
		openRubric(host, start(host), "СТО");
		showCard(host, title);
	}

	/** Taps the firm in the list shown and waits for its card with the info from the server. */
	static void showCard(Host host, String title) {
		tap(host, title);
		// The card counts as loaded once the opening hours that the server sends appear; the wait
		// fails after 10000 ms and is followed by 300 ms more of running.
		host.until("card of " + title, () -> host.screen().contains("Пн-Пт 9:00-19:00"), 10000);
		host.run(300);
	}

	/** Titles of the firms the list over the tabs shows. */
	static String[] rows(Activity a) {
		View details = a.findViewById(R.id.fragment1);
		// A hidden pane or a hidden list gives an empty array, so callers can poll until rows
		// appear.
		ListView list = details.isShown() ? (ListView) details.findViewById(R.id.listView) : null;
		if (list == null || !list.isShown())
			return new String[0];
		java.util.ArrayList<String> titles = new java.util.ArrayList<String>();
		// Only the rows that are laid out are children, and children without a title view are
		// skipped.
		for (int i = 0; i < list.getChildCount(); i++) {
			View title = list.getChildAt(i).findViewById(R.id.itemTitle);
			if (title != null)
				titles.add(((TextView) title).getText().toString());
		}
		return titles.toArray(new String[0]);
	}

	/** Touches the shown view with the text (in the dialog in front, else on the screen). */
	static void tap(Host host, String text) {
		// A dialog covers the activity, so the search starts from the dialog's window when one is
		// open.
		View root = host.dialog() != null ? host.dialog().getWindow().getDecorView() : host.top().getWindow().getDecorView();
		View v = find(root, text);
		if (v == null)
			throw new AssertionError("no \"" + text + "\" on screen:\n" + host.screen());
		touch(host, v);
	}

	/** A finger put down on the middle of the view and lifted. */
	static void touch(Host host, View v) {
		View root = v.getRootView();
		int[] xy = new int[2];
		v.getLocationInWindow(xy);
		// The centre is taken in window coordinates: a view at (100, 200) sized 80 by 40 is
		// touched at (140, 220).
		float x = xy[0] + v.getWidth() / 2f, y = xy[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// The events go to the root view, so they pass through the same dispatch that a real
		// finger's would.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0));
		host.run(300);
	}

	/** A finger drawn slowly up the view, from its bottom to its top. */
	static void drag(Host host, View v) {
		View root = v.getRootView();
		int[] xy = new int[2];
		v.getLocationInWindow(xy);
		// The finger starts 5 px above the view's bottom and ends 5 px below its top: a list at y
		// 100 with a height of 500 is dragged from 595 to 105.
		float x = xy[0] + v.getWidth() / 2f, from = xy[1] + v.getHeight() - 5, to = xy[1] + 5;
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		// Ten moves are made 100 ms apart, each covering a tenth of the way; with the example
		// above, move 5 is at 350.
		for (int k = 1; k <= 10; k++)
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 100, MotionEvent.ACTION_MOVE, x, from + (to - from) * k / 10, 0));
		// The finger lifts at 1500 ms, 500 ms after the last move at 1000 ms, at the top point.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, x, to, 0));
		host.run(300);
	}

	/** Picks the item with the title from the action bar's overflow menu. */
	static void menu(Host host, String title) {
		// The overflow button is searched for in the top activity's own window.
		View button = overflowButton(host.top().getWindow().getDecorView());
		if (button == null)
			throw new AssertionError("no overflow menu on screen:\n" + host.screen());
		touch(host, button);
		ShadowWindowManagerImpl wm = Shadow.extract(host.top().getSystemService(Context.WINDOW_SERVICE));
		// The opened menu appears as a separate window, so every window other than the activity's
		// own decor view is searched for the item.
		for (View window : wm.getViews()) {
			View item = find(window, title);
			if (item != null && window != host.top().getWindow().getDecorView()) {
				touch(host, item);
				return;
			}
		}
		throw new AssertionError("no menu item \"" + title + "\" for:\n" + host.screen());
	}

	private static View overflowButton(View v) {
		// The button is recognised by a class name ending in OverflowMenuButton, and only while it
		// is shown.
		if (v.isShown() && v.getClass().getName().endsWith("OverflowMenuButton"))
			return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = overflowButton(((ViewGroup) v).getChildAt(i));
				if (found != null)
					return found;
			}
		}
		return null;
	}

	static boolean onScreen(View v) {
		int[] xy = new int[2];
		v.getLocationInWindow(xy);
		// A view counts as on screen once its bottom edge is within the root view's height; its
		// top is not checked.
		return xy[1] + v.getHeight() <= v.getRootView().getHeight();
	}

	static View find(View v, String text) {
		// A hidden view and all of its children are skipped, so only text that is actually shown
		// can match.
		if (!v.isShown())
			return null;
		// The view's text is trimmed and must equal the whole search text, so a text that only
		// contains it does not match.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim()))
			return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Installs an app on the phone whose activity answers the filter. */
	static void install(Host host, String pkg, IntentFilter filter) {
		// The package is installed with an activity named after it plus ".Main", and the filter is
		// added to that activity so that intents matching it resolve there.
		Context context = org.robolectric.RuntimeEnvironment.getApplication();
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		shadowOf(context.getPackageManager()).installPackage(info);
		ComponentName activity = new ComponentName(pkg, pkg + ".Main");
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(activity);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(activity, filter);
	}

	static IntentFilter viewOf(String scheme) {
		// The filter matches VIEW intents in the default category whose data has the given scheme.
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme(scheme);
		return filter;
	}

	static IntentFilter launcher() {
		// The filter matches the MAIN intent in the launcher category, the one that launchers use
		// to list apps.
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		return filter;
	}
}
