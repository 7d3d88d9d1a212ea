/*
 * Robolectric tests that go from a list screen into DetailActivity and ChooseLabelActivity the way
 * a user would. They use the AppTest helpers to open lists, wait for rows, click and follow
 * started intents. texts flattens the detail layout into strings for comparison, and call invokes
 * private ChooseLabelActivity methods by reflection to check the PNG density chunk, resizing and
 * text wrapping. The expected strings come from the database bundled with the app.
 */
package org.ixrivia.chemicalsafetydatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest extends AppTest {

    /** Taps the row at index in the list of a type and returns the details it opens. */
    static DetailActivity openDetails(String type, int rows, int index) throws Exception {
        // openList runs MainActivity first and then builds the list for the given type.
        ListActivity list = openList(type);
        // Waits until the list holds the expected number of rows, so the click does not land on an
        // empty list.
        row(list, R.id.listView1, rows, index);
        ListView lv = (ListView) list.findViewById(R.id.listView1);
        lv.performItemClick(null, index, index);
        // next checks that DetailActivity was started and builds it from that intent, as the
        // system would.
        return next(list, DetailActivity.class);
    }

    static List<String> texts(DetailActivity detail) {
        List<String> texts = new ArrayList<String>();
        LinearLayout layout = (LinearLayout) detail.findViewById(R.id.linearLayout1);
        for (int i = 0; i < layout.getChildCount(); i++) {
            View v = layout.getChildAt(i);
            // A Button is a TextView, so the label button shows up by its caption. Images become
            // "image", and anything else becomes "?".
            texts.add(v instanceof TextView ? ((TextView) v).getText().toString()
                    : v instanceof ImageView ? "image" : "?");
        }
        return texts;
    }

    @Test
    public void showsTheDetailsOfEachTypeInTheSetLanguage() throws Exception {
        // English is set first so the expected strings do not depend on an earlier test's
        // language.
        setEnglish();
        DetailActivity lac = openDetails(ChemicalDatabase.OBJECT_TYPE_LAC, 6, 0);
        assertEquals("Acetone", lac.getTitle());
        assertEquals("[Name of Substance, Acetone, Particular Risks, Highly flammable,"
                + " Irritating to eyes, Vapours may cause drowsiness and dizziness, Safety Precautions,"
                + " Keep container in a well-ventilated place, Keep away from sources of ignition - No smoking,"
                + " In case of contact with eyes, rinse immediately with plenty of water and seek medical advice,"
                + " Classifications, Flammable, image, Irritant, image, Email / Print Label]",
                texts(lac).toString());

        // Row 1 of the dangerous-goods list; the exempt quantity is stored with both languages in
        // one text.
        DetailActivity dg = openDetails(ChemicalDatabase.OBJECT_TYPE_DG, 6, 1);
        assertEquals("[Name of Substance, Portable Spirits, Category, 5, Exempt Quantity,"
                + " 250 litres (Also see Dangerous Goods (General)Regulation, Reg.169(2))"
                + " 250 公升 (另見危險品(一般)條例第169(2)條), Label, B2, image]", texts(dg).toString());

        // The empty ceiling checks the "-" placeholders, and the remarks check the decoding of
        // codes into text.
        DetailActivity oel = openDetails(ChemicalDatabase.OBJECT_TYPE_OEL, 5, 1);
        assertEquals("[Chemical, Benzene, CAS No., 71-43-2, TWA, 0.5 ppm / 1.6 mg/m3, STEL,"
                + " 2.5 ppm / 8 mg/m3, Ceiling, - ppm / - mg/m3, Remarks, A1: Confirmed human carcinogen,"
                + " Skin: Danger of absorption through the skin]", texts(oel).toString());

        // Switching to Chinese affects only screens opened afterwards, so a new detail screen is
        // opened.
        SettingsActivity.setChinese(lac, true);
        DetailActivity chinese = openDetails(ChemicalDatabase.OBJECT_TYPE_LAC, 6, 1);
        assertEquals("硫酸", chinese.getTitle());
        assertEquals("[物質名稱, 硫酸, 危險情況, 引致嚴重灼傷]", texts(chinese).subList(0, 4).toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void emailsOrPrintsTheLabelOfAChemical() throws Exception {
        DetailActivity detail = openDetails(ChemicalDatabase.OBJECT_TYPE_LAC, 6, 3);
        LinearLayout layout = (LinearLayout) detail.findViewById(R.id.linearLayout1);
        // The label button is the layout's last child.
        layout.getChildAt(layout.getChildCount() - 1).performClick();
        ChooseLabelActivity choose = next(detail, ChooseLabelActivity.class);

        choose.findViewById(R.id.button5).performClick();
        // With no label chosen yet, button5 starts nothing.
        assertNull(shadowOf(choose).getNextStartedActivity());

        // A real touch on button2 at y = 1 makes the same button5 click start a send intent.
        tap(choose.findViewById(R.id.button2), 1);
        choose.findViewById(R.id.button5).performClick();
        Intent send = shadowOf(choose).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        File file = new File(ChemicalDatabase.DATABASE_PATH + "label.png");
        assertEquals(Uri.fromFile(file), uris.get(0));

        byte[] png = Files.readAllBytes(file.toPath());
        String chunks = new String(png, "ISO-8859-1");
        // Checks that the file written to disk carries the density chunk ahead of the image data.
        assertTrue(chunks.indexOf("pHYs") < chunks.indexOf("IDAT"));
        Bitmap label = BitmapFactory.decodeByteArray(png, 0, png.length);
        // Within the 90 mm box of 1179 x 1062, rounded up to a multiple of 16.
        assertTrue(label.getWidth() <= 1179 + 16 && label.getHeight() <= 1062 + 16);
        // At least one side must fill its rounded-up box: 1179 / 16 * 16 + 16 = 1184 or 1062 / 16
        // * 16 + 16 = 1072.
        assertTrue(label.getWidth() == 1179 / 16 * 16 + 16 || label.getHeight() == 1062 / 16 * 16 + 16);
    }

    /**
     * Invokes the first declared method with that name, ignoring overloads. Boxed arguments are
     * passed to primitive parameters, and a missing name throws NoSuchMethodException.
     */
    static Object call(Object target, String name, Object... args) throws Exception {
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void labelRules() throws Exception {
        CrossActivityState.title = "Acetone";
        ChooseLabelActivity label = Robolectric.buildActivity(ChooseLabelActivity.class).setup().get();

        // The 300 dpi pHYs chunk goes before IDAT, once.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        byte[] png = out.toByteArray();
        byte[] dense = (byte[]) call(label, "setPngDensityTo300", png);
        // A pHYs chunk adds 21 bytes: 4 for length, 4 for type, 9 for data and 4 for the CRC.
        assertEquals(png.length + 21, dense.length);
        String chunks = new String(dense, "ISO-8859-1");
        int phys = chunks.indexOf("pHYs");
        // From the start of "pHYs" to the next type name is 4 + 9 + 4 bytes plus IDAT's 4-byte
        // length, which is 21.
        assertEquals(phys + 21, chunks.indexOf("IDAT"));
        // Bytes 4 to 7 after the type hold the X pixels per metre, big-endian. 11832 per metre is
        // about 300 per inch.
        assertEquals(11832, ((dense[phys + 6] & 0xff) << 8) | (dense[phys + 7] & 0xff));
        assertTrue(BitmapFactory.decodeByteArray(dense, 0, dense.length) != null);
        // A PNG that already has the chunk comes back as the very same array.
        assertTrue(dense == call(label, "setPngDensityTo300", dense));

        // Resizing fits the box (rounded up to 16) and keeps the aspect ratio.
        Bitmap wide = Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888);
        // A 2000 x 1000 image bound by width 885 scales to 885 x 442.5, and rounding up to
        // multiples of 16 gives 896 x 448.
        Bitmap fitted = (Bitmap) call(label, "resize", 885, 825, wide);
        assertEquals(896, fitted.getWidth());
        assertEquals(448, fitted.getHeight());
        Bitmap tall = Bitmap.createBitmap(1000, 2000, Bitmap.Config.ARGB_8888);
        // A 1000 x 2000 image bound by height 825 scales to 412.5 x 825, which rounds up to 416 x
        // 832.
        fitted = (Bitmap) call(label, "resize", 885, 825, tall);
        assertEquals(416, fitted.getWidth());
        assertEquals(832, fitted.getHeight());

        // Wrapping breaks between words, and the height counts every line.
        Paint p = new Paint();
        p.setTextSize(64);
        String text = "Keep container in a well-ventilated place";
        // The width fits up to "we", so a raw break would split "well-ventilated"; the break backs
        // off to after "a".
        float width = p.measureText("Keep container in a we");
        int end = (Integer) call(label, "breakText", p, text, width);
        assertEquals("Keep container in a", text.substring(0, end));
        // A line that starts with its only non-letter, then a run wider than the box, keeps the raw break.
        String run = "-abcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyz";
        assertTrue((Integer) call(label, "breakText", p, run, width) > 0);
        // One line's height is the font's descent minus its ascent.
        float line = p.descent() - p.ascent();
        assertEquals(line, (Float) call(label, "drawTextWithWrapping", "Keep", 0f, 0f, width, p, null), 0.01);
        // The full sentence wraps once, so the returned height is two lines.
        assertEquals(2 * line, (Float) call(label, "drawTextWithWrapping", text, 0f, 0f, width, p, null), 0.01);
    }
}
