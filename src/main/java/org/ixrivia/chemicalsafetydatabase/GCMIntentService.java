/*
 * Handles the push-message callbacks of the GCM client library for this app.
 * ensureDeviceRegistered starts registration, and the library then reports the result through
 * onRegistered or onError, which only log it. onMessage stores every incoming title and message in
 * PushDatabase, and posts a notification that opens NewsActivity only when the push setting is on.
 */
package org.ixrivia.chemicalsafetydatabase;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

/**
 * Receives the device's push messages: each one is stored as news and, while push is on in the
 * settings, shown as a notification that opens NewsActivity.
 */
public class GCMIntentService extends GCMBaseIntentService {

    /**
     * Passed both to the superclass and to GCMRegistrar.register.
     */
    static final String SENDER_ID = "chemicalsafetydatabase";
    private static final String TAG = "GCMIntentService";
    /**
     * One fixed id, so each new notification replaces the previous one and only the latest message
     * stays in the tray.
     */
    private static final int NOTIFICATION_ID = 1;

    public GCMIntentService() {
        super(SENDER_ID);
    }

    /**
     * Registers the device for push messages unless it already has a registration id.
     */
    public static void ensureDeviceRegistered(Context context) {
        // GCMRegistrar reports an empty id until registration has succeeded. register only starts
        // the request, and its outcome arrives later in onRegistered or onError.
        if (GCMRegistrar.getRegistrationId(context).equals("")) {
            GCMRegistrar.register(context, SENDER_ID);
        } else {
            Log.v(TAG, "Already registered");
        }
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        String title = intent.getStringExtra("title");
        String message = intent.getStringExtra("message");
        // The news is saved before the setting is checked, so NewsActivity lists it even when
        // notifications are off.
        PushDatabase.getInstance(context).addNews(title, message);

        if (SettingsActivity.getPushEnabled(context)) {
            // The fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent for every
            // notification.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    new Intent(context, NewsActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
            // setAutoCancel removes the notification once it is tapped. getNotification is the
            // builder's older name for build.
            Notification notification = new Notification.Builder(context)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .getNotification();
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                    .notify(NOTIFICATION_ID, notification);
        }
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.i(TAG, "Device registered: " + registrationId);
    }

    @Override
    protected void onError(Context context, String errorId) {
        Log.e(TAG, "Registration error: " + errorId);
    }
}
