/*
 * Exercises the level list screen under Robolectric and what it does when other screens return to
 * it: the rows for opened and locked levels, the help on first run, starting a level, the return
 * counter for ads, the ad-free purchase, the upgrade of a version-3 database, settings applied on
 * return, and each drawer item.
 */
package com.md.words4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.md.words4.model.CoinRepository;
import com.md.words4.model.LevelItem;
import com.md.words4.model.LevelRepository;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class ActivityMainTest extends AppTestBase {

    private ActivityMain startMain() {
        return start(ActivityMain.class, new Intent(context, ActivityMain.class));
    }

    private static ListView list(ActivityMain main) {
        return main.findViewById(R.id.list_view);
    }

    /**
     * Builds the row view from the adapter directly, so rows far below the screen, such as the
     * last one, can be read.
     */
    private static String row(ActivityMain main, int pos, int id) {
        View v = list(main).getAdapter().getView(pos, null, list(main));
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Fires the drawer item as a tap would, then lets posted work run so started screens and
     * dialogs are in place.
     */
    private static void drawer(ActivityMain main, int item) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(item, 0);
        idle();
    }

    @Test
    public void listShowsOpenedAndLockedLevelsCoinsAndScrollsToLast() {
        // skipHelp keeps the first-run help from being started, so only the list is under test.
        skipHelp();
        CoinRepository.getAmount(context);
        CoinRepository.updateAmount(context, 42);
        // getLevel stores each level it loads, so levels 1 to 40 count as opened.
        for (int i = 1; i <= 40; i++) LevelRepository.getLevel(context, 1, i, false);
        ActivityMain main = startMain();

        // Every level of the collection gets a row, 225 in all, and the opened ones show their
        // counts and percent.
        assertEquals(225, list(main).getCount());
        assertEquals("автобус", row(main, 0, R.id.tv_word));
        assertEquals("0/5", row(main, 0, R.id.tv_counts));
        assertEquals("0%", row(main, 0, R.id.tv_percent));
        // Row 40 is level 41, the first not opened, so its word is hidden.
        assertEquals("? ? ?", row(main, 40, R.id.tv_word));
        assertEquals("225", row(main, 224, R.id.tv_num));
        assertEquals("42", text(main, R.id.tv_total_score));
        // The list scrolls so that the last opened row, index 39, is one below the top.
        assertEquals(38, list(main).getFirstVisiblePosition());
    }

    @Test
    public void helpShowsOnFirstRunOnly() {
        ActivityMain main = startMain();
        // With a fresh preference store the first-run flag is unset, so the help is started for a
        // result.
        ShadowActivity.IntentForResult help = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ActivityHelp.class.getName(), help.intent.getComponent().getClassName());

        ActivityHelp helpScreen = start(ActivityHelp.class, help.intent);
        helpScreen.onBackPressed();
        assertTrue(helpScreen.isFinishing());
        // Backing out of the help still returns RESULT_OK, which ActivityHelp sets in onCreate;
        // the list must stay open after it.
        shadowOf(main).receiveResult(help.intent, shadowOf(helpScreen).getResultCode(), null);
        idle();
        assertFalse(main.isFinishing());

        shadowOf(main).getNextStartedActivity();
        // ActivityHelp cleared the first-run flag, so a new list screen starts nothing.
        assertNull(shadowOf(startMain()).getNextStartedActivity());
    }

    @Test
    public void openedRowStartsGameLockedRowDoesNothing() {
        skipHelp();
        ActivityMain main = startMain();
        // Row 1 is locked since level 2 has not been opened, so tapping it starts nothing.
        list(main).performItemClick(null, 1, 1);
        assertNull(shadowOf(main).getNextStartedActivity());

        list(main).performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult game = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ActivityGame.class.getName(), game.intent.getComponent().getClassName());
        assertEquals(1, game.intent.getIntExtra("numLevel", 0));
        assertEquals(111, game.requestCode);
    }

    @Test
    public void finishedGameOpensNextLevelInListAndEveryFifthReturnShowsAd() {
        skipHelp();
        // Three returns are already counted, so this game's return makes four and the next one
        // resets the counter.
        Utils.savePreferenceInt(context, R.string.pref_key_ad_count, 3);
        ActivityMain main = startMain();
        list(main).performItemClick(null, 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityGame game = start(ActivityGame.class, intent);
        // Four of five words opens level 2, as in the game tests, and leaves the row at 80
        // percent.
        for (String word : new String[]{"бас", "сова", "туба", "сват"}) type(game, word);
        game.finish();

        // The game's own result code is passed back, as Android would on finish.
        shadowOf(main).receiveResult(intent, shadowOf(game).getResultCode(), null);
        idle();
        // After the return, row 1 shows level 2's word instead of the hidden mark.
        LevelItem second = (LevelItem) list(main).getAdapter().getItem(1);
        assertNotNull(second.getWord());
        assertEquals(second.getWord(), row(main, 1, R.id.tv_word));
        assertEquals("80%", row(main, 0, R.id.tv_percent));
        assertEquals(4, Utils.readPreferenceInt(context, R.string.pref_key_ad_count, 0));

        shadowOf(main).receiveResult(intent, ActivityMain.RESULT_OK, null);
        idle();
        // The next return resets the counter to 0 rather than reaching 5.
        assertEquals(0, Utils.readPreferenceInt(context, R.string.pref_key_ad_count, -1));
    }

    @Test
    public void ownedAdFreeHidesAdsAndRestartsList() {
        skipHelp();
        ActivityMain main = startMain();
        drawer(main, R.id.nav_ads);
        DialogAds dialog = (DialogAds) main.getSupportFragmentManager().findFragmentByTag("Main");

        // Tapping the option alone does not hide ads; only the purchase callback does.
        dialog.getView().findViewById(R.id.ll_disable_ads).performClick();
        idle();
        assertFalse(Utils.readPreferenceBoolean(context, R.string.pref_key_ad_hide, false));

        // the store's callback once ad_free is bought
        dialog.onProductPurchased("ad_free", null);
        assertEquals(context.getString(R.string.ads_disable_ok),
                ((TextView) dialog.getView().findViewById(R.id.tv_ads)).getText().toString());
        // Dismissing the dialog after the purchase finishes the list and starts a fresh one, and a
        // game opened afterwards hides its banner.
        dialog.dismiss();
        idle();
        assertTrue(main.isFinishing());
        assertEquals(ActivityMain.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, startGame(1).findViewById(R.id.adView).getVisibility());
    }

    /** Writes a version-3 database as an old install left it, with level 1 and one found word. */
    private void oldDatabase(boolean withSettings) {
        // The file named data is built by hand with the old tables, and version 3 is set last, so
        // the app's database helper sees an install to upgrade.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("data"), null);
        db.execSQL("create table t_levels (id integer primary key autoincrement, f_num integer, f_word text, "
                + "f_count_all_words integer, f_count_open_words integer, f_score integer, "
                + "f_over2_count_all_words integer, f_over2_count_open_words integer, f_over2_score integer)");
        db.execSQL("create table t_level_words (id integer primary key autoincrement, f_num integer, f_word text)");
        if (withSettings) {
            db.execSQL("create table t_settings (id integer primary key autoincrement, f_score integer)");
            db.execSQL("insert into t_settings (f_score) values (120), (35)");
        }
        db.execSQL("insert into t_levels (f_num, f_word, f_count_all_words, f_count_open_words) values (1, 'автобус', 5, 1)");
        db.execSQL("insert into t_level_words (f_num, f_word) values (1, 'сова')");
        db.setVersion(3);
        db.close();
    }

    @Test
    public void upgradeTurnsScoresIntoCoinsAndSkipsHelp() {
        // The help is not started, since an upgraded install is not a first run, and the coins are
        // the two old scores summed: 120 + 35 = 155.
        oldDatabase(true);
        ActivityMain main = startMain();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("155", text(main, R.id.tv_total_score));
        assertEquals("1/5", row(main, 0, R.id.tv_counts));
        assertEquals(225, list(main).getCount());
        // The found word сова is carried over into the new level records.
        assertTrue(LevelRepository.getLevel(context, 1, 1, false).getOpenAnagrams().contains("сова"));
    }

    @Test
    public void upgradeWithoutSettingsTableStartsWithNoCoins() {
        // Without t_settings the upgrade still opens the list, with 0 coins and the level's 1/5
        // kept.
        oldDatabase(false);
        ActivityMain main = startMain();
        assertFalse(main.isFinishing());
        assertEquals("0", text(main, R.id.tv_total_score));
        assertEquals("1/5", row(main, 0, R.id.tv_counts));
    }

    @Test
    public void settingsAreAppliedOnReturn() {
        skipHelp();
        LevelRepository.getLevel(context, 1, 1, false);
        ActivityMain main = startMain();
        drawer(main, R.id.nav_settings);
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        // Settings are started for a result with request code 222, and ActivityPreferences reports
        // RESULT_OK from onCreate.
        assertEquals(222, settings.requestCode);

        ActivityPreferences screen = start(ActivityPreferences.class, settings.intent);
        ((CheckBoxPreference) screen.findPreference(context.getString(R.string.pref_key_ignore2x))).setChecked(true);
        ((CheckBoxPreference) screen.findPreference(context.getString(R.string.pref_key_fullscreen))).setChecked(true);
        // The checked boxes were written to the preference store, which the list reads when the
        // result arrives.
        shadowOf(main).receiveResult(settings.intent, shadowOf(screen).getResultCode(), null);
        idle();
        // Dropping two-letter words changes row 0 from 0/5 to 0/4, and fullscreen turns the drawer
        // item into show bar, without restarting.
        assertEquals("0/4", row(main, 0, R.id.tv_counts));
        assertEquals(context.getString(R.string.show_bar),
                ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_status_bar).getTitle());
        assertFalse(main.isFinishing());

        ((CheckBoxPreference) screen.findPreference(context.getString(R.string.pref_key_black_theme))).setChecked(true);
        // A theme change on return finishes the list instead of updating it in place.
        shadowOf(main).receiveResult(settings.intent, shadowOf(screen).getResultCode(), null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void drawerActions() {
        skipHelp();
        ActivityMain main = startMain();
        NavigationView nav = main.findViewById(R.id.nav_view);
        drawer(main, R.id.nav_status_bar);
        // The status bar item toggles FLAG_FULLSCREEN on the window and flips its own title.
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(context.getString(R.string.show_bar), nav.getMenu().findItem(R.id.nav_status_bar).getTitle());
        drawer(main, R.id.nav_status_bar);
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        drawer(main, R.id.nav_help);
        assertEquals(ActivityHelp.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        drawer(main, R.id.nav_share);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
        drawer(main, R.id.nav_more_apps);
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
        drawer(main, R.id.nav_privacy);
        // Privacy shows a dialog rather than a new screen, and more coins adds the coin dialog
        // under the tag Main.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        drawer(main, R.id.nav_more_coins);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("Main"));

        DrawerLayout drawerLayout = main.findViewById(R.id.drawer_layout);
        drawerLayout.openDrawer(GravityCompat.START, false);
        // With the drawer open, back closes the drawer instead of finishing the screen.
        main.onBackPressed();
        assertFalse(main.isFinishing());

        // The theme item saves the black-theme setting and finishes the screen; a new instance
        // offers the light theme.
        drawer(main, R.id.nav_theme);
        assertTrue(Utils.readPreferenceBoolean(context, R.string.pref_key_black_theme, false));
        assertTrue(main.isFinishing());
        ActivityMain dark = startMain();
        assertEquals(context.getString(R.string.light_theme),
                ((NavigationView) dark.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_theme).getTitle());

        drawer(dark, R.id.nav_exit);
        assertTrue(dark.isFinishing());
    }
}
