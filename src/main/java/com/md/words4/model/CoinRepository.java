/*
 * Reads and writes the coin amount kept in the coins table. Each call opens a fresh DBHelper and
 * closes the database in finally.
 */
package com.md.words4.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.md.words4.DBHelper;

public class CoinRepository {

    private final static String TAG = "myLog_CoinRepo";

    public static int getAmount(Context ctx) {
        DBHelper dbHelper = new DBHelper(ctx);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int amount = 0;
        String sql = String.format("SELECT %s FROM %s", DBHelper.F_AMOUNT, DBHelper.T_COINS);
        Cursor c = db.rawQuery(sql, null);
        try {
            // Only the first row is read; an empty table, or an exception while reading, leaves
            // the result at 0.
            if (c.moveToFirst()) {
                amount = c.getInt(0);
            }
        } catch (Exception ex) {
            Log.e(TAG, "getAmount  Exception: " + ex);
        } finally {
            c.close();
            db.close();
        }
        return amount;
    }

    public static void updateAmount(Context ctx, int amount) {
        DBHelper dbHelper = new DBHelper(ctx);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        try {
            cv.put(DBHelper.F_AMOUNT, amount);
            // A null where clause updates every row of the table, not just one.
            db.update(DBHelper.T_COINS, cv, null, null);
        } catch (Exception ex) {
            Log.e(TAG, "updateAmount  Exception: " + ex);
        } finally {
            db.close();
        }
    }

}
