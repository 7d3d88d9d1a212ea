package org.ixrivia.chemicalsafetydatabase;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Drives the app as a user does: waits out its threads, touches views, follows started activities. */
abstract class AppTest {

    /** Each test starts as a new install: no copied databases, no open push database. */
    @Before
    public void freshInstall() throws Exception {
        File[] files = new File(ChemicalDatabase.DATABASE_PATH).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
        Field push = PushDatabase.class.getDeclaredField("instance");
        push.setAccessible(true);
        push.set(null, null);
    }

    /** Starts the app, then opens the list of a type as the main menu does. */
    static ListActivity openList(String type) {
        Robolectric.buildActivity(MainActivity.class).setup();
        CrossActivityState.objectTypeOrPage = type;
        return Robolectric.buildActivity(ListActivity.class).setup().get();
    }

    static void setEnglish() {
        SettingsActivity.setChinese(RuntimeEnvironment.getApplication(), false);
    }

    static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    static void tap(View v, float y) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that the given one started last, as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("started " + intent, intent != null
                && intent.getComponent().getClassName().equals(cls.getName()));
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits until the list shows count rows, then returns the text of the row at index. */
    static String row(Activity activity, int list, final int count, int index) throws Exception {
        final ListView lv = (ListView) activity.findViewById(list);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return lv.getAdapter() != null && lv.getAdapter().getCount() == count;
            }
        });
        if (count == 0) {
            return null;
        }
        View row = lv.getAdapter().getView(index, null, lv);
        return ((TextView) row.findViewById(R.id.list_hist_textView1)).getText().toString();
    }
}
