/*
 * Exercises the game screen on level 1 under Robolectric: how letters and hidden words are laid
 * out, how tapping letters builds the input, how a found word is shown, paid for and kept, the
 * rule that opens the next level, the meaning dialog and buying a word with coins, the coins
 * dialog, the setting that drops two-letter words, and the landscape layout.
 */
package com.md.words4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.md.words4.model.CoinRepository;
import com.md.words4.model.LevelRepository;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

// Level 1 is "автобус" with the words ус бас сова туба сват.
public class ActivityGameTest extends AppTestBase {

    /**
     * Text of the i-th anagram cell: one dot per letter while the word is hidden, the word itself
     * once found.
     */
    private static String cell(ActivityGame game, int i) {
        return ((TextView) ((GridLayout) game.findViewById(R.id.gl_anagrams)).getChildAt(i)).getText().toString();
    }

    @Test
    public void levelShowsLettersDotsAndCounter() {
        CoinRepository.getAmount(context);
        CoinRepository.updateAmount(context, 12);
        ActivityGame game = startGame(1);

        // The seven letters of автобус split into rows of 4 and 3, and the grid has one cell per
        // word, five in all.
        assertEquals(4, ((LinearLayout) game.findViewById(R.id.ll_word1)).getChildCount());
        assertEquals(3, ((LinearLayout) game.findViewById(R.id.ll_word2)).getChildCount());
        assertEquals(5, ((GridLayout) game.findViewById(R.id.gl_anagrams)).getChildCount());
        // Cells follow the order of the word list: cell 0 is ус with two dots, cell 4 is сват with
        // four.
        assertEquals("..", cell(game, 0));
        assertEquals("....", cell(game, 4));
        assertEquals("0 / 5", text(game, R.id.btn_counts));
        assertEquals("12", text(game, R.id.tv_total_score));
    }

    @Test
    public void lettersBackAndCancelEditTheInput() {
        ActivityGame game = startGame(1);
        View s = letter(game, 'с');
        type(game, "со");
        assertEquals("со", text(game, R.id.tv_input_word));
        // A used letter button is disabled, so each letter of the level word can be spent once per
        // input.
        assertFalse(s.isEnabled());

        game.findViewById(R.id.btn_back).performClick();
        assertEquals("с", text(game, R.id.tv_input_word));
        assertFalse(s.isEnabled());
        // letter() throws unless an enabled о exists, so this checks that back re-enabled the
        // removed letter.
        letter(game, 'о');

        game.findViewById(R.id.btn_cancel).performClick();
        assertEquals("", text(game, R.id.tv_input_word));
        assertTrue(s.isEnabled());
    }

    @Test
    public void guessedWordIsRevealedPaidAndKept() {
        ActivityGame game = startGame(1);
        // From zero coins, the four-letter сова pays 4, and the input is cleared once the word is
        // accepted.
        type(game, "сова");
        assertEquals("сова", cell(game, 2));
        assertEquals("4", text(game, R.id.tv_total_score));
        assertEquals("1 / 5", text(game, R.id.btn_counts));
        assertEquals("", text(game, R.id.tv_input_word));

        // вот is spelt from the level's letters but is not in its list, so the counter stays.
        type(game, "вот");
        assertEquals("1 / 5", text(game, R.id.btn_counts));

        ActivityGame again = startGame(1);
        assertEquals("сова", cell(again, 2));
        assertEquals("1 / 5", text(again, R.id.btn_counts));
        // Typing an already found word again turns the input green and leaves the balance at 4.
        type(again, "сова");
        assertEquals(ContextCompat.getColor(context, R.color.colorGreen),
                ((TextView) again.findViewById(R.id.tv_input_word)).getCurrentTextColor());
        assertEquals(4, CoinRepository.getAmount(context));
    }

    @Test
    public void seventyPercentOpensNextLevel() {
        ActivityGame game = startGame(1);
        // Three of five words is 60 percent, below the 70 that opens a level, so only level 1 is
        // listed.
        type(game, "бас");
        type(game, "сова");
        type(game, "туба");
        assertEquals(1, LevelRepository.getLevels(context, 1, false).size());

        // The fourth word makes 80 percent, which opens level 2 and shows a toast.
        type(game, "сват");
        assertEquals(context.getString(R.string.opened_next_level), ShadowToast.getTextOfLatestToast());
        assertEquals(2, LevelRepository.getLevels(context, 1, false).size());
    }

    @Test
    public void wordMeaningAndOpeningForCoins() {
        ActivityGame game = startGame(1);
        type(game, "сова");
        // A found word's dialog shows it in capitals with its meaning and a web button.
        View v = tapWord(game, 2).getView();
        assertEquals("СОВА", ((TextView) v.findViewById(R.id.tv_descr_word)).getText().toString());
        assertEquals("Ночная птица с большими глазами",
                ((TextView) v.findViewById(R.id.tv_description)).getText().toString());
        assertEquals(View.VISIBLE, v.findViewById(R.id.btn_web).getVisibility());

        // 4 coins: too few to open "бас" for 30
        v = tapWord(game, 1).getView();
        assertEquals("???", ((TextView) v.findViewById(R.id.tv_descr_word)).getText().toString());
        assertEquals(View.GONE, v.findViewById(R.id.btn_open).getVisibility());
        // With too few coins, the coins button opens the coin dialog under the tag Game.
        v.findViewById(R.id.btn_coins).performClick();
        idle();
        assertNotNull(game.getSupportFragmentManager().findFragmentByTag("Game"));

        CoinRepository.updateAmount(context, 35);
        v = tapWord(game, 1).getView();
        // Opening бас costs 30 of the 35 coins, leaving 5, and counts as found.
        v.findViewById(R.id.btn_open).performClick();
        idle();
        assertEquals("бас", cell(game, 1));
        assertEquals("5", text(game, R.id.tv_total_score));
        assertEquals("2 / 5", text(game, R.id.btn_counts));
    }

    /**
     * Taps grid cell i and returns the meaning dialog, which is added under the tag dlgDescr.
     */
    private static DialogFragment tapWord(ActivityGame game, int i) {
        ((GridLayout) game.findViewById(R.id.gl_anagrams)).getChildAt(i).performClick();
        idle();
        return (DialogFragment) game.getSupportFragmentManager().findFragmentByTag("dlgDescr");
    }

    @Test
    public void rewardedVideoAddsThirtyCoinsAndPacksAreUnpaid() {
        ActivityGame game = startGame(1);
        game.findViewById(R.id.tv_total_score).performClick();
        idle();
        DialogGetCoins dialog = (DialogGetCoins) game.getSupportFragmentManager().findFragmentByTag("Game");
        View v = dialog.getView();
        assertTrue(v.findViewById(R.id.tv_video_ad).isEnabled());

        // Under test the rewarded video pays at once: 30 coins from zero, shown in the score and a
        // toast.
        v.findViewById(R.id.ll_video_ad).performClick();
        idle();
        assertEquals(30, CoinRepository.getAmount(context));
        assertEquals("30", text(game, R.id.tv_total_score));
        assertEquals(context.getString(R.string.accrued_30_coins), ShadowToast.getTextOfLatestToast());

        // Tapping a pack adds no coins by itself; the balance changes only in the purchase
        // callback below.
        v.findViewById(R.id.ll_buy_300).performClick();
        idle();
        assertEquals(30, CoinRepository.getAmount(context));

        // the store's callback for a bought pack
        dialog.onProductPurchased("coins_1000", null);
        idle();
        assertEquals("1030", text(game, R.id.tv_total_score));
    }

    @Test
    public void ignoredTwoLetterWordsAreNotShownOrCounted() {
        Utils.savePreferenceBoolean(context, R.string.pref_key_ignore2x, true);
        ActivityGame game = startGame(1);
        // With the setting on, ус is dropped, leaving four cells and a count out of four.
        assertEquals(4, ((GridLayout) game.findViewById(R.id.gl_anagrams)).getChildCount());
        assertEquals("0 / 4", text(game, R.id.btn_counts));

        // the meaning of the first shown word is its own, not the skipped one's
        type(game, "бас");
        View v = tapWord(game, 0).getView();
        assertEquals("БАС", ((TextView) v.findViewById(R.id.tv_descr_word)).getText().toString());
        assertEquals("Самый низкий мужской голос", ((TextView) v.findViewById(R.id.tv_description)).getText().toString());

        type(game, "сова");
        type(game, "туба");
        // Three of four is 75 percent, enough to open level 2, though three of five would not be.
        assertEquals(75, LevelRepository.getLevels(context, 1, true).get(0).getPercent());
        assertEquals(2, LevelRepository.getLevels(context, 1, true).size());
    }

    @Test
    public void landscapeLetterPanelSitsBesideTheGrid() {
        // The +land qualifier switches resources to landscape before the activity is built.
        RuntimeEnvironment.setQualifiers("+land");
        ActivityGame game = startGame(1);
        View grid = game.findViewById(R.id.left_layout);
        View letters = game.findViewById(R.id.right_layout);
        assertTrue(grid.getWidth() > 0 && letters.getWidth() > 0);
        // The one-pixel slack allows for rounding where the two panels meet.
        assertTrue(letters.getLeft() >= grid.getRight() - 1);
        assertEquals(letters.getTop(), grid.getTop());

        // The left-buttons setting swaps the panels, putting the letters on the left.
        Utils.savePreferenceBoolean(context, R.string.pref_key_left_buttons, true);
        game = startGame(1);
        grid = game.findViewById(R.id.left_layout);
        letters = game.findViewById(R.id.right_layout);
        assertTrue(grid.getLeft() >= letters.getRight() - 1);
    }
}
