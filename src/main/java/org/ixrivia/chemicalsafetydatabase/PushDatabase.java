/*
 * Stores pushed news messages in an SQLite file on external storage, shared through one instance.
 * The first getInstance call builds it: if the file already opens, it is reopened read-write.
 * Otherwise the bundled asset of the same name is copied there first and then opened. addNews
 * inserts a title and message into the news table, and getNews returns all news rows as strings,
 * newest first by their created column. The create and upgrade hooks are empty, so the schema
 * comes only from the copied file.
 */
package org.ixrivia.chemicalsafetydatabase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PushDatabase extends SQLiteOpenHelper {

	private final Context context;
	private SQLiteDatabase database;

	private static String DATABASE_NAME = "push.sqlite";

	/**
	 * Both the existence check and the copy use this external path, not the helper's default
	 * database location.
	 */
	public static final String DATABASE_PATH = Environment
			.getExternalStorageDirectory() + "/data/chemicalsafetydatabase/";

	private static final int DATABASE_VERSION = 1;

	private static PushDatabase instance;

	/**
	 * The context from the first call is kept for asset access and the toast; later callers'
	 * contexts are not used.
	 */
	public static PushDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new PushDatabase(context);
		}
		return instance;
	}

	private PushDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
		
		if(checkDatabase()) {
			openDatabase();
		} else {
			try {
				// This creates the helper's own database in the default location. The news file
				// itself is then copied to DATABASE_PATH, and close() shuts the helper before the
				// copied file is opened.
				this.getReadableDatabase();
				copyDatabase();
				close();
				openDatabase();
			} catch (IOException e) {
				// Any copy failure is turned into an Error, which stops the app; a partial copy
				// is removed.
				new File(DATABASE_PATH + DATABASE_NAME).delete();
				throw new Error("Error copying database");
			}
			
			// The toast appears only on the run that copied the file.
			Toast.makeText(context, "Created local database", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

	private boolean checkDatabase() {
		// Check if the database already exists.
		SQLiteDatabase checkDB = null;
		try {
			String myPath = DATABASE_PATH + DATABASE_NAME;
			// Opening read-only is the existence test. Any SQLiteException, whether the file is
			// missing or unreadable, counts as absent and leads to a copy over that path.
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			// database don't exist yet.
			Log.v("ChemicalDatabase", "DB dont exist");
		}

		if (checkDB != null) {
			checkDB.close();
		}

		return checkDB != null;
	}

	private void copyDatabase() throws IOException {
		// Open your local db as the input stream
		InputStream myInput = context.getAssets().open(DATABASE_NAME);

		// Path of the database file on external storage
		String outFileName = DATABASE_PATH + DATABASE_NAME;

		// Make sure the folder exists
		new File(DATABASE_PATH).mkdirs();

		OutputStream myOutput = null;
		try {
			// Open the output file as the output stream
			myOutput = new FileOutputStream(outFileName);

			// transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at end of stream. The loop also stops on a zero-length read.
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}
			myOutput.flush();
		} finally {
			// Close the streams
			if (myOutput != null) {
				myOutput.close();
			}
			myInput.close();
		}
	}

	// Open database
	private void openDatabase() throws SQLException {
		// Open the database
		String myPath = DATABASE_PATH + DATABASE_NAME;
		database = SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.OPEN_READWRITE);
	}

	// Close database
	@Override
	public void close() {
		if (database != null) {
			database.close();
		}
		super.close();
	}
	
	public void addNews(String title, String msg) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("title", title);
		initialValues.put("message", msg);
		database.insert("news", null, initialValues);
	}
	
	public String[][] getNews() {
		Cursor cursor = database.rawQuery(
				"select * from news order by created desc", null);

		// One row per result, sized from the cursor's counts; each row is allocated again just
		// below.
		String[][] rows = new String[cursor.getCount()][cursor.getColumnCount()];

		for (int i = 0; i < rows.length; i++) {
			cursor.moveToNext();
			rows[i] = new String[cursor.getColumnCount()];
			for (int u = 0; u < cursor.getColumnCount(); u++) {
				try {
					// A column whose read throws is left null in the result.
					rows[i][u] = cursor.getString(u);
				} catch (Exception e) {}
			}
		}
		cursor.close();

		return rows;
	}

}
