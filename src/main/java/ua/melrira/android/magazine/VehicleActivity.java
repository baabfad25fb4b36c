/*
 * Shows one advert, read off the UI thread. onReadyForInitialization takes the key from the
 * intent, wires the buttons, places the banner and starts AdvertLoader, whose record showAdvert
 * writes into the views. showAdvert then adds a placeholder thumbnail per photo address and starts
 * ThumbnailLoader, which fills dataCache slot by slot and replaces each placeholder as its
 * progress arrives. The favourites button reads and rewrites the stored favourites collection on
 * each tap, then relabels itself from storage. The static activity field and
 * GlobalParameters.mVehicleActivityDestroyed mark whether a screen is open, and onDestroy undoes
 * both.
 */
package ua.melrira.android.magazine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.w3c.dom.Node;

import ua.melrira.android.magazine.data.SelectableValue;
import ua.melrira.android.magazine.data.adapter.DataAdapter;
import ua.melrira.android.magazine.data.favorites.FavoritesRecord;
import ua.melrira.android.magazine.data.favorites.FavoritesRecordCollection;
import ua.melrira.android.magazine.data.record.AdvertRecord;
import ua.melrira.android.magazine.data.record.AdvertRecordSurrogate;
import ua.melrira.android.magazine.newdesign.MyApp;
import ua.melrira.android.magazine.parameters.GlobalParameters;
import ua.melrira.android.magazine.storage.FavoritesRecordCollectionStorage;
import ua.melrira.android.magazine.storage.SerializableRecordCollectionStorageException;
import ua.melrira.android.magazine.utils.MelriraCurrency;
import ua.melrira.android.magazine.utils.MyLog;
import ua.melrira.android.magazine.utils.Web;
import ua.melrira.android.magazine.xml.ElementValueRetriever;

/**
 * One advert, named by the "advert" extra: its fields, a row of photo thumbnails that open the
 * photo viewer, adding to and removing from the favourites, the seller's contacts, sharing and
 * the advert's web page.
 */
public class VehicleActivity extends ActivityBase {

	/**
	 * The open advert screen, if any; the favourites and the subscription results close it.
	 */
	public static VehicleActivity activity = null;

	/**
	 * onCreate sets this as the tracker's "&cd" before onStart sends the app view, so the hit
	 * carries this label.
	 */
	private static final String SCREEN_LABEL = "Advert Screen";
	/**
	 * Fields listed under the photos, with the titles of R.array.activity_vehicle_field_titles.
	 */
	private static final String[] FIELDS = { "year", "mileage", "engine_title", "capacity", "gearbox_title", "userregion_title", "description" };

	/**
	 * Taken from the intent before anything else, because the favourites label, both loaders and
	 * the photo viewer all look the advert up by it.
	 */
	private String key;
	/**
	 * Written on AdvertLoader's background thread before its record is returned, so it is set by
	 * the time showAdvert reads getHot().
	 */
	private AdvertData advertData;
	/**
	 * Null or empty means no gallery: showAdvert returns before adding thumbnails or starting
	 * ThumbnailLoader.
	 */
	private String[] photoUrlArray;
	/**
	 * phones, email and url stay null until showAdvert has run; startContactActivity and
	 * shareAdvert both allow for null.
	 */
	private String[] phones;
	private String email;
	private String url;
	/**
	 * One slot per photo, sized by showAdvert before ThumbnailLoader starts; written on the
	 * background thread and read in onProgressUpdate.
	 */
	private VehicleActivityDataCache dataCache = new VehicleActivityDataCache();
	/**
	 * Kept so onDestroy can cancel it; stays null when the advert has no photos.
	 */
	private AsyncTask<Object, Integer, Object> thumbnailLoader;
	/**
	 * Stays null when ads are off, which is why onDestroy checks it.
	 */
	private AdView adView;

	private TextView textViewTitle;
	private TextView textViewPrice;
	private TextView textViewDate;
	private TextView textViewHot;
	private TextView textViewDetails;
	private TextView textViewWWW;
	private LinearLayout linearLayoutGallery;
	private Button buttonCall;
	private Button buttonMessage;
	private Button buttonFavorites;
	private Button buttonShare;

	@Override
	public void onStart() {
		super.onStart();
		MyApp.getGaTracker().send(MapBuilder.createAppView().build());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registered and the destroyed flag cleared before super.onCreate, so the screen counts as
		// open from the start; onDestroy reverses both.
		activity = this;
		GlobalParameters.mVehicleActivityDestroyed = false;
		super.onCreate(savedInstanceState);
		MyApp.getGaTracker().set("&cd", SCREEN_LABEL);
	}

	@Override
	protected void onReadyForInitialization() {
		setContentView(R.layout.activity_vehicle);
		// The "advert" extra is required: without it advert is null and the next line throws.
		AdvertRecordSurrogate advert = getIntent().getParcelableExtra("advert");
		key = advert.getValue().getKey();
		MyLog.v(getClass().getName(), "---- advert key=" + key);
		// Controls come before AdvertLoader because showAdvert writes into them, and after key
		// because they read the favourites label for it.
		initializeControls();
		initializeBanner();
		new AdvertLoader().execute();
	}

	private void initializeControls() {
		textViewTitle = (TextView) findViewById(R.id.activity_vehicleTextViewTitle);
		textViewPrice = (TextView) findViewById(R.id.activity_vehicleTextViewPrice);
		textViewDate = (TextView) findViewById(R.id.activity_vehicleTextViewDate);
		textViewHot = (TextView) findViewById(R.id.activity_vehicleTextViewHot);
		textViewDetails = (TextView) findViewById(R.id.activity_vehicleTextViewDetails);
		textViewWWW = (TextView) findViewById(R.id.activity_vehicleTextViewWWW);
		linearLayoutGallery = (LinearLayout) findViewById(R.id.activity_vehicleLinearLayoutGallery);
		buttonCall = (Button) findViewById(R.id.activity_vehicleButtonCall);
		buttonMessage = (Button) findViewById(R.id.activity_vehicleButtonMessage);
		buttonFavorites = (Button) findViewById(R.id.activity_vehicleButtonFavorites);
		buttonShare = (Button) findViewById(R.id.activity_vehicleButtonShare);

		findViewById(R.id.activity_vehicleImageViewLogo).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
		buttonCall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				startContactActivity(CallActivity.class);
			}
		});
		buttonMessage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				startContactActivity(MessageActivity.class);
			}
		});
		buttonFavorites.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				toggleFavorite();
			}
		});
		buttonShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				shareAdvert();
			}
		});
		textViewWWW.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				new Web(VehicleActivity.this).showUrl(url);
			}
		});
		// Labelled from storage at once, before the advert itself has loaded.
		updateFavoritesButton();
	}

	/**
	 * With ads on, a banner lies over the bottom of the page; ExtScrollView hides it while the
	 * page's bottom part is in view.
	 */
	private void initializeBanner() {
		// Returning here leaves adView null.
		if (!GlobalParameters.ADMOB_ON)
			return;
		adView = new AdView(this);
		// A tablet gets the 728x90 banner and its matching unit id, anything else the 320x50 one.
		adView.setAdSize(GlobalParameters.GOT_TABLET ? new AdSize(728, 90) : new AdSize(320, 50));
		adView.setAdUnitId(GlobalParameters.GOT_TABLET ? "/38879117/Mob-Plain-728x90" : "/38879117/Mob-Plain-320x50");
		((LinearLayout) findViewById(R.id.activity_vehicleLinearLayoutBanner)).addView(adView);
		ExtScrollView scrollView = (ExtScrollView) findViewById(R.id.activity_vehicleScrollView);
		scrollView.setAdView(adView, (LinearLayout) findViewById(R.id.activity_vehicleLinearLayoutButtonsBottom),
				(LinearLayout) findViewById(R.id.activity_vehicleLinearLayoutGalleryRegion),
				(LinearLayout) findViewById(R.id.activity_vehicleLinearLayoutScrollableBody), (LinearLayout) findViewById(R.id.activity_vehicleWWW));
		scrollView.setAdViewInitialVisibility(true);
		adView.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * Shows the advert's fields and puts one thumbnail per photo into the gallery.
	 */
	private void showAdvert(AdvertRecord record) {
		// The views left alone here keep whatever the layout gives them.
		Node data = record.getData();
		ElementValueRetriever retriever = getElementValueRetriever();
		textViewTitle.setText(retriever.getElementValue(data, "title"));
		String price = retriever.getElementValue(data, "price");
		// Without a price the price view stays as the layout left it, and shareAdvert then shares
		// that text.
		if (price != null)
			textViewPrice.setText(new MelriraCurrency().formatCurrency(price, retriever.getElementValue(data, "currency_translit"),
					retriever.getElementValue(data, "currency_title")));
		textViewDate.setText(retriever.getElementValueAsDateString(data, "date_last_modify"));
		textViewHot.setVisibility(advertData.getHot() ? View.VISIBLE : View.GONE);

		String[] titles = getResources().getStringArray(R.array.activity_vehicle_field_titles);
		StringBuilder details = new StringBuilder();
		// titles[i] pairs with FIELDS[i], so the array must list the titles in the same order and
		// have at least seven entries. Only present fields are added: with year "2008" and mileage
		// "150000" and the rest missing, the text is "<year title>: 2008\n<mileage title>:
		// 150000". trim() drops the last newline; with no fields the view is empty.
		for (int i = 0; i < FIELDS.length; i++) {
			String value = retriever.getElementValue(data, FIELDS[i]);
			if (value != null)
				details.append(titles[i]).append(": ").append(value).append('\n');
		}
		textViewDetails.setText(details.toString().trim());

		phones = retriever.getElementValueArray(data, "phones", "resource");
		email = retriever.getElementValue(data, "email");
		url = retriever.getElementValue(data, "url");
		// Calling needs at least one phone; messaging needs a phone or an e-mail address.
		buttonCall.setEnabled(phones != null && phones.length > 0);
		buttonMessage.setEnabled((phones != null && phones.length > 0) || email != null);
		textViewWWW.setText(url);
		// The web row is hidden when there is no address, so its click handler is only reachable
		// with a url.
		findViewById(R.id.activity_vehicleWWW).setVisibility(url != null ? View.VISIBLE : View.GONE);

		if (photoUrlArray == null)
			return;
		int size = getResources().getDimensionPixelSize(R.dimen.activity_vehicle_thumbnail_size);
		// Sized before the loader starts so every set(i) on the background thread has its slot.
		dataCache.create(photoUrlArray.length);
		for (int i = 0; i < photoUrlArray.length; i++) {
			// A final copy of i for the listener, so each thumbnail opens its own photo.
			final int position = i;
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
			imageView.setImageResource(R.drawable.hourglass);
			imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					showPhotos(position);
				}
			});
			// Child index equals photo index; onProgressUpdate relies on this, so the gallery must
			// hold no other children.
			linearLayoutGallery.addView(imageView);
		}
		thumbnailLoader = new ThumbnailLoader().execute();
	}

	/**
	 * Opens the photos at position in the viewer the settings choose: OpenGL or the gallery.
	 */
	protected void showPhotos(int position) {
		// Defaults to false, which opens ImageActivity.
		boolean opengl = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("opengl_checkbox_preference", false);
		Intent intent = new Intent(this, opengl ? ImageActivityOpenGL2.class : ImageActivity.class);
		intent.putExtra("key", key);
		intent.putExtra("url", photoUrlArray[position]);
		// The whole array and the position go along so the viewer can page through every photo
		// from the tapped one.
		intent.putExtra("photoUrlArray", photoUrlArray);
		intent.putExtra("photoUrlArrayPosition", position);
		if (opengl) {
			// Only the OpenGL viewer is given the connection speed and theme.
			intent.putExtra("inetSpeed", perfInetSpeed());
			intent.putExtra("theme", MyApp.mTheme);
		}
		startActivity(intent);
	}

	/**
	 * CallActivity dials the seller; MessageActivity offers a text message or an e-mail.
	 */
	private void startContactActivity(Class<?> activityClass) {
		Intent intent = new Intent(this, activityClass);
		// At most three numbers go along, as phone1 to phone3: with five phones, phones[3] and
		// phones[4] are left out. With phones null the loop adds none.
		for (int i = 0; phones != null && i < phones.length && i < 3; i++)
			intent.putExtra("phone" + (i + 1), phones[i]);
		if (email != null)
			intent.putExtra("email", email);
		startActivity(intent);
	}

	private void shareAdvert() {
		// Title, price and the address if any, one per line: title "T", price "P" and no url give
		// "T\nP".
		String text = textViewTitle.getText() + "\n" + textViewPrice.getText() + (url != null ? "\n" + url : "");
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, textViewTitle.getText().toString());
		intent.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(intent, getString(R.string.activity_vehicleShareTo)));
	}

	/**
	 * Any storage error reads as an empty collection, so the button then offers "add".
	 */
	private FavoritesRecordCollection readFavorites() {
		try {
			return (FavoritesRecordCollection) new FavoritesRecordCollectionStorage(this).readSerializableRecordCollection();
		} catch (SerializableRecordCollectionStorageException e) {
			return new FavoritesRecordCollection();
		}
	}

	private void toggleFavorite() {
		FavoritesRecordCollection collection;
		try {
			// Read again on each tap rather than cached, so changes made on other screens are
			// kept.
			collection = (FavoritesRecordCollection) new FavoritesRecordCollectionStorage(this).readSerializableRecordCollection();
		} catch (SerializableRecordCollectionStorageException e) {
			// No file yet: the first favourite starts the collection. A file that can't be read is
			// left as it is rather than overwritten with this one entry.
			if (!(e.getCause() instanceof FileNotFoundException)) {
				e.printStackTrace();
				return;
			}
			collection = new FavoritesRecordCollection();
		}
		if (collection.containsKey(key)) {
			// Every entry with this key is removed, duplicates included; the loop runs backwards
			// so each removal leaves the indices still to visit unchanged.
			for (int i = collection.size() - 1; i >= 0; i--) {
				if (((FavoritesRecord) collection.get(i)).getAdvertRecordSurrogate().getValue().getKey().equals(key))
					collection.remove(i);
			}
		} else {
			// The stored favourite holds only the key; the list screen reads the advert's data
			// again from it.
			collection.add(new FavoritesRecord(new AdvertRecordSurrogate(SelectableValue.Type.CONCRETE_VALUE, new AdvertRecordSurrogate.Data(key))));
		}
		try {
			new FavoritesRecordCollectionStorage(this).writeSerializableRecordCollection(collection);
		} catch (SerializableRecordCollectionStorageException e) {
			e.printStackTrace();
		}
		// Relabelled from storage, so after a failed write the button still shows what is stored.
		updateFavoritesButton();
	}

	private void updateFavoritesButton() {
		buttonFavorites.setText(readFavorites().containsKey(key) ? R.string.activity_vehicle_favorites_remove : R.string.activity_vehicle_favorites_add);
	}

	@Override
	protected void onDestroy() {
		// cancel(true) ends ThumbnailLoader's loop at its next isCancelled() check.
		if (thumbnailLoader != null)
			thumbnailLoader.cancel(true);
		if (adView != null)
			adView.destroy();
		// Cleared only if it still points here, since a newer advert screen may have replaced it.
		if (activity == this)
			activity = null;
		GlobalParameters.mVehicleActivityDestroyed = true;
		super.onDestroy();
	}

	/**
	 * Reads the advert off the UI thread. A failed read closes the screen through
	 * handleConnectionOrCacheProblem().
	 */
	private class AdvertLoader extends AsyncTask<Object, Object, AdvertRecord> {
		@Override
		protected AdvertRecord doInBackground(Object... params) {
			// The fields are assigned on the background thread; onPostExecute runs after this
			// returns, so showAdvert sees them.
			advertData = new AdvertData(key);
			photoUrlArray = advertData.getPhotoUrlArray();
			return advertData.getRecord3();
		}

		@Override
		protected void onPostExecute(AdvertRecord record) {
			// With no record or no data, nothing is shown and no thumbnails load.
			if (record != null && record.getData() != null)
				showAdvert(record);
		}
	}

	/**
	 * Reads the thumbnails through the gallery's cache, one after another.
	 */
	private class ThumbnailLoader extends AsyncTask<Object, Integer, Object> {
		/**
		 * Evaluated when the loader is built on the UI thread:
		 * GlobalParameters.mPrefWidth_G_SlowInet when perfInetSpeed() is 2, otherwise 0, passed to
		 * getPhoto_Gallery.
		 */
		private int width = (perfInetSpeed() == 2) ? GlobalParameters.mPrefWidth_G_SlowInet : 0;

		@Override
		protected Object doInBackground(Object... params) {
			// Photos are read one at a time, in order, until all are done or the loader is
			// cancelled.
			for (int i = 0; i < photoUrlArray.length && !isCancelled(); i++) {
				try {
					dataCache.set(i, new DataAdapter(new int[] { 3 }).getPhoto_Gallery(key, photoUrlArray[i], width, VehicleActivity.this).getData());
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Published even after an IOException, so that slot stays empty and
				// onProgressUpdate shows the broken-photo image instead of the hourglass.
				publishProgress(i);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... position) {
			// position[0] is both the cache slot and the gallery child index, because showAdvert
			// added one child per photo in order.
			Bitmap bitmap = dataCache.get(position[0]);
			ImageView imageView = (ImageView) linearLayoutGallery.getChildAt(position[0]);
			if (bitmap != null)
				imageView.setImageBitmap(bitmap);
			else
				imageView.setImageResource(R.drawable.broken_photo);
		}
	}
}
