/*
 * Checks that the language and font size chosen in settings show on list screens opened
 * afterwards, and that Contact us starts a send intent. Before any choice, Chinese and an 18sp row
 * text are in effect. English with Large gives 24sp, and Small gives 14sp.
 */
package org.ixrivia.chemicalsafetydatabase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.TypedValue;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends AppTest {

    static float rowTextSize(ListActivity list) throws Exception {
        // The row helper runs first; then a fresh view for position 0 is built from the adapter
        // and its text size is read in pixels.
        row(list, R.id.listView1, 6, 0);
        ListView lv = (ListView) list.findViewById(R.id.listView1);
        return ((TextView) lv.getAdapter().getView(0, null, lv)
                .findViewById(R.id.list_hist_textView1)).getTextSize();
    }

    static float sp(ListActivity list, int size) {
        // Converts sp to pixels with the display's scaled density, so 18sp at a scaled density of
        // 1.5 is 27 pixels.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                list.getResources().getDisplayMetrics());
    }

    @Test
    public void languageAndFontSizeChangeWhatTheScreensShow() throws Exception {
        ListActivity list = openList(ChemicalDatabase.OBJECT_TYPE_LAC);
        assertEquals("化學品", list.getTitle());
        assertEquals("丙酮", row(list, R.id.listView1, 6, 0));
        // Sizes are compared in pixels, with a tolerance of 0.01.
        assertEquals(sp(list, 18), rowTextSize(list), 0.01);

        tap(list.findViewById(R.id.buttonBarButton5), 1);
        SettingsActivity settings = next(list, SettingsActivity.class);
        assertEquals("設定", settings.getTitle());
        settings.findViewById(R.id.radioButtonEnglish).performClick();
        settings.findViewById(R.id.radioButtonLarge).performClick();

        // The choices are checked on a newly opened list, not on the one already showing.
        list = openList(ChemicalDatabase.OBJECT_TYPE_LAC);
        assertEquals("Chemicals", list.getTitle());
        assertEquals("Home", ((TextView) list.findViewById(R.id.textView0)).getText().toString());
        assertEquals("Acetone", row(list, R.id.listView1, 6, 0));
        assertEquals(sp(list, 24), rowTextSize(list), 0.01);

        tap(list.findViewById(R.id.buttonBarButton5), 1);
        settings = next(list, SettingsActivity.class);
        settings.findViewById(R.id.radioButtonSmall).performClick();
        settings.findViewById(R.id.radioButtonChinese).performClick();
        settings.findViewById(R.id.buttonContactUs).performClick();
        Intent email = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        // The send intent must carry exactly one recipient address.
        assertArrayEquals(new String[] {"contact@safety.example"},
                email.getStringArrayExtra(Intent.EXTRA_EMAIL));

        list = openList(ChemicalDatabase.OBJECT_TYPE_LAC);
        // The Home label follows the language, as the title and rows do.
        assertEquals("主頁", ((TextView) list.findViewById(R.id.textView0)).getText().toString());
        assertEquals("丙酮", row(list, R.id.listView1, 6, 0));
        assertEquals(sp(list, 14), rowTextSize(list), 0.01);
    }
}
