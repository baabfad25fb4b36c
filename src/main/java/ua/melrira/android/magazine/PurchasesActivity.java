/*
 * Shows the stored purchase history as a selectable list, lets the user delete selected or all
 * entries, and can run an in-app billing session that refreshes purchase statuses. Records are
 * read from PurchaseRecordCollectionStorage into the static purchaseRecordCollection. They are
 * copied into the static mPurchasesList that the list adapter reads, and written back through
 * saveData after each deletion. A refresh sets purchasesRefreshMode and calls runBillingService,
 * which first tears down any earlier session, then shows a progress dialog, registers an observer
 * and two broadcast receivers, and asks BillingService to restore transactions. Observer callbacks
 * redraw the list. purchase_reset and onDestroy release the session, and onCreateDialog builds the
 * error, interrupt and completion dialogs.
 */
package ua.melrira.android.magazine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import ua.melrira.android.magazine.newdesign.FragmentLayoutSupport;
import ua.melrira.android.magazine.newdesign.MyApp;
import ua.melrira.android.magazine.newdesign.Statica;
import ua.melrira.android.magazine.purchase.BillingService;
import ua.melrira.android.magazine.purchase.Consts;
import ua.melrira.android.magazine.purchase.PurchaseItem;
import ua.melrira.android.magazine.purchase.PurchaseObserver;
import ua.melrira.android.magazine.purchase.PurchaseRecord;
import ua.melrira.android.magazine.purchase.PurchaseRecordCollection;
import ua.melrira.android.magazine.purchase.PurchaseRecordCollectionStorage;
import ua.melrira.android.magazine.purchase.ResponseHandler;
import ua.melrira.android.magazine.storage.SerializableRecordCollectionStorageException;
import ua.melrira.android.magazine.ui.DeletionConfirmationDialog;
import ua.melrira.android.magazine.utils.MyLog;

/**
 * Layout and data are set up in onReadyForInitialization rather than onCreate; onCreate only sets
 * the analytics screen name and the navigation flags in Statica.
 */
public class PurchasesActivity extends ActivityBase {
	
	/**
	 * Set as the "&cd" value on the shared analytics tracker in onCreate, so the app-view hit sent
	 * in onStart is attributed to this screen.
	 */
	private static final String SCREEN_LABEL = "Purchases Screen";
	
	private static final String TAG = "PurchasesActivity";
	
	/**
	 * Set true just before the refresh progress dialog is shown and false by that dialog's own
	 * abort button; updatePurchasesList checks it before dismissing the dialog once a mode 1
	 * refresh has nothing left to do.
	 */
	private boolean purchaseProgresDialogIsOn = false;
	
    private Button buttonDelete;
    private Button buttonDeleteAll;
    private Button buttonSelectAll;
    private Button buttonUnselectAll;
    private Button buttonRefreshPurchasesStatus;

    private ImageView imageViewRefreshInfinite;
    private ImageView imageViewLogo;
    private TextView textViewHeader;

    private ListView listViewPurchases;
    private ListAdapter mAdapter;
    /**
     * Static, so the adapter, the deletion dialogs and the observer callbacks all work on this one
     * list; it is replaced by a new empty list on every onReadyForInitialization and kept sorted
     * newest first.
     */
    public static ArrayList<PurchaseItem> mPurchasesList;    
    TextView mTextView;
    
    /**
     * Persistent form of the list: readData copies from it, and saveData clears it, refills it
     * from mPurchasesList and writes it to storage.
     */
    public static PurchaseRecordCollection purchaseRecordCollection = null; ///<Holder of all records
    /**
     * Reset to 0 on initialization so a value left over from an earlier instance cannot end a new
     * session early; only mode 1 changes the behaviour of updatePurchasesList, and the mode also
     * picks the progress dialog title.
     */
    public static int                      purchasesRefreshMode     = 0;    ///< 1 - refreshing status of unfinished purchases
                                                                            ///< 2 - searching for unregistered purchases
                                            
    
    /////////////////////////////////////////////////////////////////////////
    //////                                                            ///////
    ////// --- purchases code ---                                       ///////
    protected BroadcastReceiver onServiceConnectedReceiver;
    protected BroadcastReceiver onPurchaseDoneReceiver;
    /**
     * Recreated for every billing session and handed to the observer; purchase_reset sets it back
     * to null.
     */
    private Handler mHandler;
    private MelriraPurchaseObserver mMelriraPurchaseObserver;
    private BillingService mBillingService;
    /**
     * Static and assigned only in runBillingService; onCreateDialog inflates the Google Play start
     * and purchase-done layouts through it, so those two dialogs depend on a session having been
     * started first.
     */
    public static Activity activity;
    
    /**
     * Dialog ids passed to showDialog and removeDialog and switched on in onCreateDialog; the five
     * values 0, 6, 7, 2 and 3 must stay distinct or one case would shadow another.
     */
    private final int IDD_GOOGLE_PLAY_START                  = 0;
    private final int IDD_GOOGLE_PLAY_PURCHASE_INTERRUPT     = 6;
    private final int IDD_PURCHASE_DONE                      = 7;
    private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
    private static final int DIALOG_CANNOT_CONNECT_ID        = 3;    
    
    /**
     * Set to 1 only when the billing support check fails and back to 0 otherwise; elsewhere it is
     * only written to the log.
     */
    private int     ActivityStatus     = 0;
    AlertDialog   purchaseDialog;    
    ProgressDialog purchaseProgressDialog;
    /**
     * Created with the Google Play start dialog; a message with what 0 writes its String payload
     * into mTextView.
     */
    Handler playDialogHandler;
    Handler purchaseDialogHandler;
    
    
    ////// --- -- ----////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////
    
    protected DisplayMetrics displayMetrics = new DisplayMetrics();
    
    Resources res;
    
    @Override
    protected void onPause() {
    	super.onPause();
    }

	@Override
	 protected void onResume() {
		 MyLog.v(TAG, " --- executing onResume()");
		 // Menu item 6 sets this flag, so a screen resumed after that navigation closes itself;
		 // super.onResume still runs afterwards because Android requires it even when finishing.
		 if (Statica.mGoToAvtonavigator) {
		  finish();
		 }
		 super.onResume();
		}

	@Override
		public void onStart() {
			super.onStart();
			// Sent on every start, so each return to the screen counts as a new app view.
			MyApp.getGaTracker().send(MapBuilder.createAppView().build());
		}

	@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
	    	MyApp.getGaTracker().set("&cd", SCREEN_LABEL);
	    	
			MyLog.v(TAG, " --- onCreate:");

			// Cleared here so the onResume check does not close a screen the user has just opened
			// on purpose.
			Statica.mGoToAvtonavigator = false;
			Statica.mGoToAds = true;
			
		}
		
		@Override
		protected void onReadyForInitialization() {
			MyLog.v(TAG, " --- executing onReadyForInitialization()");

			// Set the content view
			setContentView(R.layout.activity_purchases);
			
			// Mode 0 means no refresh is running; only the button handlers set 1 or 2.
			purchasesRefreshMode = 0;
			
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			float density = getResources().getDisplayMetrics().density;
			
			res = getResources();
			
			// Must run before initializeList and the header update below, because both use the
			// view fields assigned here.
			initializeControls();

			mPurchasesList = new ArrayList<PurchaseItem>();
			
			
			///////////////////// read data in from storage /////////////////////
				MyLog.v(TAG, " --- onReadyForInitialization() to run readData()");
				
				if (purchaseRecordCollection != null)
					purchaseRecordCollection = null;		
				

				// A storage exception and a null result both fall back to an empty collection, so
				// readData can always call isEmpty on it.
				try {
					purchaseRecordCollection	= (PurchaseRecordCollection)(new PurchaseRecordCollectionStorage(this)).readSerializableRecordCollection();
					MyLog.v(TAG, "---- readData()");
				}
				catch(SerializableRecordCollectionStorageException e) {
					purchaseRecordCollection = new PurchaseRecordCollection();		
					MyLog.v(TAG, "---- readData(), new PurchaseRecordCollection()");
				}
				
				if (purchaseRecordCollection == null)		
					purchaseRecordCollection = new PurchaseRecordCollection();		
				
				// Copies every stored record into mPurchasesList as a PurchaseItem.
				readData();
				
				// Sorting is skipped for zero or one item, where the order cannot change.
				if (mPurchasesList.size() > 1)
					sortList();
				
				MyLog.v(TAG, " --- onReadyForInitialization() - readData() done");
				
				initializeList();
				// Shows the title followed by the count, e.g. three entries give the title plus "
				// (3)".
				textViewHeader.setText(res.getString(R.string.activity_purchases_title) 
						+ " (" + Integer.toString(mPurchasesList.size()) + ")");
		}

		/**
		 * The adapter reads mPurchasesList directly on every call, so after any change to the list
		 * a notifyDataSetChanged call is enough to redraw it.
		 */
		private void initializeList() {
			listViewPurchases.setAdapter(new BaseAdapter() {

				@Override
				public View getView(final int position, View convertView, ViewGroup parent) {
					LinearLayout body = null;
					
					// A fresh row is inflated on every call and convertView is ignored, so no
					// checkbox state from a recycled row can leak into another position.
					body = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_purchases_list_item, null);
					TextView textView_PI_Time         = (TextView) body.findViewById(R.id.pi_time);
					TextView textView_PI_Notice       = (TextView) body.findViewById(R.id.pi_notice);
					TextView textView_PI_Description  = (TextView) body.findViewById(R.id.pi_description);
					TextView textView_PI_Order        = (TextView) body.findViewById(R.id.pi_order);
					TextView textView_PI_Status       = (TextView) body.findViewById(R.id.pi_status);
					
					
					textView_PI_Time.setText(mPurchasesList.get(position).getTime());
					
					textView_PI_Notice.setText(mPurchasesList.get(position).getNotice());

					textView_PI_Description.setText(mPurchasesList.get(position).getDescription());
					
					textView_PI_Order.setText(mPurchasesList.get(position).getOrder());
					
					final CheckBox  checkBoxSelected = (CheckBox) body.findViewById(R.id.activity_purchases_itemCheckBoxSelected);
					// A status of exactly "???" is shown with a fixed label in red; any other
					// status text is shown as is in green. Both branches show the checkbox and set
					// it from the item's selection.
					if (mPurchasesList.get(position).getStatus().contentEquals("???")) {
						textView_PI_Status.setText("Недооформлено");
						textView_PI_Status.setTextColor(Color.argb(255, 255, 0, 0));
						checkBoxSelected.setVisibility(View.VISIBLE);
						
						checkBoxSelected.setChecked(mPurchasesList.get(position).isSelected());
					}
					else {
						textView_PI_Status.setText(mPurchasesList.get(position).getStatus());
						checkBoxSelected.setVisibility(View.VISIBLE);
						checkBoxSelected.setChecked(mPurchasesList.get(position).isSelected());
						textView_PI_Status.setTextColor(Color.argb(255, 28, 175, 17));
					}
					
					// The checked state is copied into the item, because rows are rebuilt on each
					// redraw and only the item keeps the selection; selectAllRecords and the
					// delete actions read it from there.
					checkBoxSelected.setOnClickListener(new View.OnClickListener() {
				        @Override
				        public void onClick(View v) {
				        	mPurchasesList.get(position).setIsSelected(checkBoxSelected.isChecked());
				        }
				      });  
					// Setting a listener makes the row clickable, so a tap on the row body does
					// nothing.
					body.setOnClickListener(new View.OnClickListener() {

				        @Override
				        public void onClick(View v) {
				        }

				      }); 
					return body;
				}

				@Override
				public long getItemId(int position) {
					// The position doubles as the id because items carry no stable key of their
					// own.
					return position;
				}

				@Override
				public Object getItem(int position) {
					return mPurchasesList.get(position);
				}

				@Override
				public int getCount() {
					return mPurchasesList.size();
				}
			});
			
			listViewPurchases.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				}
			});
			
			// Lets the list itself take focus instead of the checkboxes inside each row.
			listViewPurchases.setItemsCanFocus(false);
		}
		
		/**
		 * Redraws after the list changes: it updates the count in the header, re-sorts, and
		 * notifies the adapter. In mode 1 it also ends the billing session as soon as no item has
		 * status "???"; for statuses ["OK", "???"] the session keeps running, and once the last
		 * "???" is gone purchase_reset runs and the progress dialog is dismissed.
		 */
		private void updatePurchasesList() {
			
			textViewHeader.setText(res.getString(R.string.activity_purchases_title) 
					+ " (" + Integer.toString(mPurchasesList.size()) + ")");
			if (mPurchasesList.size() > 1)
				sortList();
			((BaseAdapter) listViewPurchases.getAdapter()).notifyDataSetChanged();
			if (purchasesRefreshMode == 1) {
			 if (shouldUpdateStatus() == false) {
			  purchase_reset();
			  if (purchaseProgresDialogIsOn)
			   purchaseProgressDialog.dismiss();
			 }
			}
		}
		
		/**
		 * Only redraws the rows; used after selection changes, which alter neither the count nor
		 * the order.
		 */
		private void updatePurchasesList2() {
			((BaseAdapter) listViewPurchases.getAdapter()).notifyDataSetChanged();
		}
		
		/**
		 * Scans from the end and stops at the first "???" status; an empty list gives false.
		 */
		private boolean shouldUpdateStatus() {
			
			boolean rez = false;
			int size = mPurchasesList.size();
			for (int i = size - 1; i >= 0; i--) {
				if (mPurchasesList.get(i).getStatus().contentEquals("???")) {
					rez = true;
					break;
				}
			}
			return rez;
		}		

		/**
		 * The sort key is the request time, or the order time when the request time is 0. For item
		 * A (request 0, order 100) and item B (request 200), t1 = 100 and t2 = 200, so diff = 100
		 * and A sorts after B.
		 */
		private void sortList() {
			Collections.sort(mPurchasesList, new Comparator<PurchaseItem>() {
	        public int compare(PurchaseItem i1, PurchaseItem i2)
	        {
	            // sort purchases in descending order of time
	        	Long t1 = i1.getRequestTime() == 0 ? i1.getOrderTime() : i1.getRequestTime();
	        	Long t2 = i2.getRequestTime() == 0 ? i2.getOrderTime() : i2.getRequestTime();
	        	Long diff = t2 - t1;
	        	// compare by sign only, the difference may not fit into an int
	            return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
	        }});
		}
		
		/**
		 * Replaces the contents of mPurchasesList with one new PurchaseItem per stored record, in
		 * storage order; purchaseRecordCollection must not be null.
		 */
		protected void readData() {
			MyLog.v(TAG, "---- readData()");
			
			int size = 0;
			
			// For an empty collection size stays 0 and the copy loop is skipped.
			if (purchaseRecordCollection.isEmpty() == false)
				size = purchaseRecordCollection.size();
			
			MyLog.v(TAG, "---- readData() 1");
			
			if (mPurchasesList.size() > 0)
				mPurchasesList.clear();
			
			MyLog.v(TAG, "---- readData() 2");
			
			for (int i = 0; i < size; i++) {
				PurchaseRecord record = (PurchaseRecord) purchaseRecordCollection.get(i);
				MyLog.v(TAG, "---- readData() 3");
				mPurchasesList.add(new PurchaseItem(record.getTime(), record.getItem(), record.getNotice(), 
						                       record.getDescription(), record.getOrder(), record.getStatus(),	
						                       record.getNotification(), record.getRequestTime(), 
						                       record.getOrderTime())
						);
				MyLog.v(TAG, "---- readData() 4");
			}
		}
		
		/**
		 * Rebuilds the stored collection from the current list order and writes it out. A write
		 * failure only prints the stack trace, so the list on screen and the stored copy can then
		 * differ until the next successful save.
		 */
		private void saveData() {			
            int size = mPurchasesList.size();

            purchaseRecordCollection.clear();
			for (int i = 0; i < size; i++) {
				PurchaseRecord record = null;
				
				record = new PurchaseRecord(mPurchasesList.get(i).getTime(), 
						                    mPurchasesList.get(i).getItem(),   
						                    mPurchasesList.get(i).getNotice(), 
						                    mPurchasesList.get(i).getDescription(),   
						                    mPurchasesList.get(i).getOrder(), 
						                    mPurchasesList.get(i).getStatus(),
						                    mPurchasesList.get(i).getNotification(),
						                    mPurchasesList.get(i).getRequestTime(),
						                    mPurchasesList.get(i).getOrderTime()
						                    );
				purchaseRecordCollection.add(record);
			}
			
			//Saving purchases
			try {
				new PurchaseRecordCollectionStorage(this).writeSerializableRecordCollection(purchaseRecordCollection);
			} catch (SerializableRecordCollectionStorageException e) {
				e.printStackTrace();
			}
			
		}

		@Override
		protected void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
		}
		
		private void initializeControls() {
			
			textViewHeader = (TextView) findViewById(R.id.activity_purchases_TextViewHeader);
			
	        listViewPurchases				     = (ListView) findViewById(R.id.activity_purchases_ListViewPurchases);
	        
	        buttonRefreshPurchasesStatus         = (Button) findViewById(R.id.activity_purchases_opdate_status);
	        // Starts a mode 1 session only when at least one item has status "???"; otherwise the
	        // tap does nothing.
	        buttonRefreshPurchasesStatus.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {	                
	               if (shouldUpdateStatus()) {
	            	 purchasesRefreshMode = 1;
	            	 runBillingService();
	               }
	            }
	        });	        
	        	        
	        imageViewRefreshInfinite       = (ImageView) findViewById(R.id.activity_purchases_ImageViewRefreshInfinite);
	        imageViewRefreshInfinite.setVisibility(View.VISIBLE);
	        // Starts a mode 2 session on every tap, whatever the statuses.
	        imageViewRefreshInfinite.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	purchasesRefreshMode = 2;
	            	 runBillingService();
	            }
	        });
	        
	        buttonDelete				     = (Button) findViewById(R.id.activity_purchases_ButtonDelete);
	        buttonDeleteAll					 = (Button) findViewById(R.id.activity_purchases_ButtonDeleteAll);
	        buttonSelectAll					 = (Button) findViewById(R.id.activity_purchases_ButtonSelectAll);
	        buttonUnselectAll				 = (Button) findViewById(R.id.activity_purchases_ButtonUnselectAll);
	        
	        buttonDelete.setOnClickListener(new View.OnClickListener() {

	              @Override
	              public void onClick(View v) {
	                  deleteSelectedRecords();
	              }
	            });
	        
	        buttonDeleteAll.setOnClickListener(new View.OnClickListener() {
	        	@Override
	        	public void onClick(View v) {
	        		deleteAllRecords();
	        	}
	        });
	        
	        buttonSelectAll.setOnClickListener(new View.OnClickListener() {
	        	@Override
	        	public void onClick(View v) {
	        		selectAllRecords();
	        	}
	        });
	        
	        buttonUnselectAll.setOnClickListener(new View.OnClickListener() {
	        	@Override
	        	public void onClick(View v) {
	        		unselectAllRecords();
	        	}
	        });
	        
	        imageViewLogo = (ImageView) findViewById(R.id.imageView1);

	        
	        // Closes the screen and sets mGoToAds to true, the same as the back key.
	        imageViewLogo.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View arg0) {
	            	Statica.mGoToAds = true;
	            	finish();
	            }
	        });
	        
	        ///////////////////////////////////////////////////////////////////
			//////         MENU         ///////////////////////////////
			View imageViewMenu					 = (View) findViewById(R.id.menu_ImageView);
			final LinearLayout llMenu                          = (LinearLayout) findViewById(R.id.linearLayoutMenu);
			
			// Toggles the drop-down menu between visible and gone.
			imageViewMenu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (llMenu.getVisibility() == View.VISIBLE)
						llMenu.setVisibility(View.GONE);
					else
						llMenu.setVisibility(View.VISIBLE);
				}
			});

			final TextView tv_Menu1 = (TextView) findViewById(R.id.tv_Menu_1);
			final TextView tv_Menu2 = (TextView) findViewById(R.id.tv_Menu_2);
			final TextView tv_Menu3 = (TextView) findViewById(R.id.tv_Menu_3);
			final TextView tv_Menu4 = (TextView) findViewById(R.id.tv_Menu_4);
			final TextView tv_Menu5 = (TextView) findViewById(R.id.tv_Menu_5);
			final TextView tv_Menu6 = (TextView) findViewById(R.id.tv_Menu_6);
			tv_Menu1.setTextSize(18);
			tv_Menu2.setTextSize(18);
			tv_Menu3.setTextSize(18);
			tv_Menu4.setTextSize(18);
			tv_Menu5.setTextSize(18);
			tv_Menu6.setTextSize(18);
			
			// Each menu entry highlights on ACTION_DOWN and returns true so that ACTION_UP is also
			// delivered to it. On ACTION_UP it restores the background, hides the menu and runs
			// its action. Any other action returns false.
			tv_Menu1.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
					switch ( event.getAction() ){
					case MotionEvent.ACTION_DOWN:
						tv_Menu1.setBackgroundColor(Color.rgb(51, 181, 229));
						return true;
					case MotionEvent.ACTION_UP:
						tv_Menu1.setBackgroundColor(Color.rgb(245, 245, 245));

						// Do clicking of this button
					    llMenu.setVisibility(View.GONE);
					    doMainMenu(null, R.id.menu_main_options_search);
						return true;
					}

					return false;
				}
			});
			
			tv_Menu2.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
					switch ( event.getAction() ){
					case MotionEvent.ACTION_DOWN:
						tv_Menu2.setBackgroundColor(Color.rgb(51, 181, 229));
						return true;
					case MotionEvent.ACTION_UP:
						tv_Menu2.setBackgroundColor(Color.rgb(245, 245, 245));

						// Do clicking of this button
					    llMenu.setVisibility(View.GONE);
					    doMainMenu(null, R.id.menu_main_options_favorites);
						return true;
					}

					return false;
				}
			});
			
			tv_Menu3.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
					switch ( event.getAction() ){
					case MotionEvent.ACTION_DOWN:
						tv_Menu3.setBackgroundColor(Color.rgb(51, 181, 229));
						return true;
					case MotionEvent.ACTION_UP:
						tv_Menu3.setBackgroundColor(Color.rgb(245, 245, 245));

						// Do clicking of this button
					    llMenu.setVisibility(View.GONE);
					    doMainMenu(null, R.id.menu_main_options_add);
						return true;
					}

					return false;
				}
			});
			
			tv_Menu4.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
					switch ( event.getAction() ){
					case MotionEvent.ACTION_DOWN:
						tv_Menu4.setBackgroundColor(Color.rgb(51, 181, 229));
						return true;
					case MotionEvent.ACTION_UP:
						tv_Menu4.setBackgroundColor(Color.rgb(245, 245, 245));

						// Do clicking of this button
					    llMenu.setVisibility(View.GONE);
					    doMainMenu(null, 12345);
						return true;
					}

					return false;
				}
			});
			
			tv_Menu5.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
					switch ( event.getAction() ){
					case MotionEvent.ACTION_DOWN:
						tv_Menu5.setBackgroundColor(Color.rgb(51, 181, 229));
						return true;
					case MotionEvent.ACTION_UP:
						tv_Menu5.setBackgroundColor(Color.rgb(245, 245, 245));

						// Do clicking of this button
					    llMenu.setVisibility(View.GONE);
					    doMainMenu(null, R.id.menu_main_options_subscriptions);
						return true;
					}

					return false;
				}
			});
			
			tv_Menu6.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
					switch ( event.getAction() ){
					case MotionEvent.ACTION_DOWN:
						tv_Menu6.setBackgroundColor(Color.rgb(51, 181, 229));
						return true;
					case MotionEvent.ACTION_UP:
						tv_Menu6.setBackgroundColor(Color.rgb(245, 245, 245));

						// Do clicking of this button
					    llMenu.setVisibility(View.GONE);
					    // Leaves the history flow: the flag set here is what onResume checks, so
					    // this screen closes, and any open preferences screen held in
					    // FragmentLayoutSupport is closed as well.
					    Statica.mGoToAvtonavigator = true;
					    Statica.mGoToAds = false;
						if (FragmentLayoutSupport.mPreferencesActivity != null)
							FragmentLayoutSupport.mPreferencesActivity.finish();
					    finish();
						return true;
					}

					return false;
				}
			});
			
			// The menu starts hidden; only the menu icon shows it.
			llMenu.setVisibility(View.GONE);
			///////////////////////////////////////////////////////////////////
			
		}
		
		/**
		 * Does nothing when no item is selected. Otherwise, after confirmation, it removes
		 * selected items walking backwards, so a removal never shifts an index still to be
		 * visited. For [a, b, c] with b and c selected, i = 2 removes c and i = 1 removes b,
		 * leaving [a].
		 */
		protected void deleteSelectedRecords() {
			if (isAnyRecordSelected()) {
				DeletionConfirmationDialog dlg = new DeletionConfirmationDialog(this, DeletionConfirmationDialog.Scope.SELECTED) {
					protected void doDelete() {
						int size = mPurchasesList.size();
						for (int i = size - 1; i >= 0; i--)
							if (mPurchasesList.get(i).isSelected())
								mPurchasesList.remove(i);
						// Saving comes before the redraw so storage already matches the list when
						// the header count changes.
						saveData();
						updatePurchasesList();
					}
				};
				dlg.show();
			}
		}
		
		private boolean isAnyRecordSelected() {
			int size = mPurchasesList.size();
			for (int i = size - 1; i >= 0; i--)
				if (mPurchasesList.get(i).isSelected())
					return true;
			return false;
		}
		
		/**
		 * Shows the confirmation even for an empty list; confirming then saves an empty
		 * collection.
		 */
		protected void deleteAllRecords() {
			DeletionConfirmationDialog dlg = new DeletionConfirmationDialog(this, DeletionConfirmationDialog.Scope.ALL) {
				protected void doDelete() {
					int size = mPurchasesList.size();
					for (int i = size - 1; i >= 0; i--)
							mPurchasesList.remove(i);
					saveData();
					updatePurchasesList();
				}
			};
			dlg.show();
		}
		
		/**
		 * Marks every item selected in the data model and redraws; the checkboxes pick the state
		 * up in getView.
		 */
		protected void selectAllRecords() {
			int size = mPurchasesList.size();
			for (int i = size - 1; i >= 0; i--)
				mPurchasesList.get(i).setIsSelected(true);
			
			updatePurchasesList2();
		}
		
		protected void unselectAllRecords() {
			int size = mPurchasesList.size();
			for (int i = size - 1; i >= 0; i--)
				mPurchasesList.get(i).setIsSelected(false);
			
			updatePurchasesList2();
		}
		 /**
		     * Releases all of the resources, unbind service, unregister
		     * receivers, et cetera.
		     */
			private void purchase_reset() {
				if (onServiceConnectedReceiver != null) {
					unregisterReceiver(onServiceConnectedReceiver);
					onServiceConnectedReceiver = null;
				}
				if (onPurchaseDoneReceiver != null) {
					unregisterReceiver(onPurchaseDoneReceiver);
					onPurchaseDoneReceiver = null;
				}
				if (mMelriraPurchaseObserver != null)
					ResponseHandler.unregister(mMelriraPurchaseObserver);
				if (mBillingService != null) {
					mBillingService.stopService(new Intent("com.android.vending.billing.MarketBillingService.BIND"));
					mBillingService.unbind();
					mBillingService.stopSelf();
					MyLog.v("Purchase: onDestroy()", " ActivityStatus = " + ActivityStatus);
					mBillingService = null;
				}
				// Clears the static BillingService fields so the next session does not start with
				// the connection or purchase state of this one.
				BillingService.mService = null;
				BillingService.connected_forAB = 0;
				BillingService.purchaseStatus_forAB = 0; // no matter what
			    mHandler = null;
				ActivityStatus = 0;
				
			}

		    /**
		     * Releases all of the resources, unbind service, unregister
		     * receivers, et cetera.
		     */
		    @Override
		    protected void onDestroy() {
		    	// Releases the same receivers, observer and billing service as purchase_reset when
		    	// the screen goes away, so no receiver stays registered against a destroyed
		    	// activity.
		    	MyLog.v(TAG, " onDestroy()");
		    	
				if (onServiceConnectedReceiver != null) {
					unregisterReceiver(onServiceConnectedReceiver);
					onServiceConnectedReceiver = null;
				}
				
				if (mMelriraPurchaseObserver != null) {
					ResponseHandler.unregister(mMelriraPurchaseObserver);
				}
				
				if (onPurchaseDoneReceiver != null) {
					unregisterReceiver(onPurchaseDoneReceiver);
					onPurchaseDoneReceiver = null;
				}				

				MyLog.v(TAG, " ActivityStatus = " + ActivityStatus);
				if (mBillingService != null) {
					mBillingService.stopService(new Intent("com.android.vending.billing.MarketBillingService.BIND"));
					mBillingService.unbind();
					mBillingService.stopSelf();
					mBillingService = null;
				}
				BillingService.mService = null;
				BillingService.purchaseStatus_forAB = 0; // no matter what
				ActivityStatus = 0; 			
				
				// Only asks the VM for a collection; whether one runs is up to the runtime.
				System.gc();
				super.onDestroy();
		    }    
		    
	      /**
	       * Starts the billing service and shows the progress dialog
	       * while the purchases are being refreshed.
	       */
		   protected void runBillingService() {
			   
				// The register methods overwrite their receiver fields without unregistering, so
				// the reset has to release the previous session's receivers first or they would
				// stay registered.
				purchase_reset();
				// Removing the cached error dialogs makes onCreateDialog build them again the next
				// time they are shown.
				removeDialog(DIALOG_CANNOT_CONNECT_ID);
				removeDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
				ActivityStatus = 0;
		        
		        
		    // Not cancelable, so the only way out before the session ends is the abort button,
		    // which resets the session and redraws the list.
		    purchaseProgressDialog   = new ProgressDialog(this);
		    purchaseProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		    
		    if (purchasesRefreshMode == 1)
		     purchaseProgressDialog.setTitle("Обновление статуса покупок");
		    else
		     purchaseProgressDialog.setTitle("Поиск незарегистрированных покупок");
		    purchaseProgressDialog.setMessage("Соединение с сервером Google Play...");
		    purchaseProgressDialog.setButton("Прервать", new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int id) {
		    	MyLog.v(TAG, "runBillingService() --- going to purchase_reset()");
		        purchase_reset();
		        purchaseProgresDialogIsOn = false;
		        purchaseProgressDialog.dismiss();
		        updatePurchasesList();
		      }
		    });
		    purchaseProgressDialog.setCancelable(false); 
		    purchaseProgresDialogIsOn = true;
		    purchaseProgressDialog.show();
		   
		    ///////////////////////////////////////////////////////
		    // Purchase code      
		    activity = this;
		    mHandler = new Handler();
		    mMelriraPurchaseObserver = new MelriraPurchaseObserver(mHandler);
		    mBillingService   = new BillingService();		    
		    
		    mBillingService.setContext(this);
		    
		    // Seeds BillingService's static request fields before any request is made in this
		    // session.
		    BillingService.purchaseRequestId_forAB = -5L; 
		    BillingService.purchaseMode_forAB      = 2;
		    BillingService.purchaseNonce_forAB            = 0;
		    BillingService.purchaseNotificationId_forAB   = "";
		    
		    // Observer and receivers are registered before the billing check and the restore
		    // request, so replies to those requests have a listener.
		    ResponseHandler.register(mMelriraPurchaseObserver);
		    registerOnServiceConnectedReceiver();
		    registerOnPurchaseDoneReceiver();
		     
		    MyLog.v("Purchase activity", " --- going to run checkBillingSupported()");
		    // When billing is not supported, the progress dialog is dismissed and the
		    // cannot-connect dialog shown. Otherwise restoreTransactions is requested right away
		    // through onServiceConnectedBroadcast, and again whenever the bind broadcast arrives.
		    if (mBillingService.checkBillingSupported() == false) {
		    	MyLog.v(TAG, "runBillingService(): !mBillingService.checkBillingSupported() = true");
		    	purchaseProgressDialog.dismiss();
	            activity.removeDialog(IDD_GOOGLE_PLAY_START);
		    	ActivityStatus = 1;
		    	
	            MyLog.v(TAG, "onCreate(): --- going to showDialog(...");
	            showDialog(DIALOG_CANNOT_CONNECT_ID);
		    }
		    else {
		    	ActivityStatus = 0;
	    	 BillingService.upPurchaseActivity = this;
		     MyLog.v(TAG, "onStart(), going to run ResponseHandler.register(mMelriraPurchaseObserver)");
		     onServiceConnectedBroadcast();
		    }
		       
		    }
		    
		    /**
		     * Registers a BroadcastReceiver to receive the response from  MarketBillingService.
		     */
		    protected void registerOnPurchaseDoneReceiver() {
		    	// The old receiver is only dropped here, not unregistered; runBillingService calls
		    	// purchase_reset before this for that reason.
		    	if (onPurchaseDoneReceiver != null)
					onPurchaseDoneReceiver = null;

		        IntentFilter filter = new IntentFilter("ua.melrira.android.magazine.purchase.Purchase.ANDROID_MARKET_PURCHASE_DONE");
		         
		        onPurchaseDoneReceiver = new BroadcastReceiver() {

		            @Override
		            public void onReceive(Context context, Intent intent) {
		            	MyLog.v("Purchase activity", " --- onReceive()");

		            	onPurchaseDoneBroadcast();
		            }
		        };
		        
		        registerReceiver(onPurchaseDoneReceiver, filter);
		    }
		    
		    /**
		     * Registers a BroadcastReceiver to receive the response from
		     * MarketBillingService.
		     */
		    protected void registerOnServiceConnectedReceiver() {
		 
				if (onServiceConnectedReceiver != null)
					onServiceConnectedReceiver = null;

		        // The service-connected receiver listens for this action and answers each
		        // broadcast with a restore request.
		        IntentFilter filter = new IntentFilter("ANDROID_MARKET_BIND_OK");
		         
		        onServiceConnectedReceiver = new BroadcastReceiver() {

		            @Override
		            public void onReceive(Context context, Intent intent) {
		            	onServiceConnectedBroadcast();
		            }
		        };
		 
		        registerReceiver(onServiceConnectedReceiver, filter);
		    }

		    protected void onServiceConnectedBroadcast() {
		    	
		    	MyLog.v(TAG, " --- onServiceConnectedBroadcast()");
		    	
		    	refreshPurchasesInfo();
		    } 

		    /**
		     * Updates the progress message and requests a transaction restore; both refresh modes
		     * issue the same request.
		     */
		    public void refreshPurchasesInfo() {
		     if (purchaseProgressDialog != null)
		      purchaseProgressDialog.setMessage("Обновление статуса покупок...");
		     if (purchasesRefreshMode == 1) {	    	 
		     }
		    	 mBillingService.restoreTransactions();
		    }
		    
		    /**
		     * Only logs; nothing in this class reacts further to a purchase-done broadcast.
		     */
		    protected void onPurchaseDoneBroadcast() {
		    	MyLog.v("Purchase activity", " --- onPurchaseDoneBroadcast()");
		    	Context context = super.getApplicationContext();
		    }
		    
		    /**
		     * Both refresh methods just redraw through updatePurchasesList, which in mode 1 may
		     * also end the session.
		     */
		    protected void refreshPurchasesStatusInfinite() {
		    	updatePurchasesList();
		     } 
		    
		    protected void refreshPurchasesStatus() {
		     updatePurchasesList();
		    }
		    
		   /**
		    * Fills the placeholders from the default locale in lower case; e.g.
		    * "help/%lang%-%region%" with locale en_US gives "help/en-us". A locale without a
		    * country yields an empty region, and a string with neither placeholder is returned
		    * unchanged.
		    */
		   private String replaceLanguageAndRegion(String str) {
		        // Substitute language and or region if present in string
		        if (str.contains("%lang%") || str.contains("%region%")) {
		            Locale locale = Locale.getDefault();
		            str = str.replace("%lang%", locale.getLanguage().toLowerCase());
		            str = str.replace("%region%", locale.getCountry().toLowerCase());
		        }
		        return str;
		    }
		   
		   @Override
		   public boolean onKeyDown(int keyCode, KeyEvent event) {
		        // Only the first press counts (repeat count 0); it sets mGoToAds and finishes, and
		        // the event still goes on to super.onKeyDown.
		        if ((keyCode == KeyEvent.KEYCODE_BACK)
		                && (event.getRepeatCount() == 0)) {
			    
		        	MyLog.v(TAG, " onKeyDown()   KEYCODE_BACK");
		        	
		        	Statica.mGoToAds = true;
				    finish();
			    }
			    return super.onKeyDown(keyCode, event); 
			   }
		   
		   /**
		    * Receives billing responses through the handler given to PurchaseObserver. Only two
		    * callbacks act: a false billing support result shows the cannot-connect dialog, and
		    * each purchase state change redraws the list whatever the new state is.
		    */
		   private class MelriraPurchaseObserver extends PurchaseObserver {
		        public MelriraPurchaseObserver(Handler handler) {
		            super(PurchasesActivity.this, handler);
		        }

		        @Override
		        public void onBillingSupported(boolean supported) {
		            if (supported == false) 
		            	showDialog(DIALOG_CANNOT_CONNECT_ID);
		        }

		        @Override
		        public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
		                int quantity, long purchaseTime, String developerPayload) {
		           
		            if (purchaseState == Consts.PurchaseState.PURCHASED) {
		            }
		            
		            updatePurchasesList();
			         }

		        @Override
		        public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
		                Consts.ResponseCode responseCode) {
		           
		        	if (responseCode == Consts.ResponseCode.RESULT_OK) {
		        	} else if (responseCode != Consts.ResponseCode.RESULT_USER_CANCELED) {
		        	}
		            
		        }

		        @Override
		        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
		                Consts.ResponseCode responseCode) {
		        	if (responseCode == Consts.ResponseCode.RESULT_OK) {
		        	}
		        }
		    }
		   
		   ////// --- -- ----
		    ////////////////////////////////////////////
		    
		    // Google Play progress, billing error, interrupted purchase and purchase done dialogs
		    @Override
		    protected Dialog onCreateDialog(int id) {
		    	
		        // Builds a dialog for each id used with showDialog; an unknown id returns null.
		        // The Google Play start and purchase-done cases inflate through the static
		        // activity field.
		        Dialog dialog = null;
		        
		        switch (id) {
		        // The abort button removes this dialog, tears down the session and shows the
		        // interrupted-purchase dialog instead.
		        case IDD_GOOGLE_PLAY_START: {
		      		 LinearLayout googlePlayDialogLayout = (LinearLayout)activity.getLayoutInflater().inflate(R.layout.progress_dialog, null);
		      		 ProgressBar mProgressBar = (ProgressBar)googlePlayDialogLayout.findViewById(R.id.progressBar1);
		      		 mProgressBar.setProgress(0);
		      		 TextView mText1 = (TextView) googlePlayDialogLayout.findViewById(R.id.textView1);
		      		 mText1.setText("Запуск платёжной службы Google Play...");
		      		 AlertDialog.Builder googlePlayDialogBuilder = new AlertDialog.Builder(this);
		      		 googlePlayDialogBuilder.setCancelable(false);
		      		 // purchase cancelation
		      		 Button mSButton1 = (Button)googlePlayDialogLayout.findViewById(R.id.progressDialog_Button1);
		      		 mSButton1.setText("Прервать");
		      		 mSButton1.setOnClickListener(new View.OnClickListener() {
		      			 @Override
		      			 public void onClick(View v) {
		      				 removeDialog(IDD_GOOGLE_PLAY_START);
		      				 MyLog.v("TAG", " --- going to showDialog(IDD_GOOGLE_PLAY_PURCHASE_INTERRUPT");
		      				 purchase_reset();
		      				 showDialog(IDD_GOOGLE_PLAY_PURCHASE_INTERRUPT);
		      			 }
		      		 });
		      		 googlePlayDialogBuilder.setView(googlePlayDialogLayout);
		      		 
		      		 playDialogHandler = new Handler() {  
		      			 @Override  
		      			 public void handleMessage(Message msg) {  
		      				 switch (msg.what) {
		      				 case 0:
		      					 mTextView.setText((String)msg.obj); 
		      					 break;
		      				 default:
		      					 break;
		      				 }
		      			 }  
		      		 };  
		      		 
		      		 purchaseDialog = googlePlayDialogBuilder.create();
		      		 dialog = purchaseDialog;
		      		 break;
		        }
		        // Both billing error ids share createDialog and differ only in their title and
		        // message resources.
		        case DIALOG_BILLING_NOT_SUPPORTED_ID:
		            dialog = createDialog(R.string.billing_not_supported_title_purchases,
		                    R.string.billing_not_supported_message_purchases);
		            break;
		        case DIALOG_CANNOT_CONNECT_ID: 
		            dialog = createDialog(R.string.cannot_connect_title_purchases,
		                    R.string.cannot_connect_message_purchases);
		            break;
		        // The message is built from BillingService state. The developer payload is split
		        // on "_", and its first part with "avto" removed becomes the notice id, so
		        // "avto123_x" gives "123". The date comes from purchaseDate_forAB in the device
		        // time zone.
		        case IDD_GOOGLE_PLAY_PURCHASE_INTERRUPT: {
				      	 MyLog.v("onCreateDialog", "--- IDD_GOOGLE_PLAY_PURCHASE_INTERRUPT");			
							 // creates Dialog with and OK button 
							AlertDialog.Builder purchaseBuilder = new AlertDialog.Builder(this);
				        	purchaseBuilder.setTitle("Покупка не дооформлена");
			                purchaseBuilder.setIcon(android.R.drawable.stat_sys_warning);
			                
			  	          MyLog.v("onCreateDialog", "--- IDD_GOOGLE_PLAY_PURCHASE_INTERRUPT 2");			
			                
			                String sDevPayload =  BillingService.purchaseUniqueDeveloperPayload;
			                String[] noticeParams =  sDevPayload.split("_");
			                String noticeId = "???";
			                if (noticeParams[0] != null) {
			                 noticeId = noticeParams[0];
			                 noticeId = noticeId.replace("avto", "");
			                }
			                String noticeDate = "???";
			                MyLog.v("onCreateDialog", "--- IDD_GOOGLE_PLAY_PURCHASE_INTERRUPT 3, noticeDate=" + noticeParams[1] + ", noticeId=" + noticeId);
			                if (noticeParams[1] != null) {
			                 MyLog.v("onCreateDialog", "--- IDD_GOOGLE_PLAY_PURCHASE_INTERRUPT 3-, noticeDate=" + noticeParams[1] + ", noticeId=" + noticeId);
			                 GregorianCalendar date = new GregorianCalendar();
			                 MyLog.v("onCreateDialog", "--- IDD_GOOGLE_PLAY_PURCHASE_INTERRUPT 3--, noticeDate=" + noticeParams[1] + ", noticeId=" + noticeId);
			                 String s = noticeParams[1];
			                 long t = BillingService.purchaseDate_forAB;
	    					 MyLog.v("onCreateDialog", "--- IDD_GOOGLE_PLAY_PURCHASE_INTERRUPT 3--, t=" + t);
			                 Date purch_date = new Date(t);
			                 if (purch_date == null)
			                	 MyLog.v("onCreateDialog", "--- purch_date == null");
			                	 MyLog.v("onCreateDialog", "--- IDD_GOOGLE_PLAY_PURCHASE_INTERRUPT 3-- purch_date ok");
			                 date.setTime(purch_date);
			                 MyLog.v("onCreateDialog", "--- IDD_GOOGLE_PLAY_PURCHASE_INTERRUPT 3---, noticeDate=" + noticeParams[1] + ", noticeId=" + noticeId);
			                 int yearDate   = date.get(GregorianCalendar.YEAR);
			                 MyLog.v("onCreateDialog", "--- IDD_GOOGLE_PLAY_PURCHASE_INTERRUPT 3---- " + yearDate);
			                 int monthDate  = date.get(GregorianCalendar.MONTH) + 1;
			                 int dayDate    = date.get(GregorianCalendar.DAY_OF_MONTH);
			                 int hoursDate  = date.get(GregorianCalendar.HOUR_OF_DAY);
			                 int minutesDate = date.get(GregorianCalendar.MINUTE);
			                 int secondsDate = date.get(GregorianCalendar.SECOND);
			                 // Pads each time field to two digits, so hours 9, minutes 7 and
			                 // seconds 2 give "09:07:02".
			                 String hh_mm_ss = (hoursDate < 10 ? "0" : "") + Integer.toString(hoursDate) + ":"
			                		             + (minutesDate < 10 ? "0" : "") + Integer.toString(minutesDate) + ":"
			            		         + (secondsDate < 10 ? "0" : "") + Integer.toString(secondsDate);
			                 // The day is not padded but the month is, and the calendar month
			                 // starts at 0: day 5 with month index 2 gives "5.03." followed by the
			                 // year and the time.
			                 noticeDate = Integer.toString(dayDate) + "." + (monthDate < 10 ? "0" : "") + Integer.toString(monthDate) + "."
			            		 + Integer.toString(yearDate) + " " + hh_mm_ss;
			                }
			                MyLog.v("onCreateDialog", "--- IDD_GOOGLE_PLAY_PURCHASE_INTERRUPT 4");			
				        	purchaseBuilder.setMessage(Html.fromHtml("К сожалению, не удалось дождаться подтверждения с сервера \"АвтоБазара\" регистрации вашей покупки и включения услуги.\n" +
				        			 "Убедитесь, пожалуйста, в ближайшее время, что услуга \"VIP-позиция на неделю\", купленная вами <b><font color=\"red\">" + noticeDate + 
				                       "</font></b> для объявления <b><font color=\"red\">" + noticeId + "</font></b>, зарегистрирована. Для этого зайдите в раздел \"Покупки\" главного меню приложения."));
				            MyLog.v("onCreateDialog", "--- IDD_GOOGLE_PLAY_PURCHASE_INTERRUPT 5");			

			                 purchaseBuilder.setCancelable(false);
				            MyLog.v("onCreateDialog", "--- IDD_GOOGLE_PLAY_PURCHASE_INTERRUPT 6");			
				        	
				        	// Confirming removes the dialog so it is rebuilt with fresh values
				        	// next time, then resets the billing session.
				        	purchaseBuilder.setPositiveButton("\u041e\u041a", new DialogInterface.OnClickListener() {
				             public void onClick(DialogInterface dialog, int which) {
				        		removeDialog(IDD_GOOGLE_PLAY_PURCHASE_INTERRUPT);
                                purchase_reset();
				        	}});
				             
				        	dialog = purchaseBuilder.create();
				        	break;
		        }
		        // The session is reset as soon as this dialog is built, before the user sees it;
		        // its button only removes the dialog.
		        case IDD_PURCHASE_DONE: {
				        purchase_reset();
				        
				        LinearLayout layoutPurch = (LinearLayout)activity.getLayoutInflater().inflate(R.layout.purchase_toast, null);

			            AlertDialog.Builder purchaseBuilder = new AlertDialog.Builder(this);
			            purchaseBuilder.setCancelable(false);
			            	
						Button btn = (Button) layoutPurch.findViewById(R.id.button1);
						
						btn.setOnClickListener(new View.OnClickListener() {
						             @Override
						             public void onClick(View v) {
		                                removeDialog(IDD_PURCHASE_DONE);
		             				    
		                                MyLog.v("VehicleActivity", " --- purchase done dialog - OnClick");
						             }
						});
			                
			            purchaseBuilder.setView(layoutPurch);
			             
			            dialog = purchaseBuilder.create();
			            break;
		        }
		        
		        default:
		            dialog = null;
		        }
		        
		        return dialog;
		    }
		    
		    /**
		     * Both buttons reset the session and remove both error dialogs, so either one can be
		     * shown again with fresh content; "learn more" first opens the help URL in a viewer
		     * with the language and region filled in.
		     */
		    private Dialog createDialog(int titleId, int messageId) {
		        String helpUrl = replaceLanguageAndRegion(getString(R.string.help_url));
		        final Uri helpUri = Uri.parse(helpUrl);

		        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        builder.setTitle(titleId)
		                .setIcon(android.R.drawable.stat_sys_warning)
		                .setMessage(messageId)
		                .setCancelable(false)
		                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		            	purchase_reset();
		            	removeDialog(DIALOG_CANNOT_CONNECT_ID);
		                removeDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
		            }
		        })
		         .setNegativeButton(R.string.learn_more, new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		            	 Intent intent = new Intent(Intent.ACTION_VIEW, helpUri);
		            	 startActivity(intent);
		            	 
		            	 purchase_reset();
		            	 removeDialog(DIALOG_CANNOT_CONNECT_ID);
		            	 removeDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
		            }
		        });
		        
		        
		        return builder.create();
		    }

}
