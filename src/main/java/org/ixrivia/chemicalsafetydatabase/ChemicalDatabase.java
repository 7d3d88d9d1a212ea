/*
 * Gives one shared handle to a read-write SQLite file on external storage. On first use that file
 * is filled by copying a database of the same name from the app assets. createInstance must run
 * before any query, because every query method reads the database field that the constructor
 * opens. The query methods turn cursor rows into plain String arrays. Names and goods text from
 * the chemical and dangerous-goods tables pass through patchData, which rewrites fixed phrases and
 * caches each result in a static map. addHistory looks up an object's names and stores them with a
 * timestamp, and getHistories reads those rows back newest first.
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class ChemicalDatabase extends SQLiteOpenHelper {
	/**
	 * Set only by createInstance and null until then; the query methods are reached through it.
	 */
	public static ChemicalDatabase instance;
	/**
	 * The same name serves as the asset name, the SQLiteOpenHelper database name and the external
	 * file name.
	 */
	private static String DATABASE_NAME = "chemicals_20140130.sqlite";
	public static final String  DATABASE_PATH = Environment.getExternalStorageDirectory() + "/data/chemicalsafetydatabase/";
	private static final int DATABASE_VERSION = 1;
	
	public static String OBJECT_TYPE_LAC="chemical";
	public static String OBJECT_TYPE_DG="fire_dangerous_goods"; //fire_dangerous_goods
	public static String OBJECT_TYPE_OEL="oel";//oel
	
	public static String CHEMICAL_DETAIL_TEXT_TYPE_RISK="risk";
	public static String CHEMICAL_DETAIL_TEXT_TYPE_PRECAUTION="precaution";
	public static String CHEMICAL_DETAIL_TEXT_TYPE_CLASSIFICATION="classification";
	
	private SQLiteDatabase database;
	
	private final Context context;

	/**
	 * Keyed by the unpatched string, so repeated lookups of the same name skip all the
	 * replacements; entries are never removed and the map is shared by every instance.
	 */
	private static HashMap<String, String> patchDataCache=new HashMap<String,String>(); //for performance
	
	private ChemicalDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context=context;
		// A successful read-only open of the external file counts as proof that an earlier copy
		// finished.
		if(checkDatabase()) {
			openDatabase();
		} else {
            try {
            	// This call lets SQLiteOpenHelper create its own database file before the bundled
            	// asset is written to the external path, and close() below then releases it.
            	this.getReadableDatabase();
                copyDatabase();
                this.close();
                // From here the database field points at the external copy, not at the helper's
                // own file.
                openDatabase();
            } catch (IOException e) {
                // Any IO failure during the copy is turned into an Error, so construction never
                // returns a half-initialised instance; a partial copy is removed.
                new File(DATABASE_PATH + DATABASE_NAME).delete();
                throw new Error("Error copying database");
            }
    		// Shown only on the first-run path, after the copy and open have both succeeded.
    		Toast.makeText(context, "Created local database", Toast.LENGTH_SHORT).show();
		}
	}	
	
	private void copyDatabase() throws IOException {
		InputStream myInput = context.getAssets().open(DATABASE_NAME);
		String outFileName = DATABASE_PATH + DATABASE_NAME;
        File f = new File(DATABASE_PATH);
        // Creates any missing parent folders so the FileOutputStream below can create the file.
        f.mkdirs();
		OutputStream myOutput = null;
		try {
			myOutput = new FileOutputStream(outFileName);
			byte[] buffer = new byte[1024];
			int length;
			// Copies in 1024-byte chunks until read reports no more bytes.
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}
			myOutput.flush();
		} finally {
			if (myOutput != null)
				myOutput.close();
			myInput.close();
		}
		Log.v("ChemicalDatabase", "copyDatabase");
	}
	
	private void openDatabase() throws SQLException {
		// Throws if the file cannot be opened, and the field keeps its previous value.
		database = SQLiteDatabase.openDatabase(DATABASE_PATH + DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE);
		Log.v("ChemicalDatabase", "openDatabase");
	}
	
	@Override
	public void close() {
		if (database != null)
			database.close();
		super.close();
	}
	
	/**
	 * Check if database exists in local storage
	 * @return
	 */
	private boolean checkDatabase() {
		SQLiteDatabase checkDB = null;
		try {
			String myPath = DATABASE_PATH + DATABASE_NAME;
			// A missing or unreadable file raises SQLiteException, which leaves checkDB null and
			// makes the result false.
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) { 
			Log.v("ChemicalDatabase", "DB dont exist");
		}
		if (checkDB != null) {
			checkDB.close();
			return true;
		}
		return false;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {	
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	/**
	 * You should call this method before using the database
	 * @param c
	 */
	public static void createInstance(Context c) {
		instance = new ChemicalDatabase(c);
	}
	
	/**
	 * Get a list of chemicals/oels/dangerous goods, which includes id and names
	 * @param type - one of the three tables defined in the constants
	 * @return
	 */
	public String[][] getObjects(String type) {
		// The table name is joined straight into the SQL, so type should be one of the OBJECT_TYPE
		// constants; columns 0 to 2 are read as id, English name and Chinese name.
		Cursor cursor = database.rawQuery("select * from " + type, null);
	
		String[][] res = new String[cursor.getCount()][];
		for (int i = 0; i < res.length; ++i) {
			cursor.moveToNext();

			res[i] = new String[3];
			try {
				res[i][0] = cursor.getString(0);
				res[i][1] = patchData(cursor.getString(1));
				res[i][2] = cursor.getString(2);	
			} catch(Exception e) {
				continue;
			}
		}
		cursor.close();
		return res;
	}
	
	/**
	 * Get details relates to an object, row has different number of columns for three types of objects 
	 * @param table - one of the three tables defined in the constants
	 * @param objectId
	 * @return
	 */
	public String[] getObjectDetailTexts(long objectId, String table) {
		// Each table has its own key column, and any other table name is rejected before a query
		// is built.
		String fieldName;
		if (table.equals(OBJECT_TYPE_LAC)) {
			fieldName = "chemical_id";
		} else if (table.equals(OBJECT_TYPE_DG)) {
			fieldName = "dang_goods_id";
		} else if (table.equals(OBJECT_TYPE_OEL)) {
			fieldName = "substanceid";
		} else {
			throw new RuntimeException("invalid object type");
		}
		
		Cursor cursor = database.rawQuery("select * from " + table + " where " + fieldName + "=" + objectId, null);
		// Only the first matching row is read, and the array takes its length from the table's
		// column count.
		cursor.moveToNext();
		String[] row = new String[cursor.getColumnCount()];

		for (int i = 0; i < row.length; ++i)
			row[i] = cursor.getString(i);
		cursor.close();
		
		if (table.equals(OBJECT_TYPE_DG)) {
			// Column 4 of a dangerous-goods row is the only detail text that gets patched.
			row[4] = patchData(row[4]);	
		}
				
		return row;
	}
	
	/**
	 * Applies the replacements in order and caches the result under the original text. For
	 * example, "Ethanol (Raw)" becomes "Ethanol (raw)", and a second call with "Ethanol (Raw)"
	 * returns the cached value without scanning again.
	 */
	private static String patchData(String str) {		
		if(patchDataCache.containsKey(str))
			return patchDataCache.get(str);
		
		String original=str;
		
		if (str.contains("See Note"))
			str = str.replace("See Note", "See ( info ) Note");

		// Catches the double-space form, which the single-space replacement above does not match.
		if (str.contains("See  Note"))
			str = str.replace("See  Note", "See ( info ) Note");

		// search text uses a CJK compatibility ideograph
		if (str.contains("\u8acb\uf96b\u95b1\u7b2c"))
			str = str.replace("\u8acb\uf96b\u95b1\u7b2c", "\u8acb\u53c3\u95b1 [ \u8cc7\u6599 ] \u7b2c");

		// Both this search text and the one above are replaced with identical text, so either form
		// ends up the same.
		if (str.contains("\u8acb\u53c3\u95b1\u7b2c"))
			str = str.replace("\u8acb\u53c3\u95b1\u7b2c", "\u8acb\u53c3\u95b1 [ \u8cc7\u6599 ] \u7b2c"); 
		
		if (str.contains("(Also see Reg.169(2))"))
			str = str.replace("(Also see Reg.169(2))", "(Also see Dangerous Goods (General)Regulation, Reg.169(2))");

		// search text uses a CJK compatibility ideograph
		if (str.contains("(\u666e\u901a)\u689d\uf9b5"))
			str = str.replace("(\u666e\u901a)\u689d\uf9b5", "(\u4e00\u822c)\u689d\u4f8b");

		if (str.contains("(Raw)")) 
			str = str.replace("(Raw)", "(raw)");

		if (str.contains("Potable Spirits"))
			str = str.replace("Potable Spirits", "Portable Spirits");
		
		patchDataCache.put(original, str);
		
		return str;
	}
	
	public String[][] getOelRemarksCodeTable() {
		// Copies every column of every oel_remarks row; cells whose getString fails are left null.
		Cursor cursor = database.rawQuery("select * from oel_remarks", null);
		
		String[][] res = new String[cursor.getCount()][];
		
		for (int i = 0; i < res.length; ++i) {
			cursor.moveToNext();
			res[i] = new String[cursor.getColumnCount()];
			for (int j = 0; j < cursor.getColumnCount(); ++j) {
				try {
					res[i][j] = cursor.getString(j);	
				} catch(Exception e) {
					continue;
				}				
			}
		}
		cursor.close();
		return res;	
	}
	
	public String[] getObjectEnglishAndChineseName(long id, String type) {
		String fieldName;
		if (type.equals(OBJECT_TYPE_LAC)) {
			fieldName = "chemical_id";
		} else if (type.equals(OBJECT_TYPE_DG)) {
			fieldName = "dang_goods_id";
		} else if (type.equals(OBJECT_TYPE_OEL)) {
			fieldName = "substanceid";			
		} else {
			throw new RuntimeException("invalid object type");
		}
		
		Cursor cursor = database.rawQuery("select * from " + type + " where " + fieldName + "=" + id, null);
		cursor.moveToNext();
		String[] res = new String[2];
		// Only the English name at index 0 is patched; the Chinese name is returned as stored.
		res[0] = patchData(cursor.getString(1));
		res[1] = cursor.getString(2);
		cursor.close();
		
		return res;
	}
	
	public String[] getChemicalDetailText(long id, String type, boolean isChinese) {
		// Goes through the link table named chemical_ plus type. For example, type "risk" with id
		// 42 selects risk rows whose risk_id appears in chemical_risk with chemical_id '42'.
		Cursor cursor = database.rawQuery("select * from " + type + " r where r." + type + "_id in (select " + type + "_id from chemical_" + type + " where chemical_id='" + id + "')", null);
		String[] res = new String[cursor.getCount()];
		
		for(int i = 0; i < res.length; ++i) {
			cursor.moveToNext();
			
			// Column 2 holds the Chinese text and column 1 the English.
			int column = isChinese ? 2 : 1;
			try {
				res[i] = cursor.getString(column);	
			} catch(Exception e) {
				continue;
			}			
		}
		cursor.close();
		
		return res;
	}
	
	public void addHistory(long id, String type) {
		// This pattern sorts as text in time order, which the timestamp ordering in getHistories
		// relies on.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		
		ContentValues initValues = new ContentValues();
		initValues.put("substance_id", id);	
		
		// An unknown type throws here, before any history row is written.
		String[] names = this.getObjectEnglishAndChineseName(id, type);
		
		initValues.put("ename", names[0]);
		initValues.put("cname", names[1]);
		// Always stored as 0.
		initValues.put("section_id", 0);
		initValues.put("type", type);
		initValues.put("timestamp", format.format(date));
		database.insert("history", null, initValues);
	}
	
	public String[][] getHistories() {
		// Newest first, because the timestamps compare as text in time order.
		Cursor cursor = database.rawQuery("select * from history order by timestamp desc", null);
		String[][] res = new String[cursor.getCount()][];
		
		for (int i = 0; i < res.length; ++i) {
			cursor.moveToNext();
			res[i] = new String[cursor.getColumnCount()];
			for (int j = 0; j < cursor.getColumnCount(); ++j) {
				try {
					res[i][j] = cursor.getString(j);	
				} catch(Exception e) {
					continue;
				}
			}
		}
		cursor.close();
		return res;
	}
	
	public void deleteHistories() {
		// Empties the table but leaves it in place.
		database.execSQL("delete from history");
	}
	
	public void deleteHistory(String rowid) {
		// The row id is passed as a bound argument rather than joined into the SQL.
		String sql = "delete from history where history_id=?";
		database.execSQL(sql, new Object[] { rowid });
	}
}
