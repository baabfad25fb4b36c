package ua.melrira.android.magazine.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ua.melrira.android.magazine.R;
import ua.melrira.android.magazine.newdesign.MyApp;
import ua.melrira.android.magazine.parameters.GlobalParameters;

/**
 * This class prompts user to send rating at Google Play market.
 * The prompt is shown on launch when:
 *      - the user hasn't answered yet and the application was launched at least 7 times
 *        or 3 days have passed since the first launch of this version,
 *      - the user chose 'Not now' and 3 days have passed since then,
 *      - after an update, on the same conditions as for the first prompt,
 *      - after an update, if the user had voted or refused, once a month has passed since the answer.
 */

public class AppRater {
	private final static int LAUNCHES_UNTIL_PROMPT = 7;
	private final static long DAYS_UNTIL_PROMPT = 3;
	private final static long DAYS_AFTER_UPDATE_UNTIL_PROMPT = 30;
	
	//Change accordingly - activate both!
	private static final String APP_TITLE = "YOUR-APP-NAME";     
	private static final String APP_PNAME = "YOUR-PACKAGE-NAME";

	
	/**
	 * Runs on every launch: updates the stored version, launch count and first-launch date, then
	 * decides whether to prompt. Stored rater_status values as set here and by the dialog are: 0
	 * not answered, 1 voted, 2 refused, 3 not now, 4 'not now' carried over an update, 5 and 6
	 * meaning 1 and 2 carried over an update.
	 */
	public static void app_launched(Context mContext, Activity activity) {  
		Boolean toShow = false;   
		Boolean newVersion = false;   
		Boolean timesOver = false;   
		Boolean daysOver = false;   
		Boolean daysToRemindOver = false;   
		Boolean monthOver = false;
		
		//This part prompts for (1) application version number, (2) get save version and reset or not the counters. 
		PackageInfo pkgInfo = null;   
		String pkgName = mContext.getPackageName(); 
	   
		// Cleared before the package lookup so the flag stays 0 if the lookup fails.
		GlobalParameters.mNewVersionFirstLunch = 0;
		
		try {
			pkgInfo =  mContext.getPackageManager().getPackageInfo(pkgName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	   
		// Without package info nothing is counted or saved and no prompt is shown.
		if (pkgInfo != null) {
			int versionCode = pkgInfo.versionCode;
			MyLog.v("AppRater", "Version code now: " + versionCode);
			MyLog.v("AppRater", "Version name now: " + pkgInfo.versionName);
			
			GlobalParameters.mVersionNumber = Integer.toString(versionCode);
			
			SharedPreferences prefs = mContext.getSharedPreferences("apprater", 0);
			
			SharedPreferences.Editor editor = prefs.edit();     	      
			
			// get rater_stuff
			int raterStatus = prefs.getInt("rater_status", 0);
			MyLog.v("AppRater", "rater status: " + raterStatus);
			
			// get saved version, save current
			int versionCode_saved = prefs.getInt("version_saved", 0);
			MyLog.v("AppRater", "Version code saved: " + versionCode_saved);
			editor.putInt("version_saved", versionCode);
			
			// A saved value of 0 means no version was stored yet, so a fresh install counts as a
			// new version. A lower version code than the saved one does not.
			if (versionCode_saved == 0) {
				newVersion = true;
			} else if (versionCode > versionCode_saved) {
				newVersion = true;
			}	
			
			// Increment launch counter
			long launch_count = prefs.getLong("launch_count", 0);
			
			if(newVersion) {
				/* if newVersion than reset number of launches */
				GlobalParameters.mNewVersionFirstLunch = 1;
				// The reset makes the increment below give 1, which is what lets the first-launch
				// date be saved again for every new version.
				launch_count = 0;
			} else {
				GlobalParameters.mNewVersionFirstLunch = 0;
			}
			launch_count++;
			MyLog.v("AppRater", "launch_count now: " + launch_count);           
			editor.putLong("launch_count", launch_count);
	       
			// Get date of reminder reset and date of first launch (or when new version was installed)
			Long date_Reminder = prefs.getLong("date_reminder", System.currentTimeMillis());
			// The first-launch date is only written when this is a new version and the count is 1,
			// which the reset above ensures. A missing reminder date defaults to now, so no
			// reminder window has passed yet.
			Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
			
			// Save date of the first launch
			if(newVersion) {
				if(launch_count == 1) {
					date_firstLaunch = System.currentTimeMillis();
					editor.putLong("date_firstlaunch", date_firstLaunch);
					MyLog.v("AppRater", "date_firstLaunch saved: " + date_firstLaunch);
				}
			}
			
			// Wait at least n days before opening
			MyLog.v("AppRater", "Version code: " + versionCode);
			
			if(launch_count >= LAUNCHES_UNTIL_PROMPT)       
				timesOver = true;
			// DAYS_UNTIL_PROMPT is long, so this is long arithmetic: 3 days is 259,200,000 ms. The
			// 30-day value of 2,592,000,000 ms would overflow an int.
			if(System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000))       
				daysOver = true;
			if( (raterStatus == 3) && (System.currentTimeMillis() >= (date_Reminder + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) ) )
				daysToRemindOver = true;
			if(System.currentTimeMillis() >= (date_Reminder + (DAYS_AFTER_UPDATE_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) )
				monthOver = true;
			
			MyLog.v("AppRater", "newVersion=" + newVersion + " timesOver=" + timesOver + " daysOver=" + daysOver
					           + " daysToRemindOver=" + daysToRemindOver + " monthOver=" + monthOver + " raterStatus=" + raterStatus);
			
			if(raterStatus == 0) {
				if( timesOver || daysOver ) //usual prompt
					toShow = true;
			} else { //for 'Remind me later', 'No, thanks' etc    	      
				// After an update no prompt is shown on this launch. Statuses 1, 2 and 3 move to
				// 5, 6 and 4. Statuses 4, 5 and 6 stay as they are.
				if( newVersion ) { //if new version then reset the rater status and enter during first launch
					if(raterStatus == 3) //if it was 'remind me later', reset it to work ok.
						editor.putInt("rater_status", 4);
					if((raterStatus == 1) || (raterStatus == 2))
						editor.putInt("rater_status", raterStatus + 4);
				} else {
					if( (raterStatus == 3) && daysToRemindOver ) //if 'Remind me later'
						toShow = true;
					// A carried-over vote or refusal needs 30 days since the answer and either 7
					// launches or 3 days since this version's first launch.
					if( ((raterStatus == 5) || (raterStatus == 6)) && monthOver && (timesOver || daysOver) )
						toShow = true; //enter in new month if 'Rate Now' or 'No, thanks'
					if( (raterStatus == 4) && (daysOver || timesOver)) { //if new version first lunch then number of lunches was reset.
						toShow = true;
					}       
				}
			}
	       
			// The counters are committed before the dialog, so they persist even if the dialog is
			// never answered.
			editor.commit();
	       
			if(toShow) {
				showRateDialog(mContext, editor, activity);     	   
			}
		}
	}

	/**
	 * Each button stores its status with the current time as date_reminder. This starts the 3-day
	 * window for 'not now' and the 30-day window for the others. With a null editor nothing is
	 * saved.
	 */
	public static void showRateDialog(final Context mContext, 
			                   final SharedPreferences.Editor editor, Activity activity) {
		final AlertDialog dialogRating = (new AlertDialog.Builder(mContext)).create();
		LinearLayout body = ( LinearLayout ) activity.getLayoutInflater ().inflate (R.layout.dialog_rating, null);
		
		TextView textViewTitle = (TextView)body.findViewById (R.id.dialog_ratingTextViewTitle);
		textViewTitle.setText ("Вам нравится \"АвтоБазар\"?");
		
		TextView textViewText  = (TextView)body.findViewById(R.id.dialog_ratingTextViewText);
		textViewText.setText("Уделите, пожалуйста, минуту, чтобы поставить 5 звёзд.\nВаша поддержка придаёт нам силы для улучшения приложения.");
		
		if (MyApp.mTheme == 1) {
			textViewTitle.setTextColor(Color.BLACK);
			textViewText.setTextColor(Color.BLACK);
		} else {
			textViewTitle.setTextColor(Color.WHITE);
			textViewText.setTextColor(Color.WHITE);
		}
		Button b1 = (Button) body.findViewById(R.id.dialog_ratingButton1);
		b1.setText("Проголосовать");
		b1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(editor != null) {
					editor.putInt("rater_status", 1);
					Long date_Reminder = System.currentTimeMillis();
					editor.putLong("date_reminder", date_Reminder);
					MyLog.v("AppRater", "date_reminder saved: " + date_Reminder);
					editor.commit();
				}
				
				try {
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, 
					           Uri.parse("market://details?id=ua.melrira.android.magazine")));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				dialogRating.dismiss();
			}
		});
		Button b3 = (Button) body.findViewById(R.id.dialog_ratingButton2);
		b3.setText("Отказаться");
		b3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(editor != null) {
					editor.putInt("rater_status", 2);
					Long date_Reminder = System.currentTimeMillis();
					editor.putLong("date_reminder", date_Reminder);
					MyLog.v("AppRater", "date_reminder saved: " + date_Reminder);
					editor.commit();
				}
				dialogRating.dismiss();
			}
		});
		Button b2 = (Button) body.findViewById(R.id.dialog_ratingButton3);
		b2.setText("Не сейчас");
		b2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(editor != null) {
					editor.putInt("rater_status", 3);
					Long date_Reminder = System.currentTimeMillis();
					editor.putLong("date_reminder", date_Reminder);
					MyLog.v("AppRater", "date_reminder saved: " + date_Reminder);
					editor.commit();
				}
				dialogRating.dismiss();
			}
		});
		dialogRating.setView (body);
		
		dialogRating.show();        
	}
}
