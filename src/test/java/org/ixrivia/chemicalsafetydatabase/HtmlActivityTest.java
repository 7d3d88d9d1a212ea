/*
 * Checks that the info, links, about and disclaimer buttons open HtmlActivity with the title and
 * bundled asset page of the language set at that moment. assertPage presses a button and takes the
 * activity it started. It compares that activity's title and the URL last loaded into its WebView,
 * then reads the asset itself to see that the page holds a known phrase. The test covers the
 * English pages first, then switches to Chinese and reaches the about and disclaimer pages through
 * the settings screen.
 */
package org.ixrivia.chemicalsafetydatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HtmlActivityTest extends AppTest {

    /** Opens the page that the view's button starts and checks its title and bundled page. */
    static void assertPage(Activity from, int button, String title, String page, String text)
            throws Exception {
        // Buttons on a list screen are pressed with the shared tap helper; buttons on other
        // screens get a plain click.
        if (from instanceof ListActivity) {
            tap(from.findViewById(button), 1);
        } else {
            from.findViewById(button).performClick();
        }
        HtmlActivity html = next(from, HtmlActivity.class);
        assertEquals(title, html.getTitle());
        assertEquals("file:///android_asset/" + page,
                shadowOf((WebView) html.findViewById(R.id.webView1)).getLastLoadedUrl());
        // The \\A delimiter matches only at the start of input, so next() returns the whole asset
        // as one string.
        String content = new Scanner(html.getAssets().open(page), "UTF-8").useDelimiter("\\A").next();
        assertTrue(page, content.contains(text));
    }

    @Test
    public void infoLinksAboutAndDisclaimerShowTheirPagesInTheSetLanguage() throws Exception {
        setEnglish();
        ListActivity lac = openList(ChemicalDatabase.OBJECT_TYPE_LAC);
        assertPage(lac, R.id.buttonBarButton1, "Info", "LAC_eng.html", "hazard symbol");
        assertPage(lac, R.id.buttonBarButton3, "Links", "link_eng.html", "Labour Department");
        ListActivity oel = openList(ChemicalDatabase.OBJECT_TYPE_OEL);
        assertPage(oel, R.id.buttonBarButton1, "Info", "OEL_eng.html", "STEL");

        // The language is switched from an already open list but checked on a list opened
        // afterwards.
        SettingsActivity.setChinese(lac, true);
        ListActivity dg = openList(ChemicalDatabase.OBJECT_TYPE_DG);
        assertPage(dg, R.id.buttonBarButton1, "資料", "DG_chi.html", "危險品");
        assertPage(dg, R.id.buttonBarButton3, "連結", "link_chi.html", "勞工處");

        tap(dg.findViewById(R.id.buttonBarButton5), 1);
        SettingsActivity settings = next(dg, SettingsActivity.class);
        assertPage(settings, R.id.buttonAbout, "關於", "about_chi.html", "化學品安全資料庫");
        assertPage(settings, R.id.buttonDisclaimer, "免責聲明", "Disclaimer_chi.html", "只供參考");
    }
}
