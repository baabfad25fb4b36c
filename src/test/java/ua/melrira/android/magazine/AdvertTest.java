/*
 * Robolectric tests that drive the app's activities through Host and check what the user would
 * see: the advert's fields and gallery, both photo viewers, favourites, contacting the seller, the
 * data error dialog and an unreadable favourites file. Screens load on their own, so each step
 * waits on a condition with host.until before checking. Native graphics mode gives decoded bitmaps
 * real pixels, so photos are compared by their middle pixel against the PNG files under
 * stubs/server/data/photos. For the OpenGL viewer, GlThread drives the renderer through a proxy
 * GL10, and ShadowGLUtils records the middle colour of each uploaded texture.
 */
package ua.melrira.android.magazine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import ua.melrira.android.magazine.data.SelectableValue;
import ua.melrira.android.magazine.data.favorites.FavoritesRecordCollection;
import ua.melrira.android.magazine.data.record.AdvertRecordSurrogate;
import ua.melrira.android.magazine.storage.FavoritesRecordCollectionStorage;
import ua.melrira.android.magazine.storage.StorageLocation;

/**
 * The advert screen, its photos in both viewers, favourites and the seller's contacts, against the
 * stand-in server's advert 1-100017-1 (3 photos, its i-th photo is stubs/server/data/photos/i.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AdvertTest.ShadowGLUtils.class)
public class AdvertTest {

	private static final String KEY = "1-100017-1";

	/**
	 * Starts from the launcher and goes through the search. The list shows prices, so the test
	 * waits for 18500 and taps it, then checks the key in the intent, the title, the details as
	 * one newline-joined text, the page link built from the key and one thumbnail per photo.
	 */
	@Test
	public void searchOpensTheTappedAdvertWithItsFieldsAndPhotos() throws Exception {
		Host host = new Host();
		host.start(HomeActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		host.until(SearchActivity.class, 20000);
		host.clickText("Найти");
		host.until(VehicleListActivity.class, 20000);
		host.until("the newest advert listed", () -> host.screen().contains("18500"), 20000);
		host.clickText("18500");
		VehicleActivity advert = host.until(VehicleActivity.class, 20000);
		waitForPhotos(host);

		assertEquals(KEY, ((AdvertRecordSurrogate) advert.getIntent().getParcelableExtra("advert")).getValue().getKey());
		assertEquals("Toyota RAV4", text(host, R.id.activity_vehicleTextViewTitle));
		assertEquals("18500", text(host, R.id.activity_vehicleTextViewPrice));
		assertEquals("Год выпуска: 2006\nПробег, тыс. км: 15\nДвигатель: Бензин\nОбъём двигателя: 2.0\nКоробка передач: Автомат\n"
				+ "Регион: Киев\nОписание: Один владелец, сервисная книжка.", text(host, R.id.activity_vehicleTextViewDetails));
		assertEquals("http://127.0.0.1:18080/auto/" + KEY + ".html", text(host, R.id.activity_vehicleTextViewWWW));
		LinearLayout gallery = host.view(R.id.activity_vehicleLinearLayoutGallery);
		assertEquals(3, gallery.getChildCount());
		for (int i = 0; i < 3; i++) {
			// Thumbnails count from 0 and photo files from 1, hence i + 1.
			assertEquals((Integer) photoColour(i + 1), centre(((ImageView) gallery.getChildAt(i)).getDrawable()));
		}
	}

	@Test
	public void photoViewerOpensAtTheTappedPhotoMovesOnSharesItAndGoesBack() throws Exception {
		// Thumbnail 1 is the second photo, so the viewer must open with position 1 selected and
		// show 2.png. The right arrow then moves to position 2, the last photo, where the arrow
		// hides.
		Host host = new Host();
		openAdvert(host, KEY);
		thumbnail(host, 1).performClick();
		host.until(ImageActivity.class, 20000);
		ExtGallery gallery = host.view(R.id.activity_imageGalleryPhotos);
		assertEquals(1, gallery.getSelectedItemPosition());
		host.until("photo 2 shown", () -> Objects.equals(photoColour(2), shown(gallery)), 20000);

		host.click(R.id.activity_imageImageViewIconRight);
		assertEquals(2, gallery.getSelectedItemPosition());
		host.until("photo 3 shown", () -> Objects.equals(photoColour(3), shown(gallery)), 20000);
		assertEquals(View.INVISIBLE, host.view(R.id.activity_imageImageViewIconRight).getVisibility());

		tap(gallery, 160, 200);
		host.click(R.id.activity_imageButtonShare);
		// The shared copy is named after the photo's 1-based place and must hold the same bytes as
		// the source file.
		assertSharedPhoto(host, "picture_3.png", new File("stubs/server/data/photos/3.png"));

		// leaving the viewer ends the process (ImageActivity.onDestroy); the advert comes back
		host.top().finish();
		host.until(VehicleActivity.class, 20000);
		waitForPhotos(host);
	}

	@Test
	public void aPhotoTheServerDoesNotHoldShowsAsBroken() throws Exception {
		// Opens the viewer directly on one address the server does not hold; the test passes when
		// the centre colour of the broken_photo drawable is showing.
		Host host = new Host();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class);
		intent.putExtra("photoUrlArray", new String[] { "http://127.0.0.1:18080/s3.ua/ab/r300/img/photos/none.png" });
		host.start(ImageActivity.class, intent);
		ExtGallery gallery = host.view(R.id.activity_imageGalleryPhotos);
		Integer broken = centre(gallery.getResources().getDrawable(R.drawable.broken_photo));
		host.until("the broken photo shown", () -> Objects.equals(broken, shown(gallery)), 20000);
	}

	@Test
	public void openGlViewerSetInSettingsOpensAtTheTappedPhotoMovesOnAndSharesIt() throws Exception {
		Host host = new Host();
		// This preference sends thumbnail taps to the OpenGL viewer; commit writes it
		// synchronously, so it is stored before the advert opens.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("opengl_checkbox_preference", true).commit();
		openAdvert(host, KEY);
		thumbnail(host, 1).performClick();
		host.until(ImageActivityOpenGL2.class, 20000);
		GLSurfaceView surface = (GLSurfaceView) ((ViewGroup) host.view(R.id.activity_imageGallery)).getChildAt(0);
		// The renderer is taken from the view's mRenderer field by reflection and driven by hand.
		GlThread gl = new GlThread(ReflectionHelpers.getField(surface, "mRenderer"));
		host.until("photo 2 drawn", () -> Objects.equals(photoColour(2), gl.frames(1)), 20000);

		// A 150-pixel drag to the left moves to the next photo; 40 frames are drawn before the
		// wait so the renderer can play out the move.
		swipe(surface, 250, 200, 100, 200);
		gl.frames(40);
		host.until("photo 3 drawn", () -> Objects.equals(photoColour(3), gl.frames(1)), 20000);
		assertEquals(View.INVISIBLE, host.view(R.id.activity_imageImageViewIconRight).getVisibility());

		tap(surface, 160, 200);
		host.click(R.id.activity_imageButtonShare);
		assertSharedPhoto(host, "picture_3.png", new File("stubs/server/data/photos/3.png"));
	}

	@Test
	public void testGalleryReadsItsPhotosFromTheStandIn() throws Exception {
		Host host = new Host();
		// Opens the test viewer from the tools list; its first photo is the dated JPEG file,
		// shared as picture_1.jpg.
		tool(host, "ImageActivityOpenGL2_Test");
		host.until(ImageActivityOpenGL2_Test.class, 20000);
		tap(((ViewGroup) host.view(R.id.activity_imageGallery)).getChildAt(0), 160, 200);
		host.click(R.id.activity_imageButtonShare);
		assertSharedPhoto(host, "picture_1.jpg", new File("stubs/server/data/photos/2012/07/24/img567.jpg"));
	}

	@Test
	public void advertAddedToFavouritesIsListedThereAndRemovedAgain() throws Exception {
		Host host = new Host();
		openAdvert(host, KEY);
		// After the tap, the storage read straight from the file must hold the key.
		host.clickText("В избранное");
		assertTrue(favourites().containsKey(KEY));

		shadowOf(host.top()).clickMenuItem(R.id.menu_main_options_favorites);
		host.until(FavoritesActivity.class, 20000);
		host.until("the favourite listed", () -> host.screen().contains("Toyota RAV4"), 20000);
		assertNull(VehicleActivity.activity);

		host.clickText("Toyota RAV4");
		host.until(VehicleActivity.class, 20000);
		host.clickText("Убрать из избранного");
		assertFalse(favourites().containsKey(KEY));
		assertTrue(host.screen().contains("В избранное"));
	}

	@Test
	public void sellerIsCalledTextedMailedAndItsPageOpened() throws Exception {
		Host host = new Host();
		openAdvert(host, KEY);
		// Each contact action leaves the app through an intent collected in host.external: the
		// dial intent is index 0, mail is 1 and the web page is 2. The SMS goes through the
		// shadowed SmsManager and adds no intent.
		host.clickText("Позвонить");
		host.until(CallActivity.class, 20000);
		host.click(R.id.activity_call_ButtonCall1);
		assertEquals(Intent.ACTION_DIAL, host.external.get(0).getAction());
		// The number keeps its spaces and dashes, because Phone.call trims only the ends.
		assertEquals("tel:+380 44 635-19-44", host.external.get(0).getDataString());

		// After each action the advert screen must come back before the next action is tried.
		host.until(VehicleActivity.class, 20000);
		host.clickText("Написать");
		host.until(MessageActivity.class, 20000);
		host.click(R.id.activity_message_ButtonSms);
		host.until(CallActivity.class, 20000);
		((EditText) host.view(R.id.activity_call_EditTextSms)).setText("Машина продаётся?");
		host.click(R.id.activity_call_ButtonCall1);
		assertEquals("+380 44 635-19-44", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("Машина продаётся?", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());

		host.until(VehicleActivity.class, 20000);
		host.clickText("Написать");
		host.until(MessageActivity.class, 20000);
		host.click(R.id.activity_message_ButtonEmail);
		host.until(EmailActivity.class, 20000);
		assertEquals("seller17@example.com", text(host, R.id.activity_message_sender_EditTextTo));
		((EditText) host.view(R.id.activity_message_sender_EditTextSubject)).setText("Toyota RAV4");
		((EditText) host.view(R.id.activity_message_sender_EditTextMessage)).setText("Машина продаётся?");
		host.click(R.id.activity_message_sender_ButtonSend);
		Intent mail = host.external.get(1);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "seller17@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Машина продаётся?", mail.getStringExtra(Intent.EXTRA_TEXT));

		host.until(VehicleActivity.class, 20000);
		host.click(R.id.activity_vehicleTextViewWWW);
		assertEquals(Intent.ACTION_VIEW, host.external.get(2).getAction());
		assertEquals("http://127.0.0.1:18080/auto/" + KEY + ".html", host.external.get(2).getDataString());
	}

	@Test
	public void advertTheServerDoesNotHoldClosesAfterTheDataErrorDialog() throws Exception {
		Host host = new Host();
		// The tools list opens the advert screen without an advert the server holds; the data
		// error dialog must show, and its OK button must lead back to the tools list.
		tool(host, "VehicleActivity");
		host.until(VehicleActivity.class, 20000);
		host.until("the error dialog", () -> host.dialog() != null, 20000);
		assertTrue(host.screen().contains(host.top().getString(R.string.cache_cleaner_dialog_message)));
		host.clickText(host.top().getString(R.string.cache_cleaner_dialog_ok));
		host.until(ToolsActivityListActivity.class, 20000);
	}

	/** Opens the advert as the results list does, and waits for its photos. */
	@Test
	public void anUnreadableFavouritesFileIsLeftAsItIs() throws Exception {
		// For each content, the file is written, the advert opened and the add button pressed; the
		// file must keep the same bytes, so a file that cannot be read as favourites is not
		// overwritten.
		Host host = new Host();
		File file = new File(new StorageLocation(RuntimeEnvironment.getApplication()).getMyExternalStoragePersistentDir(), "favorites.serialized");
		file.getParentFile().mkdirs();
		// bytes that hold no collection, and a collection that holds no favourite but a class of another kind
		FavoritesRecordCollection other = new FavoritesRecordCollection();
		other.add(0, new Date(0));
		ByteArrayOutputStream otherBytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(otherBytes);
		out.writeObject(other);
		out.close();
		for (byte[] content : new byte[][] { { 1, 2, 3 }, otherBytes.toByteArray() }) {
			Files.write(file.toPath(), content);
			openAdvert(host, KEY);
			host.clickText("В избранное");
			assertArrayEquals(content, Files.readAllBytes(file.toPath()));
		}
	}

	private static void openAdvert(Host host, String key) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VehicleActivity.class);
		// Only the key travels in the surrogate, under the extra name "advert" that the first test
		// reads back.
		intent.putExtra("advert", (Parcelable) new AdvertRecordSurrogate(SelectableValue.Type.CONCRETE_VALUE, new AdvertRecordSurrogate.Data(key)));
		host.start(VehicleActivity.class, intent);
		waitForPhotos(host);
	}

	/** Starts the developer tools' list and taps the activity's name in it. */
	private static void tool(Host host, String name) {
		ToolsActivityListActivity tools = host.start(ToolsActivityListActivity.class, new Intent(Intent.ACTION_MAIN));
		// The list is scrolled to the name's index first so its row exists to be clicked, and
		// run(100) lets the list lay the row out.
		tools.getListView().setSelection(java.util.Arrays.asList(tools.getResources().getStringArray(R.array.tools_activity_list_array)).indexOf(name));
		host.run(100);
		host.clickText(name);
	}

	private static void waitForPhotos(Host host) {
		// The wait ends when the last thumbnail shows the photo numbered by the gallery's size:
		// with 3 children, child 2 must match 3.png. This assumes the nth photo is n.png.
		host.until("the advert's photos", () -> {
			LinearLayout gallery = host.view(R.id.activity_vehicleLinearLayoutGallery);
			int n = gallery.getChildCount();
			return n > 0 && Objects.equals(photoColour(n), centre(((ImageView) gallery.getChildAt(n - 1)).getDrawable()));
		}, 20000);
	}

	/**
	 * Positions count from 0, so 1 is the second photo.
	 */
	private static View thumbnail(Host host, int position) {
		return ((ViewGroup) host.view(R.id.activity_vehicleLinearLayoutGallery)).getChildAt(position);
	}

	private static String text(Host host, int id) {
		return ((TextView) host.view(id)).getText().toString();
	}

	private static FavoritesRecordCollection favourites() throws Exception {
		// The stored file is read again on each call, so the result reflects what the screen just
		// wrote.
		return (FavoritesRecordCollection) new FavoritesRecordCollectionStorage(RuntimeEnvironment.getApplication()).readSerializableRecordCollection();
	}

	/** The colour of the middle of a photo file of the stand-in. */
	private static int photoColour(int n) {
		byte[] png;
		try {
			// An IOException is rethrown unchecked so this method can be called inside the lambdas
			// given to host.until.
			png = Files.readAllBytes(new File("stubs/server/data/photos/" + n + ".png").toPath());
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
		Bitmap b = BitmapFactory.decodeByteArray(png, 0, png.length);
		// For a 100 by 80 image, the pixel read is at (50, 40).
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/** The colour of the middle of a bitmap drawable, null for another drawable. */
	private static Integer centre(Drawable d) {
		// Any other drawable gives null, which Objects.equals never matches to a colour.
		if (!(d instanceof BitmapDrawable)) {
			return null;
		}
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	private static Integer shown(ExtGallery gallery) {
		View item = gallery.getSelectedView();
		// Returns null until the gallery has a selected view.
		return item == null ? null : centre(((ImageView) item.findViewById(R.id.activity_imageGalleryItemImageViewPicture)).getDrawable());
	}

	private static void tap(View v, float x, float y) {
		swipe(v, x, y, x, y);
	}

	private static void swipe(View v, float x0, float y0, float x1, float y1) {
		// Touch down at time 0 and up 100 ms later, with no move in between; a tap uses the same
		// point for both.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** The share chooser came with the file of the photo, written as the name given. */
	private static void assertSharedPhoto(Host host, String name, File photo) throws Exception {
		host.until("the share chooser", () -> !host.external.isEmpty(), 20000);
		// Index 0 is the chooser; the SEND intent sits in its EXTRA_INTENT, and the file is the
		// path of that intent's stream extra.
		Intent send = host.external.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		File shared = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(name, shared.getName());
		assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(shared.toPath()));
	}

	/**
	 * Plays the viewer's GL thread, which Robolectric doesn't run: a surface of the screen's size, then frames.
	 * Its GL notes which texture each frame draws and, with ShadowGLUtils, the middle colour of each texture.
	 */
	private static class GlThread implements InvocationHandler {
		/**
		 * Static so the static ShadowGLUtils can write to it; the constructor clears it so
		 * textures from an earlier viewer do not linger.
		 */
		static final Map<Integer, Integer> textures = new HashMap<Integer, Integer>();
		/**
		 * The texture bound last, static for the same reason as textures.
		 */
		static int bound;
		/**
		 * Textures drawn in the current frame, in draw order.
		 */
		private final List<Integer> drawn = new ArrayList<Integer>();
		private final GLSurfaceView.Renderer renderer;
		private final GL10 gl;
		/**
		 * Texture names start at 1 because 0 is GL's default texture.
		 */
		private int next = 1;

		GlThread(GLSurfaceView.Renderer renderer) {
			this.renderer = renderer;
			textures.clear();
			// Every GL10 call on this proxy goes to invoke.
			gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, this);
			renderer.onSurfaceCreated(gl, null);
			// Surface creation then size change, the order GLSurfaceView uses, both before any
			// frame is drawn.
			renderer.onSurfaceChanged(gl, 320, 470);
		}

		/** Draws n frames; the colour of the photo drawn first (the middle one) in the last. */
		Integer frames(int n) {
			for (int i = 0; i < n; i++) {
				// drawn is cleared before each frame, so only the last frame's draws are kept; if
				// that frame drew nothing, get(0) throws.
				drawn.clear();
				renderer.onDrawFrame(gl);
			}
			return textures.get(drawn.get(0));
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) {
			if (method.getName().equals("glGenTextures")) {
				// glGenTextures(n, names, offset) writes n new names starting at offset: with next
				// at 1, n 2 and offset 0, the array gets 1 and 2 and next becomes 3.
				for (int i = 0; i < (Integer) args[0]; i++) {
					((int[]) args[1])[(Integer) args[2] + i] = next++;
				}
			} else if (method.getName().equals("glBindTexture")) {
				bound = (Integer) args[1];
			} else if (method.getName().equals("glDrawArrays")) {
				drawn.add(bound);
			}
			// A proxy must return a boxed value for a primitive return type, because null would
			// throw on unboxing, so int calls get 0 and boolean calls get false.
			return method.getReturnType() == int.class ? Integer.valueOf(0) : method.getReturnType() == boolean.class ? Boolean.FALSE : null;
		}
	}

	/** The GL driver's part of a texture upload: the texture bound gets the bitmap. */
	@Implements(GLUtils.class)
	public static class ShadowGLUtils {
		@Implementation
		protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
			// Stores the upload's middle colour under the texture bound at that moment, so
			// glBindTexture must be called before the upload.
			GlThread.textures.put(GlThread.bound, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
		}
	}
}
