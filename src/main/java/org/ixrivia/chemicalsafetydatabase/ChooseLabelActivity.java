/*
 * Builds a bilingual printable safety label for one chemical and hands it to a share intent.
 * onCreate copies the object id, type, title, colour and label image resource ids from
 * CrossActivityState, so those static fields must be set before this activity starts. Touching one
 * of four size buttons records selectedSize; the fifth button then calls emailOrPrint, which
 * renders, scales, encodes and patches a PNG, writes it under ChemicalDatabase.DATABASE_PATH and
 * starts ACTION_SEND_MULTIPLE. The drawing helpers run twice: with a null Canvas to measure
 * height, then with a real Canvas to paint.
 */
package org.ixrivia.chemicalsafetydatabase;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class ChooseLabelActivity extends Activity {
	
	private String objectType;
	private ArrayList<Integer> labelImages;
	private long objectId;
	/**
	 * 0 means no size chosen yet; the share click is ignored and emailOrPrint resizes only for
	 * values 1 to 4.
	 */
	private int selectedSize = 0; // 1 is smallest, 4 is largest
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SettingsActivity.updateActivityLocale(this);
		setContentView(R.layout.activity_choose_label);
		
		objectType = CrossActivityState.objectTypeOrPage;
		setTitle(CrossActivityState.title);
        getActionBar().setBackgroundDrawable(new ColorDrawable(CrossActivityState.typeColor));
        labelImages = CrossActivityState.labelImages;
        objectId = CrossActivityState.objectId;
		
		final Button sizeButton1 = (Button) findViewById(R.id.button1);
		final Button sizeButton2 = (Button) findViewById(R.id.button2);
		final Button sizeButton3 = (Button) findViewById(R.id.button3);
		final Button sizeButton4 = (Button) findViewById(R.id.button4);
		final Button emailButton = (Button) findViewById(R.id.button5);
		// Half alpha marks the share button as inactive until a size is touched; the selectedSize
		// check in its click listener enforces that.
		emailButton.setAlpha(0.5f);
		
		// Any touch event (down, move or up) selects the size, and returning true consumes the
		// events, so the button's own click handling never runs.
		sizeButton1.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				selectedSize = 1;
				sizeButton1.setAlpha(1);
				sizeButton2.setAlpha(0.5f);
				sizeButton3.setAlpha(0.5f);
				sizeButton4.setAlpha(0.5f);
				emailButton.setAlpha(1);
				return true;
			}
		});
		sizeButton2.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				selectedSize = 2;
				sizeButton1.setAlpha(0.5f);
				sizeButton2.setAlpha(1);
				sizeButton3.setAlpha(0.5f);
				sizeButton4.setAlpha(0.5f);
				emailButton.setAlpha(1);
				return true;
			}
		});
		sizeButton3.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				selectedSize = 3;
				sizeButton1.setAlpha(0.5f);
				sizeButton2.setAlpha(0.5f);
				sizeButton3.setAlpha(1);
				sizeButton4.setAlpha(0.5f);
				emailButton.setAlpha(1);
				return true;
			}
		});
		sizeButton4.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				selectedSize = 4;
				sizeButton1.setAlpha(0.5f);
				sizeButton2.setAlpha(0.5f);
				sizeButton3.setAlpha(0.5f);
				sizeButton4.setAlpha(1);
				emailButton.setAlpha(1);
				return true;
			}
		});
		
		emailButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (selectedSize != 0) {
					emailOrPrint();
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.choose_label, menu);
		return true;
	}
	
	private void emailOrPrint() {

		// If building or writing the label throws, the user is told and nothing is shared.
		Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(Intent.EXTRA_TEXT, "");
	    
		ArrayList<Uri> uris = new ArrayList<Uri>();
		try {
			Bitmap b = createLacLabel();
			if (selectedSize == 1) b = resize(885, 825, b);
			else if (selectedSize == 2) b = resize(1179, 1062, b);
			else if (selectedSize == 3) b = resize(1771, 1533, b);
			else if (selectedSize == 4) b = resize(2362, 2007, b);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument of 100 has no effect.
			b.compress(Bitmap.CompressFormat.PNG, 100, baos);
			// The same file name is used every time, so each label overwrites the previous one.
			String path = ChemicalDatabase.DATABASE_PATH + "label.png";
			FileOutputStream fos = new FileOutputStream(path);
			try {
				// The encoded bytes are patched before writing; the file gets a pHYs chunk unless
				// one is already present.
				fos.write(setPngDensityTo300(baos.toByteArray()));
			} finally {
				fos.close();
			}
			uris.add(Uri.fromFile(new File(path)));
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "Error creating label", Toast.LENGTH_SHORT).show();
			return;
		}

	    emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
	    startActivity(emailIntent);
	}
	
	/**
	 * Finds the first IDAT chunk type; subtracting 4 steps back over its length field to the chunk
	 * start. If no IDAT is found, or a pHYs chunk exists anywhere, the input is returned
	 * unchanged; otherwise a 21-byte pHYs chunk is inserted just before IDAT, which the PNG
	 * standard requires for that chunk.
	 */
	private byte[] setPngDensityTo300(byte[] data) {
		int idat = -1;
		for (int i = 0; i < data.length - 3; i++) {
			if (data[i] == 'I' && data[i+1] == 'D' && data[i+2] == 'A' && data[i+3] == 'T') {
				idat = i - 4;
				break;
			}
		}
		if (idat != -1) {
			
			for (int i = 0; i < data.length - 3; i++) {
				if (data[i] == 'p' && data[i+1] == 'H' && data[i+2] == 'Y' && data[i+3] == 's') {
					// already contains phys chunk
					return data;
				}
			}
			
			// make a phys chunk
			byte[] phys = new byte[21];
			// Layout: bytes 0 to 3 big-endian data length, 4 to 7 chunk type, 8 to 16 the nine
			// data bytes, 17 to 20 the CRC; unset bytes stay zero.
			phys[3] = 9;
			phys[4] = 'p';
			phys[5] = 'H';
			phys[6] = 'Y';
			phys[7] = 's';
			phys[10] = 46;
			phys[11] = 56;
			phys[14] = 46;
			phys[15] = 56;
			phys[16] = 1;
			phys[17] = -72;
			phys[18] = -126;
			phys[19] = 6;
			phys[20] = -76;
			
			// Three copies: bytes before IDAT unchanged, the chunk at idat, then everything from
			// idat shifted 21 bytes later.
			byte[] newData = new byte[data.length + phys.length];
			for (int i = 0; i < idat; i++) {
				newData[i] = data[i];
			}
			for (int i = 0; i < phys.length; i++) {
				newData[idat+i] = phys[i];
			}
			for (int i = idat; i < data.length; i++) {
				newData[phys.length + i] = data[i];
			}
			return newData;
		} else return data;
	}
	
	/**
	 * Fits the bitmap inside the width-by-height box while keeping its aspect ratio. Example: a
	 * 2624x1312 label (ratio 2.0) into 885x825 (ratio about 1.07) is width-limited, giving
	 * resizeToExact(885, 442).
	 */
	private Bitmap resize(int width, int height, Bitmap b) {
		float ratio_orig = ((float) b.getWidth())/b.getHeight(); // TODO: divide by zero?
		if (((float) width)/height > ratio_orig) {
			// height is the limiting factor
			return resizeToExact((int) (ratio_orig * height), height, b);
		} else {
			// width is the limiting factor
			return resizeToExact(width, (int) (width / ratio_orig), b);
		}
	}
	
	private Bitmap resizeToExact(int width, int height, Bitmap b) {
		// Rounds down to a multiple of 16, then adds 16, so the result is always above the input:
		// 885 becomes 896, 442 becomes 448, and an exact 880 still becomes 896.
		int w = width / 16 * 16 + 16;
		int h = height / 16 * 16 + 16;
        // Large reductions are done in filtered halvings first, so the final createScaledBitmap
        // only makes a change of less than half in each direction.
        while (b.getWidth() > w || b.getHeight() > h) {
        	b = Bitmap.createScaledBitmap(b, b.getWidth() / 2, b.getHeight() / 2, true);
        }
        return Bitmap.createScaledBitmap(b, w, h, true);
	}
	
	/**
	 * A measuring pass with a null canvas gives the taller of the two columns; 10 px borders are
	 * added and both sides rounded up as in resizeToExact. Width: 2589 + 20 = 2609, which becomes
	 * 2624.
	 */
	private Bitmap createLacLabel() {
		
		final float BORDER_B = 10;
		final float BORDER = 5;
		
		final float LEFT_WIDTH = 1085;
		final float WIDTH = 2589;

		float leftHeight = Math.max(drawLabelImages(0, 0, null), drawRightTexts(0, 0, null));
		
		int w = (int) (WIDTH + BORDER_B * 2);
		w = w / 16 * 16 + 16;
		int h = (int) (leftHeight + BORDER_B * 2);
		h = h / 16 * 16 + 16;
		
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
		
		// A new ARGB_8888 bitmap starts transparent, so it is filled white before drawing.
		c.drawARGB(255, 255, 255, 255);
		drawLabelImages(BORDER_B, BORDER_B, c);
		// Images start at x = 10 and are 1070 wide, ending at 1080; text starts at 1090, just
		// right of the 5 px divider centred at 1087.5.
		drawRightTexts(LEFT_WIDTH + BORDER, BORDER_B, c);
		
		Paint p = new Paint();
		p.setColor(Color.BLACK);
		p.setStrokeWidth(BORDER_B);
		// Each border line is centred half a stroke inside the edge so the whole 10 px stroke
		// lands within the bitmap.
		c.drawLine(BORDER_B / 2, 0, BORDER_B / 2, b.getHeight(), p);
		c.drawLine(b.getWidth() - BORDER_B / 2, 0, b.getWidth() - BORDER_B / 2, b.getHeight(), p);
		c.drawLine(0, BORDER_B / 2, b.getWidth(), BORDER_B / 2, p);
		c.drawLine(0, b.getHeight() - BORDER_B / 2, b.getWidth(), b.getHeight() - BORDER_B / 2, p);
		
		p.setStrokeWidth(BORDER);
		c.drawLine(LEFT_WIDTH + BORDER / 2, 0, LEFT_WIDTH + BORDER / 2, b.getHeight(), p);
		
		return b;
	}
	
	/**
	 * Draws four bold two-line headings (name, risks, precautions) and their contents, each block
	 * ended by a horizontal rule plus BORDER of spacing. Returns the height used from the starting
	 * y; with a null canvas it only measures. Text wraps to 1480 px (W minus both paddings).
	 */
	private float drawRightTexts(float x, float y, Canvas c) {
		
		final float INITIAL_Y = y;
		final float W = 1280 + 220;
		final float PADDING = 10;
		final float BORDER = 5;
		
		Paint p = new Paint();
		p.setColor(Color.BLACK);
		p.setStrokeWidth(BORDER);
		
		p.setTextSize(64);
		Typeface tf = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
		Typeface tfb = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
		
		// name of substance - chinese then english
		p.setTypeface(tfb);
		y += drawTextWithWrapping("物質名稱", x + PADDING, y, W - 2 * PADDING, p, c);
		y += drawTextWithWrapping("Name of Substance", x + PADDING, y, W - 2 * PADDING, p, c);
		y += PADDING;
		
		if (c != null) {
			c.drawLine(x, y, x + 1600, y, p);
		}
		y += BORDER;
		
		// Index 1 is drawn before index 0.
		String[] names = ChemicalDatabase.instance.getObjectEnglishAndChineseName(objectId, objectType);
		p.setTypeface(tf);
		y += drawTextWithWrapping(names[1], x + PADDING, y, W - 2 * PADDING, p, c);
		y += drawTextWithWrapping(names[0], x + PADDING, y, W - 2 * PADDING, p, c);
		y += PADDING;
		
		if (c != null) {
			c.drawLine(x, y, x + 1600, y, p);
		}
		y += BORDER;
		
		// particular risks
		p.setTypeface(tfb);
		y += drawTextWithWrapping("危險情況", x + PADDING, y, W - 2 * PADDING, p, c);
		y += drawTextWithWrapping("Particular Risks", x + PADDING, y, W - 2 * PADDING, p, c);
		y += PADDING;
		
		if (c != null) {
			c.drawLine(x, y, x + 1600, y, p);
		}
		y += BORDER;
		
		String[] crisks = ChemicalDatabase.instance.getChemicalDetailText(objectId, ChemicalDatabase.CHEMICAL_DETAIL_TEXT_TYPE_RISK, true );
		String[] erisks = ChemicalDatabase.instance.getChemicalDetailText(objectId, ChemicalDatabase.CHEMICAL_DETAIL_TEXT_TYPE_RISK, false );
		p.setTypeface(tf);
		float starw = p.measureText("\u2736");
		// Chinese and English items are paired by index; the count comes from the Chinese array.
		// The star is drawn without advancing y, so it sits beside the first line of each Chinese
		// item, and the item text is indented by the star width plus padding.
		for (int i = 0; i < crisks.length; i++) {
			drawTextWithWrapping("\u2736", x + PADDING, y, W - 2 * PADDING, p, c);
			y += drawTextWithWrapping(crisks[i], x + PADDING + starw + PADDING, y, W - 2 * PADDING - starw - PADDING, p, c);
			y += drawTextWithWrapping(erisks[i], x + PADDING + starw + PADDING, y, W - 2 * PADDING - starw - PADDING, p, c);
		}
		y += PADDING;
		
		if (c != null) {
			c.drawLine(x, y, x + 1600, y, p);
		}
		y += BORDER;
		
		p.setTypeface(tfb);
		y += drawTextWithWrapping("安全措施", x + PADDING, y, W - 2 * PADDING, p, c);
		y += drawTextWithWrapping("Safety Precautions", x + PADDING, y, W - 2 * PADDING, p, c);
		y += PADDING;
		
		if (c != null) {
			c.drawLine(x, y, x + 1600, y, p);
		}
		y += BORDER;
		
		String[] cprecautions = ChemicalDatabase.instance.getChemicalDetailText(objectId, ChemicalDatabase.CHEMICAL_DETAIL_TEXT_TYPE_PRECAUTION, true);
		String[] eprecautions = ChemicalDatabase.instance.getChemicalDetailText(objectId, ChemicalDatabase.CHEMICAL_DETAIL_TEXT_TYPE_PRECAUTION, false);
		p.setTypeface(tf);
		starw = p.measureText("\u2736");
		for (int i = 0; i < cprecautions.length; i++) {
			drawTextWithWrapping("\u2736", x + PADDING, y, W - 2 * PADDING, p, c);
			y += drawTextWithWrapping(cprecautions[i], x + PADDING + starw + PADDING, y, W - 2 * PADDING - starw - PADDING, p, c);
			y += drawTextWithWrapping(eprecautions[i], x + PADDING + starw + PADDING, y, W - 2 * PADDING - starw - PADDING, p, c);
		}
		y += PADDING + BORDER;
		
		// Height relative to the start, so the same value serves as the measured height in
		// createLacLabel.
		return y - INITIAL_Y;
	}
	
	/**
	 * Each label image is drawn 1070 px wide with its height scaled to keep aspect ratio;
	 * returns the summed height.
	 */
	private float drawLabelImages(float x, float y, Canvas c) {
		// With zero padding the images stack with no gap, and the returned height equals the total
		// y advance.
		float drawnHeight = 0;
		float padding = 0;
		
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		
		for (int resId : labelImages) {
			// Each resource is decoded again on both the measuring and the drawing pass.
			Bitmap b = BitmapFactory.decodeResource(getResources(), resId);
			float w = 1070;
			// Height keeps the aspect ratio at width 1070: a 500x400 image gets h = 400 * 1070 /
			// 500 = 856.
			float h = b.getHeight() * w / b.getWidth();
			
			y += padding;
			if (c != null) {
				c.drawBitmap(b, null, new Rect((int) x, (int) y, (int) (x + w), (int) (y + h)), paint);
			}
			y += h;
			drawnHeight += padding + h;
		}
		return drawnHeight;
	}
	
	/**
	 * Splits text into lines with breakText, draws each with its baseline one line height (descent
	 * minus ascent) below its top, and returns line count times that line height whether or not it
	 * draws.
	 */
	private float drawTextWithWrapping(String text, float x, float y, float width, Paint p, Canvas c) {
		
		ArrayList<String> lines = new ArrayList<String>();
		int l;
		while (true) {
			l = breakText(p, text, width);
			lines.add(text.substring(0, l));
			// Stops once the last break consumed all remaining text; otherwise the rest is wrapped
			// again.
			if (l >= text.length()) break;
			text = text.substring(l);
		}
		
		if (c != null) {
			for (String s : lines) {
				c.drawText(s, x, (y + p.descent() - p.ascent()), p);
				y += p.descent() - p.ascent();
			}
		}
		return lines.size() * (p.descent() - p.ascent());
	}
	
	/**
	 * Paint.breakText gives how many characters fit. If the cut falls between two letters, it
	 * backs up to the last non-letter and breaks there, so that character starts the next line.
	 * Example: "safety goggles" with 9 fitting ("safety go") breaks at index 6, the space. CJK
	 * ideographs count as letters, so unbroken Chinese backs up to punctuation or, if none, splits
	 * at m.
	 */
	private int breakText(Paint p, String s, float width) {
		int m = p.breakText(s, true, width, null);
		if (Character.isLetter(s.charAt(m-1)) && m < s.length() && Character.isLetter(s.charAt(m))) {
			for (int i = m - 1; i > 0; i--) {
				if (!Character.isLetter(s.charAt(i))) {
					return i;
				}
			}
			return m;
		} else return m;
	}

}
