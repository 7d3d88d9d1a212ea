/*
 * Looks up the launcher class from the package manager instead of naming it, so the run follows
 * what the manifest declares. It prints the started screen, the database path and the push
 * registration id before touching the menu.
 */
package org.ixrivia.chemicalsafetydatabase;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric as a device does: the manifest's launcher activity, then a touch
 * on the top band of the main menu. Not part of the suite: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Started " + launcher.getSimpleName() + ": " + main.getTitle());
        System.out.println("Database: " + ChemicalDatabase.DATABASE_PATH);
        // Handles the registration that the start queued, so the printed id is filled in.
        PushTest.runStartedServices();
        System.out.println("Push registration id: " + GCMRegistrar.getRegistrationId(app));

        ImageView menu = (ImageView) main.findViewById(R.id.imageView1);
        while (shadowOf(main).peekNextStartedActivity() == null) {
            // A sixth of the height is the centre of the top band of three; touches repeat every
            // half second because they are dropped while the splash runs.
            tap(menu, menu.getHeight() / 6f);
            Thread.sleep(500);
        }
        // Takes the list screen that the touch started and prints its title and first row.
        ListActivity list = next(main, ListActivity.class);
        System.out.println("Top band opened " + list.getTitle() + ", first row: "
                + row(list, R.id.listView1, 6, 0));
    }
}
