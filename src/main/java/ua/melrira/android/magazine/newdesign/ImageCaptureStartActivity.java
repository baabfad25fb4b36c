package ua.melrira.android.magazine.newdesign;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Display;

import java.io.File;
import java.util.List;
import java.util.UUID;

import ua.melrira.android.magazine.R;
import ua.melrira.android.magazine.utils.MyLog;

public class ImageCaptureStartActivity extends Activity {

    final String TAG = "ImageCaptureStartActivity";

    final int TAKE_PICTURE = 1;

    File pictureFile,pictureDir;
    Activity mActivity;

    int mStartupOrientation;
    int mRuntimeOrientation;

    String filePath;
    boolean restored;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyLog.v(TAG, " onCreate 1");
        setContentView(R.layout.activity_image_capture_start);

        mActivity = this;

        mStartupOrientation = getScreenOrientation();


        if (savedInstanceState != null && savedInstanceState.getString("picture_file") != null) {
            pictureFile = new File(savedInstanceState.getString("picture_file"));
            restored = true;
        } else if (isThereAnAppToTakePictures()) {
            // This must run before pictureFile is built, because it sets pictureDir.
            createDirectoryForPictures();

            Intent intent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);

            // A random UUID gives each capture its own file, so earlier photos are never
            // overwritten.
            pictureFile = new File(pictureDir, "newPlacePhoto_" + UUID.randomUUID().toString() + ".jpg");

            // The camera app writes the full image to this file, so nothing is read from the
            // returned data Intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(pictureFile));
            startActivityForResult(intent, TAKE_PICTURE);

        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pictureFile != null) {
            outState.putString("picture_file", pictureFile.getAbsolutePath());
        }
    }

    @Override
    protected void onStart() {
        MyLog.v(TAG, "onStart() entered");
        super.onStart();
    }

    private boolean isThereAnAppToTakePictures() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        List<ResolveInfo> availableActivities =
                getPackageManager().queryIntentActivities(
                        intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        return availableActivities != null &&
                availableActivities.size() > 0;
    }

    private void createDirectoryForPictures() {
        // This is the shared public Pictures folder with an "Melrira" subfolder, so photos
        // outlive the app.
        pictureDir = new File(
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), "Melrira");
        if (!pictureDir.exists()) {
            pictureDir.mkdirs();
        }
    }
    @Override
    protected void onDestroy() {
        MyLog.v("ImageActivity.onDestroy: ", "---- 1234 onDestroy() entered");
        super.onDestroy();
    }
    protected int getScreenOrientation() {
        Display getOrient = getWindowManager().getDefaultDisplay();
        int orientation = getResources().getConfiguration().orientation;
        // Sometimes you may get undefined orientation Value is 0
        // simple logic solves the problem compare the screen
        // X,Y Co-ordinates and determine the Orientation in such cases
        if (orientation == Configuration.ORIENTATION_UNDEFINED) {
            Configuration config = getResources().getConfiguration();
            orientation = config.orientation;

            if (orientation == Configuration.ORIENTATION_UNDEFINED) {
                // if height and widht of screen are equal then
                // it is square orientation
                if (getOrient.getWidth() == getOrient.getHeight()) {
                    orientation = Configuration.ORIENTATION_SQUARE;
                } else { //if widht is less than height than it is portrait
                    if (getOrient.getWidth() < getOrient.getHeight()) {
                        orientation = Configuration.ORIENTATION_PORTRAIT;
                    } else { // if it is not any of the above it will defineitly be landscape
                        orientation = Configuration.ORIENTATION_LANDSCAPE;
                    }
                }
            }
        }
        return orientation; // return value 1 is portrait and 2 is Landscape Mode
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        mRuntimeOrientation = getScreenOrientation();
        MyLog.v(getClass().getName(), "---- 1234 onConfigurationChanged, " + mRuntimeOrientation);
    }

    @Override
    protected void onResume() {
        System.gc();
        super.onResume();
        MyLog.v("ImageActivity.onResume: ", "---- 1234 onResume");
        // A recreated instance is not restarted when the camera returns, so it hands the photo back here.
        if (restored)
            onRestart();
    }

    @Override
    protected void onRestart() {
        System.gc();
        super.onRestart();
        MyLog.v("ImageActivity.onRestart: ", "---- 1234 onRestart !!!");

        // Hands off the photo path stored under "file_path" by onActivityResult; mode 0 is
        // MODE_PRIVATE, matching the writer. An empty or absent value sets no result, so the
        // caller sees RESULT_CANCELED.
        // It is removed once read, so that a later cancelled capture does not hand back this photo.
        filePath = String.valueOf(getApplicationContext().getSharedPreferences("pictures", 0).getString("file_path", ""));
        getApplicationContext().getSharedPreferences("pictures", 0).edit().remove("file_path").commit();
        MyLog.v("ImageActivity.onRestart: ", "---- 1234 onRestart: " + filePath);

        if (filePath.length() != 0) {
            Bundle b = new Bundle();
            b.putString("img_file_name", filePath);
            Intent mIntent = new Intent();
            mIntent.putExtras(b);
            setResult(Activity.RESULT_OK, mIntent);
            MyLog.v("ImageActivity.onRestart: ", "---- 1234 setResult() done");
        }
        // The activity finishes only here, on return from another activity. If no camera app
        // exists, onCreate starts nothing and the activity stays open.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        MyLog.v(getClass().getName(), "---- 1234 onActivityResult");

        switch (requestCode) {
            // The request code sent in onCreate must match this case.
            case TAKE_PICTURE:
                MyLog.v(getClass().getName(), "---- 1234 case TAKE_PICTURE");
                Intent mediaScanIntent = new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

                // A missing or zero-length file means the capture was cancelled or wrote nothing,
                // so nothing is scanned or saved.
                if (pictureFile == null || pictureFile.length() == 0) {
                    MyLog.v(getClass().getName(), "---- 1234 _file==null");

                } else {
                    Uri contentUri = Uri.fromFile(pictureFile);
                    mediaScanIntent.setData(contentUri);
                    // The media scan makes the new JPEG appear in gallery apps.
                    this.sendBroadcast(mediaScanIntent);
                    if (pictureFile != null && pictureFile.getAbsolutePath().length() > 0) {
                        MyLog.v(getClass().getName(), "---- 1234 picture OK");
                        filePath = pictureFile.getAbsolutePath();

                        // The path is written to preferences rather than kept in a field so
                        // onRestart can read it back.
                        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("pictures", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("file_path", filePath);
                        editor.commit();
                    }
                }
                break;

        }

    }

}
