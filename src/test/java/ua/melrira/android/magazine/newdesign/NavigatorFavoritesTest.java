/*
 * Drives the navigator with the shared helpers of NavigatorTest to check the lists that the app
 * keeps in its content provider: favourites and call history. It also checks a firm's proposals,
 * the settings screen and the mail form. Each test walks the screens with back(), which presses
 * back on the top activity and lets the host run, then checks the screen text and the provider
 * rows that count() returns. Static fields of the app, such as the firm startup mode and the
 * internet speed, are read directly after the user actions that set them.
 */
package ua.melrira.android.magazine.newdesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ua.melrira.android.magazine.newdesign.NavigatorTest.menu;
import static ua.melrira.android.magazine.newdesign.NavigatorTest.openFirm;
import static ua.melrira.android.magazine.newdesign.NavigatorTest.showCard;
import static ua.melrira.android.magazine.newdesign.NavigatorTest.tap;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ua.melrira.android.magazine.Host;
import ua.melrira.android.magazine.R;
import ua.melrira.android.magazine.ToolsActivityListActivity;
import ua.melrira.android.magazine.parameters.GlobalParameters;

/**
 * Favourites, call history, proposals, the navigator's settings and its e-mail form.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigatorFavoritesTest {

	/**
	 * JUnit builds a new instance for each test method, so each test starts with a Host of its
	 * own.
	 */
	private final Host host;

	public NavigatorFavoritesTest() throws Exception {
		host = new Host();
	}

	@Test
	public void favouritesAreKeptListedOpenedAndRemoved() {
		openFirm(host, "СТО «Мотор»");
		tap(host, "В избранное");
		// Once the firm is a favourite, the card's button shows the label that removes it.
		assertTrue(host.screen(), host.screen().contains("Убрать из избранного"));
		back();
		showCard(host, "СТО «Гараж 24»");
		tap(host, "В избранное");
		back();
		back();
		menu(host, "Избранное");
		// The favourites list puts each firm under its rubric's line, so the rubric's title comes
		// directly before the firm's.
		assertTrue(host.screen(), host.screen().contains("  СТО\n  СТО «Гараж 24»\n"));
		assertTrue(host.screen(), host.screen().contains("СТО «Мотор»"));

		showCard(host, "СТО «Мотор»");
		// Opening the card from the favourites list leaves the startup mode at 3; opening it from
		// the call history leaves it at 2.
		assertEquals(3, FragmentLayoutSupport.iFirmStartupMode);
		assertTrue(host.screen(), host.screen().contains("ул. Сечевых Стрельцов, 17"));
		tap(host, "Убрать из избранного");
		assertTrue(host.screen(), host.screen().contains("В избранное"));
		back();
		// After the firm is unfavourited and the card is left, the list is shown again without
		// that firm.
		assertFalse(host.screen(), host.screen().contains("СТО «Мотор»"));
		assertTrue(host.screen(), host.screen().contains("СТО «Гараж 24»"));

		menu(host, "Выбрать все");
		menu(host, "Удалить выбранные");
		assertFalse(host.screen(), host.screen().contains("СТО «Гараж 24»"));
		// Selecting all and deleting must empty the provider's favourites table as well as the
		// screen.
		assertEquals(0, count(FirmsProvider.CONTENT_URI_FAVORITES));
	}

	@Test
	public void aCallIsFoundInTheHistoryAndOpensTheCard() {
		openFirm(host, "СТО «Мотор»");
		// The same number is called twice, so the single history row checked below shows that
		// repeat calls are merged.
		for (int i = 0; i < 2; i++) {
			tap(host, "Позвонить");
			tap(host, "+380 44 347-63-31");
		}
		back();
		back();
		menu(host, "История звонков");
		// The history groups calls under the day of the call, formatted from today's date as day,
		// month and four-digit year.
		String day = new java.text.SimpleDateFormat("dd.MM.yyyy").format(new java.util.Date());
		assertTrue(host.screen(), host.screen().contains("  " + day + "\n  СТО «Мотор»\n"));
		// one row for a firm's number, however often it is called
		assertEquals(1, count(FirmsProvider.CONTENT_URI_CALLS_HISTORY));
		showCard(host, "СТО «Мотор»");
		assertEquals(2, FragmentLayoutSupport.iFirmStartupMode);
		assertTrue(host.screen(), host.screen().contains("ул. Сечевых Стрельцов, 17"));
		back();
		// Going back from the card returns to the history, which still shows the call.
		assertTrue(host.screen(), host.screen().contains("  " + day + "\n  СТО «Мотор»\n"));
	}

	@Test
	public void aFirmUntickedAfterSelectAllStaysInFavouritesAndCallsWhenTheListIsBoundAgain() {
		openFirm(host, "СТО «Мотор»");
		tap(host, "В избранное");
		tap(host, "Позвонить");
		tap(host, "+380 44 347-63-31");
		back();
		showCard(host, "СТО «Гараж 24»");
		tap(host, "В избранное");
		tap(host, "Позвонить");
		tap(host, "+380 44 340-60-20");
		back();
		back();
		// Both firms are in each list, and this call leaves only the unticked one.
		deleteAllButTheUnticked("Избранное", "СТО «Мотор»");
		assertTrue(host.screen(), host.screen().contains("СТО «Мотор»"));
		assertEquals(1, count(FirmsProvider.CONTENT_URI_FAVORITES));

		back();
		// The first back leaves the favourites list so that the menu can open the call history.
		deleteAllButTheUnticked("История звонков", "СТО «Мотор»");
		assertTrue(host.screen(), host.screen().contains("СТО «Мотор»"));
		assertEquals(1, count(FirmsProvider.CONTENT_URI_CALLS_HISTORY));
	}

	@Test
	public void theFirmsProposalsListOpensOne() {
		openFirm(host, "СТО «Мотор»");
		menu(host, "Предложения");
		assertTrue(host.screen(), host.screen().contains("  СТО «Мотор»\n  Предложение 1\n"));
		tap(host, "Предложение 3");
		// Waits up to 3000 ms for the proposal screen's title view to exist before its text is
		// read.
		host.until("the proposal", () -> host.view(R.id.activity_vehicleTextViewTitle) != null, 3000);
		assertEquals("Предложение 3", ((TextView) host.view(R.id.activity_vehicleTextViewTitle)).getText().toString());
	}

	@Test
	public void aSettingChangedIsReadBackAndTheCacheCleaned() {
		NavigatorTest.start(host);
		menu(host, "Настройки");
		host.until(Preferences_avtonavigator.class, 3000);
		tap(host, "Скорость интернета");
		tap(host, "Медленная: уменьшенные фото");
		// The chosen option sets the static speed and stores it as the string "2" under the list
		// preference's key.
		assertEquals(2, GlobalParameters.mInetSpeed);
		assertEquals("2", PreferenceManager.getDefaultSharedPreferences(host.top()).getString("pictures_download_list_preference", ""));
		assertTrue(host.screen(), host.screen().contains("Медленная: уменьшенные фото"));
		// The clear-cache row lies below the visible part of the settings list, so the list is
		// dragged until the row shows.
		NavigatorTest.scrollTo(host, (ListView) host.top().findViewById(android.R.id.list), "Очистить кэш");
		tap(host, "Очистить кэш");
		tap(host, "Да");
		// Cleaning reports back through a dialog, so the test waits up to 5000 ms for its text.
		host.until("the cache cleaned", () -> host.screen().contains("Кэш очищен."), 5000);
		tap(host, "ОК");
		back();
		host.until(FragmentLayoutSupport.class, 3000);
	}

	@Test
	public void theEmailFormSendsThroughTheMailApp() {
		host.start(ToolsActivityListActivity.class, new Intent(Intent.ACTION_MAIN));
		// The tools list names its entries by activity, so the chat form is reached by that
		// entry's title.
		NavigatorTest.scrollTo(host, (ListView) host.top().findViewById(android.R.id.list), "newdesign.ChatActivity");
		tap(host, "newdesign.ChatActivity");
		ChatActivity chat = host.until(ChatActivity.class, 3000);
		((EditText) chat.findViewById(R.id.activity_message_sender_EditTextTo)).setText("info@motor.example");
		((EditText) chat.findViewById(R.id.activity_message_sender_EditTextSubject)).setText("Запись");
		((EditText) chat.findViewById(R.id.activity_message_sender_EditTextMessage)).setText("На завтра");
		host.click(R.id.activity_message_sender_ButtonSend);
		// The last intent the host recorded as leaving the app is the one the send button
		// produced.
		Intent mail = host.external.get(host.external.size() - 1);
		assertEquals("message/rfc822", mail.getType());
		assertEquals("info@motor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("На завтра", mail.getStringExtra(Intent.EXTRA_TEXT));
		host.until(ToolsActivityListActivity.class, 3000);
	}

	/**
	 * Presses back on whatever activity is on top and lets the host run for 300 ms so the screen
	 * it returns to can settle.
	 */
	private void back() {
		host.top().onBackPressed();
		host.run(300);
	}

	/**
	 * In the list that the menu item opens, selects all, unticks the firm's row, has the list bind its rows
	 * again (as scrolling away and back does) and deletes the selected.
	 */
	private void deleteAllButTheUnticked(String listMenu, String title) {
		menu(host, listMenu);
		menu(host, "Выбрать все");
		// The rows are searched in the list inside fragment1, the pane that shows the chosen list.
		ListView list = (ListView) host.top().findViewById(R.id.fragment1).findViewById(R.id.listView);
		// Only rows that are laid out are children of the list, so only rows that are currently
		// shown can be unticked.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (NavigatorTest.find(list.getChildAt(i), title) != null)
				NavigatorTest.touch(host, list.getChildAt(i).findViewById(R.id.itemCheckBoxSelected));
		}
		((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
		host.run(300);
		menu(host, "Удалить выбранные");
	}

	/**
	 * Counts every row of the table at the URI, with no projection or selection, and closes the
	 * cursor before returning.
	 */
	private int count(Uri uri) {
		Cursor c = host.top().getContentResolver().query(uri, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}
}
