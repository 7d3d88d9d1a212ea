/*
 * Reads every stored news row from PushDatabase on each resume and wraps them in a new
 * ArrayAdapter. The adapter shows each row's title and message in the medium-size row layout. It
 * does not follow the font-size setting that the history list uses.
 */
package org.ixrivia.chemicalsafetydatabase;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Lists the pushed news stored in PushDatabase, newest first; refreshed on each resume so news
 * that arrived meanwhile shows.
 */
public class NewsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SettingsActivity.updateActivityLocale(this);
        setContentView(R.layout.activity_news);
        setTitle(R.string.title_activity_news);
        getActionBar().setBackgroundDrawable(new ColorDrawable(CrossActivityState.typeColor));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each row holds title, message and created.
        final String[][] news = PushDatabase.getInstance(this).getNews();
        ((ListView) findViewById(R.id.news_listView1)).setAdapter(new ArrayAdapter<String[]>(
                this, R.layout.list_news_medium, news) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A row is inflated only when the list has none to reuse.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.list_news_medium,
                            parent, false);
                }
                ((TextView) convertView.findViewById(R.id.list_hist_textView1))
                        .setText(news[position][0]);
                ((TextView) convertView.findViewById(R.id.list_hist_textView2))
                        .setText(news[position][1]);
                return convertView;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.news, menu);
        return true;
    }
}
