/*
 * Lists a collection's levels and assembles one playable level from three sources: its row in the
 * levels table, its text asset with answers and descriptions, and the words already opened in the
 * level-words table. getLevel reads these in a fixed order and inserts the levels row the first
 * time a level is opened; insertLevelWord and updateLevel then record progress. The over2 flag
 * switches counts, percents and lists to words longer than two letters. Each method opens its own
 * DBHelper and closes the database before returning.
 */
package com.md.words4.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.md.words4.DBHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LevelRepository {

    private final static String TAG = "myLog_LvlRepository";

    /**
     * Builds a LevelItem for each row of the collection, with percent and completion worked out
     * for the chosen mode; rows read before an exception are kept.
     */
    public static List<LevelItem> getLevels(Context ctx, int numCollection, boolean over2) {
        List<LevelItem> levels = new ArrayList<>();
        DBHelper dbHelper = new DBHelper(ctx);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String sql = "SELECT * FROM " + DBHelper.T_LEVELS + " WHERE " +
                DBHelper.F_NUM_COLLECTION + "=" + numCollection;
        Cursor c = db.rawQuery(sql, null);
        try {
            if (c.moveToFirst()) {
                do {
                    LevelItem item = new LevelItem(
                        numCollection,
                        c.getInt(c.getColumnIndex(DBHelper.F_NUM)),
                        c.getString(c.getColumnIndex(DBHelper.F_WORD)),
                        c.getInt(c.getColumnIndex(DBHelper.F_COUNT_ALL_WORDS)),
                        c.getInt(c.getColumnIndex(DBHelper.F_COUNT_OPEN_WORDS)),
                        c.getInt(c.getColumnIndex(DBHelper.F_SCORE)),
                        c.getInt(c.getColumnIndex(DBHelper.F_OVER2_COUNT_ALL_WORDS)),
                        c.getInt(c.getColumnIndex(DBHelper.F_OVER2_COUNT_OPEN_WORDS)),
                        c.getInt(c.getColumnIndex(DBHelper.F_OVER2_SCORE))
                    );

                    // calc percent
                    int percent = Math.round( (float) item.getCountOpenWords() / item.getCountAllWords() * 100);
                    // Percent is open over all, rounded: 7 of 10 gives 70, and 5 of 8 gives 62.5,
                    // which rounds to 63. With over2 the over-2 counts replace the plain ones. A
                    // total of 0 with 0 open gives NaN, which Math.round turns into 0.
                    if (over2) {
                        percent = Math.round( (float) item.getOver2CountOpenWords() / item.getOver2CountAllWords() * 100);
                    }
                    item.setPercent(percent);

                    // calc isCompleted
                    if (percent >= 70) {
                        // 70 percent or more marks the level completed; below that the flag keeps
                        // its default of false.
                        item.setIsCompleted(true);
                    }

                    levels.add(item);
                } while (c.moveToNext());
            }
        } catch (Exception ex) {
            Log.e(TAG, "getLevel  Exception: " + ex);
        } finally {
            c.close();
            db.close();
        }
        return levels;
    }

    /**
     * Returns a new item even when the level has no row yet; in that case the word and totals come
     * from the asset file, and the row is inserted afterwards.
     */
    public static LevelItem getLevel(Context ctx, int numCollection, int num, boolean over2) {
        LevelItem item = new LevelItem(numCollection, num);
        DBHelper dbHelper = new DBHelper(ctx);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        boolean isNewLevel = false;

        String sql = "SELECT * FROM " + DBHelper.T_LEVELS + " WHERE " +
                DBHelper.F_NUM_COLLECTION + "=" + numCollection + " AND " +
                DBHelper.F_NUM + "=" + num;
        Cursor c = db.rawQuery(sql, null);
        try {
            if (c.moveToFirst()) {
                item.setWord(c.getString(c.getColumnIndex(DBHelper.F_WORD)));
                item.setCountAllWords(c.getInt(c.getColumnIndex(DBHelper.F_COUNT_ALL_WORDS)));
                item.setCountOpenWords(c.getInt(c.getColumnIndex(DBHelper.F_COUNT_OPEN_WORDS)));
                item.setOver2CountAllWords(c.getInt(c.getColumnIndex(DBHelper.F_OVER2_COUNT_ALL_WORDS)));
                item.setOver2CountOpenWords(c.getInt(c.getColumnIndex(DBHelper.F_OVER2_COUNT_OPEN_WORDS)));

                // calc percent
                int percent = Math.round( (float) item.getCountOpenWords() / item.getCountAllWords() * 100);
                if (over2) {
                    percent = Math.round( (float) item.getOver2CountOpenWords() / item.getOver2CountAllWords() * 100);
                }

                // calc isCompleted
                if (percent >= 70) {
                    // The percent here only sets the completion flag and, unlike in getLevels, is
                    // not stored on the item.
                    item.setIsCompleted(true);
                }

            } else { // если левел отсутствует, то его слово заполнится в readRawTextFile
                // Stays false when the query throws, so a read failure never leads to an insert.
                isNewLevel = true;
            }
        } catch (Exception ex) {
            Log.e(TAG, "getLevel  Exception: " + ex);
        } finally {
            c.close();
            db.close();
        }
        // Must run before getOpenWords, because opening a word removes it from leftAnagrams, which
        // exists only once the asset file has added anagrams.
        readRawTextFile(ctx, item, isNewLevel, over2);

        // get open anagrams
        getOpenWords(ctx, item, over2);

        // если только что открытый левел
        if (isNewLevel) {
            // The insert comes last so that it stores the word and totals read from the asset; the
            // open counts of a new item are still 0.
            insertLevel(ctx, item);
        }

        return item;
    }

    /**
     * Adds each word recorded for this level to the item's open list; in over2 mode, words of one
     * or two letters are skipped. If one addOpenAnagram call throws, the error is logged and the
     * remaining rows are not read.
     */
    static void getOpenWords(Context ctx, LevelItem lItem, boolean over2) {
        DBHelper dbHelper = new DBHelper(ctx);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "SELECT " + DBHelper.F_WORD + " FROM " + DBHelper.T_LEVEL_WORDS +
                " WHERE " + DBHelper.F_NUM + "=" + lItem.getNum() +
                " AND " + DBHelper.F_NUM_COLLECTION + "=" + lItem.getNumCollection();
        Cursor c = db.rawQuery(sql, null);
        try {
            if (c.moveToFirst()) {
                do {
                    String word = c.getString(0);
                    if (!over2) {
                        lItem.addOpenAnagram(word);
                    } else {
                        // только слова больше двух букв
                        if (word.length() > 2) {
                            lItem.addOpenAnagram(word);
                        }
                    }
                } while (c.moveToNext());
            }
        } catch (Exception ex) {
            Log.e(TAG, "getOpenWords  Exception: " + ex);
        } finally {
            c.close();
            db.close();
        }
    }

    /**
     * Parses the asset <collection>/lvl_<num>.txt, decoded as cp1251, as blocks separated by empty
     * lines. The second space-separated token of the first block is the word, the second block
     * lists answers after its first token, and each later block is one description. A block is
     * handled only when an empty line closes it, so text after the last empty line is ignored, and
     * each extra empty line counts as a block of its own.
     */
    static void readRawTextFile(Context ctx, LevelItem item, boolean isNewLevel, boolean over2) {
        String fileName = String.format("%s/lvl_%s.txt", item.getNumCollection(), item.getNum());
        BufferedReader fin = null;
        try {
            fin = new BufferedReader(new InputStreamReader(ctx.getAssets().open(fileName), "cp1251"));
            String str;
            StringBuilder sb = new StringBuilder();
            String descript = ""; // первая строка блока описания
            int countBlocks = 0; // счетчик разделов (1 "слово", 2 "анаграммы", >2 "описание")
            while ((str = fin.readLine()) != null) {
                if (str.isEmpty()) {
                    // пустая строка завершает раздел
                    countBlocks++;

                    if (countBlocks == 1 && isNewLevel) {
                        // The word is taken only for a new level; an existing level keeps the word
                        // from its row. For example, the block "1 cat" yields "cat".
                        item.setWord(sb.toString().trim().split(" ")[1]);
                    }

                    if (countBlocks == 2) {
                        String[] parts = sb.toString().trim().split(" ");
                        // The first token is dropped, so "A cat at tea" yields cat, at and tea: 3
                        // answers, 2 of them longer than two letters.
                        String[] words = Arrays.copyOfRange(parts, 1, parts.length);
                        if (isNewLevel) {
                            int over2Count = 0;
                            for (String word : words) {
                                if (word.length() > 2) {
                                    over2Count++;
                                }
                            }
                            // Totals are set only for a new level, which keeps the ones from its
                            // row otherwise; the anagram lists are filled in both cases.
                            item.setCountAllWords(words.length);
                            item.setOver2CountAllWords(over2Count);
                        }
                        if (!over2) {
                            item.addAnagrams(words);
                        } else {
                            // только слова больше двух букв
                            for (String word : words) {
                                if (word.length() > 2) {
                                    item.addAnagram(word);
                                }
                            }
                        }
                    }

                    if (countBlocks > 2) {
                        if (!over2) {
                            item.addDescription(sb.toString());
                        } else {
                            // только описание слов больше двух букв
                            if (descript.length() > 2) {
                                item.addDescription(sb.toString());
                            }
                        }
                        descript = "";
                    }

                    sb = new StringBuilder();
                }
                else
                {
                    sb.append(str);
                    sb.append("\n");

                    // From the third block on, only the first line of each block is captured in
                    // descript.
                    if (countBlocks >= 2) {
                        if (descript.isEmpty()) {
                            descript = str;
                        }
                    }
                }
            }
        } catch (IOException ex) {
            // A missing asset is logged here and leaves the item without anagrams or descriptions.
            Log.e(TAG, "readRawTextFile Exception: " + ex);
        } finally {
            try {
                if (fin != null) {
                    fin.close();
                }
            }
            catch (IOException ex) {
                Log.e(TAG, "readRawTextFile Exception: " + ex);
            }
        }
    }

    /**
     * Stores the identifiers, the word and both pairs of counts for a level opened for the first
     * time; score columns are not written.
     */
    static void insertLevel(Context ctx, LevelItem item) {
        DBHelper dbHelper = new DBHelper(ctx);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        try {
            cv.put(DBHelper.F_NUM, item.getNum());
            cv.put(DBHelper.F_NUM_COLLECTION, item.getNumCollection());
            cv.put(DBHelper.F_WORD, item.getWord());
            cv.put(DBHelper.F_COUNT_ALL_WORDS, item.getCountAllWords());
            cv.put(DBHelper.F_COUNT_OPEN_WORDS, item.getCountOpenWords());
            cv.put(DBHelper.F_OVER2_COUNT_ALL_WORDS, item.getOver2CountAllWords());
            cv.put(DBHelper.F_OVER2_COUNT_OPEN_WORDS, item.getOver2CountOpenWords());
            db.insert(DBHelper.T_LEVELS, null, cv);
        } catch (Exception ex) {
            Log.e(TAG, "insertLevel  Exception: " + ex);
        } finally {
            db.close();
        }
    }

    // открыть анаграмму
    public static void insertLevelWord(Context ctx, int numCollection, int numLevel, String word) {
        // Each call adds one row to the level-words table, which getOpenWords reads back the next
        // time the level loads; SQLiteDatabase.insert signals a failure by returning -1, not by
        // throwing.
        DBHelper dbHelper = new DBHelper(ctx);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        try {
            cv.put(DBHelper.F_NUM, numLevel);
            cv.put(DBHelper.F_NUM_COLLECTION, numCollection);
            cv.put(DBHelper.F_WORD, word);
            db.insert(DBHelper.T_LEVEL_WORDS, null, cv);
        } catch (Exception ex) {
            Log.e(TAG, "insertLevelWord  Exception: " + ex);
        } finally {
            db.close();
        }
    }

    public static void updateLevel(Context ctx, LevelItem item) {
        DBHelper dbHelper = new DBHelper(ctx);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        try {
            // Only the two open counts are written, to the row matched by both level number and
            // collection number.
            cv.put(DBHelper.F_COUNT_OPEN_WORDS, item.getCountOpenWords());
            cv.put(DBHelper.F_OVER2_COUNT_OPEN_WORDS, item.getOver2CountOpenWords());
            db.update(DBHelper.T_LEVELS, cv, DBHelper.F_NUM + "=" + item.getNum() +
                    " and " + DBHelper.F_NUM_COLLECTION + "=" + item.getNumCollection(), null);
        } catch (Exception ex) {
            Log.e(TAG, "updateCountOpenWords  Exception: " + ex);
        } finally {
            db.close();
        }
    }

}
