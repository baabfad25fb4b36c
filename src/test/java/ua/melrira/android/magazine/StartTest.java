/*
 * Checks the app's start through Robolectric. The first test follows a launcher start to the
 * search form and checks the car criteria rows it shows. The second drives the splash activity's
 * lifecycle by hand with an ActivityController and runs the clock past the splash duration twice.
 * It checks that a splash stopped before its time starts nothing, and that it starts the form
 * exactly once after it resumes.
 */
package ua.melrira.android.magazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start: the splash, then the search form with the car class preselected.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashOpensTheCarSearchForm() throws Exception {
		Host host = new Host();
		host.start(HomeActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		SearchActivity search = host.until(SearchActivity.class, 10000);

		assertEquals(View.VISIBLE, search.findViewById(R.id.activity_searchScrollView1).getVisibility());
		assertEquals("Легковые", ((Button) search.findViewById(R.id.activity_searchCriteriaButtonClass)).getText().toString());
		// the rows of the car branch: engine, gearbox, body, drive, mileage, engine capacity
		int[] rows = { R.id.textView_searchSubCriteria1, R.id.textView_searchSubCriteria2, R.id.textView_searchSubCriteria3,
				R.id.textView_searchSubCriteria4, R.id.textView_searchSubCriteria5, R.id.textView_searchSubCriteria7 };
		String[] titles = { "Двигатель", "КПП", "Кузов", "Привод", "Пробег, тыс. км", "Объём двигателя, л" };
		// rows and titles are paired by index, so both arrays must keep the same order and length.
		for (int i = 0; i < rows.length; i++) {
			TextView row = search.findViewById(rows[i]);
			assertTrue(titles[i] + " shown", row.isShown());
			assertEquals(titles[i], row.getText().toString());
		}
		assertTrue(search.findViewById(R.id.activity_searchCriteriaCheckedTextNew).isShown());
		assertTrue(search.findViewById(R.id.activity_searchButtonDoSearch).isShown());
	}

	/** The splash left before its time is up opens the form once, after it is back. */
	@Test
	public void splashLeftAndResumedOpensTheFormOnce() throws Exception {
		Host host = new Host();
		// setup() takes the activity through create, start and resume, which begins the splash
		// timer.
		ActivityController<HomeActivity> splash = Robolectric.buildActivity(HomeActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		splash.pause().stop();
		// Runs one second past the splash time while the activity is stopped; no activity may be
		// started.
		host.run(HomeActivity.SPLASH_DURATION_MILLIS + 1000);
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
		// After restart and resume the full duration is run again, and that must start
		// SearchActivity.
		splash.restart().resume();
		host.run(HomeActivity.SPLASH_DURATION_MILLIS + 1000);
		assertEquals(SearchActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
		// getNextStartedActivity consumes what it returns, so a second null proves the form was
		// started only once.
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}
}
