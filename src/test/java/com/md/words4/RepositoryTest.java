/*
 * Checks the model repositories straight against the app's database and level files, without any
 * screen: the single-row coin balance, the one known collection, loading a level and its meanings,
 * the filter for two-letter words, percent and completion, repeated inserts of a word, and a check
 * of every level file in collection 1.
 */
package com.md.words4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.md.words4.model.CoinRepository;
import com.md.words4.model.CollectionItem;
import com.md.words4.model.CollectionRepository;
import com.md.words4.model.LevelItem;
import com.md.words4.model.LevelRepository;

import org.junit.Test;

public class RepositoryTest extends AppTestBase {

    @Test
    public void coinBalanceIsOneRow() {
        // An empty store reads as 0, and each update replaces the balance rather than adding to
        // it: 7 then 9 leaves 9.
        assertEquals(0, CoinRepository.getAmount(context));
        CoinRepository.updateAmount(context, 7);
        CoinRepository.updateAmount(context, 9);
        assertEquals(9, CoinRepository.getAmount(context));
        SQLiteDatabase db = new DBHelper(context).getReadableDatabase();
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM t_coins", null)) {
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
        }
        db.close();
    }

    @Test
    public void unknownCollectionIsNull() {
        // Only collection 1 exists; asking for another gives null rather than an exception.
        assertNull(CollectionRepository.getCollection(context, 2));
        assertEquals(1, CollectionRepository.getCollections(context).size());
    }

    @Test
    public void newLevelComesFromItsFileAndMissingFileGivesNoWords() {
        LevelItem level = LevelRepository.getLevel(context, 1, 1, false);
        assertEquals("автобус", level.getWord());
        assertEquals(5, level.getCountAllWords());
        // Five words, of which four are longer than two letters; each meaning is the word, a
        // newline, then the text.
        assertEquals(4, level.getOver2CountAllWords());
        assertEquals("ус\nВолоски над верхней губой\n", level.getDescriptions().get(0));
        assertEquals("автобус", LevelRepository.getLevels(context, 1, false).get(0).getWord());

        // Collection 2 has no level file, so the level comes back with a null word and word list
        // instead of throwing.
        LevelItem missing = LevelRepository.getLevel(context, 2, 1, false);
        assertNull(missing.getWord());
        assertNull(missing.getAnagrams());
    }

    @Test
    public void ignoringTwoLetterWordsKeepsMeaningsAligned() {
        LevelItem level = LevelRepository.getLevel(context, 1, 1, true);
        assertEquals(4, level.getAnagrams().size());
        assertEquals(4, level.getDescriptions().size());
        // With the filter on, meanings drop the same entries as words, so index i of each list
        // still refers to one word.
        for (int i = 0; i < 4; i++) {
            assertTrue(level.getDescriptions().get(i).startsWith(level.getAnagrams().get(i) + "\n"));
        }
    }

    @Test
    public void percentAndSeventyPercentRule() {
        LevelItem level = LevelRepository.getLevel(context, 1, 1, false);
        for (String word : new String[]{"ус", "бас", "сова"}) {
            // insertLevelWord stores the found word; the open counters are kept on the item and
            // saved by updateLevel.
            LevelRepository.insertLevelWord(context, 1, 1, word);
            level.setCountOpenWords(level.getCountOpenWords() + 1);
            if (word.length() > 2) level.setOver2CountOpenWords(level.getOver2CountOpenWords() + 1);
        }
        LevelRepository.updateLevel(context, level);

        LevelItem all = LevelRepository.getLevels(context, 1, false).get(0);
        // All words: 3 of 5 is 60 percent, not completed; over two letters: бас and сова are 2 of
        // 4, 50 percent.
        assertEquals(60, all.getPercent());
        assertFalse(all.getIsCompleted());
        LevelItem over2 = LevelRepository.getLevels(context, 1, true).get(0);
        assertEquals(50, over2.getPercent());
        assertTrue(LevelRepository.getLevel(context, 1, 1, false).getOpenAnagrams().contains("ус"));
        // With the filter on, ус is left out of the found words too.
        assertFalse(LevelRepository.getLevel(context, 1, 1, true).getOpenAnagrams().contains("ус"));

        LevelRepository.insertLevelWord(context, 1, 1, "туба");
        level.setCountOpenWords(4);
        LevelRepository.updateLevel(context, level);
        // A fourth word makes 4 of 5, 80 percent, which counts as completed in both the list and
        // the single level.
        assertEquals(80, LevelRepository.getLevels(context, 1, false).get(0).getPercent());
        assertTrue(LevelRepository.getLevels(context, 1, false).get(0).getIsCompleted());
        assertTrue(LevelRepository.getLevel(context, 1, 1, false).getIsCompleted());
    }

    @Test
    public void wordOpenedTwiceLeavesOtherWordsToGuess() {
        LevelRepository.getLevel(context, 1, 1, false);
        LevelRepository.insertLevelWord(context, 1, 1, "сова");
        LevelRepository.insertLevelWord(context, 1, 1, "сова");
        LevelItem level = LevelRepository.getLevel(context, 1, 1, false);
        // Inserting сова twice removes it from the words left and nothing else; сват is still to
        // find.
        assertFalse(level.leftAnagramsContains("сова"));
        assertTrue(level.leftAnagramsContains("сват"));
    }

    @Test
    public void everyLevelFileLoadsWithWordsFromItsLettersAndMeanings() {
        CollectionItem collection = CollectionRepository.getCollection(context, 1);
        for (int n = 1; n <= collection.getCountAllLevels(); n++) {
            LevelItem level = LevelRepository.getLevel(context, 1, n, false);
            String word = level.getWord();
            assertNotNull("level " + n, word);
            assertTrue("level " + n, word.length() <= 10);
            assertTrue("level " + n, level.getAnagrams().size() >= 4);
            assertEquals("level " + n, level.getAnagrams().size(), level.getDescriptions().size());
            for (int i = 0; i < level.getAnagrams().size(); i++) {
                String anagram = level.getAnagrams().get(i);
                // Each letter an anagram uses is deleted from a copy of the level word, so it must
                // be spelt from those letters, each used at most once; сова from автобус takes с,
                // о, в and а.
                StringBuilder letters = new StringBuilder(word);
                for (char ch : anagram.toCharArray()) {
                    int at = letters.indexOf(String.valueOf(ch));
                    assertTrue("level " + n + " " + anagram, at >= 0);
                    letters.deleteCharAt(at);
                }
                String meaning = level.getDescriptions().get(i);
                // The meaning must start with the word and a newline and carry text after it.
                assertTrue("level " + n + " " + anagram, meaning.startsWith(anagram + "\n")
                        && meaning.trim().length() > anagram.length());
            }
        }
    }
}
