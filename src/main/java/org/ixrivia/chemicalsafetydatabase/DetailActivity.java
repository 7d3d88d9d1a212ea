/*
 * Builds a read-only detail screen for one record of the chemical database, using the object id,
 * type, title and colour that the calling screen left in CrossActivityState. onCreate sets the
 * layout and action-bar colour once. onResume queries ChemicalDatabase.instance and appends
 * headings, texts and hazard images to one LinearLayout through the add helpers, with a different
 * set of sections for each of the three object types. For chemicals, addClassifications also adds
 * a button that writes the collected symbols back into CrossActivityState before starting
 * ChooseLabelActivity.
 */
package org.ixrivia.chemicalsafetydatabase;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Shows the details of the object in CrossActivityState (objectId, objectTypeOrPage its type,
 * title its name) in the set language. The view is filled on each resume, as REORDER_TO_FRONT
 * brings back an existing instance for another object.
 */
public class DetailActivity extends Activity {

    /**
     * Container that every add helper appends to; onResume empties it before rebuilding.
     */
    private LinearLayout layout;
    /**
     * Set at the start of each onResume. addClassifications and decodeRemarks read it to pick the
     * Chinese or English column, so they give correct text only after that.
     */
    private boolean isChinese;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so any locale change it makes applies to the inflated
        // layout.
        SettingsActivity.updateActivityLocale(this);
        setContentView(R.layout.activity_detail);
        // typeColor is read only once here, but addHeading reads it again for every heading.
        getActionBar().setBackgroundDrawable(new ColorDrawable(CrossActivityState.typeColor));
        layout = (LinearLayout) findViewById(R.id.linearLayout1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTitle(CrossActivityState.title);
        // Without this, each resume would append a second copy of the sections below the old ones.
        layout.removeAllViews();
        // Read on every resume, so a language changed in the settings shows when the user comes
        // back.
        isChinese = SettingsActivity.isChinese(this);

        long id = CrossActivityState.objectId;
        String type = CrossActivityState.objectTypeOrPage;
        ChemicalDatabase db = ChemicalDatabase.instance;
        // The English name is patched for display as in the list.
        String name = db.getObjectEnglishAndChineseName(id, type)[isChinese ? 1 : 0];
        // A type that matches none of the three branches leaves the view empty under the title.
        if (type.equals(ChemicalDatabase.OBJECT_TYPE_LAC)) {
            addHeading(R.string.name_of_substance);
            addText(name);
            addHeading(R.string.particular_risks);
            addTexts(db.getChemicalDetailText(id,
                    ChemicalDatabase.CHEMICAL_DETAIL_TEXT_TYPE_RISK, isChinese));
            addHeading(R.string.safety_precautions);
            addTexts(db.getChemicalDetailText(id,
                    ChemicalDatabase.CHEMICAL_DETAIL_TEXT_TYPE_PRECAUTION, isChinese));
            addHeading(R.string.classifications);
            addClassifications(db, id);
        } else if (type.equals(ChemicalDatabase.OBJECT_TYPE_DG)) {
            // dang_goods_id, ename, cname, category, exempt_quantity, label
            String[] row = db.getObjectDetailTexts(id, type);
            addHeading(R.string.name_of_substance);
            addText(name);
            addHeading(R.string.category);
            addText(row[3]);
            addHeading(R.string.exempt_quantity);
            addText(row[4]);
            addHeading(R.string.label);
            addText(row[5]);
            // The label text doubles as a drawable name, so "B2" looks up b2; addImage adds
            // nothing when no drawable matches.
            addImage(drawableNamed(row[5]));
        } else if (type.equals(ChemicalDatabase.OBJECT_TYPE_OEL)) {
            // substanceid, ename, cname, cas_no, twa ppm, twa mg/m3, stel ppm, stel mg/m3,
            // ceiling ppm, ceiling mg/m3, remarks
            String[] row = db.getObjectDetailTexts(id, type);
            addHeading(R.string.chemical);
            addText(name);
            addHeading(R.string.cas_no);
            addText(row[3]);
            addHeading(R.string.twa_ppm_mgm3);
            // Joins the two units into one line, so a missing ceiling shows as "- ppm / - mg/m3".
            addText(limit(row[4], row[5]));
            addHeading(R.string.stel_ppm_mgm3);
            addText(limit(row[6], row[7]));
            addHeading(R.string.ceiling_ppm_mgm3);
            addText(limit(row[8], row[9]));
            addHeading(R.string.remarks);
            addTexts(decodeRemarks(row[10], db.getOelRemarksCodeTable()));
        }
    }

    /**
     * Lists the chemical's classifications, each with its hazard symbol, named by the English
     * text, and offers the label of those symbols.
     */
    private void addClassifications(ChemicalDatabase db, final long id) {
        String[] texts = db.getChemicalDetailText(id,
                ChemicalDatabase.CHEMICAL_DETAIL_TEXT_TYPE_CLASSIFICATION, isChinese);
        // The English texts are fetched as well so symbol lookup uses English names in either
        // language. They are indexed by the position in texts, so both queries must return the
        // same rows in the same order.
        String[] english = db.getChemicalDetailText(id,
                ChemicalDatabase.CHEMICAL_DETAIL_TEXT_TYPE_CLASSIFICATION, false);
        final ArrayList<Integer> symbols = new ArrayList<Integer>();
        for (int i = 0; i < texts.length; i++) {
            addText(texts[i]);
            int symbol = drawableNamed(english[i]);
            // getIdentifier gives 0 for an unknown name, so such a classification shows as text
            // only and is left out of the label.
            if (symbol != 0) {
                addImage(symbol);
                symbols.add(symbol);
            }
        }

        Button labelButton = new Button(this);
        labelButton.setText(R.string.email_print_label);
        labelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is written at click time rather than when the view is built, so it
                // overrides whatever another screen stored since then.
                CrossActivityState.labelImages = symbols;
                CrossActivityState.objectId = id;
                CrossActivityState.objectTypeOrPage = ChemicalDatabase.OBJECT_TYPE_LAC;
                Intent myIntent = new Intent(DetailActivity.this, ChooseLabelActivity.class);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(myIntent);
            }
        });
        // The button is added last, so it is always the layout's final child.
        layout.addView(labelButton);
    }

    /**
     * Turns remark codes such as "A2, Skin" into lines "A2: text" from the oel_remarks rows
     * (code, English, Chinese); an unknown code stays as it is.
     */
    private String[] decodeRemarks(String remarks, String[][] codeTable) {
        // A record with no remarks adds no lines under the Remarks heading.
        if (remarks == null) {
            return new String[0];
        }
        // Example: "A1, Skin" splits and trims to "A1" and "Skin", which become "A1: Confirmed
        // human carcinogen" and "Skin: Danger of absorption through the skin".
        String[] codes = remarks.split(",");
        for (int i = 0; i < codes.length; i++) {
            codes[i] = codes[i].trim();
            for (String[] code : codeTable) {
                if (code[0].equals(codes[i])) {
                    codes[i] += ": " + code[isChinese ? 2 : 1];
                }
            }
        }
        return codes;
    }

    private String limit(String ppm, String mgm3) {
        // Either value may be null and then shows as "-"; the unit names come from string
        // resources.
        return (ppm == null ? "-" : ppm) + " " + getString(R.string.ppm) + " / "
                + (mgm3 == null ? "-" : mgm3) + " " + getString(R.string.mgm3);
    }

    private int drawableNamed(String name) {
        // Locale.ENGLISH keeps the lowercasing the same whatever the device locale, to match
        // lowercase resource names.
        return name == null ? 0 : getResources().getIdentifier(
                name.toLowerCase(Locale.ENGLISH), "drawable", getPackageName());
    }

    private void addHeading(int text) {
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setTypeface(null, Typeface.BOLD);
        tv.setTextColor(CrossActivityState.typeColor);
        // 20 pixels above and 4 below set each section apart from the one before it.
        tv.setPadding(0, 20, 0, 4);
        layout.addView(tv);
    }

    private void addText(String text) {
        TextView tv = new TextView(this);
        tv.setText(text);
        layout.addView(tv);
    }

    private void addTexts(String[] texts) {
        for (String text : texts) {
            addText(text);
        }
    }

    private void addImage(int drawable) {
        if (drawable != 0) {
            ImageView iv = new ImageView(this);
            iv.setImageResource(drawable);
            // Lets the view resize its bounds to keep the image's aspect ratio.
            iv.setAdjustViewBounds(true);
            layout.addView(iv);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.detail, menu);
        return true;
    }
}
