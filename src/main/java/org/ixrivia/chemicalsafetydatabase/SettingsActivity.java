/*
 * Settings screen that keeps the language, font-size and push choices in one private
 * SharedPreferences file and opens the about, disclaimer and contact pages. onCreate applies the
 * stored locale, inflates the layout, attaches listeners to each control and then sets each
 * control from its stored value, which fires those listeners once. The static getters and setters
 * share the file name and keys, so other screens can read the same choices from any Context. HTML
 * pages are chosen by writing CrossActivityState fields before starting HtmlActivity.
 */
package org.ixrivia.chemicalsafetydatabase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;

import java.util.Locale;

public class SettingsActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The locale must be set before setContentView so that strings in the inflated layout
		// resolve in the stored language.
		updateActivityLocale(this);
		setContentView(R.layout.activity_settings);
		setTitle(getResources().getString(R.string.title_activity_settings));
		getActionBar().setBackgroundDrawable(new ColorDrawable(CrossActivityState.typeColor));

		final RadioButton rbEnglish = (RadioButton)findViewById(R.id.radioButtonEnglish);
		final RadioButton rbChinese = (RadioButton)findViewById(R.id.radioButtonChinese);
		final RadioButton rbSmall = (RadioButton)findViewById(R.id.radioButtonSmall);
		final RadioButton rbMedium = (RadioButton)findViewById(R.id.radioButtonMedium);
		final RadioButton rbLarge = (RadioButton)findViewById(R.id.radioButtonLarge);
		final CheckBox cbPush = (CheckBox)findViewById(R.id.checkBoxPush);
		// Each size button unchecks the other two and stores its code: 1 small, 2 medium, 3 large.
		// Listeners are attached before the initial setChecked calls below, so restoring the saved
		// size also writes it back unchanged.
		rbSmall.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					rbMedium.setChecked(false);
					rbLarge.setChecked(false);
					setFontSize(SettingsActivity.this,1);
				}
			}
		});
		rbMedium.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					rbSmall.setChecked(false);
					rbLarge.setChecked(false);
					setFontSize(SettingsActivity.this,2);
				}
			}
		});
		rbLarge.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					rbSmall.setChecked(false);
					rbMedium.setChecked(false);
					setFontSize(SettingsActivity.this,3);
				}
			}
		});
		// With nothing stored getFontSize returns 2, so Medium starts checked; a stored value
		// outside 1 to 3 leaves all three unchecked.
		rbSmall.setChecked(getFontSize(this) == 1);
		rbMedium.setChecked(getFontSize(this) == 2);
		rbLarge.setChecked(getFontSize(this) == 3);

		// The English listener only unchecks Chinese; storing the choice relies on the Chinese
		// listener firing with false.
		rbEnglish.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					rbChinese.setChecked(false);
    			}
    		}
    	});
		// Unlike the other listeners, this one saves on both check and uncheck, so picking English
		// stores false here when it unchecks Chinese.
		rbChinese.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					rbEnglish.setChecked(false);
    			}
				// Only the stored flag changes; the text on this screen changes when
				// updateActivityLocale runs again on the next onCreate.
				setChinese(SettingsActivity.this, isChecked);
    		}
    	});
		// With no stored value isChinese gives true, so Chinese is checked and the following call
		// clears English without firing its branch.
		rbChinese.setChecked(isChinese(this));
		rbEnglish.setChecked(!isChinese(this));

		cbPush.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setPushEnabled(SettingsActivity.this, isChecked);
    		}
		});
		// Checking the box from the stored value fires the listener, which rewrites the same
		// value.
		cbPush.setChecked(getPushEnabled(this));

        final Button buttonAbout = (Button) findViewById(R.id.buttonAbout);
        buttonAbout.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		Intent myIntent = new Intent(SettingsActivity.this, HtmlActivity.class);
        		// The page file and title go through shared static fields, so both must be set
        		// before startActivity.
        		myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        		if (isChinese(SettingsActivity.this)) {
        			CrossActivityState.objectTypeOrPage = "about_chi.html";
        		} else {
        			CrossActivityState.objectTypeOrPage = "about_eng.html";
        		}
    			CrossActivityState.title = getResources().getString(R.string.about);
    			SettingsActivity.this.startActivity(myIntent);
        	}
        });

        final Button buttonContactUs = (Button) findViewById(R.id.buttonContactUs);
        buttonContactUs.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// Uses a plain-text ACTION_SEND with one recipient and an empty subject and body,
        		// leaving the user to pick the mail app.
        		final Intent emailIntent = new Intent(Intent.ACTION_SEND);

                emailIntent.setType("text/plain");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "contact@safety.example" });
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");

                // startActivity throws ActivityNotFoundException when no installed app accepts
                // ACTION_SEND.
                SettingsActivity.this.startActivity(emailIntent);
        	}
        });

        final Button buttonDisclaimer = (Button) findViewById(R.id.buttonDisclaimer);
        buttonDisclaimer.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		Intent myIntent = new Intent(SettingsActivity.this, HtmlActivity.class);
        		myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        		// The Chinese and English disclaimer files differ in more than the suffix, so both
        		// names are spelled out.
        		if (isChinese(SettingsActivity.this)) {
        			CrossActivityState.objectTypeOrPage = "Disclaimer_chi.html";
        		} else {
        			CrossActivityState.objectTypeOrPage = "Disclaimer.html";
        		}
    			CrossActivityState.title = getResources().getString(R.string.disclaimer);
    			SettingsActivity.this.startActivity(myIntent);
        	}
        });
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.settings, menu);
		return true;
	}

	/**
	 * Overwrites the locale on the live Configuration, with "zh" or "en" taken from the stored
	 * flag. Passing null metrics keeps the current display metrics, and calling
	 * onConfigurationChanged lets the activity react as if the system had changed the
	 * configuration.
	 */
	public static void updateActivityLocale(Activity activity) {
	    Resources res = activity.getResources();
	    Configuration conf = res.getConfiguration();
	    conf.locale = new Locale(isChinese(activity) ? "zh" : "en");
	    res.updateConfiguration(conf, null);
	    activity.onConfigurationChanged(conf);
	}

	/**
	 * commit writes synchronously before returning; its success result is not checked.
	 */
	public static void setChinese(Context context, boolean value) {
		SharedPreferences sharedPref = context.getSharedPreferences(
		        "org.ixrivia.chemicalsafetydatabase", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean("chinese", value);
		editor.commit();
	}

	/**
	 * Defaults to true, so a fresh install starts in Chinese.
	 */
	public static boolean isChinese(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences(
		        "org.ixrivia.chemicalsafetydatabase", Context.MODE_PRIVATE);
		return sharedPref.getBoolean("chinese", true);
	}

	/**
	 * Default 2 maps to the medium button.
	 */
	public static int getFontSize(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences(
		        "org.ixrivia.chemicalsafetydatabase", Context.MODE_PRIVATE);
		return sharedPref.getInt("fontsize", 2);
	}

	public static void setFontSize(Context context, int value) {
		SharedPreferences sharedPref = context.getSharedPreferences(
		        "org.ixrivia.chemicalsafetydatabase", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt("fontsize", value);
		editor.commit();
	}

	/**
	 * Push is treated as enabled until the user unchecks the box.
	 */
	public static boolean getPushEnabled(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences(
		        "org.ixrivia.chemicalsafetydatabase", Context.MODE_PRIVATE);
		return sharedPref.getBoolean("push", true);
	}

	public static void setPushEnabled(Context context, boolean value) {
		SharedPreferences sharedPref = context.getSharedPreferences(
		        "org.ixrivia.chemicalsafetydatabase", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean("push", value);
		editor.commit();
	}
}
