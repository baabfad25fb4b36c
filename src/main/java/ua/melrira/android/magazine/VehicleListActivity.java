/*
 * Lists adverts in one of three modes chosen by the intent's extras. For a search or a
 * subscription, a VehicleListModel built from the criteria and the chosen sort order is read page
 * by page by PageLoader whenever the last row scrolls into view; after each page the UI thread
 * copies the model's records into shownRecords and shownSize, which the adapter reads. In the
 * favourites mode FavoritesLoader reads each stored key's advert into favorites, and the buttons
 * select rows and delete them from storage. Row thumbnails are requested from CacheController and
 * arrive through a broadcast receiver that decodes each address once and gives the bitmap to every
 * waiting record.
 */
package ua.melrira.android.magazine;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

import ua.melrira.android.magazine.data.DataException;
import ua.melrira.android.magazine.data.SelectableValue;
import ua.melrira.android.magazine.data.cache.CacheController;
import ua.melrira.android.magazine.data.cache.CacheController_Gallery;
import ua.melrira.android.magazine.data.cache.CacheController_LargeGallery;
import ua.melrira.android.magazine.data.cache.DataItem;
import ua.melrira.android.magazine.data.cache.PhotoDataItem;
import ua.melrira.android.magazine.data.cache.UrlType;
import ua.melrira.android.magazine.data.favorites.FavoritesRecord;
import ua.melrira.android.magazine.data.favorites.FavoritesRecordCollection;
import ua.melrira.android.magazine.data.model.VehicleListModel;
import ua.melrira.android.magazine.data.record.AdvertRecord;
import ua.melrira.android.magazine.data.record.AdvertRecordSurrogate;
import ua.melrira.android.magazine.data.record.SearchRecord;
import ua.melrira.android.magazine.data.search.SearchCriteria;
import ua.melrira.android.magazine.newdesign.MyApp;
import ua.melrira.android.magazine.storage.FavoritesRecordCollectionStorage;
import ua.melrira.android.magazine.storage.SerializableRecordCollectionStorageException;
import ua.melrira.android.magazine.ui.DeletionConfirmationDialog;
import ua.melrira.android.magazine.utils.MelriraCurrency;
import ua.melrira.android.magazine.utils.MyLog;
import ua.melrira.android.magazine.xml.ElementValueRetriever;

/**
 * Adverts found by the "search_criteria" extra, read page after page while the user scrolls.
 * FavoritesActivity ("startedAsFavorites") lists the stored favourites instead, and
 * FilterActivity ("startedAsFilter", "position") the results of a subscription, its new adverts
 * marked. A tap opens the advert.
 */
public class VehicleListActivity extends ActivityBase {

	/**
	 * Set by FilterManagementActivity before a subscription's results open and read by
	 * DataAdapter: what was seen last time, and 1 to mark the new adverts (0 for a plain search).
	 */
	public static String mSavedKeys = "";
	public static String mSavedModifyDate = "";
	public static int mFilterMode = 0;
	/**
	 * True until the first page of the list has been read.
	 */
	public static boolean mFirstStart = true;
	/**
	 * Counted by DataAdapter for the page read last.
	 */
	public static int mNewAdvertsCounter = 0;

	/**
	 * Set as the tracker's "&cd" in onCreate, before onStart sends the app view.
	 */
	private static final String SCREEN_LABEL = "Advert Search Results Screen";
	/**
	 * The sort orders of R.array.activity_vehicle_list_sort_titles.
	 */
	private static final String[] SORTS = { "sort=date", "sort=price_up", "sort=price_down", "sort=year_up", "sort=year_down" };

	private boolean startedAsFavorites;
	private boolean startedAsFilter;
	/**
	 * -1 when the extra is absent; saveSeenAdverts does nothing for a negative position.
	 */
	private int position;
	/**
	 * Needed outside the favourites mode: createModel reads the rubric from it and the model's
	 * requests take its URL parameters.
	 */
	private SearchCriteria criteria;
	/**
	 * Starts at the date order; the model adds it as the last search parameter.
	 */
	private String sort = SORTS[0];
	/**
	 * Stays null in the favourites mode; loadNextPage and showCount check startedAsFavorites
	 * before using it, and the sort button is hidden there.
	 */
	private VehicleListModel model;
	/**
	 * Lets only one PageLoader run at a time; set in its onPreExecute and cleared in its
	 * onPostExecute, both on the UI thread.
	 */
	private boolean loading = false;
	/**
	 * FavoritesLoader replaces the whole list rather than changing it in place.
	 */
	private List<SearchRecord> favorites = new ArrayList<SearchRecord>();
	/**
	 * Starts false and is flipped by each Select all / Unselect all tap; FavoritesLoader resets
	 * it.
	 */
	private boolean allRecordsSelected = false;
	/**
	 * Checked for null in onDestroy, so a screen destroyed before it was initialised does not
	 * unregister a receiver it never registered.
	 */
	private BroadcastReceiver photoReceiver;

	private ListView listView;
	private BaseAdapter adapter;
	/**
	 * The model's rows the list has been told of; the model grows off the UI thread while a page loads.
	 */
	private int shownSize = 0;
	/**
	 * The records of those rows, taken from the model on the UI thread once a page has loaded.
	 */
	private List<SearchRecord> shownRecords = new ArrayList<SearchRecord>();
	private TextView textViewCount;
	private TextView textViewEmpty;
	private ProgressBar progressBar;
	private Button buttonSort;
	private Button buttonSelectAll;
	private Button buttonUnselectAll;

	@Override
	public void onStart() {
		super.onStart();
		MyApp.getGaTracker().send(MapBuilder.createAppView().build());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.getGaTracker().set("&cd", SCREEN_LABEL);
	}

	@Override
	protected void onReadyForInitialization() {
		setContentView(R.layout.activity_vehicle_list);
		Intent intent = getIntent();
		startedAsFavorites = intent.getBooleanExtra("startedAsFavorites", false);
		startedAsFilter = intent.getBooleanExtra("startedAsFilter", false);
		position = intent.getIntExtra("position", -1);
		criteria = intent.getParcelableExtra("search_criteria");
		MyLog.v(getClass().getName(), "---- favorites=" + startedAsFavorites + ", filter=" + startedAsFilter + ", position=" + position);
		// A plain search must not run in the filter mode a subscription left behind.
		if (!startedAsFilter)
			mFilterMode = 0;
		// Reset so that the first page this screen loads is the one saveSeenAdverts stores.
		mFirstStart = true;

		initializeControls();

		photoReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Registered without a handler, so onReceive runs on the main thread and
				// onPhotoDownloaded may touch the adapter and the records.
				onPhotoDownloaded((DataItem) intent.getSerializableExtra("data_item"));
			}
		};
		// All cache controllers take their work from one download queue, so a thumbnail may be
		// announced by the gallery's or the large gallery's controller too.
		IntentFilter filter = new IntentFilter(CacheController.ACTION_URL_DATA_UPDATED);
		filter.addAction(CacheController_Gallery.ACTION_URL_DATA_UPDATED_GALLERY);
		filter.addAction(CacheController_LargeGallery.ACTION_URL_DATA_UPDATED_LARGE_GALLERY);
		// Unregistered in onDestroy.
		registerReceiver(photoReceiver, filter);

		if (startedAsFavorites) {
			new FavoritesLoader().execute();
		} else {
			model = createModel();
			loadNextPage();
		}
	}

	private VehicleListModel createModel() {
		// The rubric's translit is fixed when the model is built; the sort is read from the field
		// at each request.
		return new VehicleListModel(this, criteria.getRubric().getValue().getTranslit()) {
			@Override
			protected List<String> getSearchParams() {
				List<String> params = criteria.getUrlParamsArray();
				params.add(sort);
				return params;
			}
		};
	}

	private void initializeControls() {
		listView = (ListView) findViewById(R.id.activity_vehicle_listListViewAdverts);
		TextView textViewTitle = (TextView) findViewById(R.id.activity_vehicle_listTextViewTitle);
		textViewCount = (TextView) findViewById(R.id.activity_vehicle_listTextViewCount);
		textViewEmpty = (TextView) findViewById(R.id.activity_vehicle_listTextViewEmpty);
		progressBar = (ProgressBar) findViewById(R.id.activity_vehicle_listProgressBar);
		buttonSort = (Button) findViewById(R.id.activity_vehicle_listButtonSort);
		buttonSelectAll = (Button) findViewById(R.id.activity_vehicle_listButtonSelectAll);
		buttonUnselectAll = (Button) findViewById(R.id.activity_vehicle_listButtonUnselectAll);
		Button buttonDelete = (Button) findViewById(R.id.activity_vehicle_listButtonDelete);
		Button buttonDeleteAll = (Button) findViewById(R.id.activity_vehicle_listButtonDeleteAll);
		Button buttonDeleteSubscription = (Button) findViewById(R.id.activity_vehicle_listButtonDeleteSubscription);

		textViewTitle.setText(startedAsFavorites ? R.string.activity_vehicle_list_title_favorites
				: startedAsFilter ? R.string.activity_vehicle_list_title_filter : R.string.activity_vehicle_list_title_search);
		buttonSort.setVisibility(startedAsFavorites ? View.GONE : View.VISIBLE);
		findViewById(R.id.activity_vehicle_listLinearLayoutButtons).setVisibility(startedAsFavorites ? View.VISIBLE : View.GONE);
		buttonDeleteSubscription.setVisibility(startedAsFilter ? View.VISIBLE : View.GONE);

		findViewById(R.id.activity_vehicle_listImageViewLogo).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});

		// Counts shownSize rather than model.size(), so the list never reaches rows the model
		// added before the UI thread has copied them.
		adapter = new BaseAdapter() {
			public int getCount() {
				if (startedAsFavorites)
					return favorites.size();
				return shownSize;
			}

			public Object getItem(int position) {
				return getRecord(position);
			}

			public long getItemId(int position) {
				// Ids are just positions, so they change when the model drops its oldest records.
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				return getRecordView(position, convertView);
			}
		};
		listView.setAdapter(adapter);
		listView.setItemsCanFocus(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The record's id is the advert key VehicleActivity loads.
				showAdvert(getRecord(position).getId());
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// the next page is read once the last row comes into view
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount)
					loadNextPage();
			}
		});

		buttonSort.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				chooseSort();
			}
		});
		buttonSelectAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				selectAllFavorites();
			}
		});
		// Both buttons call the same toggle, which also swaps which one is visible.
		buttonUnselectAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				selectAllFavorites();
			}
		});
		buttonDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				new DeletionConfirmationDialog(VehicleListActivity.this, DeletionConfirmationDialog.Scope.SELECTED) {
					@Override
					protected void doDelete() {
						deleteFavorites(false);
					}
				}.show();
			}
		});
		buttonDeleteAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				new DeletionConfirmationDialog(VehicleListActivity.this, DeletionConfirmationDialog.Scope.ALL) {
					@Override
					protected void doDelete() {
						deleteFavorites(true);
					}
				}.show();
			}
		});
		buttonDeleteSubscription.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Uses the same confirmation dialog as deleting selected favourites.
				new DeletionConfirmationDialog(VehicleListActivity.this, DeletionConfirmationDialog.Scope.SELECTED) {
					@Override
					protected void doDelete() {
						// FilterManagementActivity deletes the subscription at "position".
						Intent data = new Intent();
						data.putExtra("deleteCurrent", true);
						data.putExtra("position", position);
						setResult(RESULT_OK, data);
						finish();
					}
				}.show();
			}
		});
	}

	private SearchRecord getRecord(int position) {
		// The index is into favorites or into shownRecords, depending on the mode; both are only
		// read on the UI thread.
		return startedAsFavorites ? favorites.get(position) : shownRecords.get(position);
	}

	/**
	 * One row: thumbnail, title, price, year, region and date; "new" for an advert that a
	 * subscription has not shown before; a checkbox in the favourites.
	 */
	private View getRecordView(int position, View convertView) {
		final SearchRecord record = getRecord(position);
		// A reused row still shows its last record, so every view below is set again, including
		// visibility and the checkbox listener.
		LinearLayout row = (convertView != null) ? (LinearLayout) convertView
				: (LinearLayout) getLayoutInflater().inflate(R.layout.activity_vehicle_list_item, null);
		Node data = record.getData();
		ElementValueRetriever retriever = getElementValueRetriever();
		String title = null;
		String price = null;
		String details = "";
		String photoUrl = null;
		// A favourite the server no longer has comes with no data: it shows its key as the title,
		// no price, no details and the broken-photo image.
		if (data != null) {
			title = retriever.getElementValue(data, "title");
			price = formatPrice(retriever, data);
			for (String value : new String[] { retriever.getElementValue(data, "year"),
					retriever.getElementValue(data, "userregion_title"),
					retriever.getElementValueAsDateString(data, "date_last_modify") }) {
				// Empty values are skipped with no extra comma: year "2008", an empty region and
				// date "D" give "2008, D".
				if (value != null && value.length() > 0)
					details += (details.length() > 0 ? ", " : "") + value;
			}
			String[] photos = retriever.getElementValueArray(data, "photo_tumb", "resource");
			// The thumbnail list comes first, then the previews; only the first address is used.
			if (photos == null || photos.length == 0)
				photos = retriever.getElementValueArray(data, "photo_preview", "resource");
			if (photos != null && photos.length > 0)
				photoUrl = photos[0];
		}
		((TextView) row.findViewById(R.id.activity_vehicle_list_itemTextViewTitle)).setText(title != null ? title : record.getId());
		((TextView) row.findViewById(R.id.activity_vehicle_list_itemTextViewPrice)).setText(price);
		((TextView) row.findViewById(R.id.activity_vehicle_list_itemTextViewDetails)).setText(details);
		// Only a flag of 1 shows the "new" mark.
		row.findViewById(R.id.activity_vehicle_list_itemTextViewNew).setVisibility(record.getFlagNew() == 1 ? View.VISIBLE : View.GONE);

		final CheckBox checkBox = (CheckBox) row.findViewById(R.id.activity_vehicle_list_itemCheckBoxSelected);
		checkBox.setVisibility(startedAsFavorites ? View.VISIBLE : View.GONE);
		// The checked state lives on the record, not the row, because rows are reused while
		// scrolling.
		checkBox.setChecked(record.isSelected());
		checkBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				record.setSelected(checkBox.isChecked());
			}
		});

		ImageView imageView = (ImageView) row.findViewById(R.id.activity_vehicle_list_itemImageViewPhoto);
		// A record keeps its bitmap once decoded, so scrolling back shows it without another
		// request.
		if (record.getBitmap() != null) {
			imageView.setImageBitmap(record.getBitmap());
		} else {
			imageView.setImageResource(photoUrl != null ? R.drawable.hourglass : R.drawable.broken_photo);
			// Requested once per record: the stored PhotoDataItem marks the request as made, and
			// the row shows the hourglass until onPhotoDownloaded sets the bitmap.
			if (photoUrl != null && record.getPhotoDataItem() == null) {
				PhotoDataItem item = new PhotoDataItem(photoUrl, UrlType.ListPicture, position, listView);
				record.setPhotoDataItem(item);
				CacheController.getInstance(this).requestUrl(item);
			}
		}
		return row;
	}

	private String formatPrice(ElementValueRetriever retriever, Node data) {
		String price = retriever.getElementValue(data, "price");
		// Returns null with no price, which leaves the price view empty.
		if (price == null)
			return null;
		return new MelriraCurrency().formatCurrency(price, retriever.getElementValue(data, "currency_translit"),
				retriever.getElementValue(data, "currency_title"));
	}

	/**
	 * Gives the downloaded thumbnail to every row waiting for that address.
	 */
	private void onPhotoDownloaded(DataItem item) {
		// Only list thumbnails count; the gallery controllers' other downloads on the shared queue
		// are ignored.
		if (item == null || item.getType() != UrlType.ListPicture)
			return;
		Bitmap bitmap = null;
		for (int i = 0; i < adapter.getCount(); i++) {
			SearchRecord record = getRecord(i);
			if (record.getBitmap() == null && record.getPhotoDataItem() != null
					&& record.getPhotoDataItem().getUrl().equals(item.getUrl())) {
				// Decoded only once per broadcast: two records waiting for the same address decode
				// one bitmap and both get it.
				if (bitmap == null) {
					InputStream is = CacheController.getInstance(this).getUrlDataStream(item);
					// A missing stream or a failed decode leaves every record waiting and the list
					// unchanged.
					if (is == null)
						return;
					bitmap = BitmapFactory.decodeStream(is);
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (bitmap == null)
						return;
				}
				record.setBitmap(bitmap);
			}
		}
		// The list is redrawn only when at least one record got the bitmap.
		if (bitmap != null)
			adapter.notifyDataSetChanged();
	}

	private void loadNextPage() {
		if (startedAsFavorites || loading)
			return;
		// stops at the count found, and at an empty page
		if (model.getPage() > 0 && (model.getSearchItemsDownloadedSize() <= 0 || model.getItemsDownloadedSizeTotal() >= model.sizeTotal()))
			return;
		new PageLoader().execute();
	}

	private void chooseSort() {
		new AlertDialog.Builder(this)
			.setTitle(R.string.activity_vehicle_list_sort)
			.setItems(R.array.activity_vehicle_list_sort_titles, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Ignored while a page loads, since replacing the model would leave the
					// running PageLoader filling the old one.
					if (loading)
						return;
					sort = SORTS[which];
					buttonSort.setText(getResources().getStringArray(R.array.activity_vehicle_list_sort_titles)[which]);
					model = createModel();
					// With shownSize at 0 the adapter shows no rows until the new model's first
					// page arrives, even though shownRecords still holds the old ones.
					shownSize = 0;
					// set again, so that the new order shows from its top
					listView.setAdapter(adapter);
					loadNextPage();
				}
			})
			.show();
	}

	private void showCount() {
		// A search shows the server's total, not the rows read so far.
		int count = startedAsFavorites ? favorites.size() : model.sizeTotal();
		textViewCount.setText(getString(R.string.activity_vehicle_list_count_format, count));
		textViewEmpty.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
	}

	protected void showAdvert(String key) {
		Intent intent = new Intent(this, VehicleActivity.class);
		// The surrogate holds only the key, from which VehicleActivity reads everything else.
		intent.putExtra("advert", (Parcelable) new AdvertRecordSurrogate(SelectableValue.Type.CONCRETE_VALUE, new AdvertRecordSurrogate.Data(key)));
		startActivity(intent);
	}

	/**
	 * Stores what the subscription has shown: the date of its newest advert and the keys of the
	 * adverts of that date. FilterManagementActivity counts the new adverts from them.
	 */
	private void saveSeenAdverts() {
		SearchCriteriaRecordSavedDataCollection collection = FilterManagementActivity.searchCriteriaRecordSavedDataCollection;
		// Does nothing without the subscription collection, with a position outside it, or when
		// the model has no modify date.
		if (collection == null || position < 0 || position >= collection.size() || model.getModifyDate().equals(""))
			return;
		SearchCriteriaSavedDataRecord record = (SearchCriteriaSavedDataRecord) collection.get(position);
		record.setKeys(model.getKeys());
		record.setModifyDate(model.getModifyDate());
		try {
			new SearchCriteriaRecordSavedDataCollectionStorage(this).writeSerializableRecordCollection(collection);
		} catch (SerializableRecordCollectionStorageException e) {
			e.printStackTrace();
		}
	}

	private FavoritesRecordCollection readFavorites() {
		try {
			// Any storage error reads as no favourites, so FavoritesLoader then shows an empty
			// list.
			return (FavoritesRecordCollection) new FavoritesRecordCollectionStorage(this).readSerializableRecordCollection();
		} catch (SerializableRecordCollectionStorageException e) {
			return new FavoritesRecordCollection();
		}
	}

	private void deleteFavorites(boolean all) {
		FavoritesRecordCollection collection = readFavorites();
		// Both loops run backwards so removals don't shift the indices still to visit; every
		// stored entry with the record's key goes, duplicates included.
		for (int i = favorites.size() - 1; i >= 0; i--) {
			SearchRecord record = favorites.get(i);
			if (all || record.isSelected()) {
				for (int j = collection.size() - 1; j >= 0; j--) {
					if (((FavoritesRecord) collection.get(j)).getAdvertRecordSurrogate().getValue().getKey().equals(record.getId()))
						collection.remove(j);
				}
				favorites.remove(i);
			}
		}
		// The list has already been trimmed when a write fails, so the screen then shows fewer
		// favourites than storage holds until the next reload.
		try {
			new FavoritesRecordCollectionStorage(this).writeSerializableRecordCollection(collection);
		} catch (SerializableRecordCollectionStorageException e) {
			e.printStackTrace();
		}
		adapter.notifyDataSetChanged();
		showCount();
	}

	/**
	 * Select all and Unselect all both come here; only one of the two buttons is shown.
	 */
	private void selectAllFavorites() {
		allRecordsSelected = !allRecordsSelected;
		// The state is set on each record, and getRecordView reads it back into the checkboxes.
		for (SearchRecord record : favorites)
			record.setSelected(allRecordsSelected);
		buttonSelectAll.setVisibility(allRecordsSelected ? View.GONE : View.VISIBLE);
		buttonUnselectAll.setVisibility(allRecordsSelected ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// the advert screen may have removed a favourite
		if (startedAsFavorites)
			new FavoritesLoader().execute();
	}

	@Override
	protected void onDestroy() {
		if (photoReceiver != null)
			unregisterReceiver(photoReceiver);
		super.onDestroy();
	}

	/**
	 * Reads the next page off the UI thread; the model's requests wait for the user's answer when
	 * the connection fails.
	 */
	private class PageLoader extends AsyncTask<Object, Object, Boolean> {
		/**
		 * The model's size before the page, used after it to count the records dropped to make
		 * room.
		 */
		private int sizeBefore;

		@Override
		protected void onPreExecute() {
			loading = true;
			sizeBefore = model.size();
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			try {
				// Runs on the background thread while the adapter keeps reading shownRecords.
				model.loadNextPage();
				return true;
			} catch (DataException e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean loaded) {
			loading = false;
			progressBar.setVisibility(View.GONE);
			if (!loaded) {
				handleConnectionOrCacheProblem();
				return;
			}
			// Only the first page read successfully saves what the subscription has seen.
			if (mFirstStart) {
				mFirstStart = false;
				if (startedAsFilter)
					saveSeenAdverts();
			}
			// The model holds at most its capacity and drops the oldest records to take a page;
			// the rows in view keep their place.
			int removed = sizeBefore + Math.max(0, model.getSearchItemsDownloadedSize()) - model.size();
			int first = listView.getFirstVisiblePosition();
			shownSize = model.size();
			// The records are copied on the UI thread, so the adapter never reads the model while
			// the next page changes it.
			List<SearchRecord> records = new ArrayList<SearchRecord>(shownSize);
			for (int i = 0; i < shownSize; i++)
				records.add(model.get(i).getValue());
			shownRecords = records;
			adapter.notifyDataSetChanged();
			if (removed > 0)
				listView.setSelection(Math.max(0, first - removed));
			showCount();
		}
	}

	/**
	 * Reads every stored favourite from the server. An advert the server no longer has stays
	 * listed by its key, so that it can be deleted.
	 */
	private class FavoritesLoader extends AsyncTask<Object, Object, List<SearchRecord>> {
		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<SearchRecord> doInBackground(Object... params) {
			List<SearchRecord> records = new ArrayList<SearchRecord>();
			// Reads one advert from the server per stored key, in storage order, all on the
			// background thread.
			for (Serializable s : readFavorites()) {
				String key = ((FavoritesRecord) s).getAdvertRecordSurrogate().getValue().getKey();
				Node data = null;
				try {
					AdvertRecord advert = new AdvertData(key).getRecord2();
					// A failed read or a null record leaves data null, and the row falls back to
					// its key.
					if (advert != null)
						data = advert.getData();
				} catch (DataException e) {
					e.printStackTrace();
				}
				records.add(new SearchRecord(key, data));
			}
			return records;
		}

		@Override
		protected void onPostExecute(List<SearchRecord> records) {
			progressBar.setVisibility(View.GONE);
			favorites = records;
			// The records are new objects and none is selected, so the selection state and its
			// buttons are reset to match.
			allRecordsSelected = false;
			buttonSelectAll.setVisibility(View.VISIBLE);
			buttonUnselectAll.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
			showCount();
		}
	}
}
