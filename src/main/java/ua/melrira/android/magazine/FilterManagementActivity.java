/*
 * Shows the user's saved search subscriptions as a list where they can select, switch on or off
 * and delete them, and refreshes advert counts for each one in the background. Two collections are
 * matched by list position: the records (criteria, title, active and selected flags, total count)
 * and the static saved data (keys, modify date, new-advert count). Because of that, the removals
 * coded here take the same index from both. Setup runs readSavedData, readData and initializeView
 * in that order, and readData and onResume start CountUpdater. Tapping an active row opens
 * FilterActivity, and a result flagged for deletion removes that position.
 */
package ua.melrira.android.magazine;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import ua.melrira.android.magazine.data.DataException;
import ua.melrira.android.magazine.data.SelectableValue;
import ua.melrira.android.magazine.data.adapter.DataAdapter;
import ua.melrira.android.magazine.data.record.ClassifierRecordSurrogate;
import ua.melrira.android.magazine.data.search.SearchCriteria;
import ua.melrira.android.magazine.data.search.SearchCriteriaRecord;
import ua.melrira.android.magazine.data.search.SearchCriteriaRecordCollection;
import ua.melrira.android.magazine.data.search.SearchRecordList;
import ua.melrira.android.magazine.newdesign.FragmentLayoutSupport;
import ua.melrira.android.magazine.newdesign.MyApp;
import ua.melrira.android.magazine.newdesign.Statica;
import ua.melrira.android.magazine.storage.SearchCriteriaRecordCollectionStorage;
import ua.melrira.android.magazine.storage.SerializableRecordCollectionStorageException;
import ua.melrira.android.magazine.ui.DeletionConfirmationDialog;
import ua.melrira.android.magazine.ui.WaitDialog;
import ua.melrira.android.magazine.utils.MyLog;

public class FilterManagementActivity extends ActivityBase
{
	/**
	 * Request code for SearchActivity opened to create a new filter; on return onActivityResult
	 * reloads both collections.
	 */
	public final static int NEW_FILTER_ACTIVITY_CALL = 1000;
	/**
	 * Request code for FilterActivity; its result may carry a "deleteCurrent" flag and a
	 * "position" naming the row to remove.
	 */
	public final static int SUBSCRIPTION_RESULTS_ACTIVITY_CALL = 1001;
	
	/**
	 * Toggle behind the select-all and unselect-all pair. Each selectAllFilters call flips it, and
	 * it decides which of the two buttons is visible.
	 */
	private boolean allRecordsSelected = false;
	/**
	 * Direction of the next on/off press: true makes the selected filters active. It is flipped
	 * after every setSelectedFiltersOnOff call, even when no record was selected.
	 */
	private boolean turningFiltersOn = true;

	private LinearLayout filterManagementActivityLinearLayoutContent;
	private LinearLayout linearLayoutHeader;
	private ImageView imageViewLogo;
	private TextView textViewTitle;
	private ImageView imageViewPlus;
	private ImageView imageViewRefresh;
	private View linearLayoutFiller;
	private TextView textViewFiller;
	TextView tv_Menu1;
	TextView tv_Menu2;
	TextView tv_Menu3;
	TextView tv_Menu4;
	TextView tv_Menu5;
	TextView tv_Menu6;

	private LinearLayout linearLayoutButtons;
	private Button buttonOn;
	private Button buttonOff;
	private Button buttonDelete;
	private Button buttonDeleteAll;
	private Button buttonSelectAll;
	private Button buttonUnselectAll;
	private ListView listViewContent;

	/**
	 * Looked up with the same view id that initializeView uses for listViewContent. refreshList
	 * therefore notifies the adapter installed there.
	 */
	private ListView listViewFilters;
	private CountUpdater countUpdater;
	/**
	 * Set by readSavedData; the write paths build their own storage objects instead of reusing
	 * this one.
	 */
	private SearchCriteriaRecordSavedDataCollectionStorage storage;
	/**
	 * Records loaded in readData; adapter position i is index i here, and the saved-data
	 * collection is indexed the same way.
	 */
	private SearchCriteriaRecordCollection searchCriteriaRecordCollection;
	/**
	 * Static, so it is shared by every instance of this activity and replaced on each
	 * readSavedData call. Entry i holds the saved keys, modify date and new-advert count for
	 * record i. Missing positions are appended lazily, each new entry taking the current size as
	 * its first argument and 0 as its count.
	 */
	public static SearchCriteriaRecordSavedDataCollection searchCriteriaRecordSavedDataCollection;
	private Intent intentParams;
	/**
	 * Keys and modify date of the record being counted. CountUpdater overwrites them for each
	 * active record and substitutes an empty string for null.
	 */
	String mSavedKeys = "";
	String mSavedModifyDate = "";
	int mNewAdvertsCounter = 0;
	/**
	 * Mode passed to getSearchResults3; it is set to 1 again before each call.
	 */
	int mFilterMode = 1;
	boolean mUpdating = false;
	/**
	 * Screen name set on the analytics tracker in onCreate, so the app-view hit sent in onStart is
	 * reported under it.
	 */
	private static final String SCREEN_LABEL =   "Subscriptions Management Screen";
	
    @Override
	public void onStart() {
		super.onStart();
		
		MyApp.getGaTracker().send(MapBuilder.createAppView().build());

	}	    

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		MyApp.getGaTracker().set("&cd", SCREEN_LABEL);
	    
		// Resets the static navigation flags shared with other screens. onResume finishes this
		// activity while mGoToAvtonavigator is true, so the flag must start false here; menu item
		// six sets it.
		Statica.mGoToAvtonavigator = false;
		Statica.mGoToAds = true;
	}    	

    @Override
	   protected void onReadyForInitialization()
	   {
        // Builds the screen. Saved data is read first because readData starts CountUpdater, whose
        // background work indexes searchCriteriaRecordSavedDataCollection by position. The views
        // come last, so refreshList in CountUpdater's onPostExecute finds listViewFilters bound.
        setContentView(R.layout.activity_filter_management);
        MyLog.v(this.getClass().getName(),"----1");  
       
        readSavedData();

        	
 	    MyLog.v(this.getClass().getName(), "---- onReadyForInitialization() entered");
 	      
        intentParams = getIntent();
		MyLog.v(this.getClass().getName(), "---- onReadyForInitialization() before if"); 	      
        if (intentParams.getExtras() != null)
        {
      	  MyLog.v(this.getClass().getName(), "---- onReadyForInitialization() going to run removeExtra()"); 
            // Removes the "filter" extra from the launching intent, and only when the intent
            // carries extras at all.
            intentParams.removeExtra("filter");
        }

        MyLog.v(this.getClass().getName(), "---- onReadyForInitialization() going to run initializeData()");
        initializeData();
       

        initializeView();

       
	   }
	   
	    /**
	     * Writes the whole saved-data collection through a fresh storage object and passes any
	     * storage failure on to the caller. CountUpdater calls it right after appending an entry.
	     */
	    protected void writeSearchCriteriaRecordSavedDataCollection(SearchCriteriaRecordSavedDataCollection searchCriteriaRecordSavedDataCollection) throws SerializableRecordCollectionStorageException
	    {

	        SearchCriteriaRecordSavedDataCollectionStorage searchCriteriaRecordSavedDataCollectionStorage = new SearchCriteriaRecordSavedDataCollectionStorage(this);
	        {
	        	searchCriteriaRecordSavedDataCollectionStorage.writeSerializableRecordCollection(searchCriteriaRecordSavedDataCollection);
	        }
	    }
	    

	    
    /**
     * Replaces the static saved-data collection with the stored one. A null result and a read
     * failure both leave a new empty collection, so later code can call size and add on it without
     * a null check.
     */
    private void readSavedData()
    {
        MyLog.v(this.getClass().getName(),"---- readSavedData()");  
   
       
        if (searchCriteriaRecordSavedDataCollection != null)
        	searchCriteriaRecordSavedDataCollection = null;      
        
        try
        {
            storage = new SearchCriteriaRecordSavedDataCollectionStorage(this);
            searchCriteriaRecordSavedDataCollection =  (SearchCriteriaRecordSavedDataCollection) storage.readSerializableRecordCollection();
            MyLog.v(this.getClass().getName(),"----2");  
          
            if (searchCriteriaRecordSavedDataCollection == null)
            {
            	searchCriteriaRecordSavedDataCollection = new SearchCriteriaRecordSavedDataCollection();
            }

            MyLog.v(this.getClass().getName(), "----3");
            MyLog.v(this.getClass().getName(), "---- readSavedData()");
        }
        catch (SerializableRecordCollectionStorageException e)
        {
        	searchCriteriaRecordSavedDataCollection = new SearchCriteriaRecordSavedDataCollection();
            MyLog.v(this.getClass().getName(), "---- readData(), new searchCriteriaRecordSavedDataCollection()");  
        }

    }


    /**
     * Thin wrapper around readData used during first setup.
     */
    private void initializeData()
    {
     	MyLog.v(this.getClass().getName(), "---- initializeData() going to readData()"); 
        readData();
       	MyLog.v(this.getClass().getName(), "---- initializeData() readData() done"); 
    }

    
	/**
	 * Loads the records and, only when the read succeeds, starts a count update. On a storage
	 * failure the list becomes empty and no update runs.
	 */
	protected void readData()
	{
		try
		{
			
	 	   searchCriteriaRecordCollection = (SearchCriteriaRecordCollection)new SearchCriteriaRecordCollectionStorage(this).readSerializableRecordCollection();
        	MyLog.v(this.getClass().getName(), "---- readData() going to updateCounts()");
    		
       	   updateCounts();
		}
		catch (SerializableRecordCollectionStorageException e)
		{
			searchCriteriaRecordCollection = new SearchCriteriaRecordCollection();
		}
	}

	protected void initializeView()
	{
		initializeControls();

	   MyLog.v(this.getClass().getName(), "---- initializeView() initializeControls() done"); 	
		
		
	
		// Same view as listViewFilters. Installing the adapter here is what makes refreshList
		// work.
		listViewContent = (ListView)findViewById(R.id.activity_filter_managementListViewFilters);
		// Reads searchCriteriaRecordCollection on every call, so any change to that collection
		// needs notifyDataSetChanged before the list shows it.
		listViewContent.setAdapter(new BaseAdapter()
		{
			@Override
			public View getView(final int position, View convertView, ViewGroup parent)
			{
				// A new row is inflated on every call and convertView is never reused. The
				// listeners below therefore always capture the position the row was built for.
				LinearLayout linearLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.activity_filter_management_item, null);
				
				final TextView textViewTitle = (TextView)linearLayout.findViewById(R.id.activity_filter_management_itemTextViewTitle);
				final TextView textViewCount = (TextView)linearLayout.findViewById(R.id.activity_filter_management_itemTextViewCount);
				final TextView textViewCount2 = (TextView)linearLayout.findViewById(R.id.activity_filter_management_itemTextViewCount2);
				final CheckBox checkBoxSelected = (CheckBox)linearLayout.findViewById(R.id.activity_filter_management_itemCheckBoxSelected);
				final ImageView imageViewPaperclip = (ImageView)linearLayout.findViewById(R.id.activity_filter_management_itemImageViewPaperclip);
				// Active records get the highlighted background and the clip icon; inactive ones
				// get no background resource (0) and the off icon.
				linearLayout.setBackgroundResource(isRecordActive(position) ? R.drawable.background_subscription_on : 0 ) ;
				imageViewPaperclip.setImageResource(isRecordActive(position) ? R.drawable.icon_paper_clip : R.drawable.icon_paper_clip_off) ;
			
				
				
				final SearchCriteriaRecord searchCriteriaRecord = (SearchCriteriaRecord)getItem(position);
				String text = searchCriteriaRecord.getTitle();
				int count = searchCriteriaRecord.getCount();
				String textCount = Integer.toString(count);
				// Both badge texts start as the total count from the record, and the branches
				// below overwrite them.
				String textCount2 = Integer.toString(count);
				
				boolean selected = searchCriteriaRecord.isSelected();
				int count_saved = 0;
				MyLog.v(this.getClass().getName(), "---- initializeView() initializeControls() done  - 1"); 
				// For an active record whose total has loaded, the green badge shows the total and
				// the first badge shows the saved new-advert count. Example: total 57 with saved 3
				// shows 57 and 3. Saved 0 hides the first badge, saved -111 shows "?", and any
				// other negative value appears on a yellow badge.
				if (searchCriteriaRecord.isActive())
				{
				   MyLog.v(this.getClass().getName(), "---- initializeView() initializeControls() done  - 2"); 
				   // -111 marks a count that is still being loaded
				   if (searchCriteriaRecord.getCount() != -111)
				   {
				
					// Pads the saved-data collection until position is a valid index. Example:
					// size 2 and position 4 appends entries built with 2, 3 and 4.
					while ((searchCriteriaRecordSavedDataCollection.size() - 1 < position ))
					{
						MyLog.v(this.getClass().getName(), "---- initializeView() initializeControls() done  - 3"); 
						searchCriteriaRecordSavedDataCollection.add(new SearchCriteriaSavedDataRecord(searchCriteriaRecordSavedDataCollection.size(), 0));
						MyLog.v(this.getClass().getName(), "---- initializeView() initializeControls() done  - 4");   
	                	
					}
					
					// If the lookup or cast fails, count_saved stays 0 and the row falls into the
					// hidden-badge branch below.
					try
					{
						MyLog.v(this.getClass().getName(), "---- initializeView() initializeControls() done  - 5"); 
						count_saved = ((SearchCriteriaSavedDataRecord) searchCriteriaRecordSavedDataCollection.get(position)).getCount(); 

						MyLog.v(this.getClass().getName(), "---- initializeView() getView() count_saved="+ count_saved); 
								
						if (count_saved != -111) {
						}
						else {
						}
					}
					catch (Exception e) {}
					
					textViewCount2.setBackgroundResource(R.drawable.background_oval_count_green);
					textViewCount2.setVisibility(View.VISIBLE);

					if (count_saved > 0) {
					    textCount = Integer.toString(count_saved);
						textViewCount.setBackgroundResource(R.drawable.background_oval_count);
						textViewCount.setVisibility(View.VISIBLE);
					}
					else if (count_saved < 0) {
						if (count_saved == -111) { textCount = "?"; textViewCount.setBackgroundResource(R.drawable.background_oval_count); }
						else { textCount = Integer.toString(count_saved);  textViewCount.setBackgroundResource(R.drawable.background_oval_count_yellow3); }
						textViewCount.setVisibility(View.VISIBLE);
					}
					else {
						// With no saved count, the first badge stays hidden; its text is the
						// total, or blank when the total is 0 or less.
						if (count <= 0) textCount = "";
						else textCount = Integer.toString(count);
						textViewCount.setBackgroundResource(R.drawable.background_oval_count_grey);
						textViewCount.setVisibility(View.INVISIBLE);
					}
				   }
				   else {
					   // The total is still -111 from onPreExecute, so both texts are blank while
					   // the green badge stays visible.
					   textCount = ""; textCount2 = "";
					   textViewCount2.setBackgroundResource(R.drawable.background_oval_count_green);
					   textViewCount2.setVisibility(View.VISIBLE);
					   textViewCount2.setBackgroundResource(R.drawable.background_oval_count_green);
					   textViewCount2.setVisibility(View.VISIBLE);
				   }
				}
				else
				{
				   // Inactive records hide both badges whatever their counts are.
				   textViewCount2.setBackgroundResource(R.drawable.background_oval_count_grey);
				   textViewCount2.setVisibility(View.INVISIBLE);
				   textViewCount.setBackgroundResource(R.drawable.background_oval_count_grey);
				   textViewCount.setVisibility(View.INVISIBLE);
				}

				MyLog.v(this.getClass().getName(), "---- initializeView() initializeControls() done  - 6"); 	
				
				textViewTitle.setText(text);
				textViewCount.setText(textCount);
				textViewCount2.setText(textCount2);
				checkBoxSelected.setChecked(selected);
				// Writes the checkbox state straight into the record at this position; nothing is
				// persisted until saveData runs.
				checkBoxSelected.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						setRecordSelected(position, checkBoxSelected.isChecked());
					}
				});

				// A row click and a list item click both go to showSubscriptionResults2, which
				// does nothing for inactive records.
				linearLayout.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						SearchCriteriaRecord searchCriteriaRecord = (SearchCriteriaRecord) ((BaseAdapter) listViewContent.getAdapter()).getItem(position);
						showSubscriptionResults2(position, searchCriteriaRecord);
					}
				});
				
				return linearLayout;
			}
			
			public long getItemId(int position)
			{
				return position;
			}
			
			public Object getItem(int position)
			{
				return searchCriteriaRecordCollection.get(position);
			}
			
			public int getCount()
			{
				return searchCriteriaRecordCollection.size();
			}
		});

		listViewContent.setItemsCanFocus(false);
		listViewContent.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
			{
				SearchCriteriaRecord searchCriteriaRecord = (SearchCriteriaRecord) ((BaseAdapter) listViewContent.getAdapter()).getItem(position);
				showSubscriptionResults2(position, searchCriteriaRecord);
			}
		});

		
		imageViewPlus.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				showNewFilterUi();
			}
		});

		imageViewRefresh.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				updateCounts();
			}
		});

		// The on and off buttons call the same method; turningFiltersOn decides the direction, and
		// adjustFavoritesControlsForTurningOnOff shows one of them after each press.
		buttonOn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				setSelectedFiltersOnOff();
			}
		});

		buttonOff.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				setSelectedFiltersOnOff();
			}
		});

		buttonDelete.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				deleteSelectedFilters();
			}
		});

		buttonDeleteAll.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				deleteAllFilters();
			}
		});

		// Select-all and unselect-all both call selectAllFilters; allRecordsSelected decides which
		// way it toggles.
		buttonSelectAll.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				selectAllFilters();
			}
		});

		buttonUnselectAll.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				selectAllFilters();
			}
		});
	}

	
	public boolean onKeyDown(int KeyCode, KeyEvent event)   
	{

	   // Back sets mGoToAds and finishes this screen, then still hands the event to the
	   // superclass.
	   if(KeyCode == KeyEvent.KEYCODE_BACK)
	    {
	    MyLog.v("FilterManagementActivity: ", " onKeyDown()   KEYCODE_BACK");	
	    Statica.mGoToAds = true;
        finish();

	    }
	   
	   return super.onKeyDown(KeyCode, event);
	}
	
	/**
	 * Opens FilterActivity with the record's criteria and position, whatever the record's active
	 * state, and without setting VehicleListActivity's static fields.
	 */
	protected void showSubscriptionResults(int position, SearchCriteriaRecord searchCriteriaRecord)
	{
		Intent intent = new Intent(this, FilterActivity.class);
		MyLog.v("FilterManagementActivity: ", " showSubscriptionResults()  going to putExtra('search_criteria')");
		intent.putExtra("search_criteria", (Parcelable) searchCriteriaRecord.getSearchCriteria());
		MyLog.v("FilterManagementActivity: ", " showSubscriptionResults()  putExtra('search_criteria') done");
		intent.putExtra("position", position);
		MyLog.v("FilterManagementActivity: ", " showSubscriptionResults()  going to startActivityForResult");
		
		startActivityForResult(intent, SUBSCRIPTION_RESULTS_ACTIVITY_CALL);
		
	}
	
	protected void showSubscriptionResults2(int position, SearchCriteriaRecord searchCriteriaRecord)
	{
		// Only active records open results. Before starting, it copies the saved keys and modify
		// date at the same position into VehicleListActivity's static fields, with null replaced
		// by an empty string. An entry at position is expected here; getView and CountUpdater
		// append entries for active records.
		if (searchCriteriaRecord.isActive())
		{
		Intent intent = new Intent(this, FilterActivity.class);
		MyLog.v("FilterManagementActivity: ", " showSubscriptionResults()  going to putExtra('search_criteria')");
		intent.putExtra("search_criteria", (Parcelable) searchCriteriaRecord.getSearchCriteria());
		MyLog.v("FilterManagementActivity: ", " showSubscriptionResults()  putExtra('search_criteria') done");
		// deleteFilterIfRequested later reads a "position" extra from the result to know which row
		// to remove.
		intent.putExtra("position", position);
		MyLog.v("FilterManagementActivity: ", " showSubscriptionResults()  putExtra('position')" + position);
		
		
		
		VehicleListActivity.mSavedKeys = ((SearchCriteriaSavedDataRecord) searchCriteriaRecordSavedDataCollection.get(position)).getKeys();
		VehicleListActivity.mSavedModifyDate = ((SearchCriteriaSavedDataRecord) searchCriteriaRecordSavedDataCollection.get(position)).getModifyDate();
		if (VehicleListActivity.mSavedKeys == null) VehicleListActivity.mSavedKeys = "";
		if (VehicleListActivity.mSavedModifyDate == null) VehicleListActivity.mSavedModifyDate = "";
		VehicleListActivity.mFilterMode = 1;
			
			
		
		
		MyLog.v("FilterManagementActivity: ", " showSubscriptionResults()  going to startActivityForResult");
		
		startActivityForResult(intent, SUBSCRIPTION_RESULTS_ACTIVITY_CALL);
		}
		
	}
	
	protected void showNewFilterUi()
	{

		// Starts SearchActivity in filter mode with the "car" class preselected and a fixed
		// classifier value passed as a Parcelable.
		Intent intent = new Intent(this, SearchActivity.class);
		MyLog.v("FilterManagementActivity: ", " showNewFilterUi(): starting SearchActivity as Filter");		
		intent.putExtra("startedAsFilter", true); 
		intent.putExtra("class_preselected", "car");
	    ClassifierRecordSurrogate _classifier = new ClassifierRecordSurrogate(SelectableValue.Type.CONCRETE_VALUE, new ClassifierRecordSurrogate.Data("4", "Легковые", "car", null));
	    intent.putExtra("class", (Parcelable) _classifier);
	    

		startActivityForResult(intent, NEW_FILTER_ACTIVITY_CALL);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode)
			{
		  case NEW_FILTER_ACTIVITY_CALL:
		   {
			
			  // After a new filter, saved data is reloaded before the records, because readData
			  // also starts CountUpdater, which reads the saved data.
			  readSavedData();
			  readData();
		   }
		   break;            
		case SUBSCRIPTION_RESULTS_ACTIVITY_CALL:
		{
			MyLog.v("FilterManagementActivity: ", " onActivityResult   SUBSCRIPTION_RESULTS_ACTIVITY_CALL");	
			// The deletion is written to storage before readSavedData runs, so the reload sees the
			// shortened saved-data collection.
			deleteFilterIfRequested(requestCode, resultCode, data);
			
			readSavedData();
		}
		break;			
	}

		
     
	}
	
	private void deleteFilterIfRequested(int requestCode, int resultCode, Intent data)
	{
		// Acts only when a result intent exists and carries "deleteCurrent" as true. A missing
		// "position" gives -1 and removes nothing.
		if (data != null && data.getBooleanExtra("deleteCurrent", false))
		{
			int position = data.getIntExtra("position", -1);
			if (position >= 0)
				deleteListItem(position);
		}
	}

	private void deleteListItem(int position)
	{
		// Removes the same index from both collections, which keeps later entries aligned since
		// both shift down by one. Each collection is written separately; a failed write is only
		// printed, and the in-memory removal stays.
		searchCriteriaRecordCollection.remove(position);
		SearchCriteriaRecordCollectionStorage searchCriteriaRecordCollectionStorage = new SearchCriteriaRecordCollectionStorage(this);
		try
		{
			searchCriteriaRecordCollectionStorage.writeSerializableRecordCollection(searchCriteriaRecordCollection);
		}
		catch (SerializableRecordCollectionStorageException e)
		{
			e.printStackTrace();
		}

		searchCriteriaRecordSavedDataCollection.remove(position);
		SearchCriteriaRecordSavedDataCollectionStorage searchCriteriaRecordSavedDataCollectionStorage = new SearchCriteriaRecordSavedDataCollectionStorage(this);
		try
		{
			searchCriteriaRecordSavedDataCollectionStorage.writeSerializableRecordCollection(searchCriteriaRecordSavedDataCollection);
		}
		catch (SerializableRecordCollectionStorageException e)
		{
			e.printStackTrace();
		}
		
		refreshList();
	}

	/**
	 * Makes the list rebuild its visible rows from the current collections.
	 */
	private void refreshList()
	{
		((BaseAdapter) listViewFilters.getAdapter()).notifyDataSetChanged();
	}

	
	protected void setSelectedFiltersOnOff()
	{
		// Example: three records with 0 and 2 selected and turningFiltersOn true. Both become
		// active, both collections are saved and counts restart; the flag then turns false, so the
		// next press switches them off.
		int size = searchCriteriaRecordCollection.size();
		boolean changed = false;
		for (int i = 0; i < size; i++)
		{
			if (isRecordSelected(i))
			{
				setRecordActive(i, turningFiltersOn);
				changed = true;
			}
		}

		if (changed)
		{
			saveData();

			updateCounts();
		}

		turningFiltersOn = !turningFiltersOn;
		adjustFavoritesControlsForTurningOnOff();
		refreshList();
	}

	
	protected void deleteSelectedFilters()
	{
		// Does nothing when no record is selected. Otherwise the confirmation dialog's overridden
		// doDelete removes the selected records.
		if (isAnyRecordSelected())
		{
			new DeletionConfirmationDialog(this, DeletionConfirmationDialog.Scope.SELECTED)
			{
				@Override
				protected void doDelete()
				{
					int size = searchCriteriaRecordCollection.size();
					// Walks backwards so each removal cannot shift an index still to be visited.
					// Example: with size 4 and rows 1 and 3 selected, it removes 3 and then 1. A
					// saved entry is removed only when that index exists.
					for (int i = size - 1; i >= 0; i--)
					{
						if (isRecordSelected(i))
						{
							searchCriteriaRecordCollection.remove(i);
							if (i < searchCriteriaRecordSavedDataCollection.size())
								searchCriteriaRecordSavedDataCollection.remove(i);
						}
					}

					// Writes both collections, then refresh rereads the records from storage and
					// restarts the count update.
					saveData();
					refresh();
				}
			}.show();
		}
	}

	private boolean isAnyRecordSelected()
	{
		int size = searchCriteriaRecordCollection.size();
		// Returns true at the first selected record found.
		for (int i = size - 1; i >= 0; i--)
		{
			if (isRecordSelected(i))
				return true;
		}

		return false;
	}

	/**
	 * Writes both collections independently, so a failure in the first still lets the second be
	 * written. Failures are only printed.
	 */
	private void saveData()
	{
		try
		{
			new SearchCriteriaRecordCollectionStorage(this).writeSerializableRecordCollection(searchCriteriaRecordCollection);
		}
		catch (SerializableRecordCollectionStorageException e1)
		{
			e1.printStackTrace();
		}
		try
		{
			new SearchCriteriaRecordSavedDataCollectionStorage(this).writeSerializableRecordCollection(searchCriteriaRecordSavedDataCollection);
		}
		catch (SerializableRecordCollectionStorageException e1)
		{
			e1.printStackTrace();
		}
	}
	
	private void refresh()
	{
		// Rereads the records, which also starts CountUpdater, and redraws the list. The
		// saved-data collection is not reread here.
		readData();
		refreshList();
	}
	
	protected void deleteAllFilters()
	{
		// On confirmation, removes every record and each saved entry at an index that exists, then
		// saves and refreshes the same way as deleteSelectedFilters.
		new DeletionConfirmationDialog(this, DeletionConfirmationDialog.Scope.ALL)
		{
			@Override
			protected void doDelete()
			{
				int size = searchCriteriaRecordCollection.size();
				for (int i = size - 1; i >= 0; i--)
				{
					searchCriteriaRecordCollection.remove(i);
					if (i < searchCriteriaRecordSavedDataCollection.size())
						searchCriteriaRecordSavedDataCollection.remove(i);
				}
				
				saveData();
				refresh();
			}
		}.show();
	}

	
	/**
	 * Sets every record's selection to the opposite of allRecordsSelected, then flips the flag.
	 * Example: false marks all rows selected and shows unselect-all, and the next call clears
	 * them.
	 */
	protected void selectAllFilters()
	{
		int size = searchCriteriaRecordCollection.size();
		for (int i = size - 1; i >= 0; i--)
		{
			SearchCriteriaRecord searchCriteriaRecord = (SearchCriteriaRecord) searchCriteriaRecordCollection.get(i);
			searchCriteriaRecord.setSelected(!allRecordsSelected);
		}

		allRecordsSelected = !allRecordsSelected;
		adjustFavoritesControlsForSelection();
		refreshList();
	}

	/**
	 * Shows exactly one of the select-all and unselect-all buttons, matching allRecordsSelected.
	 */
	private void adjustFavoritesControlsForSelection()
	{
		if (allRecordsSelected)
		{
			buttonSelectAll.setVisibility(View.GONE);
			buttonUnselectAll.setVisibility(View.VISIBLE);
		}
		else
		{
			buttonSelectAll.setVisibility(View.VISIBLE);
			buttonUnselectAll.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the on button while the next press will turn filters on, and the off button otherwise.
	 */
	private void adjustFavoritesControlsForTurningOnOff()
	{
		if (turningFiltersOn)
		{
			buttonOff.setVisibility(View.GONE);
			buttonOn.setVisibility(View.VISIBLE);
		}
		else
		{
			buttonOff.setVisibility(View.VISIBLE);
			buttonOn.setVisibility(View.GONE);
		}
	}

	/**
	 * An index outside the collection, or any other failure, is silently ignored.
	 */
	private void setRecordSelected(int position, boolean isChecked)
	{
		try
		{
			SearchCriteriaRecord searchCriteriaRecord = (SearchCriteriaRecord)searchCriteriaRecordCollection.get(position);
			searchCriteriaRecord.setSelected(isChecked);
		}
		catch (Exception e)
		{
		}
	}
	

	/**
	 * Reports false for an index that cannot be read, so the selection loops skip it.
	 */
	private boolean isRecordSelected(int position)
	{
		try
		{
			SearchCriteriaRecord searchCriteriaRecord = (SearchCriteriaRecord)searchCriteriaRecordCollection.get(position);
			return searchCriteriaRecord.isSelected();
		}catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Sets the active flag in memory only; callers persist it with saveData.
	 */
	private void setRecordActive(int position, boolean isChecked)
	{
		try
		{
			SearchCriteriaRecord searchCriteriaRecord = (SearchCriteriaRecord)searchCriteriaRecordCollection.get(position);
			searchCriteriaRecord.setActive(isChecked);
		}
		catch (Exception e)
		{
		}
	}
	

	/**
	 * Reports false on failure, which gives the inactive row styling in getView.
	 */
	private boolean isRecordActive(int position)
	{
		try
		{
			SearchCriteriaRecord searchCriteriaRecord = (SearchCriteriaRecord)searchCriteriaRecordCollection.get(position);
			return searchCriteriaRecord.isActive();
		}catch (Exception e)
		{
			return false;
		}
	}

   /**
    * Binds the header, buttons and list views, then wires up the logo, the drop-down menu toggle
    * and its six menu items.
    */
   protected void initializeControls()
   {
        filterManagementActivityLinearLayoutContent = (LinearLayout)findViewById(R.id.filterManagementActivityLinearLayoutContent);
        linearLayoutHeader = (LinearLayout)findViewById(R.id.activity_filter_managementLinearLayoutHeader);
        imageViewLogo = (ImageView)findViewById(R.id.activity_filter_managementImageViewLogo);
        textViewTitle = (TextView)findViewById(R.id.activity_filter_managementTextViewTitle);
        imageViewPlus = (ImageView)findViewById(R.id.activity_filter_managementImageViewPlus);
        imageViewRefresh = (ImageView)findViewById(R.id.activity_filter_management_listImageViewRefresh);
        linearLayoutFiller = findViewById(R.id.linearLayoutFiller);
        textViewFiller = (TextView)findViewById(R.id.activity_filter_managementTextViewFiller);
        linearLayoutButtons = (LinearLayout)findViewById(R.id.activity_filter_managementLinearLayoutButtons);
        buttonOn = (Button)findViewById(R.id.activity_filter_managementButtonOn);
        buttonOff = (Button)findViewById(R.id.activity_filter_managementButtonOff);
        buttonDelete = (Button)findViewById(R.id.activity_filter_managementButtonDelete);
        buttonDeleteAll = (Button)findViewById(R.id.activity_filter_managementButtonDeleteAll);
        buttonSelectAll = (Button)findViewById(R.id.activity_filter_managementButtonSelectAll);
        buttonUnselectAll = (Button)findViewById(R.id.activity_filter_managementButtonUnselectAll);
        listViewFilters = (ListView)findViewById(R.id.activity_filter_managementListViewFilters);

       
		
	    // The logo acts like the back key: it sets mGoToAds and finishes.
	    imageViewLogo.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view)
			{
				Statica.mGoToAds = true;
				finish();
				
			}
		});	
	    
	    
	    View tv = findViewById(R.id.menu_ImageView);
	    final LinearLayout llMenu = (LinearLayout)findViewById(R.id.linearLayoutMenu);
		
	    // Toggles the drop-down menu between visible and gone.
	    tv.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view)
			{
				if (llMenu.getVisibility() == View.VISIBLE) llMenu.setVisibility(View.GONE); else llMenu.setVisibility(View.VISIBLE); 
			}
		});	

	    
	    
	    tv_Menu1 = (TextView)findViewById(R.id.tv_Menu_1);
	    tv_Menu2 = (TextView)findViewById(R.id.tv_Menu_2);
	    tv_Menu3 = (TextView)findViewById(R.id.tv_Menu_3);
	    tv_Menu4 = (TextView)findViewById(R.id.tv_Menu_4);
	    tv_Menu5 = (TextView)findViewById(R.id.tv_Menu_5);
	    tv_Menu6 = (TextView)findViewById(R.id.tv_Menu_6);
	    
	    // The size is in scaled pixels, the unit setTextSize(float) uses.
	    int intFontSize = 18;
	    tv_Menu1.setTextSize(intFontSize);
	    tv_Menu2.setTextSize(intFontSize);
	    tv_Menu3.setTextSize(intFontSize);
	    tv_Menu4.setTextSize(intFontSize);
	    tv_Menu5.setTextSize(intFontSize);
	    tv_Menu6.setTextSize(intFontSize);
	    
       // Each menu item is highlighted on touch down and returns true so that it receives the
       // matching up event. On up it restores the color, hides the menu and runs the item's
       // action; any other action returns false.
       tv_Menu1.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch (event.getAction()) 
				{
				case MotionEvent.ACTION_DOWN: {
					tv_Menu1.setBackgroundColor(Color.rgb(51, 181, 229));
					return true;
				}
				case MotionEvent.ACTION_UP: {
					tv_Menu1.setBackgroundColor(Color.rgb(245, 245, 245));
					llMenu.setVisibility(View.GONE);
					
					FilterManagementActivity.this.doMainMenu(null, R.id.menu_main_options_search);
					return true;
				}

				}

				return false;
			}
		});
       
       tv_Menu2.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch (event.getAction()) 
				{
				case MotionEvent.ACTION_DOWN: {
					tv_Menu2.setBackgroundColor(Color.rgb(51, 181, 229));
					return true;
				}
				case MotionEvent.ACTION_UP: {
					tv_Menu2.setBackgroundColor(Color.rgb(245, 245, 245));
					llMenu.setVisibility(View.GONE);
					FilterManagementActivity.this.doMainMenu(null, R.id.menu_main_options_favorites);
					return true;
				}

				}

				return false;
			}
       });       
       

       tv_Menu3.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch (event.getAction()) 
				{
				case MotionEvent.ACTION_DOWN: {
					tv_Menu3.setBackgroundColor(Color.rgb(51, 181, 229));
					return true;
				}
				case MotionEvent.ACTION_UP: {
					tv_Menu3.setBackgroundColor(Color.rgb(245, 245, 245));
					llMenu.setVisibility(View.GONE);
					FilterManagementActivity.this.doMainMenu(null, R.id.menu_main_options_add);
					return true;
				}

				}

				return false;
			}
      });     
       
       tv_Menu4.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch (event.getAction()) 
				{
				case MotionEvent.ACTION_DOWN: {
					tv_Menu4.setBackgroundColor(Color.rgb(51, 181, 229));
					return true;
				}
				case MotionEvent.ACTION_UP: {
					tv_Menu4.setBackgroundColor(Color.rgb(245, 245, 245));
					llMenu.setVisibility(View.GONE);
					FilterManagementActivity.this.doMainMenu(null, R.id.menu_main_options_purchase);
					return true;
				}

				}

				return false;
			}
     });       
       
       tv_Menu5.setOnTouchListener(new View.OnTouchListener() {
 			
 			@Override
 			public boolean onTouch(View v, MotionEvent event) {
 				
 				switch (event.getAction()) 
 				{
 				case MotionEvent.ACTION_DOWN: {
 					tv_Menu5.setBackgroundColor(Color.rgb(51, 181, 229));
 					return true;
 				}
 				case MotionEvent.ACTION_UP: {
 					tv_Menu5.setBackgroundColor(Color.rgb(245, 245, 245));
 					llMenu.setVisibility(View.GONE);
 					FilterManagementActivity.this.doMainMenu(null, 12345);
 					return true;
 				}

 				}

 				return false;
 			}
      });       
       
       tv_Menu6.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch (event.getAction()) 
				{
				case MotionEvent.ACTION_DOWN: {
					tv_Menu6.setBackgroundColor(Color.rgb(51, 181, 229));
					return true;
				}
				// The last item sets the shared flags the other way round from the back key,
				// closes FragmentLayoutSupport.mPreferencesActivity when it is set, and finishes
				// this screen.
				case MotionEvent.ACTION_UP: {
				
					Statica.mGoToAvtonavigator = true;
					Statica.mGoToAds = false;
					tv_Menu6.setBackgroundColor(Color.rgb(245, 245, 245));
					llMenu.setVisibility(View.GONE);
					if (FragmentLayoutSupport.mPreferencesActivity != null) FragmentLayoutSupport.mPreferencesActivity.finish();
					finish();
					return true;
				}

				}

				return false;
			}
     });
       
       // The menu starts hidden until the menu view is tapped.
       llMenu.setVisibility(View.GONE);      

        
        
	}

	
    /**
     * Creates a new task on every call. The field keeps only the latest task, and that is the one
     * onPause and onDestroy cancel.
     */
    protected void updateCounts()
    {
 	MyLog.v("FilterManagementActivity: ", " ---- updateCounts!");
    	countUpdater = new CountUpdater();
        countUpdater.execute();
    }

    
	/**
	 * Fetches, for each active record, a new-advert count and a total count, then redraws the
	 * list. It reads and appends to the activity's collections from its background thread.
	 */
	protected class CountUpdater extends AsyncTask<Object, Object, Object>
	{
		/**
		 * Set when a search returns null or the task is cancelled, and checked before each record
		 * in doInBackground.
		 */
		private boolean canceled = false;
		/**
		 * Becomes true once at least one record got both counts, and gates the redraw in
		 * onPostExecute.
		 */
		private boolean updated = false;
		
		WaitDialog dialog = new WaitDialog(FilterManagementActivity.this);
		
	    @Override
	    protected void onPreExecute()
	    {
	    	// Set here and cleared in onPostExecute or onCancelled. onResume checks it so that it does not start
	    	// a second update while one is running.
	    	mUpdating = true;
	    	// execute runs this on the UI thread before returning, so mUpdating is already true
	    	// when onResume follows the start made during setup.
	    	dialog.show(R.string.wait_dialog_message_update);

			// -111 marks a count that is still being loaded
			for (Object searchCriteriaRecord : searchCriteriaRecordCollection)
			{
				SearchCriteriaRecord record = (SearchCriteriaRecord)searchCriteriaRecord;
				record.setCount(-111);
			}
			
			MyLog.v(this.getClass().getName(),"---- CountUpdater() onPreExecute done");	
	    }
	    
		@Override
		protected Object doInBackground(Object... params)
		{
			// Starts at -1 and is incremented before the cancel check, so it always equals the
			// index of the current record.
			int position = -1;
			updated = false;
			
			for (Object r : searchCriteriaRecordCollection)
			{
				position++;
				if (canceled)
					break;
				
				SearchCriteriaRecord record = (SearchCriteriaRecord)r;
				// Inactive records are skipped, and their count stays -111 from onPreExecute;
				// getView hides badges for them anyway.
				if (record.isActive())
				{
					mNewAdvertsCounter = 0;
					
								    // When the position is past the end, appends one entry and
								    // writes the whole collection at once; a failed write is only
								    // printed.
								    if (searchCriteriaRecordSavedDataCollection.size() - 1 < position)
									{
					                	searchCriteriaRecordSavedDataCollection.add(new SearchCriteriaSavedDataRecord(searchCriteriaRecordSavedDataCollection.size(), 0));
					                	
					                	try
										{
											writeSearchCriteriaRecordSavedDataCollection(searchCriteriaRecordSavedDataCollection);
										}
										catch (SerializableRecordCollectionStorageException e)
										{
											e.printStackTrace();
										}
					                	
					                	MyLog.v(this.getClass().getName(), "---- new record added to searchCriteriaRecordSavedDataCollection on position " + position);   
									}
			
					// The saved keys and modify date for this position go into the search; null
					// becomes an empty string so the equals check below cannot fail on null.
					mSavedKeys = ((SearchCriteriaSavedDataRecord) searchCriteriaRecordSavedDataCollection.get(position)).getKeys();
					mSavedModifyDate = ((SearchCriteriaSavedDataRecord) searchCriteriaRecordSavedDataCollection.get(position)).getModifyDate();
					if (mSavedKeys == null) mSavedKeys = "";
					if (mSavedModifyDate == null) mSavedModifyDate = "";
					
					mFilterMode = 1;
					
					
					MyLog.v(this.getClass().getName(), "---- CountUpdater() going to run record.getSearchCriteria()");     
				
					SearchCriteria criteria = record.getSearchCriteria();
					MyLog.v(this.getClass().getName(), "---- CountUpdater() going to run criteria.getUrlParamsArray()");     
					// The first list is for the results query: a date-modify parameter when one is
					// saved, plus page size and sort. The second comes from another
					// getUrlParamsArray call and gets only the "only_count" flag appended here.
					ArrayList<String> urlParamsArray = criteria.getUrlParamsArray();
					
					if (!mSavedModifyDate.equals("")) {
					// Spaces in the saved modify date are replaced by underscores before it goes
					// into the parameter.
					urlParamsArray.add("api_date_modify=" + mSavedModifyDate.replace(" ", "_"));
					}
					urlParamsArray.add("per-page=20");
			        urlParamsArray.add("sort=date");
			        ArrayList<String> urlParamsArray2 = criteria.getUrlParamsArray(); 
			        urlParamsArray2.add("only_count");
					MyLog.v(this.getClass().getName(),"CountUpdater  going to doInBackground...");

					
					try
					{
						
					   // The first search's getCounter becomes the new-advert count. A null result
					   // stops the whole run: it sets canceled and cancels the task, so
					   // onCancelled runs instead of onPostExecute, and the remaining records keep
					   // -111.
					   SearchRecordList readRecordList = new DataAdapter(new int[]{3}).getSearchResults3(1, urlParamsArray, record.getSearchCriteria().getRubric().getValue().getTranslit(), FilterManagementActivity.this, mSavedKeys, mSavedModifyDate, mFilterMode);
						

						if (readRecordList != null) 
						{ 
						
						int count_new = readRecordList.getCounter();
						
						// The second search, with only_count, returns the total number of matches.
						int count = (new DataAdapter(new int[]{3})).getSearchResults4(1, urlParamsArray2, record.getSearchCriteria().getRubric().getValue().getTranslit(), FilterManagementActivity.this);
						
						
						
						// The total goes on the record and the new count on the saved entry at the
						// same position; neither is written to storage here.
						record.setCount(count);
							
						((SearchCriteriaSavedDataRecord) searchCriteriaRecordSavedDataCollection.get(position)).setCount(count_new);
						
						MyLog.v(this.getClass().getName(), "---- CountUpdater() position=" + position +", mSavedModifyDate="+mSavedModifyDate);    
						MyLog.v(this.getClass().getName(), "---- CountUpdater() position=" + position +", totalCounter="+count);     
						
						MyLog.v(this.getClass().getName(), "---- CountUpdater() position=" + position +", mNewAdvertsCounter="+count_new);     
						updated = true;
						
					}
					else
					{
						canceled = true;
						cancel(true);
						break;
					}
					
					
					}
					catch (SAXException e)
					{
						// A failure on one record is only printed; its count keeps -111 and the
						// loop moves to the next record.
						e.printStackTrace();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					catch (ParserConfigurationException e)
					{
						e.printStackTrace();
					}
					catch (NullPointerException e)
					{
						e.printStackTrace();
					}
					catch (DataException e)
					{
						e.printStackTrace();
					}
				}
			}
			return null;
		}
		
		@Override
		protected void onCancelled()
		{
			// Dismisses the dialog and clears mUpdating without redrawing, so counts already
			// fetched appear only on the next redraw.
			dialog.dismiss();
			canceled = true;
			mUpdating = false;
			super.onCancelled();
		}	
		
		@Override
		protected void onPostExecute(Object result)
		{
			dialog.dismiss();
			MyLog.v(this.getClass().getName(), "---- CountUpdater() reached onPostExecute");     
			
					
			// Redraws only when at least one record was counted; otherwise the rows stay as last
			// drawn.
			if (updated)
				refreshList();
				
			MyLog.v(this.getClass().getName(), "CountUpdater dialog.dismiss(); onPostExecute() done...");     
		
	    	mUpdating = false;	
		
			}
	}
	
	
	@Override
	protected void onResume()
	{
            
         // When menu item six has set the flag, the activity finishes here, but the rest of
         // onResume still runs.
         if (Statica.mGoToAvtonavigator) {
        	 finish();
         }

	    	super.onResume();
	        MyLog.v("FilterManagementActivity: ", " ---- onResume!");
	        
	        
	        
	        // A new count update starts on every resume unless one is already running.
	        if ( !mUpdating)
	        	updateCounts();
			
	}
	
	
    @Override
    protected void onPause()
    {
    	try
    	{
    		// Cancels the latest task. Any exception is ignored, including the one thrown when no
    		// task has been started yet.
    		countUpdater.cancel(true);
    	}
    	catch (Exception e)
    	{
    	}
    	
    	super.onPause();
    }	
    
    @Override
    protected void onDestroy()
    {
        MyLog.v("FilterManagementActivity: ", " onDestroy() entered");  
        
        // Cancels the latest task if one was ever started, ignoring any exception from the cancel.
        if (countUpdater != null)
        {
	        try
	        {
	        	countUpdater.cancel(true);
	        }
	        catch (Exception e)
	        {
	        }
        }

        super.onDestroy();
    }		
}
