/*
 * Shows the stored search history grouped by day, newest first, and lets the user rerun or clear
 * it. onReadyForInitialization loads the serialized collection and trims the oldest entries. It
 * then parses each title of the form summary^^^milliseconds, drops malformed records and fills a
 * SectionedListAdapter with one SimpleAdapter section per day before saving the cleaned
 * collection. A click moves the chosen record to the end with a new timestamp, persists it, opens
 * VehicleListActivity and finishes. setDateFields and the build loop share the fields hh_mm_ss,
 * dd_mm_yy and hrecord.
 */
package ua.melrira.android.magazine;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import ua.melrira.android.magazine.data.formatter.SearchCriteriaFormatter;
import ua.melrira.android.magazine.data.search.SearchCriteria;
import ua.melrira.android.magazine.data.search.SearchCriteriaHistoryRecord;
import ua.melrira.android.magazine.data.search.SearchCriteriaHistoryRecordCollection;
import ua.melrira.android.magazine.newdesign.MyApp;
import ua.melrira.android.magazine.parameters.GlobalParameters;
import ua.melrira.android.magazine.storage.SearchCriteriaHistoryRecordCollectionStorage;
import ua.melrira.android.magazine.storage.SerializableRecordCollectionStorageException;
import ua.melrira.android.magazine.ui.DeletionConfirmationDialog;
import ua.melrira.android.magazine.utils.MyLog;
import ua.melrira.android.magazine.utils.SectionedListAdapter;

public class SearchHistory2Activity extends ActivityBase {
        
        private static final String TAG = "SearchHistory";

        /**
         * Only onActivityResult checks this request code; showHistoryItemResults uses
         * startActivity without a request code.
         */
        public static final int HISTORY_ITEM_RESULTS_ACTIVITY_CALL = 1000;
        
        
        /**
         * These keys must match the literal "time" and "description" keys given as the from-array
         * of each SimpleAdapter.
         */
        public static final String ITEM_TIME = "time";                                                                                                
        public static final String ITEM_DESCRIPTION = "description";
        
        private ListView listViewHistory;
        
        
        private ImageView imageViewDeleteAllRecords;
        
        private ImageView imageViewLogo;
        
        private SearchCriteria criteria = null, criteria_tmp = null;
        
        private static final String SCREEN_LABEL = "Advert Search History Screen";
        
        
        /**
         * hh_mm_ss is a side output of setDateFields. dd_mm_yy holds the day of the section being
         * filled, so the build loop can tell when a new day begins.
         */
        private String hh_mm_ss = ""; private String dd_mm_yy = "";
        
        private SearchCriteriaHistoryRecordCollection searchCriteriaHistoryRecordCollection = null;
        
        private SearchCriteriaHistoryRecordCollectionStorage searchCriteriaHistoryRecordCollectionStorage = null;
        
        Resources res;
        
        private SectionedListAdapter adapter=null;
        
        /**
         * Rows of the current day section; the section's SimpleAdapter keeps this same list, so
         * rows added later still show up in that section.
         */
        List<Map<String, ?>> hrecord=null;
        
        /**
         * One list row keyed by ITEM_TIME and ITEM_DESCRIPTION, the keys the SimpleAdapter binds
         * to the two text views.
         */
        public Map<String, ?> createItem(String time, String description) {
        Map<String, String> item = new HashMap<String, String>();
        item.put(ITEM_TIME, time);
        item.put(ITEM_DESCRIPTION,description);
        return item;
        }
        
        @Override
        public void onStart() {
                super.onStart();
                // The screen name was set in onCreate, which runs before onStart, so this app-view
                // hit carries SCREEN_LABEL.
                MyApp.getGaTracker().send(MapBuilder.createAppView().build());				

        }        
        
        @Override
        public void onCreate(Bundle icicle) {
        
                super.onCreate(icicle);
        		MyApp.getGaTracker().set(Fields.SCREEN_NAME, SCREEN_LABEL);

        }
        
                
        
        @Override
        protected void onReadyForInitialization() {
                
                MyLog.v(TAG," --- executing onReadyForInitialization()");
                                
                setContentView(R.layout.activity_search_history_merged_list);
                
                res = getResources();
                
                // Reuses the storage object if an earlier initialization already created it.
                if(searchCriteriaHistoryRecordCollectionStorage == null) {
                        searchCriteriaHistoryRecordCollectionStorage = new SearchCriteriaHistoryRecordCollectionStorage(this);                        
                }                
                
                adapter=new SectionedListAdapter(this);
                
                readData(); 
                
                //подрезаем список до 20 штук
                int imax = searchCriteriaHistoryRecordCollection.size();
                MyLog.v(TAG," --- initial searchCriteriaHistoryRecordCollection.size()="+imax);
                
                // Drops the oldest entries from the front, because new records are appended at the
                // end. With 25 records and a limit of 20, idelta is 5 and index 0 is removed five
                // times. When the collection is within the limit, idelta is zero or negative and
                // nothing is removed.
                int idelta = imax - GlobalParameters.SEARCH_HISTORY_RECORDS_MAX_NUMBER;
                
                for(int i = 0; i < idelta; i++){
                        searchCriteriaHistoryRecordCollection.remove(0);
                }
                
                imax = searchCriteriaHistoryRecordCollection.size();
                MyLog.v(TAG," --- controlled searchCriteriaHistoryRecordCollection.size()="+imax);
                
                int curr_pos;
                // Walking from the last index to the first lists the newest records first.
                // Removing at curr_pos does not shift the lower indices that are still to be
                // visited.
                for (curr_pos = searchCriteriaHistoryRecordCollection.size() - 1; curr_pos >= 0; curr_pos--){
        
                	
                	MyLog.v(TAG," --- 1");
                        
                        String mX = ((SearchCriteriaHistoryRecord) searchCriteriaHistoryRecordCollection.get(curr_pos)).getTitle();
                        
                        	MyLog.v(TAG," --- 2 mX="+mX);
                        
                        // Pattern.quote is needed because ^ is a regex metacharacter.
                        // "Cars^^^1400000000000" splits into the summary and the millisecond
                        // string. Trailing empty parts are dropped, so a title that is only "^^^"
                        // yields length 0.
                        String[] itemParams = mX.split(Pattern.quote("^^^"));
                        
                        if (itemParams.length == 0){
                                //удаляем пустую запись
                                searchCriteriaHistoryRecordCollection.remove(curr_pos);
                                continue;
                        }
                        else if(itemParams.length == 1){
                                //удаляем запись в которой не указано время
                                searchCriteriaHistoryRecordCollection.remove(curr_pos);
                                continue;
                        }
                        
                        //дату устанавливаем только одну для всей секции
                        String searchDay = setDateFields(itemParams[1]);
                        
                        // A section starts whenever the day differs from the previous row's day.
                        // Rows of one day therefore share a section only when they sit next to
                        // each other in the collection.
                        if(!searchDay.equals(dd_mm_yy)){
                                
                                hrecord = new LinkedList<Map<String, ?>>();
                                        
                                adapter.addSection(searchDay, 
                                                new SimpleAdapter(this, hrecord,R.layout.activity_search_history_merged_list_item, 
                                                                             new String[] { "time","description" }, new int[] { R.id.hi_time,R.id.hi_description }));
                                
                                dd_mm_yy = searchDay;
                                
                        }
                        
                        // Any parts after the timestamp are ignored; the row shows the time set by
                        // setDateFields and the summary.
                        hrecord.add(createItem(hh_mm_ss, itemParams[0]));                                               
                        
                }
                MyLog.v(TAG," --- 3 curr_posX="+curr_pos);
                
                int hist_size = searchCriteriaHistoryRecordCollection.size();
                
                // Writes back the trimmed collection without the malformed records, so they are
                // not parsed again next time.
                saveData();
                
                initializeControls();
                
                MyLog.v(TAG," --- initializeControls() done");
                
                // initializeControls must run first, because it assigns listViewHistory.
                listViewHistory.setAdapter(adapter);
                
                listViewHistory.setItemsCanFocus(false);
                listViewHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        
                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                                
                                // Rows were added from the last record backwards, so the record
                                // index is counted back from size. With 5 records, a position2 of
                                // 2 gives index 3.
                                int position2 = adapter.getItemUnsectionedPosition(position);
        
                        
                                MyLog.v(TAG," --- onItemClick, position="+position);
                                MyLog.v(TAG," --- onItemClick, position2="+position2);
                        
                                MyLog.v(TAG," --- onItemClick 1");
        
                                SearchCriteriaHistoryRecord searchCriteriaHistoryRecord = (SearchCriteriaHistoryRecord) searchCriteriaHistoryRecordCollection.get(searchCriteriaHistoryRecordCollection.size() - position2);                                
                                
                                MyLog.v(TAG," --- onItemClick 2");
                                
                                if (searchCriteriaHistoryRecord != null) {
                                        showHistoryItemResults(searchCriteriaHistoryRecordCollection.size() - position2, searchCriteriaHistoryRecord); 
                                }
        
                        }
                        
                });
        
                  MyLog.v(TAG," --- onReadyForInitialization() done");
                
        }
        
        /**
         * ContentValues.getAsLong converts the stored millisecond string to a long, which is read
         * in the default time zone. hh_mm_ss gets zero-padded hours and minutes only, for example
         * 9:07 becomes "09:07". The returned day is padded with a space, not a zero, so day 5 of
         * month 3 gives " 5.03." followed by the year.
         */
        private String setDateFields(String mX){
                
                hh_mm_ss = "";
                
                ContentValues cv = new ContentValues();
                cv.put(ITEM_TIME, mX);
                long t = cv.getAsLong(ITEM_TIME);
                
                GregorianCalendar date = new GregorianCalendar();
                Date search_date = new Date(t);
                
                if (search_date==null){
                	
                	MyLog.v(TAG, "--- search_date == null" );
                	
                }
                
                date.setTime(search_date);
                
                int yearDate = date.get(Calendar.YEAR);
                // Calendar.MONTH counts from 0, hence the +1.
                int monthDate = date.get(Calendar.MONTH)+1;
                int dayDate = date.get(Calendar.DAY_OF_MONTH);
                int hoursDate = date.get(Calendar.HOUR_OF_DAY);
                int minutesDate = date.get(Calendar.MINUTE);
                int secondsDate = date.get(Calendar.SECOND);
                
                hh_mm_ss = (hoursDate < 10 ? "0" : "") + Integer.toString(hoursDate) + ":" +
                                    (minutesDate < 10 ? "0" : "") + Integer.toString(minutesDate) ;
                
                return ((dayDate < 10 ? " " : "")+Integer.toString(dayDate))+"."+
                                    (monthDate < 10 ? "0" : "") + Integer.toString(monthDate) +"."+Integer.toString(yearDate); 
        }
        
        /**
         * If reading fails, an empty collection is used, so the trimming and build steps never see
         * null.
         */
        protected void readData() {
                
                try {
                
                        searchCriteriaHistoryRecordCollection = (SearchCriteriaHistoryRecordCollection) searchCriteriaHistoryRecordCollectionStorage.readSerializableRecordCollection();
                
                        MyLog.v(getClass().getName(),"---- searchCriteriaHistoryRecordCollection OK");
                
                } catch (SerializableRecordCollectionStorageException e) {
                
                        searchCriteriaHistoryRecordCollection = new SearchCriteriaHistoryRecordCollection();
                }
        }
        
        /**
         * A failed write is only printed; the on-screen list keeps its state.
         */
        private void saveData() {
                
                try {
                        
                        searchCriteriaHistoryRecordCollectionStorage.writeSerializableRecordCollection(searchCriteriaHistoryRecordCollection);
                        
                } catch (SerializableRecordCollectionStorageException e) {
                        
                        e.printStackTrace();
                }
        }
        
        /**
         * Moves the chosen record to the end of the history with a fresh timestamp, then opens the
         * results screen with its criteria. The analytics label is the rubric text plus the
         * make/model text, with every " Все" removed.
         */
        protected void showHistoryItemResults(int position, SearchCriteriaHistoryRecord searchCriteriaHistoryRecord){
        
                Intent intent = null;
        
                intent = new Intent(this, VehicleListActivity.class);
                
                criteria = searchCriteriaHistoryRecord.getSearchCriteria();
                
                intent.putExtra("search_criteria", (Parcelable) criteria);
                
                Context cont = getApplicationContext();
                
                String x = SearchCriteriaFormatter.getRubricText(cont, criteria)+" "+SearchCriteriaFormatter.getMakeModelText(cont, criteria);
                
                x = x.replace(" Все","");
                
                // The shared action counter goes up on each rerun and is sent as the event value.
                GlobalParameters.mActionsCounter++;
                
                // The version number is loaded lazily from the "apprater" preferences, defaulting
                // to 0, and then kept in GlobalParameters.
                if (GlobalParameters.mVersionNumber == null) {
                        
                        SharedPreferences settings = getApplicationContext().getSharedPreferences("apprater", 0);
                        GlobalParameters.mVersionNumber = String.valueOf(settings.getInt("version_saved", 0));
                        
                }
                
                MyApp.getGaTracker().send(
                		MapBuilder.createEvent("History_search", GlobalParameters.mVersionNumber+""==null?"?":GlobalParameters.mVersionNumber+"", x, (long)GlobalParameters.mActionsCounter).build());
                
                criteria_tmp = new SearchCriteria();
                
                criteria_tmp = criteria;
                
                // Removing the old entry before appending the new one moves the search to the
                // newest position instead of duplicating it.
                searchCriteriaHistoryRecordCollection.remove(position);
                
                String _title = SearchCriteriaFormatter.getSummaryText(criteria_tmp, this);
                
                // Builds the summary^^^milliseconds format that onReadyForInitialization splits
                // and parses.
                String _title_time = _title + "^^^"+Long.toString(System.currentTimeMillis());
                
                try {
        
                        if(!_title_time.trim().equals("")){
                                
                                writeSearchCriteriaHistoryRecordCollection(searchCriteriaHistoryRecordCollection, _title_time);
                                
                                MyLog.v("SearchHistory2Activity: "," addHistoryRecord() done");
                                
                        }
        
                } catch (SerializableRecordCollectionStorageException e) {
        
                        e.printStackTrace();
                }
                                
                // finish runs after startActivity, so going back from the results skips this
                // screen.
                startActivity(intent);
                
                finish();
            
        }
        
        /**
         * Uses the field criteria_tmp, so the caller must set it first. The new record is marked
         * active, appended at the end and the whole collection is written; storage errors reach
         * the caller.
         */
        protected void writeSearchCriteriaHistoryRecordCollection(SearchCriteriaHistoryRecordCollection searchCriteriaHistoryRecordCollection, String phr) throws SerializableRecordCollectionStorageException{
            SearchCriteriaHistoryRecord searchCriteriaHistoryRecord = new SearchCriteriaHistoryRecord(criteria_tmp, phr, false, false, 0);        
            MyLog.v("SearchHistory2Activity: "," writeSearchCriteriaHistoryRecordCollection() size before = " + searchCriteriaHistoryRecordCollection.size());
            searchCriteriaHistoryRecord.setActive(true);
            searchCriteriaHistoryRecordCollection.add(searchCriteriaHistoryRecord);    
            searchCriteriaHistoryRecordCollectionStorage.writeSerializableRecordCollection(searchCriteriaHistoryRecordCollection);
            MyLog.v("SearchHistory2Activity: "," writeSearchCriteriaHistoryRecordCollection() size after = " + searchCriteriaHistoryRecordCollection.size());
        }
        
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is only logged; nothing is refreshed here.
        switch (requestCode) {
                case HISTORY_ITEM_RESULTS_ACTIVITY_CALL:
                        
                        MyLog.v("getClass().getName()"," onActivityResult" + "   HISTORY_ITEM_RESULTS_ACTIVITY_CALL");
                                                
                        break;
        }
        }
        
        /**
         * Must run after setContentView, because it looks up views in the history layout.
         */
        private void initializeControls() {
                
                listViewHistory = (ListView) findViewById(R.id.list);
                
                imageViewDeleteAllRecords = (ImageView) findViewById(R.id.activity_vehicle_listImageViewClean);
                imageViewDeleteAllRecords.setVisibility(View.VISIBLE);
                imageViewDeleteAllRecords.setOnClickListener(new View.OnClickListener() {
                                                                                
                        @Override
                        public void onClick(View v) {
                                deleteAllRecords();
                        }
                                
                });
                
                imageViewLogo = (ImageView) findViewById(R.id.imageView1);
                imageViewLogo.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View view) {
                                finish();
                                
                        }
                });        
        
        }
        
        /**
         * Does nothing when the collection is null or empty. Otherwise deletion happens only after
         * the user confirms in the dialog.
         */
        protected void deleteAllRecords(){
                        
                if(searchCriteriaHistoryRecordCollection != null){
                        
                        if (searchCriteriaHistoryRecordCollection.isEmpty() || searchCriteriaHistoryRecordCollection.size() == 0) {
                                return;
                        }
                        
                        DeletionConfirmationDialog dialog = new DeletionConfirmationDialog( this, DeletionConfirmationDialog.Scope.ALL) {
                        
                    @Override
                    protected void doDelete() {
                            
                            int size = searchCriteriaHistoryRecordCollection.size();
                            
                            // Removing from the tail means no remaining element has to shift.
                            for(int i = size - 1; i >= 0; i--) 
                            {
                            	
                            	searchCriteriaHistoryRecordCollection.remove(i);
                            	
                                
                            }
                            
                            // Persists the now empty collection, so the cleared history survives a
                            // restart.
                            saveData();
                            
                            // A null adapter empties the visible list at once; the old sectioned
                            // adapter is no longer shown.
                            listViewHistory.setAdapter(null);
                            
                    }
                
                };
                
                dialog.show();
                
                }
                
        }
        
}
