/*
 * Base for the screen tests: each test gets the application context and runs AsyncTask work
 * inline, and helpers start a screen through its full lifecycle, open a level of collection 1, tap
 * a word out letter by letter and read view text. Robolectric gives each test a fresh application,
 * so preferences and the database start empty.
 */
package com.md.words4;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

/** Starts the app's screens under Robolectric as Android would, and plays the user's taps. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Context context;

    @Before
    public void setUpApp() {
        context = RuntimeEnvironment.getApplication();
        // the level list loads on the calling thread, so idling the looper finishes it
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    protected static void idle() {
        // Runs everything queued on the main looper, including tasks delayed up to one second of
        // the paused clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    protected void skipHelp() {
        Utils.savePreferenceBoolean(context, R.string.pref_key_first_run, false);
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and becoming visible before the
        // looper is idled.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    protected ActivityGame startGame(int numLevel) {
        Intent intent = new Intent(context, ActivityGame.class);
        // The game reads the collection and level numbers from these extras; ActivityMain sends
        // numLevel the same way.
        intent.putExtra("numCollection", 1);
        intent.putExtra("numLevel", numLevel);
        return start(ActivityGame.class, intent);
    }

    /** Taps the first enabled letter button for each letter of the word. */
    protected static void type(Activity game, String word) {
        for (char ch : word.toCharArray()) {
            letter(game, ch).performClick();
        }
        idle();
    }

    protected static Button letter(Activity game, char ch) {
        // Buttons are searched in the first row and then the second, skipping disabled ones, so a
        // repeated letter resolves to its next unused copy; if none is found the test fails.
        for (int row : new int[]{R.id.ll_word1, R.id.ll_word2}) {
            LinearLayout ll = game.findViewById(row);
            for (int i = 0; i < ll.getChildCount(); i++) {
                Button b = (Button) ll.getChildAt(i);
                if (b.isEnabled() && b.getText().toString().equals(String.valueOf(ch))) return b;
            }
        }
        throw new AssertionError("no letter " + ch);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
