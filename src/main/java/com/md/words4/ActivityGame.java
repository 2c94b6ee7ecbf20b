/*
 * Runs one level of a word game: the level's letters become buttons, tapping them builds a word,
 * and each still-hidden anagram the word matches is revealed in a grid, saved and rewarded with
 * coins. onCreate reads the collection and level numbers from the intent extras and calls
 * initCurrentLevel to build the buttons and grid. Letter taps, the back and cancel buttons, and
 * broadcasts sent to this activity all meet in checkInputWord, cancel or the display helpers. The
 * typed word, the stack of pressed button ids and currentLevel are shared by all of these
 * handlers.
 */
package com.md.words4;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.md.words4.model.CoinRepository;
import com.md.words4.model.CollectionItem;
import com.md.words4.model.CollectionRepository;
import com.md.words4.model.LevelItem;
import com.md.words4.model.LevelRepository;

import java.util.ArrayList;
import java.util.List;

public class ActivityGame extends AppCompatActivity {

    private static final String TAG = "myLog_ActivityGame";

    /**
     * Action of the local broadcasts this activity listens for; the command travels in the "DO"
     * extra and must be one of the four ACTION_ values below.
     */
    public static final String BROADCAST_ACTION = "md.words4.action.activitygame";
    /**
     * Reveals the word given in the "str_param" extra as a paid reveal, costing ten coins per
     * letter instead of earning coins.
     */
    public static final String ACTION_OPEN_WORD = "md_words4_game_open_word";
    public static final String ACTION_DISPLAY_COINS = "md_words4_game_display_coins";
    public static final String ACTION_DIALOG_COINS = "md_words4_game_dialog_coins";
    public static final String ACTION_DISMISS_COINS = "md_words4_game_dismiss_coins";

    private Context context;

    /**
     * Minus one means no extras arrived; initCurrentLevel reads currentLevel without a check, so
     * the activity needs both numbers in its extras.
     */
    private int numCollection = -1;
    private int numLevel = -1;
    private CollectionItem currentCollection;
    private LevelItem currentLevel;
    private TextView tvTotalScore;

    private TextView tvInputWord;
    private LinearLayout llWord1;
    private LinearLayout llWord2;
    private Button btnCounts;
    private GridLayout glAnagrams;
    private ScrollView svAnagrams;

    private String inputWord = "";
    /**
     * Stack of the ids of pressed letter buttons in press order, one per character of inputWord,
     * so the back button can re-enable the button of the last letter.
     */
    private List<Integer> pushedButtons = new ArrayList<>();
    /**
     * Default colours of the input field, saved before any recolouring so setInputWordColor can
     * restore them.
     */
    private ColorStateList oldColors;
    /**
     * When set, two-letter anagrams are hidden from the grid, and progress counts and the
     * completion check use the over-two counters.
     */
    private boolean ignore2x;
    boolean isBlackTheme;

    // dialog of getting coins
    boolean isDialogCoins;
    /**
     * Held only while the coins dialog is open so onActivityResult can forward results to it;
     * ACTION_DISMISS_COINS clears it.
     */
    DialogGetCoins dialogCoins;
    boolean isAdHide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be chosen before setContentView, or the inflated views would keep the
        // default theme.
        Utils.setScreenMode(this);

        // Black theme, inflate layout
        isBlackTheme = Utils.readPreferenceBoolean(this, R.string.pref_key_black_theme, false);
        if (isBlackTheme) setTheme(R.style.AppThemeBlack_NoActionBar);
        setContentView(R.layout.activity_game);
        context = this;

        // AdBanner
        isAdHide = Utils.readPreferenceBoolean(this, R.string.pref_key_ad_hide, false);
        AdView mAdView = findViewById(R.id.adView);
        if (isAdHide) {
            mAdView.setVisibility(View.GONE);
        }
        else {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            numCollection = extras.getInt("numCollection");
            numLevel = extras.getInt("numLevel");
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        tvTotalScore = findViewById(R.id.tv_total_score);
        ImageButton btnCancel = findViewById(R.id.btn_cancel);
        ImageButton btnBack = findViewById(R.id.btn_back);
        tvInputWord = findViewById(R.id.tv_input_word);
        llWord1 = findViewById(R.id.ll_word1);
        llWord2 = findViewById(R.id.ll_word2);
        btnCounts = findViewById(R.id.btn_counts);
        glAnagrams = findViewById(R.id.gl_anagrams);
        svAnagrams = findViewById(R.id.sv_anagrams);
        // Read before any letter is pressed, so these are the layout's own colours.
        oldColors = tvInputWord.getTextColors(); // to return to default

        btnCancel.setOnClickListener(cancelOnClickListener);
        btnBack.setOnClickListener(backOnClickListener);
        tvTotalScore.setOnClickListener(coinsOnClickListener);

        ignore2x = Utils.readPreferenceBoolean(context, R.string.pref_key_ignore2x, false);
        // The letter-key preference is read before initCurrentLevel because the level is loaded
        // and its grid is filled according to it.
        initCurrentLevel();

        // Registered here and unregistered in onDestroy, so broadcasts reach the activity for its
        // whole lifetime.
        LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver,
                new IntentFilter(BROADCAST_ACTION));

        // return RESULT_OK to the caller
        setResult(RESULT_OK);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the game and returns to the caller.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "activityGame onActivityResult " + "requestCode=" + requestCode + " resultCode=" + resultCode);
        // Results are passed on only while the coins dialog is marked open and still referenced.
        if (isDialogCoins)
            if (dialogCoins != null) dialogCoins.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Initialize objects for this level
     */
    private void initCurrentLevel() {

        // landscape orientation: buttons panel beside the anagrams
        int orientation = getResources().getConfiguration().orientation;
        // Screens with a diagonal of 6.5 or more get the tablet sizes for the side panel, buttons
        // and text.
        double diagonal = Utils.getScreenDiagonal(this);
        boolean isTablet = diagonal >= 6.5;
        int x = 0; // width taken by the buttons panel
        // In landscape a one-pixel-wide center_point view is placed x pixels from one edge, and
        // the two halves align to it, so the buttons panel gets exactly x pixels.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            View centerPoint = findViewById(R.id.center_point);
            RelativeLayout leftLayout = findViewById(R.id.left_layout);
            RelativeLayout rightLayout = findViewById(R.id.right_layout);
            // 320 dp, or 420 dp on tablets, converted to pixels; x stays 0 in portrait and is
            // later subtracted from the screen width.
            x = 320;
            if (isTablet) x = 420;
            x = Utils.dpToPx(x);
            boolean isLeftSide = Utils.readPreferenceBoolean(context, R.string.pref_key_left_buttons, false);
            // With the left-buttons preference the divider is measured from the left edge, so
            // left_layout fills the right part and right_layout fills the left part.
            if (isLeftSide) {
                RelativeLayout.LayoutParams lpCenter = new RelativeLayout.LayoutParams(Utils.dpToPx(1), RelativeLayout.LayoutParams.MATCH_PARENT);
                lpCenter.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lpCenter.setMargins(x, 0, 0, 0);
                centerPoint.setLayoutParams(lpCenter);
                RelativeLayout.LayoutParams lpLeftLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                lpLeftLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lpLeftLayout.addRule(RelativeLayout.ALIGN_LEFT, R.id.center_point);
                leftLayout.setLayoutParams(lpLeftLayout);
                RelativeLayout.LayoutParams lpRightLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                lpRightLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lpRightLayout.addRule(RelativeLayout.ALIGN_RIGHT, R.id.center_point);
                rightLayout.setLayoutParams(lpRightLayout);
            }
            else {
                // Default layout: the divider sits x pixels from the right edge, with left_layout
                // to its left and the x-wide right_layout to its right.
                RelativeLayout.LayoutParams lpCenter = new RelativeLayout.LayoutParams(Utils.dpToPx(1), RelativeLayout.LayoutParams.MATCH_PARENT);
                lpCenter.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lpCenter.setMargins(0, 0, x, 0);
                centerPoint.setLayoutParams(lpCenter);
                RelativeLayout.LayoutParams lpLeftLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                lpLeftLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lpLeftLayout.addRule(RelativeLayout.ALIGN_RIGHT, R.id.center_point);
                leftLayout.setLayoutParams(lpLeftLayout);
                RelativeLayout.LayoutParams lpRightLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                lpRightLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lpRightLayout.addRule(RelativeLayout.ALIGN_LEFT, R.id.center_point);
                rightLayout.setLayoutParams(lpRightLayout);
            }
        }

        // when level data was passed in the extras
        if (numCollection != -1 && numLevel != -1) {
            currentCollection = CollectionRepository.getCollection(context, numCollection);
            currentLevel = LevelRepository.getLevel(context, numCollection, numLevel, ignore2x);
        }

        // One id per letter position; a word longer than ten letters would run past this array.
        int[] idCharButtons = {
                R.id.btn_char1,
                R.id.btn_char2,
                R.id.btn_char3,
                R.id.btn_char4,
                R.id.btn_char5,
                R.id.btn_char6,
                R.id.btn_char7,
                R.id.btn_char8,
                R.id.btn_char9,
                R.id.btn_char10
        };

        String word = currentLevel.getWord();
        int length = word.length();
        int length1 = 0; // length of the first string of buttons
        // Splits the letters over two rows, giving the first row the extra letter for odd lengths,
        // e.g. 7 letters give 4 in llWord1 and 3 in llWord2, and 6 give 3 and 3.
        if (length % 2 == 0) {
            length1 = length / 2;
        }
        else {
            length1 = (length - 1) / 2 + 1;
        }

        // button size depends on screen size
        int buttonLength = Utils.dpToPx(56);
        if (isTablet) buttonLength = Utils.dpToPx(70);

        for (int i = 0; i < length; i++) {
            Button button = new Button(context);
            final String ch = Character.toString(word.charAt(i));
            final int resourceID = idCharButtons[i];

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(buttonLength, buttonLength);
            button.setLayoutParams(lp);
            button.setText(ch);
            button.setTextSize(26);
            button.setTextColor(Color.WHITE);
            button.setId(resourceID);

            if (isBlackTheme) button.setBackgroundResource(R.drawable.selector_button_green_dark);
            else button.setBackgroundResource(R.drawable.selector_button_green);

            // Each tap appends the letter, disables the button so each letter is used at most once
            // per word, records its id for the back button and checks the word at once, so a match
            // is revealed without a confirm step.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inputWord += ch;
                    tvInputWord.setText(inputWord);
                    v.setEnabled(false);

                    if (isBlackTheme)
                        ((Button) v).setTextColor(ContextCompat.getColor(context, R.color.colorLightTextMed));
                    else ((Button) v).setTextColor(ContextCompat.getColor(context, R.color.colorLightTextHigh));

                    pushedButtons.add(resourceID);
                    checkInputWord(inputWord, false);
                }
            });

            if (i < length1) llWord1.addView(button);
            else llWord2.addView(button);
        }

        displayCounts();
        displayCoins();

        // set columns count and column width of the anagrams grid
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);

        // Worked example: a 1080-pixel-wide screen in portrait, with the level word measuring 200
        // pixels at the chosen text size, gives 1080 / (200 + 20) = 4 columns of 270 pixels each.
        int screenWidth = size.x - x; // width left for the anagrams grid
        int maxTextSize = 18;
        if (isTablet) maxTextSize = 24;
        int maxLetters = Utils.textWidth(currentLevel.getWord(), maxTextSize);
        int columnCount = screenWidth / (maxLetters + maxLetters * 10 / 100);
        // At least one column, for screens narrower than one widened word.
        if (columnCount == 0) columnCount = 1;
        glAnagrams.setColumnCount(columnCount);
        int columnWidth = screenWidth / columnCount;

        // create TextView for every anagram, hidden ones shown as dots
        boolean isOpenAnagrams = currentLevel.getOpenAnagrams() != null;
        // Grid cells get ids counting up from 101; checkInputWord looks a found word up by 101
        // plus its index in the level's anagram list.
        int idAnagrams = 101;
        for (final String anagram : currentLevel.getAnagrams()) {
            // do not show 2 letters anagrams if ignore2x is set
            if (anagram.length() == 2 && ignore2x) continue;

            TextView tv = new TextView(context);
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = columnWidth;
            tv.setLayoutParams(lp);
            tv.setTextSize(maxTextSize);
            tv.setGravity(Gravity.CENTER);
            if (isOpenAnagrams && currentLevel.getOpenAnagrams().contains(anagram)) {
                tv.setText(anagram);
            }
            else {
                // Every character, line breaks included through the (?s) flag, becomes a dot, so a
                // hidden anagram shows only its length, e.g. "rose" shows as "....".
                tv.setText(anagram.replaceAll("(?s).", "."));
            }
            // if black theme
            if (isBlackTheme)
                tv.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorLightTextHigh, null));
            else tv.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorDarkTextMed, null));
            tv.setId(idAnagrams);

            final int pos = idAnagrams;
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cell's id gives back its position; a description dialog opens only when
                    // the level has a description at that position, and it is told whether the
                    // word has already been revealed.
                    int index = pos - 101;
                    if (index < currentLevel.getDescriptions().size()) {
                        DialogDescription.newInstance(currentLevel.getOpenAnagrams() != null && currentLevel.getOpenAnagrams().contains(anagram),
                                anagram, currentLevel.getDescriptions().get(index)).show(getSupportFragmentManager(), "dlgDescr");
                    }
                }
            });
            glAnagrams.addView(tv);
            idAnagrams += 1;
        }
    }

    View.OnClickListener cancelOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cancel();
        }
    };

    View.OnClickListener backOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Removes the last letter together with the last pushed id; inputWord and
            // pushedButtons grow together on each letter tap, so the stack is non-empty whenever
            // the word is.
            if (inputWord == null) return;
            if (inputWord.length() > 0) {
                inputWord = inputWord.substring(0, inputWord.length() - 1);
                tvInputWord.setText(inputWord);

                // cancel last button
                int resourceID = pushedButtons.get(pushedButtons.size() - 1);
                enabledCharButton(findViewById(resourceID));
                pushedButtons.remove(pushedButtons.size() - 1);
                // Recolours the shortened word in case it now equals an anagram that is already
                // revealed.
                setInputWordColor(inputWord);
            }
        }
    };

    View.OnClickListener coinsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startDialogGetCoins();
        }
    };

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores broadcasts without extras, without a "DO" command or with an unknown
            // command.
            if (intent == null) return;
            if (intent.getExtras() == null) return;
            String command = (String) intent.getExtras().get("DO");
            if (command == null) return;
            switch (command) {
                case ACTION_OPEN_WORD:
                    String sWord = intent.getExtras().getString("str_param");
                    // Checks the word with isCheat set, so a match costs coins instead of earning
                    // them.
                    checkInputWord(sWord, true);
                    break;
                case ACTION_DISPLAY_COINS:
                    displayCoins();
                    break;
                case ACTION_DISMISS_COINS:
                    isDialogCoins = false;
                    dialogCoins = null;
                    break;
                case ACTION_DIALOG_COINS:
                    startDialogGetCoins();
                    break;
            }
        }
    };

    /**
     * Marks the dialog open before showing it so onActivityResult forwards results to this
     * instance.
     */
    private void startDialogGetCoins() {
        isDialogCoins = true;
        dialogCoins = DialogGetCoins.newInstance();
        dialogCoins.show(getSupportFragmentManager(), "Game");
    }

    /**
     * Clears the typed word and re-enables every pressed letter button, resetting the board for
     * the next word.
     */
    private void cancel() {
        inputWord = "";
        tvInputWord.setText(inputWord);
        for (Integer resourceID : pushedButtons) {
            Button button = findViewById(resourceID);
            enabledCharButton(button);
        }
        pushedButtons.clear();
    }

    /**
     * Restores the enabled look that a letter tap replaced with a dimmed text colour.
     */
    private void enabledCharButton(Button button) {
        button.setEnabled(true);
        button.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
    }

    /**
     * If inputWord is anagrams which we did not opened yet
     */
    private void checkInputWord(String sWord, boolean isCheat) {
        if (currentLevel.leftAnagramsContains(sWord)) {
            int index = currentLevel.getAnagramIndexOf(sWord);
            int idAnagram = 101 + index;
            TextView tvFound = findViewById(idAnagram);
            tvFound.setText(sWord);

            // scroll to the found anagram if it is not visible
            Rect scrollBounds = new Rect();
            svAnagrams.getHitRect(scrollBounds);
            // The found cell is scrolled to only when none of it lies within the scroll view's
            // visible area.
            if (!tvFound.getLocalVisibleRect(scrollBounds)) {
                svAnagrams.smoothScrollTo(0, tvFound.getTop());
            }

            currentLevel.leftAnagramsRemove(sWord);
            // The input is reset only after a match, so a wrong or already found word stays on
            // screen to be edited.
            cancel();

            currentLevel.addOpenAnagram(sWord);
            currentLevel.setCountOpenWords(currentLevel.getCountOpenWords() + 1);
            // The over-two counter counts only words of three or more letters and backs the
            // ignore2x progress.
            if (sWord.length() > 2) currentLevel.setOver2CountOpenWords(currentLevel.getOver2CountOpenWords() + 1);

            LevelRepository.insertLevelWord(context, numCollection, numLevel, sWord);

            // add or subtract coins
            if (!isCheat) {
                int totalScore = CoinRepository.getAmount(context);
                totalScore += sWord.length();
                CoinRepository.updateAmount(context, totalScore);
            }
            else {
                int totalScore = CoinRepository.getAmount(context);
                totalScore -= sWord.length() * 10;
                CoinRepository.updateAmount(context, totalScore);
            }
            LevelRepository.updateLevel(context, currentLevel);

            displayCoins();
            displayCounts();

            // checking a level was completed, and open next level
            if (!currentLevel.getIsCompleted()) {
                // Progress is the rounded percentage of revealed words, e.g. 7 of 10 gives 70;
                // with ignore2x only words over two letters count, e.g. 5 of 8 gives 62.5, rounded
                // to 63.
                int open = Math.round(currentLevel.getCountOpenWords() / (float) currentLevel.getCountAllWords() * 100);
                if (ignore2x) open = Math.round(currentLevel.getOver2CountOpenWords() / (float) currentLevel.getOver2CountAllWords() * 100);

                // if open is 70% or more - level was completed
                if (open >= 70) {
                   currentLevel.setIsCompleted(true);
                   // open next level
                   if (numLevel < currentCollection.getCountAllLevels()) {
                       Toast toast = Toast.makeText(context, getString(R.string.opened_next_level), Toast.LENGTH_LONG);
                       toast.setGravity(Gravity.TOP, 0, 0);
                       toast.show();
                       LevelRepository.getLevel(context, numCollection, numLevel + 1, ignore2x);
                   }

                }
            }
        }
        else {
            // mark the word if it was already opened
            setInputWordColor(sWord);
        }
    }

    /**
     * Green marks a typed word that is already revealed, and anything else returns to the saved
     * default colours; when the level has no revealed list, the colour is left as it is.
     */
    private void setInputWordColor(String sWord) {
        if (currentLevel.getOpenAnagrams() != null) {
            if (currentLevel.getOpenAnagrams().contains(sWord)) {
                tvInputWord.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorGreen, null));
            } else {
                tvInputWord.setTextColor(oldColors);
            }
        }
    }

    /**
     * Shows revealed / total for the counters ignore2x selects, e.g. "3 / 12".
     */
    private void displayCounts() {
        if (!ignore2x)
            btnCounts.setText(String.format("%s / %s", currentLevel.getCountOpenWords(), currentLevel.getCountAllWords()));
        else
            btnCounts.setText(String.format("%s / %s", currentLevel.getOver2CountOpenWords(), currentLevel.getOver2CountAllWords()));

    }

    private void displayCoins() {
        // Reads the balance from CoinRepository on each call, so a change saved by any code, such
        // as the coins dialog, appears after ACTION_DISPLAY_COINS.
        int coins = CoinRepository.getAmount(context);
        tvTotalScore.setText(String.valueOf(coins));
    }

}
