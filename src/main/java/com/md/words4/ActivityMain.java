/*
 * Builds the home screen: a themed drawer menu, a coin counter and a list of the current
 * collection's levels, with an interstitial ad between games unless ads are hidden. MyLoadTask
 * reads the levels, pads them with locked placeholders, then installs a new adapter and restores
 * or sets the scroll position. Tapping an unlocked level starts the game with request code 111;
 * help and settings return with code 222 and reapply display settings. Drawer actions run through
 * MyHandler after a short delay. Dialogs report dismissal and coin changes back through a local
 * broadcast, which clears the dialog state that onActivityResult checks.
 */
package com.md.words4;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.material.navigation.NavigationView;
import com.md.words4.model.CoinRepository;
import com.md.words4.model.CollectionItem;
import com.md.words4.model.CollectionRepository;
import com.md.words4.model.LevelItem;
import com.md.words4.model.LevelRepository;

import java.lang.ref.WeakReference;
import java.util.List;

public class ActivityMain extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = "myLog_ActivityMain";

    //LocalBroadcast
    public static final String ACTION_DISMISS_COINS = "md_words4_main_dismiss_coins";
    /**
     * Values of the "DO" extra that mMessageReceiver switches on; the ads-dismiss value may also
     * carry a "needRestart" boolean.
     */
    public static final String ACTION_DISMISS_DIALOG_ADS = "md_words4_main_dismiss_dialog_ads";
    public static final String ACTION_DISPLAY_COINS = "md_words4_main_display_coins";

    private DialogGetCoins dialogCoins;
    private DialogAds dialogAds;
    /**
     * Each flag is set when its dialog opens and cleared by its dismiss broadcast; while one is
     * set and its dialog exists, onActivityResult hands every result to that dialog and skips its
     * own handling.
     */
    private boolean isDialogCoins;
    private boolean isDialogAds;

    View.OnClickListener coinsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            openDialogGetCoins();
        }
    };

    /**
     * The only action the local receiver is registered for; the real command travels in the "DO"
     * extra.
     */
    public static final String BROADCAST_ACTION = "md.words4.action.activitymain";

    /**
     * Created only when ads are not hidden, so it stays null otherwise; the code that uses it
     * checks isAdHide first.
     */
    private InterstitialAd mInterstitialAd;
    private boolean isAdHide;

    private boolean isBlackTheme;
    private boolean isFullscreen;

    private Context context;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;

    private ListView listView;
    private ProgressBar progressBar;
    private TextView tvTotalScore;

    private MyListViewAdapter adapter;
    private List<CollectionItem> collectionItems;
    private List<LevelItem> levelItems;

    private double screenDiagonal;
    /**
     * One-based collection number; MyLoadTask reads collectionItems at numCollection-1, so 1 maps
     * to the first entry.
     */
    private int numCollection;
    private boolean isFirstRun;

    /**
     * List index of the last stored level, set by MyLoadTask and used to scroll there when no
     * saved position is pending.
     */
    private int scrollTo = 0;
    /**
     * First visible row and the pixel top of its view, saved before a game starts;
     * needRestorePlPos makes the next load reuse them exactly instead of jumping to scrollTo.
     */
    int pl_fp = 0;
    int pl_fpf = 0;
    boolean needRestorePlPos = false;

    /**
     * Passed to both the level repository and the adapter; a change from settings triggers a
     * reload.
     */
    private boolean ignore2x;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme must be set before setContentView so the inflated layout uses it.
        Utils.setScreenMode(this);
        isBlackTheme = Utils.readPreferenceBoolean(this, R.string.pref_key_black_theme, false);
        if (isBlackTheme){
            setTheme(R.style.AppThemeBlack_NoActionBar);
        }else {
            setTheme(R.style.AppTheme_NoActionBar);
        }

        setContentView(R.layout.activity_main);

        context = this;

        isAdHide = Utils.readPreferenceBoolean(this, R.string.pref_key_ad_hide, false);
        if (!isAdHide) {
            // The child-directed tag is set before MobileAds.initialize and the first load, so
            // every request carries it.
            RequestConfiguration requestConfiguration = new RequestConfiguration.Builder()
                    .setTagForChildDirectedTreatment(1)
                    .build();
            MobileAds.setRequestConfiguration(requestConfiguration);

            MobileAds.initialize(this);
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
            // Each closed ad starts loading the next one, so a later show can find it ready.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                }
            });
        }

        screenDiagonal = Utils.getScreenDiagonal(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");

        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // ColorStateList uses the first spec that matches, so disabled items take the accent
        // colour and all others the medium text colour.
        int[][] states = new int[][] {
                new int[] { -android.R.attr.state_enabled}, //disabled
                new int[] {android.R.attr.state_enabled} //enabled
        };
        int[] colors = new int[] {
                isBlackTheme ? this.context.getResources().getColor(R.color.colorAccentDark) : this.context.getResources().getColor(R.color.colorAccent),
                isBlackTheme ? this.context.getResources().getColor(R.color.colorLightTextMed) : this.context.getResources().getColor(R.color.colorDarkTextMed)
        };
        ColorStateList colorStateList = new ColorStateList(states, colors);
        navigationView.setItemTextColor(colorStateList);

        isFullscreen = Utils.readPreferenceBoolean(this.context, R.string.pref_key_fullscreen, false);
        setNavUIStatusBar();
        setNavUITheme();

        listView = findViewById(R.id.list_view);
        progressBar = findViewById(R.id.progress_bar);

        tvTotalScore = findViewById(R.id.tv_total_score);
        tvTotalScore.setOnClickListener(coinsOnClickListener);

        ignore2x = Utils.readPreferenceBoolean(this.context, R.string.pref_key_ignore2x, false);

        // Defaults to the first collection when no choice was saved.
        numCollection = Utils.readPreferenceInt(this.context, R.string.pref_key_current_collection, 1);
        collectionItems = CollectionRepository.getCollections(this.context);
        // After the first open, so that an upgrade's cleared first-run flag is read.
        isFirstRun = Utils.readPreferenceBoolean(this.context, R.string.pref_key_first_run, true);

        // The list loads while the help screen is shown; its request code 222 means that returning
        // from it goes through the settings branch of onActivityResult.
        new MyLoadTask(this).execute();

        if (isFirstRun){
            startActivityForResult(new Intent(this.context, ActivityHelp.class), 222);
        }

        //LocalBroadcast
        LocalBroadcastManager.getInstance(this.context).registerReceiver(mMessageReceiver,
                new IntentFilter(BROADCAST_ACTION));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration at the end of onCreate.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mMessageReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // While a dialog is open it owns the result, for example a flow it started; nothing below
        // runs then.
        if (isDialogCoins){
            if (dialogCoins != null){
                dialogCoins.onActivityResult(requestCode, resultCode, data);
                return;
            }
        }

        if (isDialogAds){
            if (dialogAds != null){
                dialogAds.onActivityResult(requestCode, resultCode, data);
                return;
            }
        }

        if (resultCode == RESULT_OK) {

            // Code 111 is a finished game.
            if (requestCode == 111){
                if (!isAdHide) {
                    // Counts finished games across launches: the fifth shows the ad and resets to
                    // 0; if the ad is not loaded, the count stays at 5 or more, so each next game
                    // tries again.
                    int adCount = Utils.readPreferenceInt(this.context, R.string.pref_key_ad_count, 0);
                    adCount++;
                    Utils.savePreferenceInt(this.context, R.string.pref_key_ad_count, adCount);
                    if (adCount >= 5) {
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                            Utils.savePreferenceInt(this.context, R.string.pref_key_ad_count, 0);
                        } else {
                            Log.d(TAG, "The interstitial wasn't loaded yet.");
                        }
                    }
                }

                // Reload so progress from the game appears in the list.
                new MyLoadTask(this).execute();
            }

            // Code 222 comes from the help screen or settings, which may have changed screen mode,
            // theme or ignore2x.
            if (requestCode == 222){
                Utils.setScreenMode(this.context);
                isFullscreen = Utils.readPreferenceBoolean(this.context, R.string.pref_key_fullscreen, false);
                setNavUIStatusBar();
                boolean _isBlackTheme = Utils.readPreferenceBoolean(this, R.string.pref_key_black_theme, false);
                // The theme is applied only in onCreate, so a change needs a restart.
                if (isBlackTheme != _isBlackTheme){
                    restartActivity();
                }

                boolean _ignore2x = Utils.readPreferenceBoolean(this.context, R.string.pref_key_ignore2x, false);
                if (ignore2x != _ignore2x){

                    ignore2x = _ignore2x;
                    new MyLoadTask(this).execute();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key toggles the drawer instead of opening an options menu.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                drawerLayout.openDrawer(GravityCompat.START);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    void saveListPlPos() {
        // If the list has no child views, pl_fpf keeps its previous value.
        pl_fp = listView.getFirstVisiblePosition();
        View pl_v = listView.getChildAt(0);
        if (pl_v != null) {
            pl_fpf = pl_v.getTop();
        }
    }

    void restoreListPlPos() {
        // A saved position is used once and then cleared, so later loads fall back to scrolling
        // toward scrollTo.
        if (needRestorePlPos) {
            listView.setSelectionFromTop(pl_fp, pl_fpf);
            needRestorePlPos = false;
            return;
        }

        // Если сохранённой позиции нет, то обновляем позицию скрола
        listView.post(new Runnable() {
            // Posted so it runs after the list has laid out the new adapter and the visible
            // positions are current.
            public void run() {

                // Прокручиваем к последнему открытому уровню,
                // только если он сейчас не виден на экране.
                if (scrollTo < listView.getFirstVisiblePosition()
                        || scrollTo > listView.getLastVisiblePosition() - 1) {
                    int _i;
                    // The last visible row counts as off-screen, so a target on the bottom row
                    // also triggers the jump; one row above is selected, e.g. scrollTo 10 selects
                    // row 9, while 0 stays 0.
                    if (scrollTo != 0) _i = scrollTo - 1;
                    else _i = scrollTo;
                    listView.setSelection(_i);
                }
            }
        });
    }

    /**
     * The item offers the opposite of the current mode: in fullscreen it reads as show bar with
     * the exit icon.
     */
    private void setNavUIStatusBar() {
        if (isFullscreen) {
            navigationView.getMenu().findItem(R.id.nav_status_bar).setTitle(getString(R.string.show_bar));
            navigationView.getMenu().findItem(R.id.nav_status_bar).setIcon(ContextCompat.getDrawable(context, R.drawable.ic_fullscreen_exit));
        } else {
            navigationView.getMenu().findItem(R.id.nav_status_bar).setTitle(getString(R.string.hide_bar));
            navigationView.getMenu().findItem(R.id.nav_status_bar).setIcon(ContextCompat.getDrawable(context, R.drawable.ic_fullscreen));
        }
    }

    /**
     * Likewise the theme item names the theme it would switch to.
     */
    private void setNavUITheme() {
        if (isBlackTheme) {
            navigationView.getMenu().findItem(R.id.nav_theme).setTitle(getString(R.string.light_theme));
        } else {
            navigationView.getMenu().findItem(R.id.nav_theme).setTitle(getString(R.string.dark_theme));
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.nav_status_bar:
                // Fullscreen toggles at once without a restart; the theme change below needs one.
                isFullscreen = !isFullscreen;
                Utils.savePreferenceBoolean(this.context, R.string.pref_key_fullscreen, isFullscreen);
                Utils.setScreenMode(this.context);
                setNavUIStatusBar();
                break;

            case R.id.nav_theme:
                // The inverted value is saved first, so the restarted activity reads the new theme
                // in onCreate.
                Utils.savePreferenceBoolean(this.context, R.string.pref_key_black_theme, !isBlackTheme);
                // Actions run 300 ms later through mHandler, after the closeDrawer call below has
                // started.
                mHandler.sendEmptyMessageDelayed(HDL_RESTART, 300L);
                break;

            case R.id.nav_help:
                mHandler.sendEmptyMessageDelayed(HDL_START_HELP, 300L);
                break;

            case R.id.nav_settings:
                mHandler.sendEmptyMessageDelayed(HDL_START_SETTINGS, 300L);
                break;

            case R.id.nav_ads:
                mHandler.sendEmptyMessageDelayed(HDL_DIALOG_ADS, 300L);
                break;

            case R.id.nav_share:
                mHandler.sendEmptyMessageDelayed(HDL_SHARE, 300L);
                break;

            case R.id.nav_more_apps:
                mHandler.sendEmptyMessageDelayed(HDL_MORE_APPS, 300L);
                break;

            case R.id.nav_more_coins:
                mHandler.sendEmptyMessageDelayed(HDL_MORE_COINS, 300L);
                break;

            case R.id.nav_privacy:
                mHandler.sendEmptyMessageDelayed(HDL_PRIVACY, 300L);
                break;

            case R.id.nav_exit:
                finish();  break;
        }

        // Runs for every item, including exit after finish().
        drawerLayout.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * Message codes for mHandler.
     */
    static final int HDL_MORE_APPS = 2;
    static final int HDL_START_SETTINGS = 3;
    static final int HDL_START_HELP = 4;
    static final int HDL_SHARE = 5;
    static final int HDL_RESTART = 6;
    static final int HDL_MORE_COINS = 7;
    static final int HDL_DIALOG_ADS = 9;
    static final int HDL_PRIVACY = 10;


    /**
     * Keeps the delayed drawer actions; messages for an activity already collected are dropped.
     */
    private MyHandler mHandler = new MyHandler(this);

    /**
     * Holds the activity weakly, so a pending delayed message does not keep a finished activity
     * alive, and handleMessage does nothing once it is gone.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<ActivityMain> activityReference;

        MyHandler(ActivityMain reference) {
            this.activityReference = new WeakReference<>(reference);
        }

        @Override
        public void handleMessage(Message message) {

            ActivityMain activity = this.activityReference.get();

            if (activity != null){
                switch (message.what) {

                    case HDL_RESTART:
                        activity.restartActivity();
                        break;

                    case HDL_MORE_APPS:
                        Utils.moreApp(activity.context);
                        break;

                    case HDL_START_SETTINGS:
                        // Uses request code 222 so display settings are reapplied on return.
                        activity.startActivityForResult(new Intent(activity.getApplication(), ActivityPreferences.class), 222);
                        break;

                    case HDL_START_HELP:
                        // Started without a result, so returning from help from the drawer reloads
                        // nothing.
                        activity.startActivity(new Intent(activity.context, ActivityHelp.class));
                        break;

                    case HDL_SHARE:
                        Utils.shareApp(activity.context);
                        break;

                    case HDL_DIALOG_ADS:
                        activity.openDialogAds();
                        break;

                    case HDL_PRIVACY:
                        Utils.privacy(activity);
                        break;

                    case HDL_MORE_COINS:
                        activity.openDialogGetCoins();
                        break;
                }
            }
        }
    }

    /**
     * Loads the level list off the UI thread and builds the adapter on it; started from onCreate
     * and after game or ignore2x results. Only a weak reference to the activity is held, so each
     * step does nothing once it is gone.
     */
    private static class MyLoadTask extends AsyncTask<Void, Void, Boolean> {

        private final WeakReference<ActivityMain> activityReference;

        MyLoadTask(ActivityMain context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            ActivityMain activity = activityReference.get();
            if (activity != null){
                // On the UI thread before loading: refreshes the coin count and shows the spinner.
                activity.displayCoins();
                activity.progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            ActivityMain activity = activityReference.get();
            if (activity != null) {

                // Replaces levelItems with the stored levels for the current collection and the
                // current ignore2x setting.
                activity.levelItems = LevelRepository.getLevels(activity.context, activity.numCollection, activity.ignore2x);
                if (activity.levelItems.size() == 0){
                    // An empty result gets level 1, so the list always has at least one playable
                    // row.
                    activity.levelItems.add(LevelRepository.getLevel(activity.context, activity.numCollection, 1, activity.ignore2x));
                }

                activity.scrollTo = activity.levelItems.size()-1;

                // Добавляем закрытые уровни до общего количества в сборнике
                int countAllLevels = activity.collectionItems.get(activity.numCollection-1).getCountAllLevels();
                // Pads with locked rows numbered after the loaded ones; e.g. 3 loaded levels in a
                // collection of 225 adds numbers 4 through 225.
                for (int i = activity.levelItems.size()+1; i <= countAllLevels; i++){
                    // The "? ? ?" word marks a locked row; onItemClick ignores rows with this
                    // word.
                    activity.levelItems.add(new LevelItem(activity.numCollection, i, "? ? ?", 0,0,0, 0, 0, 0));
                }
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            ActivityMain activity = activityReference.get();
            if (activity != null){
                activity.progressBar.setVisibility(View.GONE);

                // A new adapter on each load; diagonals of 6.5 or more pass true as the last
                // argument.
                activity.adapter = new MyListViewAdapter(activity.context, activity.levelItems, activity.ignore2x, (activity.screenDiagonal >= 6.5));
                activity.listView.setAdapter(activity.adapter);
                activity.listView.setOnItemClickListener(activity.onItemClickListener);

                // Runs after setAdapter, so it works on the fresh rows.
                activity.restoreListPlPos();
            }
        }
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            LevelItem item = adapter.getItem(pos);

            // Locked placeholder rows cannot be opened.
            if (item.getWord().equals("? ? ?")) return;

            // Saving the position here makes the reload after the game return to the same spot.
            saveListPlPos();
            needRestorePlPos = true;

            Intent intent = new Intent(context, ActivityGame.class);
            intent.putExtra("numCollection", numCollection);
            intent.putExtra("numLevel", item.getNum());
            // The level number, not the list position, goes to the game; code 111 routes the
            // result to the ad counter and reload.
            startActivityForResult(intent, 111);
        }
    };

    private void openDialogAds(){
        isDialogAds = true;
        // The flag is set before showing, so results that arrive while the dialog is open go to
        // it.
        dialogAds = DialogAds.newInstance();
        dialogAds.show(getSupportFragmentManager(), "Main");
    }

    private void openDialogGetCoins(){
        isDialogCoins = true;
        dialogCoins = DialogGetCoins.newInstance();
        dialogCoins.show(getSupportFragmentManager(), "Main");
    }

    private void displayCoins(){
        int amount = CoinRepository.getAmount(this.context);
        tvTotalScore.setText(String.valueOf(amount));
    }

    /**
     * Relaunches with the same intent so onCreate reapplies the saved theme and settings.
     */
    private void restartActivity(){
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    //LocalBroadcast
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without extras or without a "DO" string are ignored.
            if (intent == null || intent.getExtras() == null) return;

            String doAction = (String) intent.getExtras().get("DO");
            if (doAction == null) return;

            switch (doAction) {
                case ACTION_DISMISS_COINS:
                    // Clearing both lets onActivityResult handle results itself again.
                    isDialogCoins = false;
                    dialogCoins = null;
                    break;

                case ACTION_DISMISS_DIALOG_ADS:
                    isDialogAds = false;
                    dialogAds = null;

                    // A missing "needRestart" extra reads as false, so no restart.
                    boolean needRestart = intent.getExtras().getBoolean("needRestart");
                    if (needRestart){
                        restartActivity();
                    }

                    break;

                case ACTION_DISPLAY_COINS:
                    displayCoins();
                    break;
            }
        }
    };
}
