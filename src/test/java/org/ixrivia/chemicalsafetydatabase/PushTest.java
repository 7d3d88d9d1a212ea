/*
 * Drives push messages along the manifest path: a RECEIVE broadcast reaches the receiver, which
 * starts the push service, and the tests then run that service by hand. push builds the broadcast,
 * runStartedServices delivers it and handles each started service, and notifications returns the
 * manager the tests inspect. The tests check three things. A message is stored, notified and
 * listed in the news screen. With push switched off, a message is stored without a notification.
 * Registration happens on the first start only.
 */
package org.ixrivia.chemicalsafetydatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gcm.GCMRegistrar;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTest {

    /** Runs the push service for the broadcasts that reached the manifest's receiver. */
    static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        // Idling the main looper delivers pending broadcasts, whose receiver queues the service
        // starts drained below.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            // Each queued start is handled synchronously by a new service instance until none
            // remain.
            Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
        }
    }

    /** A message as the push server delivers it to the device. */
    static void push(String title, String message) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // The package name is added as category, the same way GCMRegistrar.register tags its
        // broadcast.
        intent.addCategory(app.getPackageName());
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        app.sendBroadcast(intent);
        runStartedServices();
    }

    static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void aPushedMessageIsStoredNotifiedAndListedInNews() throws Exception {
        ListActivity list = openList(ChemicalDatabase.OBJECT_TYPE_LAC);
        push("New labels", "Labels for 2014 are out.");

        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("New labels", shadowOf(notification).getContentTitle());
        // The notification's pending intent must lead to NewsActivity.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NewsActivity.class.getName(), opens.getComponent().getClassName());

        tap(list.findViewById(R.id.buttonBarButton4), 1);
        NewsActivity news = next(list, NewsActivity.class);
        assertEquals("New labels", row(news, R.id.news_listView1, 2, 0));
        // The pushed message is listed above the earlier Welcome row.
        assertEquals("Welcome", row(news, R.id.news_listView1, 2, 1));
        // No close-guard error may come from getNews, so the news query has to release what it
        // opens.
        for (Throwable open : ShadowCloseGuard.getErrors()) {
            assertFalse(Arrays.toString(open.getStackTrace()).contains("getNews"));
        }
    }

    @Test
    public void withPushOffAMessageIsStoredAndNotNotified() throws Exception {
        ListActivity list = openList(ChemicalDatabase.OBJECT_TYPE_LAC);
        tap(list.findViewById(R.id.buttonBarButton5), 1);
        SettingsActivity settings = next(list, SettingsActivity.class);
        // One click on the push checkbox turns push off, because the test then expects no
        // notification.
        settings.findViewById(R.id.checkBoxPush).performClick();

        push("Quiet", "Not shown.");
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        assertEquals("Quiet", PushDatabase.getInstance(list).getNews()[0][0]);
    }

    @Test
    public void theStartRegistersTheDeviceOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class).setup();
        runStartedServices();
        String id = GCMRegistrar.getRegistrationId(app);
        assertTrue(id.length() > 0);

        // A second start with an id already stored must start no registration service and keep the
        // same id.
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(id, GCMRegistrar.getRegistrationId(app));
    }
}
