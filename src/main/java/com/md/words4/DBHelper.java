/*
 * Creates and upgrades the app's SQLite database "data" at version 4, with tables for collections,
 * levels, level words and coins. A new database gets its tables, a coins row of 0 and one
 * collection of 225 levels. Upgrading from any version below 4 clears the first-run preference,
 * adds the collections and coins tables, adds a collection-number column defaulting to 1 to the
 * level and level-word tables, and starts the coins at the sum of f_score from t_settings. The
 * table and column names are public so other classes can build their queries with them.
 */
package com.md.words4;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {

	private Context context;
	
	private final static String DB_NAME = "data";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade; only old versions below 4 are migrated.
	 */
	private final static int DB_VERSION = 4;

	/**
	 * The create strings read the name constants declared at the end of the class; static finals
	 * are ready before these instance fields are built.
	 */
	private final String T_COLLECTIONS_CREATE = 
			"create table " + T_COLLECTIONS + " ("
			+ "id integer primary key autoincrement, "
			+ F_NUM + " integer, "
			+ F_NAME + " text, "
			+ F_COUNT_ALL_LEVELS + " integer, "
			+ F_COUNT_COMPLETED_LEVELS + " integer,"
			+ F_SCORE + " integer, "
            + F_OVER2_SCORE + " integer"
			+ ");";

	private final String T_LEVELS_CREATE = 
			"create table " + T_LEVELS + " ("
			+ "id integer primary key autoincrement, "
			+ F_NUM + " integer, "
			+ F_NUM_COLLECTION + " integer, "
			+ F_WORD + " text, "
			+ F_COUNT_ALL_WORDS + " integer, "
			+ F_COUNT_OPEN_WORDS + " integer, "
			+ F_SCORE + " integer, "
            + F_OVER2_COUNT_ALL_WORDS + " integer, "
            + F_OVER2_COUNT_OPEN_WORDS + " integer, "
            + F_OVER2_SCORE + " integer"
			+ ");";

	private final String T_LEVEL_WORDS_CREATE = 
			"create table " + T_LEVEL_WORDS + " ("
			+ "id integer primary key autoincrement, "
			+ F_NUM + " integer, "
			+ F_NUM_COLLECTION + " integer, "
			+ F_WORD + " text"
			+ ");";

    /**
     * Only a single row is ever inserted here, holding the coin amount.
     */
    private final String T_COINS_CREATE =
            "create table " + T_COINS + " ("
                    + "id integer primary key autoincrement, "
                    + F_AMOUNT + " integer"
                    + ");";

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		// Kept for the preference write in onUpgrade.
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(T_COLLECTIONS_CREATE);
		db.execSQL(T_LEVELS_CREATE);
        db.execSQL(T_LEVEL_WORDS_CREATE);
        db.execSQL(T_COINS_CREATE);

        // A fresh install starts with 0 coins.
        initCoins(db, 0);

		// Seeds collection number 1 with 225 levels; ActivityMain's default collection of 1 points
		// to it.
		insertCollection(db, 1, "Сборник 225", 225);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	    if (oldVersion < 4) {
            // Existing users are marked as past first run, so ActivityMain does not open the help
            // screen after the upgrade.
            Utils.savePreferenceBoolean(this.context, R.string.pref_key_first_run, false);

            db.execSQL(T_COLLECTIONS_CREATE);
            insertCollection(db, 1, "Сборник 225", 225);

            // Existing rows receive the default 1, so all prior levels and words join collection
            // 1.
            db.execSQL("ALTER TABLE " + T_LEVELS + " ADD COLUMN " + F_NUM_COLLECTION + " INTEGER DEFAULT 1");
            db.execSQL("ALTER TABLE " + T_LEVEL_WORDS + " ADD COLUMN " + F_NUM_COLLECTION + " INTEGER DEFAULT 1");

            int total = 0;
            Cursor cursor = null;
            try {
                // If this query throws, the error is logged and total stays 0; the finally block
                // still closes the cursor.
                cursor = db.rawQuery("SELECT SUM(f_score) FROM t_settings", null);
                if (cursor.moveToFirst()) {
                    total = cursor.getInt(0);
                }
            } catch (Exception e) {
                Log.e("myLog", "error: " + e.getMessage());
            }finally {
                if (cursor != null) cursor.close();
            }

            db.execSQL(T_COINS_CREATE);
            // The old score total becomes the starting coin amount, e.g. a sum of 340 gives 340
            // coins.
            initCoins(db, total);
        }
	}

    private void insertCollection(SQLiteDatabase db, int mNum, String mName, int mCountAllLevels){

        ContentValues cv = new ContentValues();
        cv.put(F_NUM, mNum);
        cv.put(F_NAME, mName);
        cv.put(F_COUNT_ALL_LEVELS, mCountAllLevels);
        cv.put(F_COUNT_COMPLETED_LEVELS, 0);
        cv.put(F_SCORE, 0);
        cv.put(F_OVER2_SCORE, 0);
        db.insert(T_COLLECTIONS, null, cv);
    }

    /**
     * Inserts one coins row; called once from onCreate and once from onUpgrade.
     */
    private void initCoins(SQLiteDatabase db, int total){

        ContentValues cv = new ContentValues();
        cv.put(F_AMOUNT, total);
        db.insert(T_COINS, null, cv);
    }

    //----------------------------------------------

    public static final String T_COLLECTIONS = "t_collections";
    public static final String T_LEVELS = "t_levels";
    public static final String T_LEVEL_WORDS = "t_level_words";
    public static final String T_COINS = "t_coins";

	// common
	public static final String F_NUM = "f_num";
    public static final String F_NUM_COLLECTION = "f_num_collection";
	public static final String F_NAME = "f_name";
	public static final String F_COUNT_ALL_LEVELS = "f_count_all_levels";
	public static final String F_COUNT_COMPLETED_LEVELS = "f_count_completed_levels";
	public static final String F_COUNT_ALL_WORDS = "f_count_all_words";
	public static final String F_COUNT_OPEN_WORDS = "f_count_open_words";
	public static final String F_WORD = "f_word";
	public static final String F_SCORE = "f_score";
    public static final String F_AMOUNT = "f_amount";

    //2 over game only
    public static final String F_OVER2_COUNT_ALL_WORDS = "f_over2_count_all_words";
    public static final String F_OVER2_COUNT_OPEN_WORDS = "f_over2_count_open_words";
    public static final String F_OVER2_SCORE = "f_over2_score";
}
