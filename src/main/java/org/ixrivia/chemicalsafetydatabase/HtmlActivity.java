package org.ixrivia.chemicalsafetydatabase;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.webkit.WebView;

/**
 * Shows the asset page named by CrossActivityState.objectTypeOrPage under its title. The page
 * is loaded on each resume, as REORDER_TO_FRONT brings back an existing instance for a new page.
 */
public class HtmlActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SettingsActivity.updateActivityLocale(this);
        setContentView(R.layout.activity_html);
        getActionBar().setBackgroundDrawable(new ColorDrawable(CrossActivityState.typeColor));
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTitle(CrossActivityState.title);
        ((WebView) findViewById(R.id.webView1)).loadUrl("file:///android_asset/"
                + CrossActivityState.objectTypeOrPage);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.html, menu);
        return true;
    }
}
