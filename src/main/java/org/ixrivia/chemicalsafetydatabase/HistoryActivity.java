/*
 * Keeps the histories array and the ListView adapter in step. refresh reloads both on each resume
 * and after each deletion, and the item click and context-menu handlers index histories by list
 * position. A tap copies the row's id, type and name into CrossActivityState and brings
 * DetailActivity to the front. The deletions go through ChemicalDatabase.instance and are then
 * followed by refresh.
 */
package org.ixrivia.chemicalsafetydatabase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Lists the objects opened from a list, newest first. A tap opens the object's details again, a
 * long press offers to delete one row, and the menu deletes all rows after a confirmation.
 */
public class HistoryActivity extends Activity {

    /**
     * Rows of ChemicalDatabase.getHistories(): history_id, substance_id, ename, cname,
     * section_id, type, timestamp. Indexes match list positions.
     */
    private String[][] histories;
    private ListView lv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SettingsActivity.updateActivityLocale(this);
        setContentView(R.layout.activity_history);
        setTitle(R.string.title_activity_history);
        getActionBar().setBackgroundDrawable(new ColorDrawable(CrossActivityState.typeColor));

        lv = (ListView) findViewById(R.id.history_listView1);
        // Without this, a long press would not open the history_context menu handled in
        // onContextItemSelected.
        registerForContextMenu(lv);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Safe to index by position because refresh always replaces histories and the
                // adapter together.
                String[] row = histories[position];
                CrossActivityState.objectId = Long.parseLong(row[1]);
                CrossActivityState.objectTypeOrPage = row[5];
                // The language is read at tap time, so the title matches the current setting.
                CrossActivityState.title =
                        row[SettingsActivity.isChinese(HistoryActivity.this) ? 3 : 2];

                Intent myIntent = new Intent(HistoryActivity.this, DetailActivity.class);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(myIntent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    private void refresh() {
        // Re-queried in full on every call, so deletions and entries added from other screens
        // show.
        histories = ChemicalDatabase.instance.getHistories();
        final boolean isChinese = SettingsActivity.isChinese(this);
        int i = SettingsActivity.getFontSize(this);
        // Font-size setting 1 picks the small rows and 3 the large ones. Any other value, such as
        // 2, gives the medium rows.
        final int layout = i == 1 ? R.layout.list_history_small
                : i == 3 ? R.layout.list_history_large : R.layout.list_history_medium;
        lv.setAdapter(new ArrayAdapter<String[]>(this, layout, histories) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows scrolled out of view are reused, and a row is inflated only when none is
                // given.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(layout, parent, false);
                }
                String[] row = histories[position];
                ((TextView) convertView.findViewById(R.id.list_hist_textView1))
                        .setText(row[isChinese ? 3 : 2]);
                ((TextView) convertView.findViewById(R.id.list_hist_textView2))
                        .setText(typeName(row[5]));
                ((TextView) convertView.findViewById(R.id.list_hist_textView3))
                        .setText(row[6]);
                return convertView;
            }
        });
    }

    /**
     * Any type other than dangerous goods or exposure limits, including the chemical type, shows
     * the all-chemicals label.
     */
    private int typeName(String type) {
        if (type.equals(ChemicalDatabase.OBJECT_TYPE_DG)) {
            return R.string.dangerous_goods;
        } else if (type.equals(ChemicalDatabase.OBJECT_TYPE_OEL)) {
            return R.string.occupational_exposure_limits;
        }
        return R.string.label_all_chemicals;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.history, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only delete-all is handled here; every other item goes to the default handling.
        if (item.getItemId() != R.id.action_delete_all) {
            return super.onOptionsItemSelected(item);
        }
        new AlertDialog.Builder(this)
                .setMessage(R.string.are_you_sure)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs only on Yes. The No button has no listener, so it just closes the
                        // dialog.
                        ChemicalDatabase.instance.deleteHistories();
                        // onResume does not run after a dialog, so the list must be reloaded here
                        // to show the empty history.
                        refresh();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.history_context, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.action_delete) {
            return super.onContextItemSelected(item);
        }
        // The position of the long-pressed row selects the entry, and its column 0, history_id, is
        // what gets deleted.
        int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
        ChemicalDatabase.instance.deleteHistory(histories[position][0]);
        // Reloads so that list positions match the shortened histories array again.
        refresh();
        return true;
    }
}
