/*
 * Reaches the add-place form from a rubric's firm list, using NavigatorMapsTest.openFirmList, and
 * checks its opening-hours dialog and its camera photo. The dialog is read back with row, which
 * turns a table row into "x|day|start|stop", and driven with tap, tapPreset and time, which pick
 * cells out of the two tables. The hours tests check the form text and the three strings saved in
 * the "new_place_text_parameters" preferences. For the photo, a camera activity is registered for
 * ACTION_IMAGE_CAPTURE, and MediaProvider takes the media authority, so the test can find and
 * write the file the camera is asked to fill.
 */
package ua.melrira.android.magazine.newdesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import ua.melrira.android.magazine.Host;
import ua.melrira.android.magazine.R;

/**
 * "Добавить место" from the menu of a rubric's firm list, its opening hours set with the presets and
 * the 24-hour pickers, and its photo taken by the camera app.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NavigatorAddPlaceTest {

	private Host host;
	private FragmentLayoutSupport a;

	/**
	 * Each call builds a new Host. Every helper below relies on it, so each test must call this
	 * first.
	 */
	private void openAddPlace() throws Exception {
		host = new Host();
		a = NavigatorMapsTest.openFirmList(host);
		shadowOf(a).clickMenuItem(R.id.navigator_menuAddPlace);
		host.run(200);
	}

	private void tap(View v) {
		NavigatorMapsTest.touch(host, v, 1, 1);
	}

	/** Row i of a set of the hours dialog as "x|day|start|stop" (x: ticked, -: not). */
	private String row(int set, int i) {
		// A set of 1 selects the first table; any other value selects the second.
		TableRow r = (TableRow) ((ViewGroup) host.view(set == 1 ? R.id.addplace_hoursTableLayoutSet1 : R.id.addplace_hoursTableLayoutSet2)).getChildAt(i);
		// Cell 0 is the tick box and cells 1 to 3 are the day, start and stop texts. An empty row
		// reads "-|||".
		StringBuilder sb = new StringBuilder(((Checkable) r.getChildAt(0)).isChecked() ? "x" : "-");
		for (int c = 1; c < 4; c++) {
			sb.append('|').append(((TextView) r.getChildAt(c)).getText());
		}
		return sb.toString();
	}

	/** The start (cell 2) or stop (cell 3) field of row i of a set. */
	private View time(int set, int i, int cell) {
		return ((ViewGroup) ((ViewGroup) host.view(set == 1 ? R.id.addplace_hoursTableLayoutSet1 : R.id.addplace_hoursTableLayoutSet2)).getChildAt(i)).getChildAt(cell);
	}

	private void tapPreset(int i) {
		// Presets are addressed by child index. Index 4 opens the second, eight-row table, while 0
		// to 3 fill the first.
		tap(((ViewGroup) host.view(R.id.addplace_hoursLinearLayoutPresets)).getChildAt(i));
	}

	private String text(int id) {
		return ((TextView) host.view(id)).getText().toString();
	}

	/**
	 * The phone's media provider, as far as a capture asks it: a file to be written is given a content URI,
	 * which the camera writes.
	 */
	public static class MediaProvider extends ContentProvider {
		private final List<String> files = new ArrayList<String>();

		@Override
		public Bundle call(String method, String path, Bundle extras) {
			files.add(path);
			Bundle scanned = new Bundle();
			// The URI goes back under Intent.EXTRA_STREAM, the key this provider uses in the
			// Bundle that call returns.
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + files.size()));
			return scanned;
		}

		/** The file that a content URI of this provider stands for. */
		File file(Uri uri) {
			// The number is taken as 1-based. A segment that is not a number throws
			// NumberFormatException, and a number never handed out is out of range.
			return new File(files.get(Integer.parseInt(uri.getLastPathSegment()) - 1));
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	@Test
	public void hoursFromAPresetAndThePickerGoToTheFormAndStayForTheNextTime() throws Exception {
		openAddPlace();
		assertEquals("Автовыкуп", text(R.id.addplace_fragmentTextViewRubric));
		host.click(R.id.addplace_fragmentEditTextHours);
		assertEquals("Выберите предустановку", text(R.id.addplace_hoursTextViewTitle));
		// Preset 2 fills the first table with Monday to Friday, Saturday and Sunday at 09:00 to
		// 18:00, and the title changes to the hours view.
		tapPreset(2);
		assertEquals("Время работы", text(R.id.addplace_hoursTextViewTitle));

		// Saturday's stop time: the pickers open on the row's times, the second wheel turns to 16
		tap(time(1, 1, 3));
		TimePicker24Hours from = host.view(R.id.addplace_hoursTimePicker1);
		TimePicker24Hours to = host.view(R.id.addplace_hoursTimePicker2);
		assertEquals(View.VISIBLE, host.view(R.id.addplace_hoursLinearLayoutPicker).getVisibility());
		// The two pickers open on the row's 09:00 and 18:00. Only the second is changed, so the
		// start stays 09:00.
		assertEquals(9, (int) from.getCurrentHour());
		assertEquals(18, (int) to.getCurrentHour());
		to.setCurrentHour(16);
		assertEquals(View.VISIBLE, host.view(R.id.addplace_hoursLinearLayoutPickerOkCancel).getVisibility());
		host.shot("addplace-picker");
		tap(host.view(R.id.addplace_hoursTextViewPickerOk));
		assertEquals(View.INVISIBLE, host.view(R.id.addplace_hoursLinearLayoutPicker).getVisibility());
		assertEquals("x|Сб|09:00|16:00", row(1, 1));

		tap(host.view(R.id.addplace_hoursTextViewOk));
		assertNull(host.dialog());
		// Ticked rows are joined by newlines with an en dash between start and stop; the one-line
		// downtime2 form uses "; " instead.
		String hours = "Пн–Пт: 09:00–18:00\nСб: 09:00–16:00\nВс: 09:00–18:00";
		assertEquals(hours, text(R.id.addplace_fragmentEditTextHours));
		SharedPreferences prefs = a.getSharedPreferences("new_place_text_parameters", 0);
		assertEquals(hours, prefs.getString("downtime", null));
		assertEquals("Пн–Пт: 09:00–18:00; Сб: 09:00–16:00; Вс: 09:00–18:00", prefs.getString("downtime2", null));
		// The leading 2 is the preset used. Each row follows as ticked flag, start and stop, and
		// the unused fourth row is "0,,".
		assertEquals("2|1,09:00,18:00|1,09:00,16:00|1,09:00,18:00|0,,", prefs.getString("downtime_parameters", null));
		host.shot("addplace-hours");

		// opened again, the dialog shows the saved set
		host.click(R.id.addplace_fragmentEditTextHours);
		assertEquals("Время работы", text(R.id.addplace_hoursTextViewTitle));
		assertEquals(hours, text(R.id.addplace_hoursEditTextSelected));
		assertEquals("x|Сб|09:00|16:00", row(1, 1));
	}

	@Test
	public void eachPresetFillsItsSetAndASecondSetRowTakesAPickedTime() throws Exception {
		openAddPlace();
		host.click(R.id.addplace_fragmentEditTextHours);
		// Expected rows of the first table for presets 0 to 3. Preset 1 ticks only the weekday
		// row.
		String[][] sets = {
				{ "x|Пн–Пт|00:00|00:00", "x|Сб|00:00|00:00", "x|Вс|00:00|00:00", "-|||" },
				{ "x|Пн–Пт|09:00|18:00", "-|||", "-|||", "-|||" },
				{ "x|Пн–Пт|09:00|18:00", "x|Сб|09:00|18:00", "x|Вс|09:00|18:00", "-|||" },
				{ "x|Пн–Пт|09:00|20:00", "x|Сб|09:00|15:00", "x|Вс|09:00|15:00", "-|||" } };
		for (int p = 0; p < sets.length; p++) {
			tapPreset(p);
			assertEquals(View.VISIBLE, host.view(R.id.addplace_hoursTableLayoutSet1).getVisibility());
			for (int i = 0; i < 4; i++) {
				assertEquals("preset " + p + ", row " + i, sets[p][i], row(1, i));
			}
			// Back returns to the preset list, so the loop can tap the next preset.
			tap(host.view(R.id.addplace_hoursTextViewBack));
			assertEquals(View.VISIBLE, host.view(R.id.addplace_hoursLinearLayoutPresets).getVisibility());
		}
		tapPreset(4);
		assertEquals(View.VISIBLE, host.view(R.id.addplace_hoursTableLayoutSet2).getVisibility());
		assertEquals(View.INVISIBLE, host.view(R.id.addplace_hoursTableLayoutSet1).getVisibility());
		for (int i = 0; i < 8; i++) {
			assertEquals("-|||", row(2, i));
		}

		// Thursday's stop field opens the pickers on its hints; the first wheel turns to 10
		tap(time(2, 3, 3));
		TimePicker24Hours from = host.view(R.id.addplace_hoursTimePicker1);
		assertEquals(9, (int) from.getCurrentHour());
		assertEquals(18, (int) ((TimePicker24Hours) host.view(R.id.addplace_hoursTimePicker2)).getCurrentHour());
		from.setCurrentHour(10);
		tap(host.view(R.id.addplace_hoursTextViewPickerOk));
		// Confirming a picked time also ticks the row.
		assertEquals("x|Чт|10:00|18:00", row(2, 3));
		tap(host.view(R.id.addplace_hoursTextViewOk));
		// Only ticked rows reach the form, so just Thursday is listed.
		assertEquals("Чт: 10:00–18:00", text(R.id.addplace_fragmentEditTextHours));
		// After the preset 4 prefix, rows 0 to 2 stay unticked "0,,", then Thursday's
		// "1,10:00,18:00" follows.
		assertTrue(a.getSharedPreferences("new_place_text_parameters", 0).getString("downtime_parameters", "")
				.startsWith("4|0,,|0,,|0,,|1,10:00,18:00|"));
	}

	// Native graphics would read the file through java.io internals that the test JVM keeps closed
	@Test
	@GraphicsMode(GraphicsMode.Mode.LEGACY)
	public void aPhotoFromTheCameraReachesTheFormAndACancelledOneLeavesItEmpty() throws Exception {
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.android.camera";
		camera.activityInfo.name = "com.android.camera.Camera";
		// Without a resolvable activity for ACTION_IMAGE_CAPTURE, the app would find no camera to
		// start.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		// Registered before the form opens, so the app's call to the media provider reaches this
		// class and receives a content URI.
		MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		openAddPlace();

		host.click(R.id.addplace_fragmentButtonPhoto);
		host.until(ImageCaptureStartActivity.class, 3000);
		// The last intent sent outside the app is the capture request.
		Intent capture = host.external.get(host.external.size() - 1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// the camera app writes its picture where it was asked to
		File picture = media.file((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		assertTrue(picture.getPath(), picture.getPath().matches(".*/Pictures/Melrira/newPlacePhoto_[-0-9a-f]+\\.jpg"));
		OutputStream out = new FileOutputStream(picture);
		// Writes a 1200 by 900 JPEG at quality 80 into the file the app asked for, playing the
		// camera's part.
		Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.close();
		// The result carries no data, so the form has to load the picture from the output file.
		host.answer(Activity.RESULT_OK, null);
		host.until(FragmentLayoutSupport.class, 3000);
		ImageView photo = host.view(R.id.addplace_fragmentImageViewPhoto);
		assertEquals(View.VISIBLE, photo.getVisibility());
		// The 1200-pixel-wide picture is shown 600 wide, so the form scales it down by half.
		assertEquals(600, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
		host.shot("addplace-photo");

		// a new place whose capture is cancelled gets no photo (not the last one taken)
		a.onBackPressed();
		host.run(100);
		shadowOf(a).clickMenuItem(R.id.navigator_menuAddPlace);
		host.run(200);
		host.click(R.id.addplace_fragmentButtonPhoto);
		host.until(ImageCaptureStartActivity.class, 3000);
		host.answer(Activity.RESULT_CANCELED, null);
		host.until(FragmentLayoutSupport.class, 3000);
		// After the cancelled capture, the photo view is GONE rather than showing the earlier
		// picture.
		assertEquals(View.GONE, host.view(R.id.addplace_fragmentImageViewPhoto).getVisibility());
	}
}
