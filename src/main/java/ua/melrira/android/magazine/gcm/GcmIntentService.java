/*
 * Handles incoming push intents on the IntentService worker thread. Registration intents, which
 * have no message type and carry the REGISTRATION action, update the stored registration id
 * through GCMRegistrar. Ordinary messages with a non-empty extras bundle become a status-bar
 * notification, whose text and optional link are cut out of the "message" extra. Both branches end
 * by calling GcmBroadcastReceiver.completeWakefulIntent.
 */
package ua.melrira.android.magazine.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import ua.melrira.android.magazine.R;
import ua.melrira.android.magazine.utils.MyLog;

public class GcmIntentService extends IntentService {
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;
	/**
	 * The id is fixed, so each new notification replaces the previous one instead of stacking.
	 */
	public static final int NOTIFICATION_ID = 1;
	final String TAG = "GcmIntentService";
	
	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);		      

		String messageType = gcm.getMessageType(intent);
		MyLog.v(TAG, "... onHandleIntent, messageTyp = " + messageType);
		String action = intent.getAction();
		MyLog.v(TAG, "... onHandleIntent, action = " + action);
		
		final Context context = getApplicationContext();
		
		// A null message type together with the REGISTRATION action marks a registration response
		// rather than a pushed message.
		if ( messageType == null 
			&& action.equals("com.google.android.c2dm.intent.REGISTRATION")
		){
			GCMRegistrar.setRetryBroadcastReceiver(context);
			handleRegistration(context, intent);
	        GcmBroadcastReceiver.completeWakefulIntent(intent);
		} else {
			if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
	            if (GoogleCloudMessaging.
	                    MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
	            } else if (GoogleCloudMessaging.
	                    MESSAGE_TYPE_DELETED.equals(messageType)) {
	            } else if (GoogleCloudMessaging.
	                    MESSAGE_TYPE_MESSAGE.equals(messageType)) {
	                // Post notification of received message.
	                String msg = intent.getStringExtra("message");
	                sendNotification(msg);
	                MyLog.v(TAG, "Received: " + extras.toString());
	            }
	        }
	        // Release the wake lock provided by the WakefulBroadcastReceiver.
	        GcmBroadcastReceiver.completeWakefulIntent(intent);
		}
	}
	
	/**
	 * Pulls the text and url values out by plain substring search, not by JSON parsing. For
	 * example, with {"message":{"text":"Hi","url":"a/b"}}, the text starts after the 8-character
	 * "text":" marker and runs to the next quote, giving Hi; then the url starts after the
	 * 7-character "url":" marker, giving a/b.
	 */
	private void sendNotification(String msg) {
		mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// A null extra is treated as empty so that the indexOf calls below cannot throw.
		if(msg == null) {
			msg = "";
		}
		
		String tmp = msg;
		
		String _msg = "",
					 URL = "";

		// expected payload: {"message":{"text":"...","url":"..."}}
		Integer iStartText = tmp.indexOf("\"text\":\"");
        Integer iTmpLen = tmp.length();

        // Requires at least one character after the 8-character marker; otherwise no text is taken
        // and _msg stays empty.
        if(
        		iStartText != -1
        		&& 
        		iTmpLen > iStartText + 8
        	){
        	
        	tmp = tmp.substring(iStartText + 8, iTmpLen);
        	iStartText = tmp.indexOf("\"");
            iTmpLen = tmp.length();
        	
        	// The closing quote must not be the last character of the string, so a value whose
        	// quote ends the string is dropped.
        	if(
            		iStartText != -1
            		&& 
            		iTmpLen > iStartText + 1
            	){
        		_msg = tmp.substring(0, iStartText);
        		
        		// The url is searched only in the remainder after the text marker, so a url placed
        		// before the text is not found.
        		iStartText = tmp.indexOf("\"url\":\"");
        		iTmpLen = tmp.length();
        		
        		if(
    					iStartText != -1
    	        		&& 
    	        		iTmpLen > iStartText + 7
        				){
        			tmp = tmp.substring(iStartText + 7, iTmpLen);
        			iStartText = tmp.indexOf("\"");
        			iTmpLen = tmp.length();
        			if(
        					iStartText != -1
        	        		&& 
        	        		iTmpLen > iStartText + 1
        					){
        				URL = tmp.substring(0, iStartText);
        			}
        		}
        	}
        
        }

		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(this)
		        .setSmallIcon(R.drawable.ic_ab_gcm)
		        .setContentTitle("Уведомление от АБ")
		        .setStyle(new NotificationCompat.BigTextStyle().bigText(_msg))
		        .setTicker("АВТОБАЗАР")
		        .setWhen(System.currentTimeMillis())
		        .setAutoCancel(true)
		        .setContentText(_msg);
		        
		// A tap opens the link only when both the text and the url were found. If no text was
		// extracted, the raw message replaces the empty text so the notification is not blank.
		if(URL.length() > 0 && _msg.length() > 0){
			Uri uri = Uri.parse(URL);
			Intent intent = new Intent( Intent.ACTION_VIEW, uri);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
			mBuilder.setContentIntent(contentIntent);
		} else if(_msg.length() == 0){
			mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).setContentText(msg);
		}
		
	    mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	    
	}
	
	/**
	 * Exactly one branch runs. A new id resets the backoff and is stored; otherwise an
	 * unregistered flag resets the backoff and clears the id. An intent carrying only an error
	 * changes nothing here.
	 */
	private void handleRegistration(final Context context, final Intent intent) {
		String registrationId = intent.getStringExtra("registration_id");
        String error = intent.getStringExtra("error");
        String unregistered = intent.getStringExtra("unregistered");
        
        MyLog.v(TAG, "handleRegistration: registrationId = " + registrationId + ", " +
        												"error = " + error + ", " +
        												"unregistered = " + unregistered);
        
		if (registrationId != null) {
			GCMRegistrar.resetBackoff(context);
			GCMRegistrar.setRegistrationId(context, registrationId);
			sendRegistrationIdToBackend(registrationId);
		} else if (unregistered != null) {
			GCMRegistrar.resetBackoff(context);
			GCMRegistrar.clearRegistrationId(context);
		}
	}
	
	private void sendRegistrationIdToBackend(String regid) {
		MyLog.v(TAG, "sendRegistrationIdToBackend, regid=" + regid);
		
	}
}
