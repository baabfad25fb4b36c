package ua.melrira.android.magazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.vending.billing.MarketBillingService;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import ua.melrira.android.magazine.data.SerializableRecordCollection;
import ua.melrira.android.magazine.gcm.GcmIntentService;
import ua.melrira.android.magazine.parameters.GlobalParameters;
import ua.melrira.android.magazine.purchase.BillingService;
import ua.melrira.android.magazine.purchase.Consts;
import ua.melrira.android.magazine.purchase.PurchaseRecord;
import ua.melrira.android.magazine.purchase.PurchaseRecordCollection;
import ua.melrira.android.magazine.purchase.PurchaseRecordCollectionStorage;
import ua.melrira.android.magazine.redesigned.ApplicationLayout;
import ua.melrira.android.magazine.utils.SdCard;

/**
 * Issue 8: the menus and the screens they reach (settings, purchases, more, add advert), push messages, the tools
 * list and the multi-layout start.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** The launcher's splash, then the search form. */
	private static SearchActivity start(Host host) {
		host.start(HomeActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		return host.until(SearchActivity.class, 15000);
	}

	/** Taps a row of the screen's own pop-up menu: the rows act on the finger's lift, not on a click. */
	private static void popUp(Host host, int row) {
		host.click(R.id.menu_ImageView);
		View v = host.view(row);
		assertTrue(v.isShown());
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		host.run(200);
	}

	private static void optionsMenu(Host host, int item) {
		shadowOf(host.top()).getOptionsMenu().performIdentifierAction(item, 0);
		host.run(200);
	}

	@Test
	public void menusLeadToTheirScreensAndSearchClosesThemAll() throws Exception {
		Host host = new Host();
		SearchActivity search = start(host);
		Menu menu = shadowOf(search).getOptionsMenu();
		assertEquals(6, menu.size());
		assertEquals("Ещё", menu.findItem(R.id.menu_main_options_more).getTitle().toString());

		optionsMenu(host, R.id.menu_main_options_more);
		MoreActivity more = host.until(MoreActivity.class, 2000);
		popUp(host, R.id.tv_Menu_4);
		PurchasesActivity purchases = host.until(PurchasesActivity.class, 2000);
		popUp(host, R.id.tv_Menu_3);
		SubmitActivity submit = host.until(SubmitActivity.class, 2000);
		// "search" in any of them closes every screen but the search form
		popUp(host, R.id.tv_Menu_1);
		host.until(SearchActivity.class, 2000);
		assertTrue(more.isFinishing() && purchases.isFinishing() && submit.isFinishing());
		assertSame(search, host.top());
		assertFalse(search.isFinishing());

		// the form's own pop-up: settings first
		popUp(host, R.id.tv_Menu_1);
		host.until(PreferencesActivity.class, 2000);
	}

	private static void assertSame(Object expected, Object actual) {
		assertTrue(expected + " / " + actual, expected == actual);
	}

	@Test
	public void settingsChangeWhatTheirReadersGet() throws Exception {
		Host host = new Host();
		SearchActivity search = start(host);
		popUp(host, R.id.tv_Menu_1);
		host.until(PreferencesActivity.class, 2000);
		assertEquals(1, search.perfInetSpeed());

		host.clickText("Скорость интернета");
		host.clickText("Медленная: уменьшенные фото");
		assertEquals(2, GlobalParameters.mInetSpeed);
		assertEquals(2, search.perfInetSpeed());
		assertTrue(host.screen().contains("Медленная: уменьшенные фото"));

		host.clickText("Просмотр фото через OpenGL");
		assertTrue(host.screen().contains("Включён: фото листаются"));
		host.clickText("Время ожидания ответа");
		host.clickText("5 секунд");
		host.clickText("Контроль ошибок загрузки");
		assertTrue(host.screen().contains("Выключен: при ошибке загрузка прекращается молча"));

		// the advert screen opens its photos in the viewer the settings choose, at the chosen speed
		host.start(VehicleActivity.class, new Intent(app, VehicleActivity.class).putExtra("advert",
				(android.os.Parcelable) new ua.melrira.android.magazine.data.record.AdvertRecordSurrogate(
						ua.melrira.android.magazine.data.SelectableValue.Type.CONCRETE_VALUE,
						new ua.melrira.android.magazine.data.record.AdvertRecordSurrogate.Data("1-100003-1"))));
		host.until("the photos", () -> ((ViewGroup) host.view(R.id.activity_vehicleLinearLayoutGallery)).getChildCount() > 0, 5000);
		((ViewGroup) host.view(R.id.activity_vehicleLinearLayoutGallery)).getChildAt(0).performClick();
		Intent viewer = shadowOf(host.top()).peekNextStartedActivity();
		assertEquals(ImageActivityOpenGL2.class.getName(), viewer.getComponent().getClassName());
		assertEquals(2, viewer.getIntExtra("inetSpeed", 0));
		// the image downloader's settings
		assertEquals("2", android.preference.PreferenceManager.getDefaultSharedPreferences(app).getString("pictures_download_list2_preference", null));
		assertFalse(android.preference.PreferenceManager.getDefaultSharedPreferences(app).getBoolean("download_errors_control_checkbox_preference", true));
	}
}
