/*
 * Stores speed-test results in one SQLite table and reads them back for display. A caller builds a
 * DbAdapter with a Context and calls open() before any other method, because open() creates the
 * shared db handle that every query and write goes through; close() releases it again. Writes go
 * through insertData, updateData and deleteData, which report failure instead of writing when the
 * handle is missing, closed or read-only. Reads go through getAllEntries, whose cursor
 * getEntryByPosition turns into ScoresListItem objects using the fixed column indices declared
 * here.
 */
package com.dalvetix.net.broadbandspeed.android.freeapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database adapter class.
 */
public class DbAdapter {

	/**
	 * Kept from the constructor so that each open() can build a fresh helper for the same database
	 * file.
	 */
	private Context context;
	
    private static final String DB_NAME = "speedtest.db";
    private static final String DB_TABLE = "tests";
    private static final int DB_VERSION = 1;
    private static final String COUNT_TABLE = "SELECT Count(*) FROM tests";

    public static final String ID_SERVER_KEY = "id_server";
    /**
     * Each *_COLUMN index must match that column's place in DB_CREATE_TABLE and in the projection
     * of getAllEntries, because getEntryByPosition reads cells by these indices rather than by
     * name.
     */
    public static final int ID_SERVER_COLUMN = 1;
    public static final String ID_SERVER_OPTIONS = "INTEGER DEFAULT 0";
    
    public static final String ID_KEY = "id";
    public static final int ID_COLUMN = 0;
    public static final String ID_OPTIONS = "INTEGER PRIMARY KEY AUTOINCREMENT";
        
    public static final String DOWNLOAD_KEY = "download";
    public static final int DOWNLOAD_COLUMN = 2;
    /**
     * The type name STRING matches none of SQLite's rules for INT, TEXT, BLOB or REAL affinity, so
     * these columns get NUMERIC affinity, and text that looks like a number is stored as a number.
     */
    public static final String DOWNLOAD_OPTIONS = "STRING NOT NULL";
    
    public static final String UPLOAD_KEY = "upload";
    public static final int UPLOAD_COLUMN = 3;
    public static final String UPLOAD_OPTIONS = "STRING NOT NULL";
    
    public static final String LATENCY_KEY = "latency";
    public static final int LATENCY_COLUMN = 4;
    public static final String LATENCY_OPTIONS = "STRING NOT NULL";

    public static final String DT_KEY = "dt";
    public static final int DT_COLUMN = 5;
    public static final String DT_OPTIONS = "STRING NOT NULL";

    public static final String DC_KEY = "dc";
    public static final int DC_COLUMN = 6;
    public static final String DC_OPTIONS = "STRING NOT NULL";
    
    public static final String UT_KEY = "ut";
    public static final int UT_COLUMN = 7;
    public static final String UT_OPTIONS = "STRING NOT NULL";

    public static final String UC_KEY = "uc";
    public static final int UC_COLUMN = 8;
    public static final String UC_OPTIONS = "STRING NOT NULL";

    public static final String LT_KEY = "lt";
    public static final int LT_COLUMN = 9;
    public static final String LT_OPTIONS = "STRING NOT NULL";    
    
    public static final String TIME_KEY = "time";
    public static final int TIME_COLUMN = 10;
    public static final String TIME_OPTIONS = "STRING NOT NULL";
    
    public static final String TYPE_KEY = "type";
    public static final int TYPE_COLUMN = 11;
    public static final String TYPE_OPTIONS = "STRING NOT NULL";

    public static final String NETWORK_KEY = "network";
    public static final int NETWORK_COLUMN = 12;
    public static final String NETWORK_OPTIONS = "STRING NOT NULL";
    
    public static final String IP_KEY = "ip";
    public static final int IP_COLUMN = 13;
    public static final String IP_OPTIONS = "STRING NOT NULL";

    public static final String HASH_KEY = "hash";
    public static final int HASH_COLUMN = 14;
    public static final String HASH_OPTIONS = "STRING NOT NULL";
    
    private static final String DB_CREATE_TABLE =
    	"CREATE TABLE " 
    	+ DB_TABLE + 	"( " 
    	+ ID_KEY + 		" "	+ ID_OPTIONS + ", " 
    	+ ID_SERVER_KEY + " "+ ID_SERVER_OPTIONS + ", "
        + DOWNLOAD_KEY + " " + DOWNLOAD_OPTIONS + ", "
        + UPLOAD_KEY + " " + UPLOAD_OPTIONS + ", "
        + LATENCY_KEY + " " + LATENCY_OPTIONS + ", "
        + DT_KEY + " " + DT_OPTIONS + ", "
        + DC_KEY + " " + DC_OPTIONS + ", "
        + UT_KEY + " " + UT_OPTIONS + ", "
        + UC_KEY + " " + UC_OPTIONS + ", "
        + LT_KEY + " " + LT_OPTIONS + ", "
        + TIME_KEY + " " + TIME_OPTIONS + ", "
        + TYPE_KEY + " " + TYPE_OPTIONS + ", "
        + NETWORK_KEY + " " + NETWORK_OPTIONS + ", "
        + IP_KEY + " " + IP_OPTIONS + ", "
        + HASH_KEY + " " + HASH_OPTIONS
        + ");";
    
    /**
     * Used only by onUpgrade, so raising DB_VERSION drops the table and every stored result with
     * it.
     */
    private static final String DROP_TABLE = "DROP TABLE IF EXISTS " + DB_TABLE;
     
    /**
     * Null until open() runs; count() and getAllEntries() use it without checking.
     */
    private SQLiteDatabase db;
    private DatabaseHelper dbHelper;

    public DbAdapter(Context context) {
    	this.context = context;
    }

    /** Perform the actions needed to open the database.
     * @return this adapter
     */
    public DbAdapter open() {
    	// A new helper is made on every call, and a handle left open from an earlier open() is
    	// closed before being replaced.
    	dbHelper = new DatabaseHelper(context, DB_NAME, null, DB_VERSION);
    	if (db != null && db.isOpen()) {
    		db.close();
    	}
    	try {
    		// If a writable handle cannot be obtained, a read-only one is used instead; the write
    		// methods then return -1 or false rather than changing anything.
    		db = dbHelper.getWritableDatabase();
    	} catch (SQLException ex) {
    		db = dbHelper.getReadableDatabase();
    	}
    	return this;
    }
    
    /**
     * Close the database.
     */
    public void close() {
    	// The helper is closed first and the handle afterwards, but only when it is still open, so
    	// calling close() twice or before open() does nothing more.
    	if (dbHelper != null) {
    		dbHelper.close();
    	}
    	if (db != null && db.isOpen()) {
    		db.close();
    	}
    }

    /**
     * Count the number of elements in the database.
     * @return number elements in DB
     */
    public int count() {
    	Cursor cursor = db.rawQuery(COUNT_TABLE, null);
    	int rows = 0;
    	if (cursor != null && !cursor.isClosed()) {
    		// COUNT(*) always yields exactly one row, so the first cell is the total, which is 0
    		// for an empty table.
    		cursor.moveToFirst();
    		rows = cursor.getInt(0);
    		cursor.close();
    	}
    	return rows;
    }
    
    /** Insert a test result into the database.
     * @return row id of the new entry, or -1 if the database is not writable
     */
    public long insertData(String id_server, String downStr, String upStr, String latencyStr,
    		String dtStr, String dcStr, String utStr, String ucStr, String ltStr,
    		String timeStr, String typeStr, String networkStr, String ipStr) {
        ContentValues newCVal = new ContentValues();
        newCVal.put(ID_SERVER_KEY, id_server);
        newCVal.put(DOWNLOAD_KEY, downStr);
        newCVal.put(UPLOAD_KEY, upStr);
        newCVal.put(LATENCY_KEY, latencyStr);
        newCVal.put(DT_KEY, dtStr);
        newCVal.put(DC_KEY, dcStr);
        newCVal.put(UT_KEY, utStr);
        newCVal.put(UC_KEY, ucStr);
        newCVal.put(LT_KEY, ltStr);
        newCVal.put(TIME_KEY, timeStr);
        newCVal.put(TYPE_KEY, typeStr);
        newCVal.put(NETWORK_KEY, networkStr);
        newCVal.put(IP_KEY, ipStr);        
        // The hash column is NOT NULL, so a value has to be supplied even though it is not one of
        // the parameters.
        newCVal.put(HASH_KEY, "");
        // The values are built before this check, and a closed, missing or read-only handle
        // returns -1 without touching the table.
        if (db == null || !db.isOpen() || db.isReadOnly()) {
        	return -1;
        } else {
        	return db.insert(DB_TABLE, null, newCVal);
        }
    }

    /** Update a test result in the database.
     * @return true, if update worked
     */
    public boolean updateData(long rowIndex, String id_server, String downStr, String upStr, String latencyStr, 
    		String dtStr, String dcStr, String utStr, String ucStr, 
    		String ltStr, String timeStr, String typeStr, String networkStr, String ipStr) {
        // rowIndex is a long, so the condition needs no quoting; rowIndex 7 gives "id=7".
        String where = ID_KEY + "=" + rowIndex;
        ContentValues updCVal = new ContentValues();
        updCVal.put(ID_SERVER_KEY, id_server);
        updCVal.put(DOWNLOAD_KEY, downStr);
        updCVal.put(UPLOAD_KEY, upStr);
        updCVal.put(LATENCY_KEY, latencyStr);
        updCVal.put(DT_KEY, dtStr);
        updCVal.put(DC_KEY, dcStr);
        updCVal.put(UT_KEY, utStr);
        updCVal.put(UC_KEY, ucStr);
        updCVal.put(LT_KEY, ltStr);
        updCVal.put(TIME_KEY, timeStr);
        updCVal.put(TYPE_KEY, typeStr);
        updCVal.put(NETWORK_KEY, networkStr);
        updCVal.put(IP_KEY, ipStr);
        updCVal.put(HASH_KEY, "");
        if (db == null || !db.isOpen() || db.isReadOnly()) {
        	return false;
        } else {
        	// True only when at least one row changed, so an id that does not exist gives false.
        	return db.update(DB_TABLE, updCVal, where, null) > 0;
        }
    }

    /** Delete a test result from the database.
     * @return true, if deletion succeeded
     */
    public boolean deleteData(long rowIndex) {
        String where = ID_KEY + "=" + rowIndex;
        if (db == null || !db.isOpen() || db.isReadOnly()) {
        	return false;
        } else {
        	// A row id that matches nothing deletes nothing and returns false.
        	return db.delete(DB_TABLE, where, null) > 0;
        }
    }
    
    /** Get all test results from the database.
     * @return cursor containing all test results
     */
    public Cursor getAllEntries(String orderBy, String orderType) {
        String[] result_columns = new String[] {
                ID_KEY,
                ID_SERVER_KEY,
                DOWNLOAD_KEY,
                UPLOAD_KEY,
                LATENCY_KEY,
                DT_KEY,
                DC_KEY,
                UT_KEY,
                UC_KEY,
                LT_KEY,
                TIME_KEY,
                TYPE_KEY,
                NETWORK_KEY,
                IP_KEY,
                HASH_KEY
        };
        // The two arguments are joined with a space, so "time" and "DESC" give "time DESC"; they
        // go into the SQL unchanged.
        String order_by = orderBy + " " + orderType;
        return db.query(DB_TABLE, result_columns, null, null, null, null, order_by, null);
    }
    
    /** Get a test result entry from the cursor.
     * @return stored test result, or null if none
     */
    public ScoresListItem getEntryByPosition(Cursor cursor, int position) {
    	if (cursor == null || cursor.isClosed()) {
    		return null;
    	}
    	// moveToFirst puts the cursor on row 0 and move() then steps forward by position, so
    	// position 3 lands on the fourth row; a position beyond the last row or below zero makes
    	// move() fail and the method returns null.
    	if (cursor.moveToFirst() && cursor.move(position)) {
    		int id_test = cursor.getInt(ID_COLUMN); 
    		int id_server = cursor.getInt(ID_SERVER_COLUMN); 
    		// The stored text is read back as numbers here, so every column must hold numeric text
    		// for these values to mean anything.
    		double download = cursor.getDouble(DOWNLOAD_COLUMN);
    		double upload = cursor.getDouble(UPLOAD_COLUMN);
    		long latency = cursor.getLong(LATENCY_COLUMN);
    		int dt = cursor.getInt(DT_COLUMN);
    		int dc = cursor.getInt(DC_COLUMN);
    		int ut = cursor.getInt(UT_COLUMN);
    		int uc = cursor.getInt(UC_COLUMN);
    		int lt = cursor.getInt(LT_COLUMN);
    		int type = cursor.getInt(TYPE_COLUMN);
    		String time = cursor.getString(TIME_COLUMN);
    		String network = cursor.getString(NETWORK_COLUMN);
    		String ip = cursor.getString(IP_COLUMN);
    		String hash = cursor.getString(HASH_COLUMN);
    		return new ScoresListItem(id_test,id_server, 
    				download, upload, latency, dt, dc, ut, uc, lt, time, type, network, ip, hash);
    	}
    	return null;
    }
    
    /**
     * Opens speedtest.db and creates or replaces the table when the file is new or its version is
     * older than DB_VERSION.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context, String name,
                              SQLiteDatabase.CursorFactory factory, int version) {
          super(context, name, factory, version);
        }

        // Called when no database exists in disk and the helper class needs
        // to create a new one. 
        @Override
        public void onCreate(SQLiteDatabase db) {
        	if (db != null && db.isOpen()) {
        		// The whole schema comes from DB_CREATE_TABLE, so a new column has to be added
        		// there, in getAllEntries and in the *_COLUMN indices together.
        		db.execSQL(DB_CREATE_TABLE);
        	}
        }

        // Called when there is a database version mismatch meaning that
        // the version of the database on disk needs to be upgraded to
        // the current version.
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                              int newVersion) {
        	if (db != null && db.isOpen()) {
	            // Drop the old table and create a new one.
	            db.execSQL(DROP_TABLE);
	            // The table is recreated empty, so an upgrade keeps none of the earlier results.
	            onCreate(db);
        	}
        }
    }
}
