/*
 * Checks the list screen: its title and rows for a type, and the search box narrowing rows by name
 * regardless of case. It also checks the display form of some names and detail texts, and that the
 * home button closes the screen. The row helper is given 6 before and after filtering, 2 for ACID
 * and 0 for xyz.
 */
package org.ixrivia.chemicalsafetydatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.SearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest extends AppTest {

    @Test
    public void listsTheTypeAndSearchFiltersByName() throws Exception {
        setEnglish();
        ListActivity list = openList(ChemicalDatabase.OBJECT_TYPE_LAC);
        assertEquals("Chemicals", list.getTitle());
        assertEquals("Acetone", row(list, R.id.listView1, 6, 0));

        SearchView search = (SearchView) list.findViewById(R.id.searchView1);
        search.setQuery("ACID", false);
        Thread.sleep(500); // the search has run, but its rows are not shown yet
        ((ListView) list.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
        assertEquals("Acetone", CrossActivityState.title);
        assertEquals("Sulphuric acid", row(list, R.id.listView1, 2, 0));
        assertEquals("Picric acid", row(list, R.id.listView1, 2, 1));
        search.setQuery("xyz", false);
        row(list, R.id.listView1, 0, 0);
        // An empty query brings the full list back.
        search.setQuery("", false);
        row(list, R.id.listView1, 6, 0);
    }

    @Test
    public void namesArePatchedForDisplay() throws Exception {
        setEnglish();
        ListActivity list = openList(ChemicalDatabase.OBJECT_TYPE_DG);
        assertEquals("Dangerous Goods", list.getTitle());
        assertEquals("Portable Spirits", row(list, R.id.listView1, 6, 1));
        assertEquals("Cotton (raw)", row(list, R.id.listView1, 6, 2));
        ChemicalDatabase db = ChemicalDatabase.instance;
        // Index 4 of the detail texts of items 3 and 6 holds a note reference, compared with its
        // English and Chinese parts together.
        assertEquals("See ( info ) Note 1 請參閱 [ 資料 ] 第1項附註",
                db.getObjectDetailTexts(3, ChemicalDatabase.OBJECT_TYPE_DG)[4]);
        assertEquals("See ( info ) Note 2 請參閱 [ 資料 ] 第2項附註",
                db.getObjectDetailTexts(6, ChemicalDatabase.OBJECT_TYPE_DG)[4]);
    }

    @Test
    public void homeReturnsToTheMainMenu() throws Exception {
        ListActivity list = openList(ChemicalDatabase.OBJECT_TYPE_OEL);
        // Tapping home must finish the list rather than start another screen.
        tap(list.findViewById(R.id.buttonBarButton0), 1);
        assertTrue(list.isFinishing());
    }
}
