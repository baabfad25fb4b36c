/*
 * Drives the search form and its picker screens under Robolectric through a Host, checking what
 * each picker lists from the server's data and what the form shows after a pick. The
 * package-visible static helpers see, tap, form and text work on any Host: see and tap poll the
 * host's text dump of the screen for up to 15 seconds, and tap also scrolls the first visible list
 * to a matching row before clicking the text. The ad-settings tests stop StandInServer, serve one
 * answer on its port, and restart it in a finally block. An @After method puts the global ad
 * fields back, so each test starts from the same values.
 */
package ua.melrira.android.magazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import ua.melrira.android.magazine.data.SelectableValue;
import ua.melrira.android.magazine.data.record.ClassifierRecordSurrogate;
import ua.melrira.android.magazine.parameters.GlobalParameters;

/**
 * The ad settings the splash loads, and the classifier pickers of the search form, each from its row of
 * the form to the form showing the pick, listed from the stand-in server's data.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassifierPickersTest {

	/**
	 * Created by each test before use; every helper call goes through it.
	 */
	private Host host;

	/** Waits until the screen shows the line (a check box's too). */
	static void see(Host host, String text) {
		// The pattern needs the text to fill a whole line of the dump after a two-space indent,
		// optionally behind a check-box marker such as "[x] ", so text "318" does not match a row
		// "318 (4)"; (?s) lets the .* parts span lines.
		host.until("\"" + text + "\"", () -> host.screen().matches("(?s).*  (\\[.\\] )?" + Pattern.quote(text) + "\n.*"), 15000);
	}

	/** Taps the line once it shows, scrolling a list to it first. */
	static void tap(Host host, String text) {
		// The condition is retried until true or 15 seconds pass; it is true as soon as a row of
		// the first shown ListView holds exactly the text, after scrolling there with
		// setSelection, so rows outside the rendered window can still be reached.
		host.until("a list row \"" + text + "\"", () -> {
			ListView list = list(host.top().getWindow().getDecorView());
			for (int i = 0; list != null && i < list.getCount(); i++) {
				// Each row is built afresh from the adapter with no view to reuse, only to search
				// its text; it is never attached to the list.
				View row = list.getAdapter().getView(i, null, list);
				if (find(row, text)) {
					list.setSelection(i);
					return true;
				}
			}
			// Falls back to the screen dump for text outside any list, such as dialog buttons, or
			// when no list is shown.
			return host.screen().matches("(?s).*  (\\[.\\] )?" + Pattern.quote(text) + "\n.*");
		}, 15000);
		// Waiting again for the line makes sure the row is on screen after the scroll before
		// clickText looks for it.
		see(host, text);
		host.clickText(text);
	}

	/**
	 * Depth-first search for the first ListView that isShown, so a hidden list earlier in the tree
	 * is passed over; null when there is none.
	 */
	private static ListView list(View v) {
		if (v instanceof ListView && v.isShown()) {
			return (ListView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView found = list(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Depth-first; true when v or any descendant is a TextView whose whole text equals text, not
	 * merely contains it.
	 */
	private static boolean find(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (find(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** The search form as the splash opens it (car preselected), switched to another class through the class picker. */
	static SearchActivity form(Host host, String classTitle) {
		// Builds the intent the way the splash does: class preselected "car", with the rubric id
		// "4" and title "Легковые".
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
		intent.putExtra("class_preselected", "car");
		intent.putExtra("class", (Parcelable) new ClassifierRecordSurrogate(SelectableValue.Type.CONCRETE_VALUE,
				new ClassifierRecordSurrogate.Data("4", "Легковые", "car", null)));
		SearchActivity form = host.start(SearchActivity.class, intent);
		// The default class needs no switch; any other is picked through the class picker, then
		// the form must be back on top.
		if (!classTitle.equals("Легковые")) {
			host.click(R.id.activity_searchCriteriaButtonClass);
			tap(host, classTitle);
			host.until(SearchActivity.class, 5000);
		}
		return form;
	}

	static String text(Host host, int id) {
		// Assumes the view with this id is a TextView; any other view throws ClassCastException.
		return ((TextView) host.view(id)).getText().toString();
	}

	@Test
	public void carMakesAndModelsFromTheStart() throws Exception {
		host = new Host();
		host.start(HomeActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		host.until(SearchActivity.class, 10000);
		host.click(R.id.activity_searchCriteriaButtonMakeModel);
		// popular makes first (11 adverts or more), then the model groups of the make
		see(host, "BMW (14)");
		// A make with 8 adverts is below the threshold of 11, so it must not appear in the first
		// tab.
		assertFalse(host.screen().contains("Volkswagen"));
		tap(host, "BMW (14)");
		see(host, "3 серия (8)");
		tap(host, "318 (4)");
		host.click(R.id.activity_model_selectionButtonOkPlus);
		see(host, "Ещё одна марка");
		tap(host, "Toyota (12)");
		tap(host, "Camry (4)");
		host.click(R.id.activity_model_selectionButtonOkPlus);
		// the third make from the tab of all makes; no fourth pair
		see(host, "Toyota (12)");
		host.click(R.id.activity_make_selection2_switch);
		tap(host, "Volkswagen (8)");
		tap(host, "Golf (4)");
		// Three pairs are the limit, so the "+" button is hidden and only the plain OK remains.
		assertFalse(host.view(R.id.activity_model_selectionButtonOkPlus).isShown());
		host.click(R.id.activity_model_selectionButtonOk);
		host.until(SearchActivity.class, 5000);
		// The form joins the pairs with commas and no spaces, in the order picked.
		assertEquals("BMW 318,Toyota Camry,Volkswagen Golf", text(host, R.id.activity_searchCriteriaButtonMakeModel));
	}

	@Test
	public void classPickerRelaysTheForm() throws Exception {
		host = new Host();
		form(host, "Легковые");
		// Each row pairs a class title with the labels of the criteria rows the form must show for
		// it, in the id order below, joined by single spaces; a hidden row adds nothing.
		String[][] rows = { { "Легковые", "Двигатель КПП Кузов Привод Пробег, тыс. км Объём двигателя, л" },
				{ "Автобусы", "Двигатель Кузов Количество мест Грузоподъёмность, т Пробег, тыс. км Объём двигателя, л" },
				{ "Грузовые", "Двигатель КПП Грузоподъёмность, т Экокласс Пробег, тыс. км Объём двигателя, л" },
				{ "Мототранспорт", "Категория, тип Двигатель Привод Пробег, тыс. км Объём двигателя, куб. см" },
				{ "Спецтехника", "Категория, тип Наработка, моточасов" }, { "Прицепы", "Категория, тип Объём кузова, куб. м Грузоподъёмность, т" },
				{ "Водный транспорт", "Категория, тип Длина, м" }, { "Авиатехника", "Категория, тип" } };
		for (String[] r : rows) {
			host.click(R.id.activity_searchCriteriaButtonClass);
			tap(host, r[0]);
			host.until(SearchActivity.class, 5000);
			assertEquals(r[0], text(host, R.id.activity_searchCriteriaButtonClass));
			StringBuilder shown = new StringBuilder();
			for (int id : new int[] { R.id.TextViewExtraMainCriteria1, R.id.textView_searchSubCriteria1, R.id.textView_searchSubCriteria2,
					R.id.textView_searchSubCriteria3, R.id.textView_searchSubCriteria4, R.id.textView_searchSubCriteria5,
					R.id.textView_searchSubCriteria7 }) {
				if (host.view(id).isShown()) {
					shown.append(shown.length() > 0 ? " " : "").append(text(host, id));
				}
			}
			// The class title is the failure message, naming which class differs.
			assertEquals(r[0], r[1], shown.toString());
		}
	}

	@Test
	public void busMakeAndModelFromTheSingleList() throws Exception {
		host = new Host();
		form(host, "Автобусы");
		host.click(R.id.activity_searchCriteriaButtonMakeModel);
		// one list of all makes, in the server's order
		see(host, "Все марки (4)");
		// The two makes must be adjacent rows, which checks the server's order is kept rather than
		// sorted.
		assertTrue(host.screen().contains("Mercedes-Benz (2)\n  Богдан (2)"));
		tap(host, "Богдан (2)");
		tap(host, "А092 (2)");
		host.click(R.id.activity_model_selectionButtonOk);
		host.until(SearchActivity.class, 5000);
		assertEquals("Богдан А092", text(host, R.id.activity_searchCriteriaButtonMakeModel));
		// opened again, the model picker starts at the model picked
		host.click(R.id.activity_searchCriteriaButtonMakeModel);
		tap(host, "Богдан (2)");
		// The model line shows right after the make is tapped, without being tapped again.
		see(host, "А092 (2)");
		host.click(R.id.activity_model_selectionButtonOk);
		host.until(SearchActivity.class, 5000);
		assertEquals("Богдан А092", text(host, R.id.activity_searchCriteriaButtonMakeModel));
		// "+" and then "all makes" for the second pair: the first pair stays
		host.click(R.id.activity_searchCriteriaButtonMakeModel);
		tap(host, "Богдан (2)");
		tap(host, "А092 (2)");
		host.click(R.id.activity_model_selectionButtonOkPlus);
		tap(host, "Все марки (4)");
		host.until(SearchActivity.class, 5000);
		assertEquals("Богдан А092", text(host, R.id.activity_searchCriteriaButtonMakeModel));
	}

	@Test
	public void motoSubclassAndType() throws Exception {
		host = new Host();
		form(host, "Мототранспорт");
		host.click(R.id.activity_searchCriteriaButtonExtraMainCriteria1);
		// Picking the subclass opens its type list instead of returning to the form.
		tap(host, "Мотоциклы (3)");
		// types under their group
		see(host, "Дорожные (3)");
		tap(host, "Спорт (3)");
		host.until(SearchActivity.class, 5000);
		// The form shows subclass and type joined by ", ".
		assertEquals("Мотоциклы, Спорт", text(host, R.id.activity_searchCriteriaButtonExtraMainCriteria1));
	}

	@Test
	public void carRegionEngineGearboxBodyDrive() throws Exception {
		host = new Host();
		form(host, "Легковые");
		// Each pair is the value to tap and a line that must already be listed before tapping,
		// proving the list has loaded; the form row then shows only the tapped value.
		String[][] picks = { { "Бровары", "Киевская область" }, { "Дизель", "Газ / Бензин" }, { "Автомат", "Типтроник" },
				{ "Седан", "Хэтчбек" }, { "Полный", "Задний" } };
		int[] rows = { R.id.activity_searchCriteriaButtonLocation, R.id.activity_searchSubCriteria1Button, R.id.activity_searchSubCriteria2Button,
				R.id.activity_searchSubCriteria3Button, R.id.activity_searchSubCriteria4Button };
		for (int i = 0; i < rows.length; i++) {
			host.click(rows[i]);
			see(host, picks[i][1]);
			tap(host, picks[i][0]);
			host.until(SearchActivity.class, 5000);
			assertEquals(picks[i][0], text(host, rows[i]));
		}
	}

	/** Runs the splash with the ad-settings request answered by the body after the delay, then the search form. */
	private void splash(String body, long delayMillis) throws Exception {
		// The answer binds the same port as StandInServer, so that one is stopped first; the
		// finally block below brings it back whatever happens.
		StandInServer.stop();
		HttpServer answer = HttpServer.create(new InetSocketAddress("127.0.0.1", StandInServer.PORT), 0);
		// A cached pool lets a delayed handler sleep without holding up other requests.
		answer.setExecutor(Executors.newCachedThreadPool());
		answer.createContext("/ab/api/ad-android.json", exchange -> {
			try {
				// The delay lets a test make the answer arrive after the splash has already moved
				// on.
				Thread.sleep(delayMillis);
			} catch (InterruptedException e) {
			}
			byte[] bytes = body.getBytes("UTF-8");
			// The length is the byte count of the UTF-8 body, which differs from its character
			// count for non-ASCII text.
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		answer.start();
		try {
			host = new Host();
			host.start(HomeActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
			host.until(SearchActivity.class, 10000);
		} finally {
			// A delay of 0 closes at once without waiting for exchanges in progress, so a handler
			// still sleeping does not hold up the test.
			answer.stop(0);
			StandInServer.start();
		}
	}

	/**
	 * Read once per test instance, before any test changes it, so adsOff can restore it.
	 */
	private final String mediatrafficUrl = GlobalParameters.AdMediatrafficEntryPointUrl;

	/** The ad settings as a start with the stand-in's answer leaves them, also for the tests that follow. */
	@After
	public void adsOff() {
		GlobalParameters.ADMOB_ON = false;
		GlobalParameters.EPOM_ON = false;
		GlobalParameters.MEDIATRAFFIC_ON = false;
		GlobalParameters.MEDIATRAFFIC_M = 0;
		GlobalParameters.AdMediatrafficEntryPointUrl = mediatrafficUrl;
	}

	@Test
	public void adSettingsTurnTheAdsOnAndAreKept() throws Exception {
		// Reset first so the assertions can pass only if the splash itself set the fields.
		adsOff();
		// With "adv" "2" the test expects EPOM_ON on and ADMOB_ON off; "mcount" "5" becomes
		// MEDIATRAFFIC_M 5 and turns MEDIATRAFFIC_ON on, and "mtrafic" becomes the entry URL.
		splash("{\"adv\":\"2\",\"mtrafic\":\"http://127.0.0.1/m\",\"mcount\":\"5\"}", 0);
		assertTrue(GlobalParameters.EPOM_ON);
		assertFalse(GlobalParameters.ADMOB_ON);
		assertTrue(GlobalParameters.MEDIATRAFFIC_ON);
		assertEquals(5, GlobalParameters.MEDIATRAFFIC_M);
		assertEquals("http://127.0.0.1/m", GlobalParameters.AdMediatrafficEntryPointUrl);
		// The splash also writes the values to the "adparams" preferences, read back here.
		SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("adparams", Context.MODE_PRIVATE);
		assertTrue(saved.getBoolean("EPOM_ON", false));
		assertEquals(5, saved.getInt("MEDIATRAFFIC_M", 0));
	}

	@Test
	public void adSettingsWithAFieldMissingLeaveTheAds() throws Exception {
		adsOff();
		// The answer has no "mcount"; the flag that "adv" "1" would turn on stays off, and the
		// count stays 0.
		splash("{\"adv\":\"1\",\"mtrafic\":\"http://127.0.0.1/m\"}", 0);
		assertFalse(GlobalParameters.ADMOB_ON);
		assertFalse(GlobalParameters.MEDIATRAFFIC_ON);
		assertEquals(0, GlobalParameters.MEDIATRAFFIC_M);
	}

	@Test
	public void adSettingsWithNoAnswerComeFromPreferences() throws Exception {
		adsOff();
		// commit writes at once, so the splash finds these values when the answer is late.
		RuntimeEnvironment.getApplication().getSharedPreferences("adparams", Context.MODE_PRIVATE).edit()
				.putBoolean("ADMOB_ON", true).putBoolean("MEDIATRAFFIC_ON", true).putInt("MEDIATRAFFIC_M", 7).commit();
		// the answer comes after the splash's 3 seconds
		splash("{\"adv\":\"2\",\"mtrafic\":\"\",\"mcount\":\"0\"}", 10000);
		assertTrue(GlobalParameters.ADMOB_ON);
		assertFalse(GlobalParameters.EPOM_ON);
		assertTrue(GlobalParameters.MEDIATRAFFIC_ON);
		assertEquals(7, GlobalParameters.MEDIATRAFFIC_M);
	}

	@Test
	public void aListTheServerDoesNotHoldShowsOnlyTheAnyRow() throws Exception {
		host = new Host();
		form(host, "Легковые");
		// the picker as the form starts it, for a class whose engine list the stand-in doesn't hold
		Intent intent = new Intent(host.top(), EngineSelectionActivity.class);
		intent.putExtra("rubric", (Parcelable) new ClassifierRecordSurrogate(SelectableValue.Type.CONCRETE_VALUE,
				new ClassifierRecordSurrogate.Data("37475", "Авиатехника", "avia", null)));
		intent.putExtra("engine", (Parcelable) new ClassifierRecordSurrogate(SelectableValue.Type.ANY, null));
		// Started for a result from the form on top, as the form itself starts its pickers.
		host.top().startActivityForResult(intent, 1);
		host.until(EngineSelectionActivity.class, 5000);
		see(host, "Любой двигатель");
		// One more second lets a late list or error dialog show before the checks.
		host.run(1000);
		assertFalse(host.screen().contains("Бензин"));
		// No error dialog for a list the server does not hold, unlike the unreachable server
		// below.
		assertEquals(null, host.dialog());
	}

	@Test
	public void anUnreachableServerAsksToRetry() throws Exception {
		host = new Host();
		form(host, "Легковые");
		StandInServer.stop();
		try {
			// "No": the picker shows only its "any" row
			host.click(R.id.activity_searchSubCriteria1Button);
			see(host, "Проблема интернет-соединения");
			// Back leaves the question to its buttons
			host.dialog().onBackPressed();
			host.clickText("Нет");
			see(host, "Любой двигатель");
			host.clickText("Отмена");
			host.until(SearchActivity.class, 5000);
			// "Yes" once the server is back: the list loads
			host.click(R.id.activity_searchSubCriteria2Button);
			see(host, "Проблема интернет-соединения");
			StandInServer.start();
			host.clickText("Да");
			tap(host, "Автомат");
			host.until(SearchActivity.class, 5000);
			assertEquals("Автомат", text(host, R.id.activity_searchSubCriteria2Button));
		} finally {
			// Runs on failure too, so the tests that follow find the server up.
			StandInServer.start();
		}
	}
}
