/*
 * Loads collection rows into CollectionItem objects and saves their completed-level count. Each
 * method opens its own DBHelper connection and closes both cursor and database in finally, so the
 * returned items stay usable after the database is closed. Read errors are logged and not thrown.
 */
package com.md.words4.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.md.words4.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class CollectionRepository {

    private final static String TAG = "myLog_CollectionRepo";

    /**
     * Returns an empty list when the table has no rows.
     */
    public static List<CollectionItem> getCollections(Context ctx) {
        List<CollectionItem> collections = new ArrayList<>();
        DBHelper dbHelper = new DBHelper(ctx);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String sql = "SELECT * FROM " + DBHelper.T_COLLECTIONS;
        Cursor c = db.rawQuery(sql, null);
        try {
            // Columns are looked up by name, so their order in the table does not matter. A
            // failure partway through keeps the rows already added and returns a shorter list.
            if (c.moveToFirst()) {
                do {
                    CollectionItem item =  new CollectionItem(
                        c.getInt(c.getColumnIndex(DBHelper.F_NUM)),
                        c.getString(c.getColumnIndex(DBHelper.F_NAME)),
                        c.getInt(c.getColumnIndex(DBHelper.F_COUNT_ALL_LEVELS)),
                        c.getInt(c.getColumnIndex(DBHelper.F_COUNT_COMPLETED_LEVELS)),
                        c.getInt(c.getColumnIndex(DBHelper.F_SCORE)),
                        c.getInt(c.getColumnIndex(DBHelper.F_OVER2_SCORE))
                    );
                    collections.add(item);

                } while (c.moveToNext());
            }
        } catch (Exception ex) {
            Log.e(TAG, "getCollections  Exception: " + ex);
        } finally {
            c.close();
            db.close();
        }
        return collections;
    }

    public static CollectionItem getCollection(Context ctx, int num) {
        CollectionItem item = null;
        DBHelper dbHelper = new DBHelper(ctx);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String sql = "SELECT * FROM " + DBHelper.T_COLLECTIONS + " WHERE " +
                DBHelper.F_NUM + "=" + num;
        Cursor c = db.rawQuery(sql, null);
        try {
            // Only the first matching row is read; null is returned when no row has this num or
            // when reading fails.
            if (c.moveToFirst()) {
                    item =  new CollectionItem(
                        c.getInt(c.getColumnIndex(DBHelper.F_NUM)),
                        c.getString(c.getColumnIndex(DBHelper.F_NAME)),
                        c.getInt(c.getColumnIndex(DBHelper.F_COUNT_ALL_LEVELS)),
                        c.getInt(c.getColumnIndex(DBHelper.F_COUNT_COMPLETED_LEVELS)),
                        c.getInt(c.getColumnIndex(DBHelper.F_SCORE)),
                        c.getInt(c.getColumnIndex(DBHelper.F_OVER2_SCORE))
                );
            }
        } catch (Exception ex) {
            Log.e(TAG, "getCollection  Exception: " + ex);
        } finally {
            c.close();
            db.close();
        }
        return item;
    }

    public static void updateCollection(Context ctx, CollectionItem item) {
        DBHelper dbHelper = new DBHelper(ctx);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        try {
            // Only the completed-level count is written; the name, totals and scores in the row
            // are left as they are.
            cv.put(DBHelper.F_COUNT_COMPLETED_LEVELS, item.getCountCompletedLevels());
            // The row is matched by the item's num; if no row matches, update changes nothing and
            // no error is logged.
            db.update(DBHelper.T_COLLECTIONS, cv, DBHelper.F_NUM + "=" + item.getNum(), null);
        } catch (Exception ex) {
            Log.e(TAG, "updateCollection  Exception: " + ex);
        } finally {
            db.close();
        }
    }

}
