/*
 * Static helpers shared by the screens: boolean and int settings kept in the default preference
 * store under keys read from string resources, the fullscreen window flag, screen and text
 * measurements in pixels or inches, and the intents and dialog behind the share, more-apps and
 * privacy menu items.
 */
package com.md.words4;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

public class Utils {

    /**
     * Preferences live in the default store, which ActivityPreferences writes too; the key is the
     * value of a string resource.
     */
    public static boolean readPreferenceBoolean(Context context, int keyId, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(keyId), defValue);
    }

    public static void savePreferenceBoolean(Context context, int keyId, boolean value) {
        // apply() writes to disk in the background, but the new value can be read at once by the
        // read methods here.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(keyId), value).apply();
    }

    public static int readPreferenceInt(Context context, int keyId, int defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(context.getString(keyId), defValue);
    }

    public static void savePreferenceInt(Context context, int keyId, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(context.getString(keyId), value).apply();
    }

    // status bar hidden or shown, as the fullscreen setting says
    public static void setScreenMode(Context context) {
        // The context is cast to Activity, so callers must pass an activity; the screens here call
        // it before setContentView.
        if (readPreferenceBoolean(context, R.string.pref_key_fullscreen, false)) {
            ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    // in inches
    public static double getScreenDiagonal(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Pixels over dots per inch give inches per side; for example 1080 by 1920 pixels at 420
        // dpi is about 2.57 by 4.57 inches, a diagonal of about 5.24.
        double x = dm.widthPixels / (double) dm.xdpi;
        double y = dm.heightPixels / (double) dm.ydpi;
        return Math.sqrt(x * x + y * y);
    }

    public static int dpToPx(int dp) {
        // Uses the system display density rather than a context's; at density 2.75, 16 dp rounds
        // to 44 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    // width in pixels of the text drawn at textSize sp
    public static int textWidth(String text, int textSize) {
        Paint paint = new Paint();
        // scaledDensity also carries the user's font size setting, so the width grows with it.
        paint.setTextSize(textSize * Resources.getSystem().getDisplayMetrics().scaledDensity);
        return Math.round(paint.measureText(text));
    }

    // dimension in pixels of a theme attribute
    public static float getResValue(Context context, int attr) {
        TypedValue value = new TypedValue();
        // Passing true follows references so the final dimension value is reached.
        context.getTheme().resolveAttribute(attr, value, true);
        return value.getDimension(context.getResources().getDisplayMetrics());
    }

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + "\n"
                + "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
    }

    public static void moreApp(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(context.getString(R.string.more_apps_url))));
    }

    public static void privacy(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.privacy)
                .setMessage(R.string.privacy_text)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
