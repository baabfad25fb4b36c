/*
 * Shows firms from a content provider as markers on a MapView, together with the user's own
 * position, and lets the user switch between map and satellite view and turn traffic on or off.
 * onCreate wires both spinners and then calls addMarkersToMap. That method reads the cursor, fills
 * three parallel lists, works out a bounding box, installs LocationOverlay2, and centers and zooms
 * the map. Tapping a marker swaps its icon, shows a PopupPanel and writes the selection into
 * static fields of FragmentLayoutSupport and FirmsOnMapFragment. A route option fetches a road on
 * a background thread and hands it to mHandler, which adds a MapOverlay2 and shows a summary
 * dialog.
 */
package ua.melrira.android.magazine.newdesign;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import ua.melrira.android.magazine.R;
import ua.melrira.android.magazine.utils.MyLog;

/**
 * Holds the map, the marker lists and the route state; these fields are shared by the spinner
 * listeners, the handler and the inner overlay classes.
 */
public class GMap2Activity extends MapActivity {
    // Variables ---------------------------------------------------------------------------
    MapView map;
    MapController controller;
    LinearLayout linearLayout;
    List<Overlay> listOfOverlays2;

    /**
     * Parallel string arrays read by the route thread: entry 0 is the route start and entry
     * toItemIndex its end, each divided by 1E6 before use.
     */
    String[] _mLatitude, _mLongitude, _mTitle;
    String mL_Latitudes = "", mL_Longitudes = "", mL_Titles = "";


    /**
     * Positions in map.getOverlays(), with -1 meaning not present; _routeOverlayIndex is set by
     * mHandler and cleared by traffic case 3.
     */
    Integer _routeOverlayIndex = -1, _myOverlayIndex = -1; // индекс оверлеев
    /**
     * Entry i of locations, images and titles together describe overlay item i; LocationOverlay2
     * keeps these same list objects, so the three must stay equal in length.
     */
    ArrayList<GeoPoint> locations = new ArrayList<GeoPoint>();
    ArrayList<Drawable> images = new ArrayList<Drawable>();
    ArrayList<String> titles = new ArrayList<String>();
    LocationOverlay2 myOverlay; // для своих меток

    /**
     * Ids passed to showDialog and handled in onCreateDialog.
     */
    final int IDD_GETMAPTYPE = 1; // константы дилогов
    final int IDD_MYTOAST = 2;

    final String tag = "Maplccation";

    /**
     * Spinner labels; the position chosen selects the switch case in the listeners below.
     */
    final String[] _mMapTypes = {"карта", "спутник"};
    final String[] _mMapFeatures = {"+пробки", "-пробки"};

    /**
     * Route overlay built by mHandler; traffic case 3 removes it by reference.
     */
    MapOverlay2 mapOverlay;
    /**
     * Written on the route thread and read by mHandler once the message arrives.
     */
    private Road mRoad; // дорожна€ лини€
    /**
     * Item whose icon was swapped on tap; PopupPanel.hide puts myMarker back onto it.
     */
    private OverlayItem myItem;
    private ContentResolver mContentResolver;
    ViewGroup zoom;

    /**
     * Route name and description joined by mHandler and reformatted into the IDD_MYTOAST dialog
     * text.
     */
    String _mRouteDescr = "";

    //_____________________________________________________________________________
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_firms_on_map); // уже есть поле дл€ MapView "map"

        map = (MapView)findViewById(R.id.map);
        map.setBuiltInZoomControls(true);
        MyLog.v(tag, "______Map location-_____ 0");

        controller = map.getController();
        // Starts as a plain map without street view or traffic, matching spin1 position 0 and the
        // spin2 selection of position 1 set below.
        map.setStreetView(false);
        map.setTraffic(false);
        map.setSatellite(false);

        // выбор схемы -----------------------------------
        Spinner spin1 = (Spinner) findViewById(R.id.ml_Spinnerl);

        ArrayAdapter<String> arrayAdapter_spinner = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, _mMapTypes);
        arrayAdapter_spinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin1.setAdapter(arrayAdapter_spinner);

        spin1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

                // Position 0 is the plain map and 1 is satellite; any other position falls back to
                // the plain map.
                switch(position){
                    case 0:
                        map.setSatellite(false);
                        MyLog.v(tag, "______Map location-option 0");
                        break;

                    case 1:
                        map.setSatellite(true);
                        MyLog.v(tag, "______Map location-option 1");
                        break;

                    default: // 0
                        map.setSatellite(false);
                        MyLog.v(tag, "______Map location-option default");
                        break;

                }
                // Redraws so the new tile mode shows at once.
                map.invalidate();

            }
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // выбор текущих пробок -----------------------------------
        Spinner spin2 = (Spinner) findViewById(R.id.ml_Spinner2);

        ArrayAdapter<String> arrayAdapter_spinner2 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, _mMapFeatures);
        arrayAdapter_spinner2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin2.setAdapter(arrayAdapter_spinner2);
        // Selects the no-traffic entry so the spinner agrees with setTraffic(false) above.
        spin2.setSelection(1);
        spin2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

                switch(position){
                    case 0:
                    {
                        map.setTraffic(true);
                        map.invalidate();
                        Log.i(tag, "______Map location-option2 0");
                        break;
                    }
                    case 1:
                    {
                        map.setTraffic(false);
                        map.invalidate();
                        Log.i(tag, "______Map location-option2 1");
                        break;
                    }
                    case 2:
                    {

                        Log.i(tag, "______Map location-option2 2");
                        Log.i("route", "onCreate------------before Thread");


                        // The network fetch and parsing run off the UI thread; the result goes
                        // back through mHandler, so overlays and dialogs are only touched on the
                        // handler's thread.
                        new Thread() {
                            @Override
                            public void run() {
                                Log.i("route", "trying run------------1");
                                // Start is entry 0 and end is entry toItemIndex, the last tapped
                                // marker; for example, a stored 50450000 becomes 50.45.
                                double fromLat = Double.valueOf(_mLatitude[0])/1E6;
                                double fromLon = Double.valueOf(_mLongitude[0])/1E6;
                                double toLat=Double.valueOf(_mLatitude[toItemIndex])/1E6;
                                double toLon=Double.valueOf(_mLongitude[toItemIndex])/1E6;
                                Log.i("route", "trying RoadProvider------------2"+Double.toString(fromLat));
                                Log.i("route", "trying RoadProvider------------2"+Double.toString(fromLon));
                                Log.i("route", "trying RoadProvider------------2"+Double.toString(toLat));
                                Log.i("route", "trying RoadProvider------------2"+Double.toString(toLon));
                                String url = RoadProvider.getUrl(fromLat, fromLon, toLat, toLon);
                                Log.i("route", "trying run------------2 url: "+url);
                                // getConnection returns null if the URL is malformed or the
                                // connection fails; the stream goes straight to
                                // RoadProvider.getRoute.
                                InputStream is = getConnection(url);
                                Log.i("route", "trying run------------3");
                                mRoad = RoadProvider.getRoute(is);
                                Log.i("route", "trying run------------4");
                                // The message carries nothing; handleMessage reads mRoad directly.
                                mHandler.sendEmptyMessage(0);
                                Log.i("route", "trying run------------5");
                            }
                        }.start();


                        break;
                    }
                    case 3:
                    {
                        // mHandler added mapOverlay at _routeOverlayIndex and a second copy of
                        // myOverlay right after it, so index+1 removes that copy and the route is
                        // then removed by reference. For example, with myOverlay at 0, the route
                        // sits at 1 and the copy at 2.
                        listOfOverlays2 = map.getOverlays();
                        if(_routeOverlayIndex>=0){
                            Log.i(tag, "______Handler3 _____ "+ Integer.toString(map.getOverlays().size()));

                            listOfOverlays2.remove(_routeOverlayIndex+1);// myOverlay - зачем удал€ть?
                            Log.i(tag, "______Handler4_____ "+ Integer.toString(_routeOverlayIndex));
                            Log.i(tag, "______Handler5 _____ "+ Integer.toString(map.getOverlays().size()));
                            map.getOverlays().remove(mapOverlay); // без проверки на -1
                            Log.i(tag, "______Handler6 _____ "+ Integer.toString(map.getOverlays().size()));
                            // Reset so a repeated selection does nothing until a new route is
                            // added.
                            _routeOverlayIndex=-1;
                            map.invalidate();
                            Log.i(tag, "______Handler7 _____ "+ Integer.toString(map.getOverlays().size()));
                        }
                        Log.i(tag, "______Map location-option2 3");
                        break;
                    }
                    default:
                    {
                        Log.i(tag, "______Map location-option2 default");
                        break;
                    }

                }

            }
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        addMarkersToMap();
    }

    /**
     * toItemIndex is the route destination, starting at 1; tapItemIndex is the marker whose popup
     * is open, or -1 for none, so a second tap on the same marker closes it.
     */
    private Integer toItemIndex = 1, tapItemIndex = -1;

    // ============================================================================= Marker List
    ArrayList<Marker> markersArrayList;
    /**
     * Only firm markers get an entry; the own-position item appended last has none, so lookups for
     * it are guarded by title.
     */
    ArrayList<Integer> markersArrayListIndexes; // список соответсвий индекс маркера -> индекс информационого списка


    /**
     * Queries all firms and turns each row that has both coordinates into a GeoPoint, then appends
     * these and the user's own position to the parallel lists while tracking the bounding box. It
     * then installs LocationOverlay2 and centers and zooms on that box.
     */
    private void addMarkersToMap(){
        Integer maxLat=0,minLat=0,maxLon=0,minLon=0;

        // Existing lists are cleared rather than replaced, so the same objects survive a reload.
        if(markersArrayList!=null){
            markersArrayList.clear();

        }
        else
        {
            markersArrayList = new ArrayList<Marker>();
        }

        if(markersArrayListIndexes!=null){
            markersArrayListIndexes.clear();

        }
        else
        {
            markersArrayListIndexes = new ArrayList<Integer>();
        }

        // Nothing is selected after a load, so the show-firm menu item returns to its inactive
        // icon when the map menu set is showing.
        FragmentLayoutSupport.menuItemShowFirm_activated=false;
        if(FragmentLayoutSupport.mMenuSet==FragmentLayoutSupport.MENU_SET_MAP && FragmentLayoutSupport.menuItemShowFirm!=null)
            FragmentLayoutSupport.menuItemShowFirm.setIcon(R.drawable.info);


        mContentResolver = getContentResolver(); // нужен дл€ любого провайдера

        // Columns are read by position below (3 title, 6 latitude, 7 longitude, 8 category), so
        // the order of FirmsDbConstants.mContent must match.
        Cursor mCursor = mContentResolver.query(FirmsProvider.CONTENT_URI, FirmsDbConstants.mContent, null, null, null);

        Boolean bFirstValue = false;

        if (mCursor != null) {
            int n = mCursor.getCount();
            MyLog.v(this.getClass().getName(), "---- getCount()=" + n);


			// Iterates by position so that i is the cursor row, which is stored in
			// markersArrayListIndexes to map a tapped item back to its row.
			for(int i=0;i<n;i++){
                mCursor.moveToPosition(i);
                String sTitle      = mCursor.getString(3);
                String sLat      = mCursor.getString(6);
                String sLon      = mCursor.getString(7);
                String sCategory      = mCursor.getString(8);

                // Rows with an empty latitude or longitude get no marker, so item positions can
                // differ from row numbers.
                if(sLat.length()>0 && sLon.length()>0){

                    // GeoPoint takes integer microdegrees: for example, "50.4501" becomes 50450100
                    // after multiplying by 1E6 and rounding.
                    Double dLat=Double.valueOf(sLat) * 1E6;
                    Double dLon=Double.valueOf(sLon) * 1E6;

                    MyLog.v("Maplccation", "______Map location2-_____ x0:"+sLat);
                    MyLog.v("Maplccation", "______Map location2-_____ y0:"+sLon);


                    Integer iLat=(int) Math.round(dLat);
                    Integer iLon=(int) Math.round(dLon);


                    // рассчитываем границы

                    locations.add(new GeoPoint(iLat, iLon)); // передаем список координат
                    images.add(getResources().getDrawable(R.drawable.sel_location)); // и значков
                    titles.add(sTitle); // и заголовков

                    // их же прив€зываем к массиву индексов дл€ возврата
                    markersArrayListIndexes.add(i);

                    MyLog.v("Maplccation", "______Map location2-_____ ok");
                    // The first valid point seeds all four bounds; later points only widen them.
                    if(bFirstValue==false){
                        maxLat=iLat;
                        minLat=iLat;
                        minLon=iLon;
                        maxLon=iLon;
                        bFirstValue=true;
                    }
                    else
                    {
                        if(iLat<minLat) minLat=iLat;
                        // Zero doubles as the unset value, so a minimum of 0 is replaced by the
                        // current value.
                        if(minLat==0) minLat=iLat;
                        if(iLat>maxLat) maxLat=iLat;
                        if(iLon<minLon) minLon=iLon;
                        if(minLon==0) minLon=iLon;
                        if(iLon>maxLon) maxLon=iLon;
                    }

                }

            }

            // наша метка ..............................
            String sLatMy = Statica.myLatitude;
            String sLonMy = Statica.myLongitude;
            // The own position is appended last, so its item index equals the number of firm
            // markers.
            if(sLatMy.length()>0 && sLonMy.length()>0){
                Double dLatMy=Double.valueOf(sLatMy) * 1E6;
                Double dLonMy=Double.valueOf(sLonMy) * 1E6;

                MyLog.v("Maplccation", "______My location2-_____ x0:"+sLatMy);
                MyLog.v("Maplccation", "______My location2-_____ y0:"+sLonMy);


                Integer iLatMy=(int) Math.round(dLatMy);
                Integer iLonMy=(int) Math.round(dLonMy);

                locations.add(new GeoPoint(iLatMy, iLonMy)); // передаем список координат
                images.add(getResources().getDrawable(R.drawable.my_location)); // и значков
                titles.add("Моё местоположение"); // и заголовков

                MyLog.v("Maplccation", "______Map location2-_____ ok");
                // Widens the same box so the user's position stays in view.
                if(iLatMy<minLat) minLat=iLatMy;
                if(minLat==0) minLat=iLatMy;
                if(iLatMy>maxLat) maxLat=iLatMy;
                if(iLonMy<minLon) minLon=iLonMy;
                if(minLon==0) minLon=iLonMy;
                if(iLonMy>maxLon) maxLon=iLonMy;
            }

            // размеры рассчитали

            int latZoom=0,lonZoom=0, SpanLat=0, SpanLon=0;

            // Zero bounds mean no point was recorded; otherwise the center is the box midpoint and
            // the span is its size. For example, latitudes 50400000 and 50500000 give center
            // 50450000 and span 100000.
            if(minLat==0) //есть только моЄ местоположение
            {
                if(maxLat!=0) // и вообще присутсвуют маркеры
                {
                    latZoom=maxLat;
                    lonZoom=maxLon;
                }
            }
            else
            if(maxLat==0)
            {
                latZoom=minLat;
                lonZoom=minLon;
            }
            else  // есть коэффициенты
            {
                latZoom = (maxLat+minLat)/2;
                lonZoom = (maxLon+minLon)/2;
                SpanLat=maxLat-minLat;
                SpanLon=maxLon-minLon;
            }

            // создание универсальног оверлэя
            myOverlay = new LocationOverlay2(getResources().getDrawable(R.drawable.sel_location)); // фон только дл€ проверки
            // Must run before the overlay is added, since setItems calls populate.
            myOverlay.setItems(locations, images, titles);
            map.getOverlays().add(myOverlay);

            // сдвигаем центр на вес посчитанный центр
            // и устанавливаем начальный зум даже на глаз это 15

            int z0=15;

            // Only a positive center is applied; otherwise the fixed zoom 15 is used around the
            // current center. zoomToSpan gets a 20% margin, so a span of 100000 becomes 120000.
            if(latZoom>0 && lonZoom>0){
                controller.setCenter(new GeoPoint(latZoom,lonZoom));
                if(SpanLat>0 && SpanLon>0){
                    MyLog.v("Maplccation", "______Setting xoom span");// отладка
                    controller.zoomToSpan((int) Math.round(SpanLat*1.2) , (int) Math.round(SpanLon*1.2));
                }
                else
                    controller.setZoom(z0);
            }
            else
                controller.setZoom(z0);

            // Index of myOverlay in the shared overlay list.
            _myOverlayIndex = map.getOverlays().size()-1; // несмотр€ на активность оверлэйки нумеруютс€ в общем списке
            map.setBuiltInZoomControls(true);
        }

        // закрываем курсор
        if (mCursor != null) {
            mCursor.close();
        }
    }


    //____________________________________________________________________________Handle Message - при выборе Route2
    private Drawable myMarker = null;

    /**
     * Created during activity construction, so handleMessage runs on that thread. It adds the
     * route overlay, records its index, and then adds myOverlay again so the markers draw over the
     * route line, since overlays draw in list order.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            _mRouteDescr = mRoad.mName + " " + mRoad.mDescription;
            mapOverlay = new MapOverlay2(mRoad, map);

            List<Overlay> listOfOverlays = map.getOverlays();

            Log.i(tag, "______Handler0 _____ "+ Integer.toString(map.getOverlays().size()-1));
            listOfOverlays.add(mapOverlay);
            _routeOverlayIndex = map.getOverlays().size()-1;
            Log.i(tag, "______Handler1 _____ "+ Integer.toString(map.getOverlays().size()));

            listOfOverlays.add(myOverlay);
            Log.i(tag, "______Handler2 _____ "+ Integer.toString(map.getOverlays().size()));


            map.invalidate();

            // 2 is IDD_MYTOAST.
            showDialog(2);
        }
    };
    /**
     * Returns the open response stream, or null after printing the stack trace if the URL is bad
     * or the connection fails.
     */
    private InputStream getConnection(String url) {
        InputStream is = null;
        try {
            URLConnection conn = new URL(url).openConnection();
            is = conn.getInputStream();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return is;
    }
    //_______________________________________________________________________
    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog dialog = null;
        switch (id){
            case IDD_GETMAPTYPE:
            {
                AlertDialog.Builder build = new AlertDialog.Builder(this)
                        .setTitle("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd:");

                Log.i(tag, "* buider ok");


                break;
            }
            case IDD_MYTOAST:
            {
                Log.i(tag, "______MYTOAST_____ 1");
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                Log.i(tag, "______MYTOAST_____ 2");
                LayoutInflater inflater = getLayoutInflater();
                Log.i(tag, "______MYTOAST_____ 3");
                // Inflated against the activity's tD_RL1 view; a tap anywhere on the layout closes
                // the dialog.
                View layout = inflater.inflate(R.layout.toastydialog,
                        (ViewGroup) findViewById(R.id.tD_RL1));
                layout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // removeDialog rather than dismiss drops the cached dialog, so the next
                        // showDialog rebuilds it with the new route text.
                        removeDialog(IDD_MYTOAST);
                    }
                });

                String mX = _mRouteDescr;
                // Each replace acts on every occurrence, including inside longer words, and they
                // run in the order written, so a later pattern sees the earlier results.
                mX=mX.replace("to", "-");
                mX=mX.replace("Unknown road", " -1.");
                mX=mX.replace("Distance", " -2");
                mX=mX.replace("km", " -3");
                mX=mX.replace("about", " -4");
                mX=mX.replace("mins", " -5");
                TextView clueTextView = (TextView) layout.findViewById(R.id.tD_TextView1);
                clueTextView.setText(mX);

                builder.setView(layout);

                MyLog.v(tag, "______MYTOAST_____ 5");

                Log.i(tag, "______MYTOAST_____ 6");
                // Not cancelable with Back; only the tap handler above closes it.
                builder.setCancelable(false);

                Log.i(tag, "______MYTOAST_____ 7");
                dialog = builder.create();
                break;
            }
        }
        return dialog;
    }


    // *****************************************************************************************

    class LocationOverlay2 extends ItemizedOverlay<OverlayItem> {

        private List<GeoPoint> mItems; // массив GeoPoint
        private List<Drawable> mMarkers; // массив Marker
        private List<String> mTitles; // массив заголовков маркеров

        /**
         * One popup is shared by all items of this overlay.
         */
        private PopupPanel panel = new PopupPanel(R.layout.popup);

        public LocationOverlay2(Drawable marker) {
            // boundCenterBottom anchors the icon's bottom center on the point.
            super(boundCenterBottom(marker));
        }

        public void setItems(ArrayList<GeoPoint> items, ArrayList<Drawable> drawables, ArrayList<String> titles){
            mItems = items;
            mMarkers = drawables;
            mTitles = titles;
            // populate makes the overlay call size and createItem for each index, so it must
            // follow any change to the lists.
            populate();

        }

        /**
         * Used by PopupPanel.hide to restore an item's original icon.
         */
        public void setMarker( OverlayItem item, Drawable marker ) {

            item.setMarker(boundCenterBottom(marker));
        };

        @Override
        protected OverlayItem createItem(int i) {
            // Title and snippet stay null; titles are kept in mTitles instead.
            OverlayItem item = new OverlayItem(mItems.get(i), null, null);
            item.setMarker(boundCenterBottom(mMarkers.get(i)));
            return item;
        }

        @Override
        public int size() {
            return mItems.size();
        }

        @Override
        protected boolean onTap(int i) {
            OverlayItem item = getItem(i);
            String mTitle = mTitles.get(i);

            // The route start is always entry 0, so tapping it leaves the destination at 1 instead
            // of routing from the start to itself.
            if(i==0)
                toItemIndex=1;
            else
                toItemIndex=i;

            // Clears any existing highlight first; hide restores the previous item's icon while
            // myMarker still holds it.
            if(myMarker!=null){ // т.е. уже выделено
                panel.hide();
                myMarker=null;
            }

            // Tapping the open item again only resets tapItemIndex, leaving it closed; any other
            // item gets highlighted.
            if(tapItemIndex!=i){ // тогда не совпадают и рисуем
                // change the new background
                myMarker=mMarkers.get(i);
                item.setMarker(boundCenterBottom(getResources()
                        .getDrawable(R.drawable.obj_location)));
                myItem=item;
                // position and display the popup
                GeoPoint geo = item.getPoint();
                map.getProjection().toPixels(geo, null);
                ((TextView)panel.getView().findViewById(R.id.location_title)).setText(mTitle);
                panel.show(false);
                tapItemIndex=i;

                // если это не моЄ местоположение
                if(!mTitles.get(i).equals("Моё местоположение")){
                    // The flag makes the menu icon switch to active only once, on the first firm
                    // tapped.
                    if(FragmentLayoutSupport.menuItemShowFirm_activated==false && FragmentLayoutSupport.menuItemShowFirm!=null){
                        FragmentLayoutSupport.menuItemShowFirm.setIcon(R.drawable.info_active);
                        FragmentLayoutSupport.menuItemShowFirm_activated=true;
                    }
                    // запоминаем выбранный индекс

                    FragmentLayoutSupport.FirmsOnMapFragment_currentCheckPosition=markersArrayListIndexes.get(i);
                    // Title and cursor row are shared with the fragment classes through static
                    // fields.
                    FirmsOnMapFragment.selectedFirmTitle=mTitles.get(i);
                    FirmsOnMapFragment.currentCheckPosition=markersArrayListIndexes.get(i);
                }
            }
            else
            {
                tapItemIndex=-1;
            }
            // True marks the tap as handled.
            return true;
        }
    }

    // *****************************************************************************************

    class PopupPanel {
        View popup;
        boolean isVisible = false;

        PopupPanel(int layout) {
            ViewGroup parent = (ViewGroup) map.getParent();
            // Inflated with the parent only to get layout params, without attaching it; show
            // attaches it.
            popup = getLayoutInflater().inflate(layout, parent, false);

            popup.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    hide();
                    // Reset so the next tap on the same marker opens it again.
                    tapItemIndex=-1;
                }
            });
        }

        View getView() { return(popup); }

        /**
         * alignTop places the popup 20 px below the parent's top; otherwise it sits 60 px above
         * the bottom, centered horizontally in both cases.
         */
        void show(boolean alignTop) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            if (alignTop) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                lp.setMargins(0, 20, 0, 0);
            }
            else {
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                lp.setMargins(0, 0, 0, 60);
            }
            // Detaches any earlier attachment first, since a view can only be added to a parent
            // once.
            hide(); // если он что-то показывает

            ((ViewGroup) map.getParent()).addView(popup, lp); // без MapView

            isVisible = true;
        }

        void hide() {
            // The guard keeps removeView and the icon reset from running twice.
            if (isVisible) {
                isVisible = false;
                ((ViewGroup) popup.getParent()).removeView(popup);
                myOverlay.setMarker(myItem, myMarker);
            }
        }
    }
}
