/*
 * Keeps the stored cameras in one SQLite table, reached through a single process-wide helper from
 * getInstance. The table is created when the database is first opened. fetchAllCameras returns a
 * cursor in insertion order, which the caller then holds. addCamera and updateCamera both build
 * their rows with cameraValues, so both write the same four columns.
 */
package object.p2pipcam.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The stored cameras. Columns: _id, name, did, user, pwd (the DID is column 2).
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	public static final String KEY_ID = "_id";
	public static final String KEY_NAME = "name";
	public static final String KEY_DID = "did";
	public static final String KEY_USER = "user";
	public static final String KEY_PWD = "pwd";
	private static final String TABLE_CAMERA = "cameras";

	private static DataBaseHelper instance;

	private DataBaseHelper(Context context) {
		super(context, "ipcam.db", null, 1);
	}

	/**
	 * Synchronized so that two threads cannot each create a helper. The application context is
	 * kept instead of the caller's, so an activity passed in is not held by the static field.
	 */
	public static synchronized DataBaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DataBaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_CAMERA + " (" + KEY_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_NAME + " TEXT, " + KEY_DID
				+ " TEXT, " + KEY_USER + " TEXT, " + KEY_PWD + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * The column order here fixes the cursor indexes that readers use: 0 _id, 1 name, 2 did, 3
	 * user, 4 pwd.
	 */
	public Cursor fetchAllCameras() {
		return getReadableDatabase().query(TABLE_CAMERA,
				new String[] { KEY_ID, KEY_NAME, KEY_DID, KEY_USER, KEY_PWD }, null, null,
				null, null, KEY_ID);
	}

	/**
	 * Returns the new row id, or -1 when SQLiteDatabase.insert fails. Nothing in the table refuses
	 * a DID that is already stored.
	 */
	public long addCamera(String name, String did, String user, String pwd) {
		return getWritableDatabase().insert(TABLE_CAMERA, null,
				cameraValues(name, did, user, pwd));
	}

	/** Replaces the camera stored under oldDid with the given values. */
	public int updateCamera(String oldDid, String name, String did, String user, String pwd) {
		// Rows are matched by the old DID, so an edit that changes the DID still finds its row.
		// Every row with that DID is rewritten, and the count is 0 when none matches.
		return getWritableDatabase().update(TABLE_CAMERA, cameraValues(name, did, user, pwd),
				KEY_DID + " = ?", new String[] { oldDid });
	}

	private static ContentValues cameraValues(String name, String did, String user, String pwd) {
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, name);
		values.put(KEY_DID, did);
		values.put(KEY_USER, user);
		values.put(KEY_PWD, pwd);
		return values;
	}
}
