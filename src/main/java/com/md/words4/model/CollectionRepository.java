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
     * Returns an empty list, never null, when there are no rows. If a row fails to read, the rows
     * read before it are still returned.
     */
    public static List<CollectionItem> getCollections(Context ctx) {
        List<CollectionItem> collections = new ArrayList<>();
        DBHelper dbHelper = new DBHelper(ctx);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String sql = "SELECT * FROM " + "t_collections";
        Cursor c = db.rawQuery(sql, null);
        try {
            if (c.moveToFirst()) {
                do {
                    // getColumnIndex gives -1 for a missing column, and reading index -1 throws,
                    // which the catch below only logs.
                    CollectionItem item =  new CollectionItem(
                        c.getInt(c.getColumnIndex("f_num")),
                        c.getString(c.getColumnIndex("f_name")),
                        c.getInt(c.getColumnIndex("f_count_all_levels")),
                        c.getInt(c.getColumnIndex("f_count_completed_levels")),
                        c.getInt(c.getColumnIndex("f_score")),
                        c.getInt(c.getColumnIndex("f_over2_score"))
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

    /**
     * Returns null when no collection has this num or the read fails.
     */
    public static CollectionItem getCollection(Context ctx, int num) {
        CollectionItem item = null;
        DBHelper dbHelper = new DBHelper(ctx);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // num is an int, so it is written straight into the SQL text.
        String sql = "SELECT * FROM " + "t_collections" + " WHERE " +
                "f_num" + "=" + num;
        Cursor c = db.rawQuery(sql, null);
        try {
            if (c.moveToFirst()) {
                    item =  new CollectionItem(
                        c.getInt(c.getColumnIndex("f_num")),
                        c.getString(c.getColumnIndex("f_name")),
                        c.getInt(c.getColumnIndex("f_count_all_levels")),
                        c.getInt(c.getColumnIndex("f_count_completed_levels")),
                        c.getInt(c.getColumnIndex("f_score")),
                        c.getInt(c.getColumnIndex("f_over2_score"))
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
            // Only the completed-level count is written, keyed by f_num. Other fields of the item
            // are not saved.
            cv.put("f_count_completed_levels", item.getCountCompletedLevels());
            db.update("t_collections", cv, "f_num" + "=" + item.getNum(), null);
        } catch (Exception ex) {
            Log.e(TAG, "updateCollection  Exception: " + ex);
        } finally {
            db.close();
        }
    }

}
