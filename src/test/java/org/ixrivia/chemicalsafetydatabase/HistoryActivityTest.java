/*
 * Robolectric tests of the history screen. They view rows of a list to create history entries,
 * open History through the list's button bar and check the order and labels of the rows. They
 * reopen an entry in DetailActivity, delete one row through the long-press menu, and try
 * delete-all with No and then Yes.
 */
package org.ixrivia.chemicalsafetydatabase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest extends AppTest {

    /** Opens rows of the list one after another (a second apart, the timestamps' step), then History. */
    static HistoryActivity viewThenOpenHistory(ListActivity list, int... rows) throws Exception {
        ListView lv = (ListView) list.findViewById(R.id.listView1);
        for (int row : rows) {
            lv.performItemClick(null, row, row);
            // Takes the started DetailActivity intent off the queue, so next() later finds the
            // History intent.
            shadowOf(list).getNextStartedActivity();
            Thread.sleep(1100);
        }
        // buttonBarButton2 is the button that opens History.
        tap(list.findViewById(R.id.buttonBarButton2), 1);
        return next(list, HistoryActivity.class);
    }

    @Test
    public void listsViewedObjectsNewestFirstAndReopensThem() throws Exception {
        setEnglish();
        ListActivity list = openList(ChemicalDatabase.OBJECT_TYPE_DG);
        row(list, R.id.listView1, 6, 0);
        // Rows 0 and 3 are viewed, and the later one, Sulphuric acid, is listed first.
        HistoryActivity history = viewThenOpenHistory(list, 0, 3);
        assertEquals("History", history.getTitle());
        assertEquals("Sulphuric acid", row(history, R.id.history_listView1, 2, 0));
        assertEquals("Petrol", row(history, R.id.history_listView1, 2, 1));
        ListView lv = (ListView) history.findViewById(R.id.history_listView1);
        TextView type = (TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.list_hist_textView2);
        assertEquals("Dangerous Goods", type.getText().toString());

        lv.performItemClick(null, 1, 1);
        DetailActivity detail = next(history, DetailActivity.class);
        assertEquals("Petrol", detail.getTitle());
        // Index 5 of the flattened texts is the exempt-quantity value, after the name, category
        // and their headings.
        assertEquals("20 litres", DetailActivityTest.texts(detail).get(5));
    }

    @Test
    public void longPressDeletesOneRowAndDeleteAllAsksFirst() throws Exception {
        setEnglish();
        ListActivity list = openList(ChemicalDatabase.OBJECT_TYPE_LAC);
        row(list, R.id.listView1, 6, 0);
        HistoryActivity history = viewThenOpenHistory(list, 0, 1, 2);
        ListView lv = (ListView) history.findViewById(R.id.history_listView1);
        row(history, R.id.history_listView1, 3, 0);

        // Long-presses the middle entry, the second row viewed; the newest and oldest should
        // remain.
        lv.getChildAt(1).performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete", menu.getListView().getAdapter().getItem(0).toString());
        // Choosing Delete runs onContextItemSelected for that row.
        shadowOf(menu).clickOnItem(0);
        assertEquals("Methanol", row(history, R.id.history_listView1, 2, 0));
        assertEquals("Acetone", row(history, R.id.history_listView1, 2, 1));

        shadowOf(history).clickMenuItem(R.id.action_delete_all);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure?", shadowOf(ask).getMessage().toString());
        // No leaves both rows in place, which row() confirms by waiting for a count of 2.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        row(history, R.id.history_listView1, 2, 0);

        shadowOf(history).clickMenuItem(R.id.action_delete_all);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A count of 0 makes row() wait for an empty list and return null.
        row(history, R.id.history_listView1, 0, 0);
    }
}
