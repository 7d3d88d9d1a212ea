/*
 * Shows a searchable list of every row of one database type, colours the screen by that type, and
 * opens a row's details or one of the button-bar screens. onCreate reads the type from
 * CrossActivityState, loads all rows once into allData, and wires the search box so each text
 * change calls search. search filters allData by the name column for the current language on a
 * low-priority thread, then on the UI thread stores the result in viewingData and installs a new
 * adapter. The semaphore makes each search wait until the previous one has set its adapter. Other
 * screens get their input through CrossActivityState fields written just before startActivity.
 */
package org.ixrivia.chemicalsafetydatabase;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

/**
 * Lists the objects of one database type, chosen by CrossActivityState.objectTypeOrPage when
 * created, and hands the chosen item to DetailActivity through CrossActivityState.
 */
public class ListActivity extends Activity {

    /**
     * Every row of the current type as returned by getObjects. Column 0 is parsed as a numeric id,
     * column 1 is the English name and column 2 the Chinese name. Set once in onCreate before the
     * first search is posted, and only read afterwards.
     */
    private String[][] allData;
    /**
     * Rows currently shown, in the same order as the adapter's items. Assigned only on the UI
     * thread inside search, and null until the first search has run there.
     */
    private String[][] viewingData;

    /**
     * Single permit, taken on the worker thread at the start of a search and given back on the UI
     * thread after the adapter is set. A later search therefore cannot start filtering until the
     * earlier one has shown its results.
     */
    private Semaphore mutex = new Semaphore(1);

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Kept separately because CrossActivityState.objectTypeOrPage is overwritten by this
     * activity's own buttons (the info and links pages store file names there).
     */
    private String objectType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SettingsActivity.updateActivityLocale(this);
        this.setContentView(R.layout.activity_list);

        // Identify database type, change labels and filters accordingly
        objectType = CrossActivityState.objectTypeOrPage;
        // If objectTypeOrPage matches none of the three types, typeColor keeps its previous value
        // and the title is left unchanged.
        if (objectType.equals(ChemicalDatabase.OBJECT_TYPE_LAC)) {
            // Colour is stored in CrossActivityState as well as applied here, so other screens can
            // read it too. For example, the DG type gives red and the dangerous goods title.
            CrossActivityState.typeColor = Color.parseColor("#1076bc");// blue
            setTitle(R.string.label_all_chemicals);
        } else if (objectType.equals(ChemicalDatabase.OBJECT_TYPE_DG)) {
            CrossActivityState.typeColor = Color.parseColor("#bf202f");// red
            setTitle(R.string.dangerous_goods);
        } else if (objectType.equals(ChemicalDatabase.OBJECT_TYPE_OEL)) {
            CrossActivityState.typeColor = Color.parseColor("#106939");// green
            setTitle(R.string.occupational_exposure_limits);
        }

        // Set the required color
        ((LinearLayout) findViewById(R.id.buttonBar)).setBackgroundColor(
                CrossActivityState.typeColor);
        // The action bar takes the same type colour as the button bar, wrapped in a drawable.
        getActionBar().setBackgroundDrawable(
                new ColorDrawable(CrossActivityState.typeColor));

        // Open the details of the selected item
        final ListView lv = ((ListView) findViewById(R.id.listView1));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // ArrayAdapter reports an item's position as its id, so id indexes viewingData
                // directly. viewingData was set together with the adapter, so the index always
                // names the tapped row.
                ChemicalDatabase.instance.addHistory(
                        Long.parseLong(viewingData[(int) id][0]), objectType);

                Intent myIntent = new Intent(ListActivity.this,
                        DetailActivity.class);

                // An existing DetailActivity instance is brought to the front instead of a new one
                // being stacked.
                myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                CrossActivityState.objectId =
                        Long.parseLong(viewingData[(int) id][0]);
                // Written back because the info or links buttons may have left a page file name in
                // this field.
                CrossActivityState.objectTypeOrPage = objectType;
                // The title uses the same name column that the list shows: column 2 in Chinese,
                // column 1 otherwise.
                if (SettingsActivity.isChinese(ListActivity.this)) {
                    CrossActivityState.title = viewingData[(int) id][2];
                } else {
                    CrossActivityState.title = viewingData[(int) id][1];
                }
                startActivity(myIntent);
            }
        });

        // Search bar
        allData = ChemicalDatabase.instance.getObjects(objectType);
        SearchView sv = ((SearchView) findViewById(R.id.searchView1));
        // Filtering runs on every text change, so submit needs no work. Returning true marks the
        // submit as handled.
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke starts its own worker thread; the threads take turns on the
                // mutex.
                search(newText);
                return true;
            }
        });

        // Display all
        lv.post(new Runnable() {
            @Override
            public void run() {
                // An empty query skips filtering and shows all of allData, giving the initial full
                // list.
                search("");
            }
        });

        // Listeners for the various buttons in the buttonbar
        // Homepage
        RelativeLayout r = (RelativeLayout) findViewById(R.id.buttonBarButton0);
        r.setOnTouchListener(new ButtonBarTouchListener(r,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Home only ends this activity, returning to whatever screen is below it.
                        finish();
                    }
                }));

        // Info
        RelativeLayout r1 = (RelativeLayout) findViewById(R.id.buttonBarButton1);
        r1.setOnTouchListener(new ButtonBarTouchListener(r1,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent myIntent = new Intent(ListActivity.this,
                                HtmlActivity.class);

                        // The page is chosen by type and language. For example, DG in Chinese
                        // gives DG_chi.html. The page name travels to HtmlActivity in
                        // objectTypeOrPage, replacing the type stored there.
                        myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                        // Assign required file name according to database type
                        // and change language with preference settings
                        if (objectType == ChemicalDatabase.OBJECT_TYPE_LAC) {
                            if (SettingsActivity
                                    .isChinese(ListActivity.this)) {
                                CrossActivityState.objectTypeOrPage = "LAC_chi.html";
                            } else {
                                CrossActivityState.objectTypeOrPage = "LAC_eng.html";
                            }
                        } else if (objectType == ChemicalDatabase.OBJECT_TYPE_DG) {
                            if (SettingsActivity
                                    .isChinese(ListActivity.this)) {
                                CrossActivityState.objectTypeOrPage = "DG_chi.html";
                            } else {
                                CrossActivityState.objectTypeOrPage = "DG_eng.html";
                            }
                        } else if (objectType == ChemicalDatabase.OBJECT_TYPE_OEL) {
                            if (SettingsActivity
                                    .isChinese(ListActivity.this)) {
                                CrossActivityState.objectTypeOrPage = "OEL_chi.html";
                            } else {
                                CrossActivityState.objectTypeOrPage = "OEL_eng.html";
                            }
                        }
                        // The title is the localized info label, not the type's name.
                        CrossActivityState.title =
                                getResources().getString(R.string.info);
                        startActivity(myIntent);
                    }
                }));

        // View History
        RelativeLayout r2 = (RelativeLayout) findViewById(R.id.buttonBarButton2);
        r2.setOnTouchListener(new ButtonBarTouchListener(r2,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent myIntent = new Intent(ListActivity.this,
                                HistoryActivity.class);

                        myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                        startActivity(myIntent);
                    }
                }));

        // Links
        RelativeLayout r3 = (RelativeLayout) findViewById(R.id.buttonBarButton3);
        r3.setOnTouchListener(new ButtonBarTouchListener(r3,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent myIntent = new Intent(ListActivity.this,
                                HtmlActivity.class);
                        myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                        // The links page depends only on language, not on the database type.
                        if (SettingsActivity.isChinese(ListActivity.this)) {
                            CrossActivityState.objectTypeOrPage = "link_chi.html";
                        } else {
                            CrossActivityState.objectTypeOrPage = "link_eng.html";
                        }
                        CrossActivityState.title =
                                getResources().getString(R.string.link);
                        startActivity(myIntent);
                    }
                }));

        // News
        RelativeLayout r4 = (RelativeLayout) findViewById(R.id.buttonBarButton4);
        r4.setOnTouchListener(new ButtonBarTouchListener(r4,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent myIntent = new Intent(ListActivity.this,
                                NewsActivity.class);
                        myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                        startActivity(myIntent);
                    }
                }));

        // Settings
        RelativeLayout r5 = (RelativeLayout) findViewById(R.id.buttonBarButton5);
        r5.setOnTouchListener(new ButtonBarTouchListener(r5,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent myIntent = new Intent(ListActivity.this,
                                SettingsActivity.class);

                        myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                        startActivity(myIntent);
                    }
                }));
    }

    /**
     * Turns a button-bar area into a button. It is tinted cyan on press and cleared on release,
     * and the click action runs on release. Because onTouch returns true for every event, this
     * listener handles the whole touch itself.
     */
    class ButtonBarTouchListener implements View.OnTouchListener {
        RelativeLayout parent;
        View.OnClickListener onClick;

        public ButtonBarTouchListener(RelativeLayout parent,
                                      View.OnClickListener onClick) {
            this.parent = parent;
            this.onClick = onClick;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                parent.setBackgroundColor(Color.CYAN);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                parent.setBackgroundColor(Color.TRANSPARENT);
                // The touched view is passed as the click's argument.
                onClick.onClick(v);
            }
            return true;
        }
    }

    // Search function
    private void search(final String s) {
        final ListView lv = ((ListView) findViewById(R.id.listView1));
        // Low thread priority keeps filtering of a long list from competing with the UI thread.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocks until the previous search's UI runnable has released the permit.
                mutex.acquireUninterruptibly();
                final String[][] found;
                // Only the exact empty string skips filtering. A query of spaces trims to "" in
                // the comparison below, and every name contains "", so all rows match.
                if (!s.equals("")) {
                    ArrayList<String[]> rows = new ArrayList<String[]>();
                    if (SettingsActivity.isChinese(ListActivity.this)) {
                        for (String[] data : allData) {
                            // Case-insensitive substring match on the Chinese name column, with
                            // surrounding spaces removed from the query.
                            if (data[2].toLowerCase().contains(
                                    s.toLowerCase().trim())) {
                                rows.add(data);
                            }
                        }
                    } else {
                        for (String[] data : allData) {
                            // Example: the query " Acid " becomes "acid" and matches a row named
                            // "Acetic acid", because that name, lower-cased, contains "acid".
                            if (data[1].toLowerCase().contains(
                                    s.toLowerCase().trim())) {
                                rows.add(data);
                            }
                        }
                    }
                    // Matches keep the order they have in allData.
                    found = rows.toArray(new String[0][]);
                } else {
                    // No filter: viewingData becomes the allData array itself.
                    found = allData;
                }

                // Set font size
                lv.post(new Runnable() {
                    @Override
                    public void run() {
                        // Set on the UI thread with the adapter, so a click indexes the rows shown.
                        viewingData = found;
                        // getNameList reads viewingData, so viewingData must be assigned just
                        // above first.
                        final String[][] names = getNameList();
                        int layout = 0;
                        // Font setting 1, 2 or 3 selects the small, medium or large row layout.
                        int i = SettingsActivity.getFontSize(ListActivity.this);
                        if (i == 1) {
                            layout = R.layout.list_small;
                        } else if (i == 2) {
                            layout = R.layout.list_medium;
                        } else if (i == 3) {
                            layout = R.layout.list_large;
                        }
                        final int flayout = layout;
                        // getView is overridden to write the name string into list_hist_textView1.
                        // Without it, ArrayAdapter would show each String[] item through its
                        // toString.
                        ArrayAdapter<String[]> aa = new ArrayAdapter<String[]>(
                                ListActivity.this, layout, names) {
                            @Override
                            public View getView(int position, View convertView,
                                                ViewGroup parent) {
                                // Recycled row views are reused; a layout is inflated only when
                                // there is none to reuse.
                                if (convertView == null) {
                                    convertView = getLayoutInflater().inflate(
                                            flayout, parent, false);
                                }
                                ((TextView) convertView
                                        .findViewById(R.id.list_hist_textView1))
                                        .setText(names[position][0]);
                                return convertView;
                            }
                        };
                        // Each search replaces the whole adapter rather than changing the old one.
                        lv.setAdapter(aa);
                        // The permit is given back here, not in the worker, so it also covers
                        // updating the list.
                        mutex.release();
                    }
                });
            }
        });
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }

    /**
     * Builds one-element rows holding the name in the current language. For example, a viewingData
     * row {"12", "Acetone", chineseName} becomes {"Acetone"} in English. The result has the same
     * length and order as viewingData, so positions line up with clicks.
     */
    private String[][] getNameList() {
        boolean isChinese = SettingsActivity.isChinese(ListActivity.this);
        String[][] list = new String[viewingData.length][];
        for (int i = 0; i < list.length; i++) {
            list[i] = new String[]{viewingData[i][isChinese ? 2 : 1]};
        }
        return list;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.list, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

}
