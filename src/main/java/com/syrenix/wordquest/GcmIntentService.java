package com.syrenix.wordquest;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.List;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */
public class GcmIntentService extends IntentService {
    public static final String PREFS_NAME = "MyPrefsFile";
    
	public static Integer NOTIFICATION_ID = 1;
    NotificationCompat.Builder builder;
    Context context;
    
    String kind;
    String title;
    String message;
    
    public static final String TAG = "GCM Demo";
    
    private NotificationManager mNotificationManager;
    
    private Integer tag = 0;

    public GcmIntentService() {
        super("GcmIntentService");
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type; only regular GCM
             * messages are handled, everything else is ignored.
             */
        	
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
               
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            PowerManager powerManager = (PowerManager) getSystemService(
            Context.POWER_SERVICE);
            // Notifying is skipped only when this app is in front and the screen is on.
            if ( isRunningInForeground() && powerManager.isScreenOn() ) {
    			// App is in foreground
    		} else {
    			// App is in background or screen is locked
            // Post a notification that the app can be viewed
    			kind = intent.getExtras().getString("kind");
    			
    			
    			
    			// A notification is posted only for kind "1" while the "wq_push_active" setting is
    			// "1".
    			if ( kind.equals("1") && settings.getString("wq_push_active","").equals("1") ) {
    			    // A fixed ID makes each notification replace the previous one instead of
    			    // stacking.
    			    NOTIFICATION_ID = 1;
    			    // Stored text is the new message, a blank line, then all earlier text, so each
    			    // notification shows the full history: with "A" stored and "B" arriving, it
    			    // becomes "B\n\nA".
    			    message = settings.getString("push_text", "");
    			    title = intent.getExtras().getString("title");
    	            message = intent.getExtras().getString("message")+"\n\n"+message;
    			    
    				SharedPreferences.Editor editor = settings.edit();
    			    editor.putString("push_text", message);
    			    editor.commit();
    			    sendNotification(message,title,kind);
    			}
    			
    			
    			

                

    			}    

    			// On the main thread, as this worker's looper quits when done.
    			String text = message;
    			new Handler(getMainLooper()).post(() ->
    			Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show());
                Log.i(TAG, "Received: " + extras.toString());
                
            }
            
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
    private void sendNotification(String msg, String title, String kind) {
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);
        String path = "android.resource://" + getPackageName() + "/" + R.raw.notification;
        Uri soundUri = Uri.parse(path);
        
        // Any other kind leaves tag at its previous value, which starts at 0.
        if ( kind.equals("1") ) {
        	tag = 1;
        } else if ( kind.equals("2") ) {
        	tag = 2;
        }
        
        
        
        Intent resultIntent = new Intent( this, MainActivity.class );
        resultIntent.putExtra( "tag", tag );
        // If MainActivity is already on top, it is reused instead of being started again.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 is shared by every notification, so they all resolve to one
        // PendingIntent.
        PendingIntent resultPendingIntent = 
        PendingIntent.getActivity(
            this, 0,resultIntent,PendingIntent.FLAG_CANCEL_CURRENT
        );

        
        

        // Lights are white, on for 500 ms and off for 5000 ms, and tapping dismisses the
        // notification.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
        .setSmallIcon(R.drawable.ic_launcher)
        .setAutoCancel(true)
        .setSound(soundUri)
        .setLights(Color.WHITE, 500, 5000)
        .setContentTitle(title)
        .setStyle(new NotificationCompat.BigTextStyle()
        .bigText(msg).setBigContentTitle(title))
        .setPriority(NotificationCompat.PRIORITY_HIGH)
        .setContentText(msg);
        mBuilder.setContentIntent(resultPendingIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        
        
        
        
        
        
    }
    
    
    protected boolean isRunningInForeground() {
		boolean inForeground = false;
		
	    ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
	    // The app counts as foreground when its own process does.
	    List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
	    for (ActivityManager.RunningAppProcessInfo process : processes) {
	    	if (process.processName.equals(getPackageName())) {
	    	    inForeground = process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
	    	}
	    }
	    return inForeground;
	}
}
