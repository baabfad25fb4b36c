/*
 * Builds a "More" screen with three parts: a list whose labels and targets come from two parallel
 * string-array resources, a drop-down menu of six text items, and a banner ad when
 * GlobalParameters.ADMOB_ON is set. Tapping a list row looks up the target at the same position.
 * The keywords CLEAN_CACHE and SETTINGS are handled on this screen, and any other target is passed
 * to Web.showUrl. Clearing the cache asks for confirmation first, then erases in an AsyncTask
 * behind a wait dialog and reports completion. The AdView is created in onCreate, attached in
 * initializeView, and paused, resumed and destroyed along with the activity.
 */
package ua.melrira.android.magazine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.NetworkExtras;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import ua.melrira.android.magazine.data.cache.CacheCleaner;
import ua.melrira.android.magazine.newdesign.MyApp;
import ua.melrira.android.magazine.parameters.GlobalParameters;
import ua.melrira.android.magazine.ui.WaitDialog;
import ua.melrira.android.magazine.utils.MyLog;
import ua.melrira.android.magazine.utils.Web;

public class MoreActivity extends ActivityBaseWithoutExternalMemory {

    /**
     * Built once in onCreate and reused when initializeView loads the ad again. It stays null when
     * ads are off.
     */
    private AdRequest adRequest;
    /**
     * Null unless ads are on; the lifecycle methods check for this before touching it.
     */
    private AdView adView;
    
    private ListView listViewItems;
    /**
     * The cache cleaning under way, if any; left at destroy, it no longer reports to this screen.
     */
    private AsyncTask<Object, Object, Object> cleaning;
    private ImageView imageViewLogo;

    /**
     * labels and urls are parallel: a row's position indexes both, so urls needs at least as many
     * entries as labels.
     */
    private String[] labels;
    private String[] urls;

    /**
     * Kept as fields so that each touch listener can recolor its own item.
     */
    TextView tv_Menu1;
    TextView tv_Menu2;
    TextView tv_Menu3;
    TextView tv_Menu4;
    TextView tv_Menu5;
    TextView tv_Menu6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_more);

        // The null is set explicitly so that onPause, onResume and onDestroy can tell whether an
        // ad view exists.
        adView = null;
        if (GlobalParameters.ADMOB_ON) {
            adView = new AdView(this);

            // Tablets get a 728x90 banner, and all other devices get 320x50.
            if (GlobalParameters.GOT_TABLET) {
                adView.setAdSize(new AdSize(728, 90));
                adView.setAdUnitId("/38879117/Mob-Plain-728x90");
            } else {
                adView.setAdSize(new AdSize(320, 50));
                adView.setAdUnitId("/38879117/Mob-Plain-320x50");
            }

            adView.getViewTreeObserver()
                    .addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                }
                            });

            // Every callback only logs, so ad failures never change the screen.
            adView.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {

                    MyLog.v(getClass().getName(), "onAdLoaded()");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // An error code not listed below is logged with an empty reason.
                    String ERROR_REASON = "";
                    switch (errorCode) {
                    case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                        ERROR_REASON = "Internal error";
                        break;
                    case AdRequest.ERROR_CODE_INVALID_REQUEST:
                        ERROR_REASON = "Invalid request";
                        break;
                    case AdRequest.ERROR_CODE_NETWORK_ERROR:
                        ERROR_REASON = "Network Error";
                        break;
                    case AdRequest.ERROR_CODE_NO_FILL:
                        ERROR_REASON = "No fill";
                        break;
                    }
                    MyLog.v(getClass().getName(),
                            String.format("onAdFailedToLoad(%s)", ERROR_REASON));
                }

                @Override
                public void onAdOpened() {
                    MyLog.v(getClass().getName(), "onAdOpened()");
                }

                @Override
                public void onAdClosed() {
                    MyLog.v(getClass().getName(), "onAdClosed()");
                }

                @Override
                public void onAdLeftApplication() {
                    MyLog.v(getClass().getName(), "onAdLeftApplication()");
                }
            });

            // Настраиваем рекламный запрос
            Bundle params = new Bundle();
            // These key/value pairs reach the ad network through AdMobExtras attached to the
            // request.
            params.putString("make", GlobalParameters.EPOM_MAKE);
            params.putString("rubric", GlobalParameters.EPOM_RUBRIC);
            NetworkExtras extras = new AdMobExtras(params);
            adRequest = new AdRequest.Builder().addNetworkExtras(extras)
                    .build();

            // Начинаем загрузку объявления
            adView.loadAd(adRequest);
        }

        // On API levels above 9, the thread policy is replaced with permitAll. StrictMode then
        // does not flag disk or network work done on the main thread.
        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // This must run after setContentView, because it looks views up in that layout.
        initializeView();
    }



    private void initializeView() {
        // Both arrays are read from resources on each create.
        labels = getResources().getStringArray(R.array.activity_more_item_names);
        urls = getResources().getStringArray(R.array.activity_more_urls);

        listViewItems = (ListView)findViewById(R.id.activity_moreListViewItems);
        // Row count follows labels. getItem and getItemId return no data, so clicks rely only on
        // the position.
        listViewItems.setAdapter(new BaseAdapter() {

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                // A recycled row is reused as is, and only its label text is replaced. A new row
                // is inflated when none is offered.
                LinearLayout body = (LinearLayout)((convertView != null) ? convertView : getLayoutInflater().inflate(R.layout.activity_more_item, null));
                TextView textViewLabel = (TextView)body.findViewById(R.id.activity_more_itemTextViewLabel);
                textViewLabel.setText(labels[position]);
                return body;
            }

            @Override
            public long getItemId(int position) { return 0; }
            @Override
            public Object getItem(int position) { return null; }
            @Override
            public int getCount() { return labels.length; }
        });

        imageViewLogo = (ImageView)findViewById(R.id.imageView1);
        imageViewLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyLog.v("--- MoreActivity:", " imageViewLogo.onClick()");
                finish();
            }
        });

        listViewItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position selects the matching urls entry. specialAction gets the first
                // chance, and only an unhandled target is opened as a URL with
                // FLAG_ACTIVITY_NEW_TASK.
                String s = urls[position];
                if (!specialAction(s)) {
                    new Web(MoreActivity.this).showUrl(s, Intent.FLAG_ACTIVITY_NEW_TASK);
                }
            }
        });


        final boolean bEpomAdOn = GlobalParameters.EPOM_ON;

        final View imageViewMenu = findViewById(R.id.menu_ImageView);
        final LinearLayout llMenu = (LinearLayout)findViewById(R.id.linearLayoutMenu);
        // Each tap flips the drop-down menu between visible and gone.
        imageViewMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (llMenu.getVisibility() == View.VISIBLE) {
                    llMenu.setVisibility( View.GONE );
                } else {
                    llMenu.setVisibility( View.VISIBLE );
                }
            }
        });


        // standard android menu
        tv_Menu1 = (TextView)findViewById(R.id.tv_Menu_1);
        tv_Menu2 = (TextView)findViewById(R.id.tv_Menu_2);
        tv_Menu3 = (TextView)findViewById(R.id.tv_Menu_3);
        tv_Menu4 = (TextView)findViewById(R.id.tv_Menu_4);
        tv_Menu5 = (TextView)findViewById(R.id.tv_Menu_5);
        tv_Menu6 = (TextView)findViewById(R.id.tv_Menu_6);

        // setTextSize with a bare number is in scaled pixels, so all six items use 18sp.
        int iLayoutMenuTextSize = 18;
        tv_Menu1.setTextSize(iLayoutMenuTextSize);
        tv_Menu2.setTextSize(iLayoutMenuTextSize);
        tv_Menu3.setTextSize(iLayoutMenuTextSize);
        tv_Menu4.setTextSize(iLayoutMenuTextSize);
        tv_Menu5.setTextSize(iLayoutMenuTextSize);
        tv_Menu6.setTextSize(iLayoutMenuTextSize);


        // Returning true on ACTION_DOWN keeps this view receiving the later ACTION_UP. On release,
        // the item gets its normal background back, the menu hides, and the search action is
        // dispatched. Any other action returns false.
        tv_Menu1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = true;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        tv_Menu1.setBackgroundColor( Color.rgb(51, 181, 229) );
                        break; // цвет при нажатии
                    case MotionEvent.ACTION_UP:
                        tv_Menu1.setBackgroundColor( Color.rgb(245, 245, 245) );
                        // сразу сделать меню невидимым
                        llMenu.setVisibility( View.GONE );
                        // Search
                        doMainMenu(null, R.id.menu_main_options_search); break;
                    default:
                        result = false;
                }
                return result;
            }
        });


        // Same press-and-release handling, dispatching the favorites action.
        tv_Menu2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = true;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        tv_Menu2.setBackgroundColor( Color.rgb(51, 181, 229) );
                        break; // цвет при нажатии
                    case MotionEvent.ACTION_UP:
                        tv_Menu2.setBackgroundColor( Color.rgb(245, 245, 245) );
                        // сразу сделать меню невидимым
                        llMenu.setVisibility( View.GONE );
                        // Favorites
                        doMainMenu(null, R.id.menu_main_options_favorites); break;
                    default:
                        result = false;
                }
                return result;
            }
        });


        // Same handling, dispatching the add action.
        tv_Menu3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = true;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        tv_Menu3.setBackgroundColor( Color.rgb(51, 181, 229) );
                        break; // цвет при нажатии
                    case MotionEvent.ACTION_UP:
                        tv_Menu3.setBackgroundColor( Color.rgb(245, 245, 245) );
                        // сразу сделать меню невидимым
                        llMenu.setVisibility( View.GONE );
                        // Add
                        doMainMenu(null, R.id.menu_main_options_add); break;
                    default:
                        result = false;
                }
                return result;
            }
        });

        // Same handling, dispatching the purchase action.
        tv_Menu4.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = true;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        tv_Menu4.setBackgroundColor( Color.rgb(51, 181, 229) );
                        break; // цвет при нажатии
                    case MotionEvent.ACTION_UP:
                        tv_Menu4.setBackgroundColor( Color.rgb(245, 245, 245) );
                        // сразу сделать меню невидимым
                        llMenu.setVisibility( View.GONE );
                        // Pay Money
                        doMainMenu(null, R.id.menu_main_options_purchase); break;
                    default:
                        result = false;
                }
                return result;
            }
        });

        // Same handling, dispatching the subscriptions action.
        tv_Menu5.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = true;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        tv_Menu5.setBackgroundColor( Color.rgb(51, 181, 229) );
                        break; // цвет при нажатии
                    case MotionEvent.ACTION_UP:
                        tv_Menu5.setBackgroundColor( Color.rgb(245, 245, 245) );
                        // сразу сделать меню невидимым
                        llMenu.setVisibility( View.GONE );
                        // Subscribtions
                        doMainMenu(null, R.id.menu_main_options_subscriptions); break;
                    default:
                        result = false;
                }
                return result;
            }
        });


        // Same handling, but the id passed to doMainMenu is a literal 12345 rather than a menu
        // resource id.
        tv_Menu6.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = true;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        tv_Menu6.setBackgroundColor( Color.rgb(51, 181, 229) );
                        break; // цвет при нажатии
                    case MotionEvent.ACTION_UP:
                        tv_Menu6.setBackgroundColor( Color.rgb(245, 245, 245) );
                        // сразу сделать меню невидимым
                        llMenu.setVisibility( View.GONE );
                        doMainMenu(null, 12345); break;
                    default:
                        result = false;
                }
                return result;
            }
        });

        // The menu starts hidden until the menu image is tapped.
        llMenu.setVisibility( View.GONE );

        // Add Banner to Layout ->
        if (GlobalParameters.ADMOB_ON) {

            // A second load of the same request is posted to the UI thread.
            runOnUiThread(new Runnable() {
                public void run() { adView.loadAd(adRequest); }
            });

            // The AdView is attached to the banner container from the layout.
            final LinearLayout adViewDisplay = (LinearLayout) findViewById(R.id.banner_container);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            adViewDisplay.addView(adView);

        }
        // <- Add Banner to Layout



    }


    /**
     * Returns true only when the address exactly matches one of the two keywords and was handled
     * here. Any other string returns false, so the caller opens it as a URL.
     */
    protected boolean specialAction(String address) {
        boolean result = true;
        if (address.equals("CLEAN_CACHE")) cleanCache();
        else if (address.equals("SETTINGS")) runSettings();
        else result = false; return result;
    }


    /**
     * Counts the action, sends a "Settings" analytics event, and then opens PreferencesActivity.
     */
    private void runSettings() {
        // for Google Analytics ->
        GlobalParameters.mActionsCounter++;
        // The version is read from the "apprater" preferences only while the static field is null,
        // so it is read once per process. It defaults to "0" when nothing was saved.
        if (GlobalParameters.mVersionNumber == null) {
            SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("apprater", 0);
            // Get saved version code
            GlobalParameters.mVersionNumber = String.valueOf(sharedPreferences.getInt("version_saved", 0));
        }

        // The event label carries the version string, and its value is the running action count.
        MyApp.getGaTracker().send(MapBuilder
                .createEvent("Settings",
                                ""+GlobalParameters.mVersionNumber + ( "" == null ? "?" : ""),
                "",
                (long)GlobalParameters.mActionsCounter
        ).build());

        // for Google Analytics <-

        Intent intent = new Intent(MoreActivity.this,
                PreferencesActivity.class);
        startActivity(intent);
    }

    /**
     * Nothing is erased unless the user confirms. "No" only dismisses the dialog.
     */
    private void cleanCache() {
        new AlertDialog.Builder(MoreActivity.this)
                .setTitle(R.string.activity_more_cleaning_up_title)
                .setMessage(R.string.activity_more_cleaning_up_message)
                .setPositiveButton(R.string.activity_more_cleaning_up_yes,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            MyLog.v("cleanCache: ", " PositiveButton onClick...");
                            // The task is kept in a field so that onDestroy can cancel it.
                            cleaning = new AsyncTask<Object, Object, Object>() {
                                // The cleaner and the wait dialog are created together with the
                                // task on the UI thread, before execute. They are shared by all of
                                // its callbacks.
                                CacheCleaner cacheCleaner = new CacheCleaner(MoreActivity.this);
                                private WaitDialog waitDialog = new WaitDialog(MoreActivity.this);
                                @Override
                                protected void onPreExecute() { waitDialog.show(R.string.wait_dialog_message_deletion); }

                                @Override
                                protected Object doInBackground(Object... params) {
                                    MyLog.v("cleanCache: ", " to doInBackground...");
                                    cacheCleaner.eraseCacheContent(); return null;
                                }

                                @Override
                                protected void onCancelled() {
                                    // The cleaner is told to stop, and the wait dialog closes
                                    // without the completion dialog.
                                    cacheCleaner.stop(); waitDialog.dismiss();
                                }

                                @Override
                                protected void onPostExecute(Object result) {
                                    // The wait dialog closes first, and then the completion dialog
                                    // is shown. Its only button just dismisses it.
                                    waitDialog.dismiss();
                                    new AlertDialog.Builder(MoreActivity.this)
                                            .setTitle(R.string.activity_more_cleaned_up_title)
                                            .setMessage(R.string.activity_more_cleaned_up_message)
                                            .setNeutralButton(R.string.activity_more_cleaned_up_ok,
                                                new DialogInterface.OnClickListener() {
                                                    @Override public void onClick(DialogInterface dialogInterface, int i) { dialogInterface.dismiss(); }
                                                })
                                            .show();
                                }
                            }.execute();
                        }
                    })
                .setNegativeButton(R.string.activity_more_cleaning_up_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .show();

    }

    @Override
    protected void onDestroy() {
        MyLog.v("MoreActivity: ", " onDestroy()" );
        // The ad view is released only when it was created.
        if ((GlobalParameters.ADMOB_ON) && (adView != null))        adView.destroy();
        // Erasing under way goes on; onCancelled then closes the wait dialog in place of the done dialog.
        if (cleaning != null) cleaning.cancel(false);
        // The request is dropped so this screen no longer holds it, and System.gc only suggests a
        // collection.
        adRequest = null;
        System.gc();
        super.onDestroy();
    }

    @Override
     protected void onPause() {
        // Ad activity pauses before the activity does.
        if ((GlobalParameters.ADMOB_ON) && (adView != null))   adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ad activity resumes only after the activity has resumed.
        if ((GlobalParameters.ADMOB_ON) && (adView != null))   adView.resume();
    }





}
