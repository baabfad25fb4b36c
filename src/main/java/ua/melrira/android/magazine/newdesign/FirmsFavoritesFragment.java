/*
 * Shows the saved favorites as a sectioned list, with each heading taken from the start of a row's
 * description. onCreateView clears the static selected_* values, and setListView then reads the
 * favorites table through the content resolver into a SectionedListAdapter_FirmsFavorites. After
 * that, initializeView attaches the adapter to the list and wires the click handling. The clicked
 * position is kept in static fields and in Statica.mCurCheckPosition, so it outlives the instance
 * and restoreSelection can reapply it. The hosting activity must implement
 * OnFirmsFavoritesFragmentActionListener, and onDestroy detaches drawables from the inflated view
 * tree.
 */
package ua.melrira.android.magazine.newdesign;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ua.melrira.android.magazine.R;
import ua.melrira.android.magazine.utils.MyLog;
import ua.melrira.android.magazine.utils.SectionedListAdapter_FirmsFavorites;

public class FirmsFavoritesFragment extends SherlockFragment {  
	
	/**
	 * This is set to the current instance at the end of onCreateView, so getFragment returns null
	 * until a view has been created, and after that it returns the most recently created one.
	 */
	private static Fragment fragment = null;
	public static Fragment getFragment() {
		return fragment; 
	}
	TextView tv_Footer;   
	ImageView locationSearchImage;
	AnimationDrawable la;

	Animation rotateLoading;  

	public static String classSelected = "";  
	public static String classSelected_title = ""; 

	private ListView listViewContent;   
				
	private String rubric = "";

	TransparentPanelRelative dialog_layout;
	TransparentPanelLinear dialog_linear;
	boolean mDualPane;
	public Activity activity;
	OnFirmsFavoritesFragmentActionListener mCallbackFirmsFavoritesFragmentAction;
	
	/**
	 * This is static and rebuilt on every setListView call, and initializeView hands this same
	 * instance to the list.
	 */
	private static SectionedListAdapter_FirmsFavorites adapter = null;  
	Animation animation = null;  
	Integer lastPosition = -1;
	
	boolean addItemsMode = false;
	int pageNumber = 1;
	int scrollStatus = 0;
	int scrollBoundary = 0;
	boolean isFirmSelected = false;
	private AsyncTask<String, Integer, Boolean> firmsTableUpdateTask = null;
	
	public static Integer startupMode = 1;
	 
	View v;    
	
	public static ArrayList<Integer> listItemsSelected;
	private DisplayMetrics metrics_;

	
	/**
	 * This is static, so the last clicked position is shared by every instance; onItemClick sets
	 * it, and restoreSelection copies selection_index back into it.
	 */
	private static int mSelectedItem;
	private View mSelectedView = null;

	public static int selection_index;
	
	private ContentResolver mContentResolver;
	
	public static String selected_firmWWW = "";
	public static String selected_firmPhones = "";
	public static String selected_firmObjectId = "";
	public static String selected_firmLat = "";  
	public static String selected_firmLon = ""; 
	public static String selected_firmAddress = "";
	public static String selected_firmLogoUrl = ""; 
	public static String selected_firmId = "";
	public static String selected_firmRubrics = "";
	
	public static String selected_phone = "";
	public static String selected_description = "";
	public static String selected_firmTitle = "";
	Cursor mCursor;
	Cursor mCursor_firmsFavorites;
	
	/**
	 * These are the keys of the maps built by createItem; each section's SimpleAdapter binds them,
	 * in the order listed there, to the view ids at the same positions.
	 */
	public static final String ITEM_RUBRIC = "rubric"; 
	public static final String ITEM_DESCRIPTION = "description";
	public static final String ITEM_PHONE = "phone";
	public static final String ITEM_EXTRA_ID = "extra_id";
	public static final String ITEM_OBJECT_ID = "object_id";  
	public static final String ITEM_WWW = "www";         
	public static final String ITEM_PHONES = "phones";              
	public static final String ITEM_LAT = "lat";   
	public static final String ITEM_LON = "lon";     
	public static final String ITEM_ADDRESS = "address";       
	public static final String ITEM_LOGO = "logo";                     
	public static final String ITEM_RUBRICS = "rubrics";                       
	public static final String ITEM_TITLE = "title";  
	public static final String ITEM_ID = "_id";
	
	
	/**
	 * Builds one list row as a map from the ITEM_* keys to text, storing each value exactly as
	 * given, including null.
	 */
	public Map<String, ?> createItem(              
			String rubric,
			String description,
			String phone,
			String extra_id,
			String object_id,            
			String www,
			String phones, 
			String lat, 
			String lon,
			String address,
			String logo,
			String rubrics, 
			String title,
			String id
			)
	{                                          
		Map<String, String> item = new HashMap<String, String>();           
		item.put(ITEM_RUBRIC, rubric);   
		item.put(ITEM_DESCRIPTION, description);
		item.put(ITEM_PHONE, phone);
		item.put(ITEM_EXTRA_ID, extra_id);      
		item.put(ITEM_OBJECT_ID, object_id);
		
		item.put(ITEM_WWW, www);             
		item.put(ITEM_PHONES, phones);
		item.put(ITEM_LAT, lat);                  
		item.put(ITEM_LON, lon);
		item.put(ITEM_ADDRESS, address);   
		
		item.put(ITEM_LOGO, logo);  
		item.put(ITEM_RUBRICS, rubrics);
		item.put(ITEM_TITLE, title);
		item.put(ITEM_ID, id); 
		return item;
	}  
	
	/**
	 * Holds the rows of the section that setListView is currently filling. Each new section
	 * replaces it with a fresh list that its SimpleAdapter keeps, so rows added afterwards show up
	 * in that section.
	 */
	static List<Map<String, ?>>		hrecord = null;   
	
	@Override
	public void onAttach(Activity activity) {
		
		super.onAttach(activity);
		
		MyLog.v(getClass().getName(), "---- onAttach 1");
		
        try {
        	// The cast fails for an activity that lacks the listener, and the exception is
        	// rethrown with the activity's text so the cause shows up.
        	mCallbackFirmsFavoritesFragmentAction = (OnFirmsFavoritesFragmentActionListener) activity;
        	
        	MyLog.v(getClass().getName(), "---- onAttach 2");

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");           
        }
	} 
	
	// The container Activity must implement this interface so the fragment can deliver messages  
    public interface OnFirmsFavoritesFragmentActionListener {     
        public void onFirmsFavoritesFragmentAction();   
    }
	
	@Override    
	public  View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	       
		
		// A null container means the fragment has no place in the layout, so no view is built.
		if (container == null)
		{
			return null;
		}
		       
		v = inflater.inflate(R.layout.fragment_firms_favorites, container, false); 
		
        // These statics are shared across instances, and clearing them here stops a selection from
        // an earlier instance from being reused.
        selected_firmWWW = "";
		selected_firmPhones = ""; 
        selected_firmObjectId = "";
		selected_firmLat = "";  
		selected_firmLon = ""; 
		selected_firmAddress = "";
		selected_firmLogoUrl = ""; 
		selected_firmId = "";
		selected_firmRubrics = ""; 
		
		selected_phone = "";
		selected_description = "";
		selected_firmTitle = "";
		
		mContentResolver = getActivity().getContentResolver();   
		
		listViewContent = (ListView)v.findViewById(R.id.listView);  
	          
		// Theme 1 gets the list background; any other value gets the black background, and
		// initializeView then adds the dark divider to match.
		if (MyApp.mTheme == 1)
		{
			listViewContent.setBackgroundResource(R.drawable.background_list);
		}  
		else       
		{                    
			listViewContent.setBackgroundResource(R.drawable.background_black);
		}
               
		// activity and mContentResolver must be set before setListView runs, because it uses both.
		// setListView in turn must run before initializeView, which puts the adapter it builds on
		// the list.
		activity = getActivity();                 
		           
		setListView();             

		initializeView(v, inflater);
		      
		MyLog.v(getClass().getName(), "---- onCreateView()");
		   
		fragment = this;
		
		return v;  
	}
	                               
		private void setListView() {
			                                
			adapter = new SectionedListAdapter_FirmsFavorites(activity, startupMode);                 
			rubric = "";
			      
			String orderBy;
		    
		    // Sorting by description in descending order and then walking the cursor from its last
		    // row to its first gives the rows in ascending description order.
		    orderBy = FirmsDbConstants.DESCRIPTION + " DESC";   
		    
		    mCursor_firmsFavorites = mContentResolver.query(FirmsProvider.CONTENT_URI_FAVORITES, FirmsDbConstants.mContent_Favorites, null, null, orderBy);  

			// This is the index of the last row; with an empty table it is -1, the loop never runs
			// and the adapter stays empty.
			int curr_pos = mCursor_firmsFavorites.getCount() - 1;
			int pos = -1;
			
			// With no favorites there is nothing to select or remove, so the three favorites menu
			// items are hidden.
			if (curr_pos < 0)
			{
				FragmentLayoutSupport.menuItemSelecteAllFromFavorites.setVisible(false);
				FragmentLayoutSupport.menuItemUnselecteAllFromFavorites.setVisible(false);
				FragmentLayoutSupport.menuItemRemoveSelectedFromFavorites.setVisible(false);
			}
			                                
			String rubricSelected = ""; 
			ArrayList<String> sections = new ArrayList<String>();

			// walk the cursor from the last row to the first, grouping rows into sections
			while (curr_pos >= 0)
			{
				MyLog.v("FirmsFavorites", " --- 1, curr_pos=" + curr_pos);
				mCursor_firmsFavorites.moveToPosition(curr_pos);  
				
				// Column 3 is description in mContent_Favorites, and its leading part becomes the
				// section heading.
				rubricSelected = mCursor_firmsFavorites.getString(3);
				
				// The search starts at index 1, so a comma in the first position is ignored; for
				// example, "Auto, repair" gives pos 4 and the key "Auto".
				pos = rubricSelected.indexOf(",", 1);
				
				if (pos > 0)
				{
					rubricSelected = rubricSelected.substring(0, pos);
				}
				
				// The same cut is made at an ellipsis: "Shops...more" gives pos 5 and the key
				// "Shops", and text with neither mark is kept whole.
				pos = rubricSelected.indexOf("...", 1);

				if (pos > 0)
				{
					rubricSelected = rubricSelected.substring(0, pos);
				}
								
				MyLog.v("FirmsFavorites", " --- 2, rubricSelected=" + rubricSelected);

				// A new section starts whenever the key differs from the previous row's key. Rows
				// therefore share a section only when they are adjacent in the walk order, and a
				// key met again after a different one gets a second section with the same heading.
				if (false == rubricSelected.equals(rubric))
				{
					sections.add(rubricSelected);
					
					rubric = rubricSelected;
					           
					hrecord = new LinkedList<Map<String,?>>();

					adapter.addSection(rubric, new SimpleAdapter(activity, 
							  hrecord, 
					          R.layout.fragment_firms_favorites_merged_list_item, 
					          new String[]{
					        		ITEM_RUBRIC, 
					        		ITEM_DESCRIPTION, 
					        		ITEM_PHONE, 
					        		ITEM_EXTRA_ID, 
					        		ITEM_OBJECT_ID, 
					        		ITEM_WWW, 
					        		ITEM_PHONES, 
					        		ITEM_LAT, 
					        		ITEM_LON, 
					        		ITEM_ADDRESS, 
					        		ITEM_LOGO, 
					        		ITEM_RUBRICS, 
					        		ITEM_TITLE,
					        		ITEM_ID
					        		}, 
					        		new int[]{
					        		R.id.hi_rubric,  
					        		R.id.hi_description, 
					        		R.id.hi_phone,
					        		R.id.hi_extra_id, 				        		
					        		R.id.hi_object_id, 
					        		R.id.hi_WWW,
					        		R.id.hi_phones,
					        		R.id.hi_lat,
					        		R.id.hi_lon,
					        		R.id.hi_address,
					        		R.id.hi_logo,
					        		R.id.hi_rubrics,
					        		R.id.hi_title,
					        		R.id.hi_id
					        		}));  
				}
				              
				// Every row goes into the current section's list, where rubric is the cut key and
				// description keeps the full column 3 text; _id is read as an int and turned into
				// text.
				hrecord.add(createItem(
						rubric, 
						mCursor_firmsFavorites.getString(3),
						mCursor_firmsFavorites.getString(1),
						mCursor_firmsFavorites.getString(4),
						mCursor_firmsFavorites.getString(5),
						mCursor_firmsFavorites.getString(6),
						mCursor_firmsFavorites.getString(7),
						mCursor_firmsFavorites.getString(8),
						mCursor_firmsFavorites.getString(9),
						mCursor_firmsFavorites.getString(10),
						mCursor_firmsFavorites.getString(11),
						mCursor_firmsFavorites.getString(12),
						mCursor_firmsFavorites.getString(13),
						Integer.valueOf(mCursor_firmsFavorites.getInt(0)).toString()));
				
			    curr_pos--;

			} // while
			
			// All rows have now been copied into the maps, so the cursor is no longer needed.
			mCursor_firmsFavorites.close();
		}   
		
		private void initializeView(View v, final LayoutInflater inflater) {

			MyLog.v(getClass().getName(), "---- getView() 1");

			listViewContent = (ListView)v.findViewById(R.id.listView);
			
			MyLog.v(getClass().getName(), "---- getView() 2");
			int position = Statica.mCurCheckPosition.intValue();

			// adapter is the one setListView has just built, and any later rebuild must be set on
			// the list again to appear.
			listViewContent.setAdapter(adapter);      
			
			listViewContent.setItemsCanFocus(true);   
			       
			listViewContent.setChoiceMode(ListView.CHOICE_MODE_SINGLE);   
			
			listViewContent.setSelector(R.drawable.background_vehicle_list_item_selected);			
			
			if (MyApp.mTheme != 1)
			{
				listViewContent.setDivider(this.getResources().getDrawable(R.drawable.divider_horizontal_1_1_dark2));
			}   
			         

			listViewContent.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {  

				@Override
				public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
					try
					{        
						MyLog.v(getClass().getName(), "---- " +
							"listViewContent  onItemSelected"); 
						
					} catch (Exception e)
				    {	
						
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					try
					{     
						MyLog.v(getClass().getName(), "---- " +
							"listViewContent  onNothingSelected");
						
						} catch (Exception e)
				    {
						
					}   
				}  
			});    
			
			listViewContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> l, View view, int position, long id) {  
						
						MyLog.v(getClass().getName(), "---- " +
							"listViewContent  onItemClick");
						
						LinearLayout layout = (LinearLayout)view.findViewById(R.id.firmsCallHistoryListItem_Layout);
						
						// The clicked position is stored in Statica.mCurCheckPosition,
						// mSelectedItem and selection_index, so restoreSelection can find it
						// later, even from a new instance.
						Statica.mCurCheckPosition = position;    
						
						int theme = MyApp.mTheme;
				        
						MyLog.v(getClass().getName(), "---- 2 getView() position=" + position);
						
						{   
							MyLog.v(getClass().getName(), "---- 3 getView() position=" + position);
							
							if ((mSelectedItem != position) && (mSelectedView != null))
							{   
				            }
				            
				            mSelectedItem = position;
				            
				            mSelectedView = view;					   
						}   
						
						selection_index = mSelectedItem;   
					    
					
				} 
			});

		}  
		
		/**
		 * Runs a fresh query when mCursor is null or closed, reads its row count, then closes it.
		 * Because the cursor is closed before returning, every call runs a new query, and the
		 * result is 0 if the query gives no cursor.
		 */
		public int getTableRecordsCount() {
			
			int x = 0;
		      
			if (mCursor == null)
			{
				mCursor = mContentResolver.query(FirmsProvider.CONTENT_URI_FAVORITES, FirmsDbConstants.mContent_Favorites, null, null, null);  
			}
			else if (mCursor.isClosed())
			{     
				mCursor = mContentResolver.query(FirmsProvider.CONTENT_URI_FAVORITES, FirmsDbConstants.mContent_Favorites, null, null, null);  
			}
			
			if (mCursor != null)
			{   
				x = mCursor.getCount();                           
			}      
   		  
   		  MyLog.v(getClass().getName(), "---- getCount()=" + x);
		    
		  if (mCursor != null)
		  {
			  mCursor.close();
		  }
		  
		  return x;
		}

		
		
		@Override   
		public void onDestroy() {     
			
			MyLog.v(getClass().getName(), " onDestroy(). mCurCheckPosition = " + Statica.mCurCheckPosition); 
			
			if (mCursor_firmsFavorites != null)
			{		 		
				mCursor_firmsFavorites.close();
			}
			
			mCursor_firmsFavorites = null;
				               
			// v is set only once onCreateView has inflated the layout, so the unbind is skipped
			// for a fragment that never built its view.
			if (v != null)
			{
				unbindDrawables(v.findViewById(R.id.firmsList_Layout));
			}

			System.gc();
			
			super.onDestroy();
		} 		
		
		/**
		 * Walks the view tree depth first, clearing each background drawable's callback so it no
		 * longer refers to its view, and empties each ViewGroup after its children are done.
		 */
		private void unbindDrawables(View view) {
	        if (view.getBackground() != null) {
	            view.getBackground().setCallback(null);
	        }
	        if (view instanceof ViewGroup) {
	            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	            	unbindDrawables(((ViewGroup) view).getChildAt(i));
	            }
	            // AdapterView subclasses such as ListView throw UnsupportedOperationException from
	            // removeAllViews, so that case is caught and the walk carries on.
	            try {
	            	((ViewGroup) view).removeAllViews();	
	            }
	            catch (UnsupportedOperationException e)
	            {
	            	
	            }
	        }
	    }
		
		public void restoreSelection() {   
			
			MyLog.v("***", "---- restoreSelection, selectedItem = " + selection_index);
						
			// Applies the saved index only when the list exists, the index is not -1 and it is
			// below the current item count, so a list that has shrunk never gets an out-of-range
			// selection.
			if ((listViewContent != null) && (selection_index != -1) && (listViewContent.getCount() > selection_index))
			{
				mSelectedItem =  selection_index;	
				listViewContent.setSelection(selection_index);
				listViewContent.invalidate(); 		
			}
			             
		}

	@Override
	public void setMenuVisibility(final boolean visible) {
	    super.setMenuVisibility(visible);
	}  
}
