/*
 * Checks two navigator features with NavigatorTest's helpers. The first is the radius of a
 * rubric's firm filter, which is applied through the filter dialog and then checked against the
 * list's footer and every distance stored in the firms table. The second is the floating window
 * shown after the card hands a route to another installed navigator. That test drains the service
 * intents the card started, replays them into a service built by Robolectric, and finds the window
 * among the views that the shadow window manager holds.
 */
package ua.melrira.android.magazine.newdesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ua.melrira.android.magazine.newdesign.NavigatorTest.find;
import static ua.melrira.android.magazine.newdesign.NavigatorTest.install;
import static ua.melrira.android.magazine.newdesign.NavigatorTest.launcher;
import static ua.melrira.android.magazine.newdesign.NavigatorTest.openFirm;
import static ua.melrira.android.magazine.newdesign.NavigatorTest.openRubric;
import static ua.melrira.android.magazine.newdesign.NavigatorTest.start;
import static ua.melrira.android.magazine.newdesign.NavigatorTest.tap;
import static ua.melrira.android.magazine.newdesign.NavigatorTest.touch;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import ua.melrira.android.magazine.Host;
import ua.melrira.android.magazine.R;

/**
 * The firms filter's radius, and the navigation window shown for a
 * third-party navigator.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigatorFilterTest {

	/**
	 * Each test method gets its own instance of the class, and so a Host of its own.
	 */
	private final Host host;

	public NavigatorFilterTest() throws Exception {
		host = new Host();
	}

	@Test
	public void radiusLimitsTheFirmsAndNoLimitBringsThemBack() {
		// The rubric is opened with the same fix and drag helpers that the other navigator tests
		// use.
		openRubric(host, start(host), "СТО");
		filter("5 км");
		assertEquals("5 км", FragmentLayoutSupport.sRadiusSelected);
		// The footer reads "shown из total": with 5 km all 7 firms in range fit on one page, while
		// without a limit only the first 20 of 25 are shown.
		assertEquals("7 из 7", footer());
		// Column 1 of the FirmsDbConstants.mContent projection is the distance, parsed as a
		// number; every stored row must lie within the 5 km picked.
		Cursor c = host.top().getContentResolver().query(FirmsProvider.CONTENT_URI, FirmsDbConstants.mContent, null, null, null);
		while (c.moveToNext())
			assertTrue(c.getString(1), Double.parseDouble(c.getString(1)) <= 5);
		c.close();

		filter("Без ограничения");
		// Lifting the limit reloads the list, so the footer returns to its first page of the full
		// result.
		assertEquals("20 из 25", footer());
	}

	@Test
	public void aThirdPartyNavigatorGetsTheWindowWithTheAddress() {
		// The package is given a launcher activity, so the route dialog can list it as a navigator
		// to hand over to.
		install(host, "ru.yandex.yandexnavi", launcher());
		openFirm(host, "СТО «Мотор»");
		tap(host, "Маршрут");
		tap(host, "Яндекс навигатор");
		// The last outgoing intent is addressed to that package.
		assertEquals("ru.yandex.yandexnavi", host.external.get(host.external.size() - 1).getPackage());

		// the system runs the window service with what the card started
		Application app = RuntimeEnvironment.getApplication();
		// The service is created once, then each intent the card queued is fed to it in turn until
		// the queue is empty; the flags are 0 and the start id is 1.
		ServiceController<SimpleWindow2> service = Robolectric.buildService(SimpleWindow2.class).create();
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;)
			service.withIntent(started).startCommand(0, 1);
		View window = window(app);
		assertNotNull(find(window, "ул. Сечевых Стрельцов, 17"));
		String coordinates = ((TextView) window.findViewById(R.id.navigator_windowTextViewCoordinates)).getText().toString();
		// The coordinates shown must contain both of the values that the card read for the firm.
		assertTrue(coordinates, coordinates.contains(FirmFragment.firmLat) && coordinates.contains(FirmFragment.firmLon));

		touch(host, window.findViewById(R.id.navigator_windowButtonClose));
		// Touching close must remove the window from the window manager.
		assertNull(window(app));
	}

	/** The navigation window, if one shows. */
	private static View window(Context context) {
		// Robolectric's window manager shadow lists every view added as a window; the navigation
		// window is the one that contains the address view.
		ShadowWindowManagerImpl wm = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
		for (View v : wm.getViews())
			if (v.findViewById(R.id.navigator_windowTextViewAddress) != null)
				return v;
		return null;
	}

	/** Picks the radius in the filter and applies it. */
	private void filter(String radius) {
		tap(host, "Фильтр");
		touch(host, host.view(R.id.navigator_filterTextViewRadius));
		touch(host, find(host.view(R.id.navigator_filterLinearLayoutRadii), radius));
		tap(host, "Применить");
		// Applying must close the filter dialog before the list starts reloading.
		assertNull(host.dialog());
		// While firms load, fragment1 shows its loading layout; the wait ends when that layout
		// hides, or fails after 10000 ms.
		host.until("firms reloaded", () -> !host.top().findViewById(R.id.fragment1).findViewById(R.id.dialog_layout).isShown(), 10000);
	}

	private String footer() {
		// The footer text sits in fragment1's list pane.
		return ((TextView) host.top().findViewById(R.id.fragment1).findViewById(R.id.textView1_add_content_bkgr)).getText().toString();
	}
}
