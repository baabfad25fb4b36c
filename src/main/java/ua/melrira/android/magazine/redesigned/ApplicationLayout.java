/*
 * Hosts an embedded activity inside a grid of fixed-width frames. onCreate loads the layout,
 * raises the shared multi-layout flag, keeps the activity group's LocalActivityManager in a static
 * field and then calls initializeView, which needs that manager. initializeView sizes three child
 * frames and six inner frames to half the longer screen side, publishes the inner frames through
 * static fields, and starts HomeActivity under the id "home", adding its decor view to
 * frameLayout2_1_. The static fields let other classes reach these frames and the manager while
 * this activity lives.
 */
package ua.melrira.android.magazine.redesigned;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import ua.melrira.android.magazine.HomeActivity;
import ua.melrira.android.magazine.R;
import ua.melrira.android.magazine.parameters.GlobalParameters;
import ua.melrira.android.magazine.utils.MyLog;

public class ApplicationLayout extends ActivityGroup
{
    private final String TAG = "ApplicationLayout";
    private LinearLayout layoutBase;
    private FrameLayout layoutChild1_;
    private FrameLayout layoutChild2_;
    private FrameLayout layoutChild3_;
    private LinearLayout frameLayout1_1_;
    private LinearLayout frameLayout1_2_;
    private LinearLayout frameLayout2_1_;
    private LinearLayout frameLayout2_2_;
    private LinearLayout frameLayout3_1_;
    private LinearLayout frameLayout3_2_;

    /**
     * Static copies of the inner frames, filled by initializeView; they stay null until it has
     * run, and frameLayout2_1 is set only after the home view has been added to it.
     */
    public static LinearLayout frameLayout1_1 = null;
    public static LinearLayout frameLayout1_2 = null;
    public static LinearLayout frameLayout2_1 = null;
    public static LinearLayout frameLayout2_2 = null;
    public static LinearLayout frameLayout3_1 = null;
    public static LinearLayout frameLayout3_2 = null;

    protected static LocalActivityManager mLocalActivityManager;
    /**
     * Decor view of the embedded home activity, set in initializeView.
     */
    public static View v1 = null;
    /**
     * Set in onCreate before initializeView, which starts the home activity through it.
     */
    public static LocalActivityManager localActivityManager = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_application_layout);
        // Set before the home activity is started in initializeView.
        GlobalParameters.bMultiLayout = true;

        localActivityManager = getLocalActivityManager();
        initializeView();
    }

    public void initializeView()
    {
        layoutBase = (LinearLayout)findViewById(R.id.layoutBase);
        layoutChild1_ = (FrameLayout)findViewById(R.id.layoutChild1);
        layoutChild2_ = (FrameLayout)findViewById(R.id.layoutChild2);
        layoutChild3_ = (FrameLayout)findViewById(R.id.layoutChild3);

        frameLayout1_1_ = (LinearLayout)findViewById(R.id.frameLayout1_1);
        frameLayout1_2_ = (LinearLayout)findViewById(R.id.frameLayout1_2);
        frameLayout2_1_ = (LinearLayout)findViewById(R.id.frameLayout2_1);
        frameLayout2_2_ = (LinearLayout)findViewById(R.id.frameLayout2_2);
        frameLayout3_1_ = (LinearLayout)findViewById(R.id.frameLayout3_1);
        frameLayout3_2_ = (LinearLayout)findViewById(R.id.frameLayout3_2);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();

        // Uses the longer side whatever the orientation: on an 800 x 480 display, in either
        // orientation, tmp is 800 and each frame gets 400 px.
        int tmp = height;
        if (tmp < width)
        {
            tmp = width;
        }

        int layoutWidth = tmp / 2 ;
        int layoutHeight = tmp / 2;

        MyLog.v(TAG, " --- width = " + width);
        MyLog.v(TAG, " --- height = " + height);
        MyLog.v(TAG, " --- layoutWidth = " + layoutWidth);

        // Each child frame is layoutWidth pixels wide and fills its parent's height.
        layoutChild1_.setLayoutParams(new LinearLayout.LayoutParams(layoutWidth, ViewGroup.LayoutParams.FILL_PARENT));
        layoutChild2_.setLayoutParams(new LinearLayout.LayoutParams(layoutWidth, ViewGroup.LayoutParams.FILL_PARENT));
        layoutChild3_.setLayoutParams(new LinearLayout.LayoutParams(layoutWidth, ViewGroup.LayoutParams.FILL_PARENT));

        frameLayout1_1_.setLayoutParams(new FrameLayout.LayoutParams(layoutWidth, ViewGroup.LayoutParams.FILL_PARENT));
        frameLayout1_2_.setLayoutParams(new FrameLayout.LayoutParams(layoutWidth, ViewGroup.LayoutParams.FILL_PARENT));
        frameLayout2_1_.setLayoutParams(new FrameLayout.LayoutParams(layoutWidth, ViewGroup.LayoutParams.FILL_PARENT));
        frameLayout2_2_.setLayoutParams(new FrameLayout.LayoutParams(layoutWidth, ViewGroup.LayoutParams.FILL_PARENT));
        frameLayout3_1_.setLayoutParams(new FrameLayout.LayoutParams(layoutWidth, ViewGroup.LayoutParams.FILL_PARENT));
        frameLayout3_2_.setLayoutParams(new FrameLayout.LayoutParams(layoutWidth, ViewGroup.LayoutParams.FILL_PARENT));

        MyLog.v(TAG, " --- setLayoutParams done");

        frameLayout1_1 = frameLayout1_1_;
        frameLayout1_2 = frameLayout1_2_;
        frameLayout2_2 = frameLayout2_2_;
        frameLayout3_1 = frameLayout3_1_;
        frameLayout3_2 = frameLayout3_2_;

        MyLog.v(TAG, " --- static frames assignment done");

        Intent intent = new Intent(ApplicationLayout.this, HomeActivity.class);

        // startActivity starts, or brings back, the activity kept under the id "home" and returns
        // its window; the decor view is that activity's whole view tree, so adding it to a frame
        // shows the activity inside this one.
        Window window = localActivityManager.startActivity("home", intent);
        View v = window.getDecorView();
        v1 = v;

        // A view can have only one parent, so this decor view must not already be attached
        // elsewhere when it is added here.
        frameLayout2_1_.addView(v);
        MyLog.v(TAG, " --- add view done");
        frameLayout2_1 = frameLayout2_1_;
        MyLog.v(TAG, " --- static frame assignment done");

    }
}
