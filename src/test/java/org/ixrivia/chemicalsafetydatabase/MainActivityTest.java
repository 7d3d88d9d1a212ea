/*
 * Checks the main menu image: a touch on each of its three horizontal bands starts ListActivity
 * for the matching type. It also checks that the database file is created on the first start and
 * reused by later starts.
 */
package org.ixrivia.chemicalsafetydatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    @Test
    public void eachBandOfTheMenuOpensTheListOfItsType() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(new File(ChemicalDatabase.DATABASE_PATH + "chemicals_20140130.sqlite").exists());
        final ImageView menu = (ImageView) main.findViewById(R.id.imageView1);
        String[] types = {ChemicalDatabase.OBJECT_TYPE_LAC, ChemicalDatabase.OBJECT_TYPE_DG,
                ChemicalDatabase.OBJECT_TYPE_OEL};
        for (int band = 0; band < 3; band++) {
            // This is the centre of band n of three equal bands: with a height of 600, bands 0, 1
            // and 2 are touched at 100, 300 and 500.
            float y = menu.getHeight() * (band * 2 + 1) / 6f;
            // Touches are dropped while the splash or a switch runs: touch again until one starts.
            while (shadowOf(main).peekNextStartedActivity() == null) {
                tap(menu, y);
                // Each touch gets up to 2.5 seconds to start an activity before the loop touches
                // again.
                final long end = System.currentTimeMillis() + 2500;
                waitUntil(new Callable<Boolean>() {
                    public Boolean call() {
                        return shadowOf(main).peekNextStartedActivity() != null
                                || System.currentTimeMillis() > end;
                    }
                });
            }
            // getNextStartedActivity removes the intent, so the next band's loop begins with
            // nothing pending.
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(ListActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(types[band], CrossActivityState.objectTypeOrPage);
        }
    }

    @Test
    public void laterStartsOpenTheCopyInsteadOfTheBundledFile() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        ChemicalDatabase.instance.addHistory(1, ChemicalDatabase.OBJECT_TYPE_LAC);
        // The history row written after the first start is still found after the second, so the
        // second start kept the existing file instead of replacing it with the bundled one.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("Acetone", ChemicalDatabase.instance.getHistories()[0][2]);
    }
}
