package ua.melrira.android.magazine.newdesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import ua.melrira.android.magazine.Host;
import ua.melrira.android.magazine.R;

/**
 * The firms of the list on a map (menu "На карте" of the firm list), a firm picked there shown
 * by "Показать фирму", and the firm on the card on a map with the user's position; Maps v1 without Google Play
 * services, Maps v2 with them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NavigatorMapsTest {

	/** Title, latitude, longitude and address of the firms in the table; the second has no coordinates. */
	static final String[][] FIRMS = { { "Выкуп Центр", "50.4501", "30.5234", "ул. Крещатик, 1" },
			{ "Выкуп без адреса", "", "", "" }, { "Выкуп Левый берег", "50.4620", "30.6010", "пр. Броварской, 5" } };

	/**
	 * Starts the navigator, turns to the tab "Фирмы", where a GPS fix at 50.44, 30.50 arrives, and opens the
	 * rubric "Автовыкуп"; once the list has loaded (or failed), the firms table holds FIRMS, as the list writes it.
	 */
	static FragmentLayoutSupport openFirmList(Host host) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		FragmentLayoutSupport a = host.start(FragmentLayoutSupport.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		host.clickText("Фирмы");
		host.until("the pager settled", () -> FragmentLayoutSupport.mPagerIdle, 5000);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(50.44);
		fix.setLongitude(30.50);
		fix.setTime(System.currentTimeMillis());
		// (the app's statics outlive a test in this JVM, unlike a phone's process)
		Statica.myLatitude = "";
		host.until("the GPS fix", () -> {
			shadowOf(lm).simulateLocation(fix);
			return "50.44".equals(Statica.myLatitude);
		}, 3000);
		host.clickText("Автовыкуп");
		host.until("the firm list loaded", () -> a.getSupportFragmentManager().findFragmentById(R.id.fragment1) instanceof FirmsFragment
				&& (host.dialog() != null || a.findViewById(R.id.fragment1).findViewById(R.id.dialog_layout).getVisibility() != View.VISIBLE), 15000);
		if (host.dialog() != null) {
			host.clickText("Нет");
		}
		ContentResolver resolver = a.getContentResolver();
		resolver.delete(FirmsProvider.CONTENT_URI, null, null);
		for (int i = 0; i < FIRMS.length; i++) {
			ContentValues v = new ContentValues();
			v.put("distance", String.valueOf(i + 1));
			v.put("www", "");
			v.put("title", FIRMS[i][0]);
			v.put("phones", "0441234567");
			v.put("object_id", String.valueOf(500 + i));
			v.put("lat", FIRMS[i][1]);
			v.put("lon", FIRMS[i][2]);
			v.put("address", FIRMS[i][3]);
			v.put("logo", "");
			v.put("extra_id", String.valueOf(100 + i));
			v.put("rubrics", "Автовыкуп");
			resolver.insert(FirmsProvider.CONTENT_URI, v);
		}
		return a;
	}

	/** A finger's tap on the view at x, y. */
	static void touch(Host host, View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, y, 0));
		host.run(200);
	}

	/** The view with the id below v, in the screens that v embeds too (each a name space of its own). */
	static View find(View v, int id) {
		for (int i = 0; v.getId() != id && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), id);
			if (found != null) {
				return found;
			}
		}
		return v.getId() == id ? v : null;
	}

	/** Taps the marker of item i of a Maps v1 overlay (its pin stands on the point). */
	private static void tapMarker(Host host, MapView map, ItemizedOverlay<?> markers, int i) {
		Point p = map.getProjection().toPixels(markers.getItem(i).getPoint(), null);
		touch(host, map, p.x, p.y - 5);
	}

	@Test
	public void firmsOnMapV1PickAFirmAndShowTheFirmOnItsOwnMap() throws Exception {
		Host host = new Host();
		FragmentLayoutSupport a = openFirmList(host);

		host.clickText("На карте");
		MapView map = (MapView) find(a.getWindow().getDecorView(), R.id.map);
		ItemizedOverlay<?> markers = (ItemizedOverlay<?>) map.getOverlays().get(0);
		// the two firms with coordinates, then the user's position
		assertEquals(3, markers.size());
		assertEquals(50462000, markers.getItem(1).getPoint().getLatitudeE6());
		assertEquals(50440000, markers.getItem(2).getPoint().getLatitudeE6());
		host.clickText("Показать фирму");
		assertTrue(FirmsOnMapFragment.class.isInstance(a.getSupportFragmentManager().findFragmentById(R.id.fragment1)));

		tapMarker(host, map, markers, 1);
		assertTrue(host.screen().contains("Выкуп Левый берег"));
		host.shot("maps-v1-picked");
		// the item now shows its "active" icon in place of its title
		shadowOf(a).clickMenuItem(R.id.navigator_menuShowFirm);
		host.until("the card", () -> a.getSupportFragmentManager().findFragmentById(R.id.fragment1) instanceof FirmFragment, 3000);
		// the card reads the table row of the firm picked (row 2: the one without coordinates has no marker)
		assertEquals(Integer.valueOf(2), Statica.mCurCheckPosition);
		assertTrue(host.screen().contains("пр. Броварской, 5"));

		shadowOf(a).clickMenuItem(R.id.navigator_menuFirmOnMap);
		GMapActivity firmMap = host.until(GMapActivity.class, 3000);
		MapView map2 = (MapView) firmMap.findViewById(R.id.map);
		ItemizedOverlay<?> firmAndMe = (ItemizedOverlay<?>) map2.getOverlays().get(0);
		assertEquals(2, firmAndMe.size());
		assertEquals(30601000, firmAndMe.getItem(0).getPoint().getLongitudeE6());
		tapMarker(host, map2, firmAndMe, 0);
		assertTrue(host.screen().contains("Выкуп Левый берег"));
		tapMarker(host, map2, firmAndMe, 1);
		assertTrue(host.screen().contains("Моё местоположение"));
		host.shot("maps-v1-firm");
	}

	@Test
	public void firmsOnMapV2WithPlayServicesPickAFirm() throws Exception {
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
		Host host = new Host();
		FragmentLayoutSupport a = openFirmList(host);

		host.clickText("На карте");
		View mapView = find(a.getWindow().getDecorView(), R.id.map);
		assertTrue(mapView.getContext() instanceof GMap2Activity_api2);
		assertEquals(3, GMap2Activity_api2.markersArrayList.size());
		Marker firm = GMap2Activity_api2.markersArrayList.get(1);
		assertEquals("Выкуп Левый берег", firm.getTitle());
		assertEquals("Моё местоположение", GMap2Activity_api2.markersArrayList.get(2).getTitle());

		SupportMapFragment mapFragment = (SupportMapFragment) ((FragmentActivity) mapView.getContext()).getSupportFragmentManager()
				.findFragmentById(R.id.map);
		Point p = mapFragment.getMap().getProjection().toScreenLocation(firm.getPosition());
		touch(host, mapView, p.x, p.y - 5);
		assertEquals("Выкуп Левый берег", FirmsOnMapFragment.selectedFirmTitle);
		host.shot("maps-v2-picked");
		host.clickText("Показать фирму");
		host.until("the card", () -> a.getSupportFragmentManager().findFragmentById(R.id.fragment1) instanceof FirmFragment, 3000);
		assertTrue(host.screen().contains("пр. Броварской, 5"));

		shadowOf(a).clickMenuItem(R.id.navigator_menuFirmOnMap);
		host.until(GMapActivity_api2.class, 3000);
	}
}
