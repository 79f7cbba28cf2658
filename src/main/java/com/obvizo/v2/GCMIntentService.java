/*
 * Receives GCM callbacks. A registration result updates the device token in StatsManager, while
 * errors and unregistration reset it to an empty string. Each incoming message's extras become a
 * notification that opens SplashscreenActivity. generateNotification carries the url, section and
 * notification id into the launch intent and picks the sound through getSoundId.
 */
package com.obvizo.v2;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.activities.SplashscreenActivity;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;
import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {

    /**
     * Resolved while the class initializes from the app context, so this service class must load
     * after GBApplication has stored it; the id is then passed to the base constructor.
     */
    private static final String mSenderId = GBApplication.getAppContext().getString(R.string.gcm_sender_id);

    public GCMIntentService() {
        super(mSenderId);
    }

    @Override
    protected void onError(Context ctx, String error) {
        GBLog.important("GCMIntentService", "On Error = " + error);
        StatsManager.getInstance().setDeviceToken("");
    }

    @SuppressLint("NewApi")
    private static void generateNotification(Context ctx, String message, String id_notif, String sound, String url, String id_section, String id_item) {
    	GBLog.important("GCMIntentService", "generating notification with this data: " + message + " SOUND " + sound +" URL "+url+" SECTION_ID "+id_section+" ITEM_ID "+id_item);

    	NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    	Intent notificationIntent = new Intent(ctx, SplashscreenActivity.class);
    	// The url and sectionId extras are added only when present, while notif_id is always put,
    	// possibly as null.
    	if(url!=null)
    		notificationIntent.putExtra("url", url);
    	if(id_section!=null)
    		notificationIntent.putExtra("sectionId", id_section);
    	notificationIntent.putExtra("notif_id", id_notif);
    	// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
    	// extras, so every notification shares one intent carrying the latest message's values.
    	PendingIntent intent = PendingIntent.getActivity(ctx, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    	NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);
    	builder.setSmallIcon(R.drawable.icon_push);
    	builder.setTicker(message);
    	builder.setWhen(System.currentTimeMillis());
    	builder.setContentTitle(ctx.getString(R.string.app_name));
    	builder.setContentText(message);
    	builder.setContentIntent(intent);
    	// BigTextStyle lets the full message show when the notification is expanded, not just the
    	// one-line content text.
    	Notification notification = new NotificationCompat.BigTextStyle(builder).bigText(message).build();

    	//If a sound is given, play it, or the default notification sound when it is unknown
    	if (Utils.isStringValid(sound)) {
	    	// For example, "07" maps to R.raw.track07 and is played through an android.resource
	    	// URI, while "7" or "17" returns -1 and falls back to the default notification sound.
	    	int soundId = getSoundId(sound);
	    	if(soundId == -1) {
	    		notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	    	} else {
			    String resourcePath = "android.resource://" + ctx.getPackageName() + "/com.obvizo.v2/" + soundId;
			    notification.sound = Uri.parse(resourcePath);	    		
	    	}
    	}

    	// auto cancel
    	notification.flags |= Notification.FLAG_AUTO_CANCEL;
    	GBLog.i("GCMIntentService", notification.toString());
		// Defaults cover lights and vibration only, without DEFAULT_SOUND, so they do not override
		// the sound chosen above; with no sound extra, the notification stays silent.
		notification.defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;
    	// notification id
    	notificationManager.notify(0, notification);
    }

    /**
     * Method called when a GCM message is received.
     *
     */
    @Override
    protected void onMessage(Context ctx, Intent intent) {
        GBLog.d("GCM", "RECIEVED A MESSAGE");
        // Extras are read as strings with no per-key checks, so any missing key reaches
        // generateNotification as null.
        Bundle data = intent.getExtras();
        if (data != null) {
            String msg = data.getString("body");
            String id_notif = data.getString("id_notif");
            String sound = data.getString("sound");
            String url = data.getString("url");
            String id_section=data.getString("id_section");
            String id_item=data.getString("id_item");
            GCMIntentService.generateNotification(ctx, msg, id_notif, sound, url, id_section, id_item);
        }
    }

    @Override
    protected void onRegistered(Context ctx, String registrationId) {
        StatsManager.getInstance().setDeviceToken(registrationId);
    }

    @Override
    protected void onUnregistered(Context ctx, String registrationId) {
        StatsManager.getInstance().setDeviceToken("");
    }

	/**
	 * Only the exact two-digit strings "01" to "16" match, via contentEquals; null or any other
	 * text yields -1.
	 */
	private static int getSoundId(String sound) {
		if(sound != null) {
			if(sound.contentEquals("01")) {
				return R.raw.track01;
			} else if (sound.contentEquals("02")) {
				return R.raw.track02;
			} else if (sound.contentEquals("03")) {
				return R.raw.track03;
			} else if (sound.contentEquals("04")) {
				return R.raw.track04;
			} else if (sound.contentEquals("05")) {
				return R.raw.track05;
			} else if (sound.contentEquals("06")) {
				return R.raw.track06;
			} else if (sound.contentEquals("07")) {
				return R.raw.track07;
			} else if (sound.contentEquals("08")) {
				return R.raw.track08;
			} else if (sound.contentEquals("09")) {
				return R.raw.track09;
			} else if (sound.contentEquals("10")) {
				return R.raw.track10;
			} else if (sound.contentEquals("11")) {
				return R.raw.track11;
			} else if (sound.contentEquals("12")) {
				return R.raw.track12;
			} else if (sound.contentEquals("13")) {
				return R.raw.track13;
			} else if (sound.contentEquals("14")) {
				return R.raw.track14;
			} else if (sound.contentEquals("15")) {
				return R.raw.track15;
			} else if (sound.contentEquals("16")) {
				return R.raw.track16;
			}			
		}
		
		return -1;
	}
}
