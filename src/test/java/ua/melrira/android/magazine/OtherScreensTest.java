/*
 * Drives the app as a user would, through Host under Robolectric: each test builds a fresh Host,
 * starts an activity as the launcher does, and reaches further screens through the options menu,
 * the screen's own pop-up or shown texts. It then checks what the screen reads, the intents handed
 * to other apps, the purchase records left in storage, notifications and saved preferences. Tests
 * that can leave process-wide state changed reset it in a finally block, so later tests in the
 * same JVM start from the defaults.
 */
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
import android.widget.TextView;

import com.android.vending.billing.MarketBillingService;
import com.google.android.gms.ads.AdView;

import java.io.File;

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
 * The menus and the screens they reach (settings, purchases, more, add advert), push messages, the tools
 * list and the multi-layout start.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

	/**
	 * The test's Robolectric application; it builds intents, reads preferences and storage, and
	 * serves as the context for system services.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** The launcher's splash, then the search form. */
	private static SearchActivity start(Host host) {
		// The splash gets the launcher's MAIN/LAUNCHER intent and must pass to the search form by
		// itself; the 15 s wait becomes up to 45 s through Host.until's tripling.
		host.start(HomeActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		return host.until(SearchActivity.class, 15000);
	}

	/** Taps a row of the screen's own pop-up menu: the rows act on the finger's lift, not on a click. */
	private static void popUp(Host host, int row) {
		// The menu icon is tapped first, so the row is looked up only after the pop-up opened.
		host.click(R.id.menu_ImageView);
		View v = host.view(row);
		// A row that the icon left hidden fails here, rather than taking a touch that no user
		// could give.
		assertTrue(v.isShown());
		long t = SystemClock.uptimeMillis();
		// DOWN and UP share the time t and the point (1,1) in the row's own coordinates, so the
		// gesture has no duration and no movement between press and lift.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		// The 200 ms of real time let Host.follow launch whatever activity the row started.
		host.run(200);
	}

	private static void optionsMenu(Host host, int item) {
		// Chooses the item from the options menu that Robolectric recorded for the top activity,
		// as if picked on screen; flags 0 ask for no extra behaviour.
		shadowOf(host.top()).getOptionsMenu().performIdentifierAction(item, 0);
		host.run(200);
	}

	@Test
	public void menusLeadToTheirScreensAndSearchClosesThemAll() throws Exception {
		// More, then Purchases (row 4), then Submit (row 3) are each opened from the one before,
		// so four activities are stacked before the search row is tapped.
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
		// Every screen above the form must be finishing, and the very same search instance, not a
		// new one, must be on top again.
		assertTrue(more.isFinishing() && purchases.isFinishing() && submit.isFinishing());
		assertSame(search, host.top());
		assertFalse(search.isFinishing());

		// the form's own pop-up: settings first
		popUp(host, R.id.tv_Menu_1);
		// Row 1 of the form's own pop-up opens settings, while row 1 of the other screens' pop-ups
		// returned to the search.
		host.until(PreferencesActivity.class, 2000);
	}

	private static void assertSame(Object expected, Object actual) {
		// Compares references, not equals(), and puts both objects in the failure message.
		assertTrue(expected + " / " + actual, expected == actual);
	}

	@Test
	public void settingsChangeWhatTheirReadersGet() throws Exception {
		Host host = new Host();
		SearchActivity search = start(host);
		popUp(host, R.id.tv_Menu_1);
		host.until(PreferencesActivity.class, 2000);
		// Before any choice the speed that the search activity reads is 1.
		assertEquals(1, search.perfInetSpeed());

		// Choosing an entry of the list preference changes GlobalParameters.mInetSpeed and what
		// the already running search activity reads, with no restart: "Медленная" gives 2.
		host.clickText("Скорость интернета");
		host.clickText("Медленная: уменьшенные фото");
		assertEquals(2, GlobalParameters.mInetSpeed);
		assertEquals(2, search.perfInetSpeed());
		assertTrue(host.screen().contains("Медленная: уменьшенные фото"));

		// Each tap on a checkbox preference flips it, and its summary text on screen follows the
		// new state.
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
		// The gallery fills as the advert loads, so the test waits until it has at least one child
		// before tapping the first.
		host.until("the photos", () -> ((ViewGroup) host.view(R.id.activity_vehicleLinearLayoutGallery)).getChildCount() > 0, 5000);
		((ViewGroup) host.view(R.id.activity_vehicleLinearLayoutGallery)).getChildAt(0).performClick();
		// No Host step runs after performClick, so the start is still queued in the shadow; peek
		// reads it without consuming it, and the viewer is not launched.
		Intent viewer = shadowOf(host.top()).peekNextStartedActivity();
		// The OpenGL viewer is chosen because its setting was switched on, and it gets the speed 2
		// chosen above as the "inetSpeed" extra.
		assertEquals(ImageActivityOpenGL2.class.getName(), viewer.getComponent().getClassName());
		assertEquals(2, viewer.getIntExtra("inetSpeed", 0));
		// the image downloader's settings
		assertEquals("2", android.preference.PreferenceManager.getDefaultSharedPreferences(app).getString("pictures_download_list2_preference", null));
		assertFalse(android.preference.PreferenceManager.getDefaultSharedPreferences(app).getBoolean("download_errors_control_checkbox_preference", true));
	}

	private static PurchaseRecord purchase(String notice, String status, long requestTime, long orderTime) {
		// The token and order id are derived from the notice, e.g. "101" gives "t101" and
		// "order101"; every record is the same weekly product, with empty sixth text.
		return new PurchaseRecord("t" + notice, "vip_week", notice, "VIP-позиция на неделю", "order" + notice, status, "", requestTime, orderTime);
	}

	@Test
	public void purchasesListSortAndDeleteStoredRecordsAndTheStoreLeavesThemUnpaid() throws Exception {
		Host host = new Host();
		PurchaseRecordCollection stored = new PurchaseRecordCollection();
		// Sort times: 101 at 1000, 102 at 3000 (its order time), 103 at 2000, so newest first is
		// 102, 103, 101.
		stored.add(purchase("101", "???", 1000L, 0L));
		stored.add(purchase("102", "Зарегистрирована", 0L, 3000L)); // no request time: the order time counts
		stored.add(purchase("103", "???", 2000L, 0L));
		// Written before the app starts, so the purchases screen reads these three records when it
		// is created.
		new PurchaseRecordCollectionStorage(app).writeSerializableRecordCollection(stored);
		start(host);
		popUp(host, R.id.tv_Menu_4);
		host.until(PurchasesActivity.class, 2000);
		assertTrue(host.screen().contains("Покупки (3)"));
		ListView list = host.view(R.id.activity_purchases_ListViewPurchases);
		String[] shown = new String[3];
		// A ListView has children only for visible rows, so each position is scrolled to and its
		// row found at its offset from the first visible position.
		for (int i = 0; i < 3; i++) {
			list.setSelection(i);
			host.run(50);
			View row = list.getChildAt(i - list.getFirstVisiblePosition());
			shown[i] = ((TextView) row.findViewById(R.id.pi_notice)).getText() + " " + ((TextView) row.findViewById(R.id.pi_status)).getText();
		}
		// newest first; an unfinished purchase is marked so
		assertEquals("[102 Зарегистрирована, 103 Недооформлено, 101 Недооформлено]", java.util.Arrays.toString(shown));

		// tick the newest unfinished one and delete it
		list.setSelection(1);
		host.run(50);
		// Position 1 is notice 103 in the sorted list; its checkbox marks it for deletion.
		list.getChildAt(1 - list.getFirstVisiblePosition()).findViewById(R.id.activity_purchases_itemCheckBoxSelected).performClick();
		host.click(R.id.activity_purchases_ButtonDelete);
		host.clickText("Да");
		assertTrue(host.screen().contains("Покупки (2)"));
		SerializableRecordCollection left = new PurchaseRecordCollectionStorage(app).readSerializableRecordCollection();
		// The file is rewritten in the shown order, 102 then 101, not the 101, 102, 103 order
		// written at the start.
		assertEquals(2, left.size());
		assertEquals("102", ((PurchaseRecord) left.get(0)).getNotice());
		assertEquals("101", ((PurchaseRecord) left.get(1)).getNotice());

		// the store's stand-in answers: billing supported, no purchase to restore
		Intent bind = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_BILLING_SERVICE_PACKAGE);
		// A bind to the billing action in the billing package is answered with the binder of an
		// in-process MarketBillingService, so BillingService connects without the store app.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, MarketBillingService.class),
				Robolectric.setupService(MarketBillingService.class).onBind(bind));
		host.click(R.id.activity_purchases_opdate_status);
		// The status request runs after the connection, so more time passes before the dialog is
		// read.
		host.run(300);
		assertNotNull(BillingService.mService);
		String screen = host.screen();
		// The progress dialog must show, and the cannot-connect text must not, since the bind
		// succeeded.
		assertTrue(screen, screen.contains("Обновление статуса покупок") && !screen.contains("Нет связи с Google Play"));
		host.clickText("Прервать");
		assertTrue(host.screen().contains("Недооформлено"));
		// Index 1 of the stored order is 101, whose status "???" is unchanged after the aborted
		// update.
		assertEquals("???", ((PurchaseRecord) new PurchaseRecordCollectionStorage(app).readSerializableRecordCollection().get(1)).getStatus());
		// The screen is finished so Host pauses, stops and destroys it before the test ends.
		host.top().finish();
		host.run(200);
	}

	@Test
	public void purchasesWithNoStoreShowTheCannotConnectDialog() throws Exception {
		Host host = new Host();
		// Started directly with no stored purchases, so the title counts 0.
		host.start(PurchasesActivity.class, new Intent(app, PurchasesActivity.class));
		assertTrue(host.screen().contains("Покупки (0)"));
		// No service answers the billing bind here, so refreshing ends in the cannot-connect
		// dialog.
		host.click(R.id.activity_purchases_ImageViewRefreshInfinite);
		assertTrue(host.screen(), host.screen().contains("Нет связи с Google Play"));
		host.clickText("Подробнее");
		// "Подробнее" starts an activity outside the app, which Host records in external rather
		// than launching.
		Intent help = host.external.get(0);
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		// The help address must reach the browser with no percent escapes in it.
		assertFalse(help.getDataString(), help.getDataString().contains("%"));
	}

	@Test
	public void moreListsItsLinksAndShowsTheBannerWhenTheAdSettingsTurnAdMobOn() throws Exception {
		// Set before the Host is built, so the ad settings the app fetches switch the banner on.
		System.setProperty("standin.ad.settings", "ad-android-admob.json");
		try {
			Host host = new Host();
			start(host);
			optionsMenu(host, R.id.menu_main_options_more);
			MoreActivity more = host.until(MoreActivity.class, 2000);
			ViewGroup banner = more.findViewById(R.id.banner_container);
			assertTrue(banner.getChildAt(0) instanceof AdView);

			host.clickText("Сайт");
			Intent web = host.external.get(0);
			// The site link goes to a browser, and FLAG_ACTIVITY_NEW_TASK is set on it.
			assertEquals("http://www.example/ab/", web.getDataString());
			assertTrue((web.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

			File cached = new File(new SdCard(app).getCacheDir(), "cached.bin");
			cached.getParentFile().mkdirs();
			// createNewFile returning true shows the file did not exist before, so its absence
			// later is due to the cleanup.
			assertTrue(cached.createNewFile());
			host.clickText("Очистить кэш");
			host.clickText("Да");
			// The cache is cleared off the main thread, so the test waits for the confirmation
			// dialog rather than checking at once.
			host.until("the cleaned-up dialog", () -> host.screen().contains("Кэш очищен."), 5000);
			assertFalse(cached.exists());
			host.clickText("ОК");

			host.clickText("Настройки");
			host.until(PreferencesActivity.class, 2000);
		} finally {
			System.clearProperty("standin.ad.settings");
			// the flag is the process's: later tests start with the stand-in's usual settings
			GlobalParameters.ADMOB_ON = false;
		}
	}

	@Test
	public void addAdvertHandsOffToDialerMailAndBrowser() throws Exception {
		Host host = new Host();
		start(host);
		// Each of the three buttons hands off to another app and closes the submit screen, so the
		// loop reopens it from the search form every time.
		int[] buttons = { R.id.activity_submitButtonCall, R.id.activity_submitButtonEmail, R.id.activity_submitButtonWeb };
		for (int button : buttons) {
			popUp(host, R.id.tv_Menu_3);
			host.until(SubmitActivity.class, 2000);
			host.click(button);
			host.until(SearchActivity.class, 2000);
		}
		// The external list keeps the order sent: the dialer first, then mail, then the browser.
		assertEquals(Intent.ACTION_DIAL, host.external.get(0).getAction());
		assertEquals("tel:+380440000000", host.external.get(0).getDataString());
		Intent mail = host.external.get(1);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("adverts@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Подача объявления", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("http://www.example/ab/add/", host.external.get(2).getDataString());
	}

	@Test
	public void aPushMessageEndsInTheNotification() throws Exception {
		Host host = new Host();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// A JSON message with text and url gives a notification whose tap opens the url in a VIEW
		// intent.
		push(host, "{\"message\":{\"text\":\"Новые объявления\",\"url\":\"http://www.example/ab/new\"}}", "Новые объявления");
		Notification n = shadowOf(notifications).getNotification(GcmIntentService.NOTIFICATION_ID);
		// The notification's PendingIntent is read back through its shadow as the intent it wraps.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://www.example/ab/new", open.getDataString());

		// a message with no text shows as it came, with nothing to open, in place of the last one
		push(host, "Привет", "Привет");
		// Both messages use one notification id, so the second replaces the first and only one is
		// shown.
		assertEquals(1, shadowOf(notifications).size());
		assertNull(shadowOf(notifications).getNotification(GcmIntentService.NOTIFICATION_ID).contentIntent);
	}

	/**
	 * The push service delivers a message; the host runs the service the receiver starts, until it shows the text and
	 * lets go of the receiver's wake lock.
	 */
	private void push(Host host, String message, String shown) {
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The broadcast carries the push receive action with the app's package as its category, as
		// the push service addresses it.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).putExtra("message", message));
		host.run(100);
		// The receiver only starts the service; Robolectric records the start without running it,
		// so the test builds the service from that intent.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		// The service gets its start command with flags 0 and start id 1, as a first start.
		Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1);
		host.until("the notification", () -> {
			Notification n = shadowOf(notifications).getNotification(GcmIntentService.NOTIFICATION_ID);
			// Done only when the text matches and the latest wake lock, the receiver's, is no
			// longer held.
			return n != null && shown.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))
					&& !ShadowPowerManager.getLatestWakeLock().isHeld();
		}, 5000);
	}

	/** Starts the tools list as its launcher does and taps the row of that name. */
	private static Host toolsRow(String name) throws Exception {
		Host host = new Host();
		host.start(ToolsActivityListActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		ListView list = host.top().findViewById(android.R.id.list);
		// The row's index comes from the same string array that fills the list, so that row is
		// scrolled into view; clickText only finds shown views.
		list.setSelection(java.util.Arrays.asList(host.top().getResources().getStringArray(R.array.tools_activity_list_array)).indexOf(name));
		host.run(100);
		host.clickText(name);
		return host;
	}

	@Test
	public void toolsListStartsTheActivityTapped() throws Exception {
		Host host = toolsRow("SearchActivityNewFeatures_");
		host.until(SearchActivityNewFeatures_.class, 2000);
		// The overlay's prompt must be on screen before it is touched.
		assertTrue(host.screen().contains("Прикоснитесь к экрану, чтобы продолжить"));
		// a touch anywhere closes the overlay
		host.click(R.id.searchActivityLinearLayoutContent);
		host.until(ToolsActivityListActivity.class, 2000);
	}

	@Test
	public void toolsListMoneyRangeRowOpensThePickerWithAnyBounds() throws Exception {
		Host host = toolsRow("MoneyRangeSelectionActivity");
		host.until(MoneyRangeSelectionActivity.class, 2000);
		// Started from the tools list with no criteria, both bounds read "Любая".
		assertEquals("Любая", host.<TextView>view(R.id.activity_rangeSelectionFromButton).getText().toString());
		assertEquals("Любая", host.<TextView>view(R.id.activity_rangeSelectionToButton).getText().toString());
		host.click(R.id.activity_rangeSelectionFromButton);
		ClassifierPickersTest.tap(host, "5000");
		host.until(MoneyRangeSelectionActivity.class, 2000);
		// Only the end of the text is checked, as the amount follows the currency sign.
		assertTrue(host.<TextView>view(R.id.activity_rangeSelectionFromButton).getText().toString().endsWith(" 5000"));
		assertEquals("Любая", host.<TextView>view(R.id.activity_rangeSelectionToButton).getText().toString());
	}

	@Test
	public void multiLayoutStartEmbedsTheSplashThenTheSearch() throws Exception {
		Host host = new Host();
		host.start(ToolsActivityListActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		ListView list = host.top().findViewById(android.R.id.list);
		// The multi-layout row is the last in the list, so the list is scrolled to its end first.
		list.setSelection(list.getCount() - 1);
		host.run(100);
		try {
			host.clickText("redesigned.ApplicationLayout");
			host.until(ApplicationLayout.class, 2000);
			// The splash is embedded as "home" and fills frame 2_1 first.
			assertTrue(ApplicationLayout.localActivityManager.getActivity("home") instanceof HomeActivity);
			assertEquals(1, ApplicationLayout.frameLayout2_1.getChildCount());
			// The search is embedded only when the splash hands over, which can take up to 10 s
			// (30 s through the tripling).
			host.until("the search", () -> ApplicationLayout.localActivityManager.getActivity("search") != null, 10000);
			assertTrue(ApplicationLayout.localActivityManager.getActivity("search") instanceof SearchActivity);
			assertEquals(1, ApplicationLayout.frameLayout1_1.getChildCount());
			// Once the search shows in frame 1_1, frame 2_1 is emptied of the splash.
			assertEquals(0, ApplicationLayout.frameLayout2_1.getChildCount());
			assertTrue(host.screen().contains("Найти"));
			// The embedded activities are not on Host's stack, so ApplicationLayout stays its top.
			assertTrue(host.top() instanceof ApplicationLayout);
		} finally {
			// the mode is the process's: later tests start in one layout
			GlobalParameters.bMultiLayout = false;
		}
	}
}
