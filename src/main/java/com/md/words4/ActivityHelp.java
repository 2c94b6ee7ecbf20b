/*
 * Shows the help page under the chosen screen mode and theme, clears the first-run flag so the
 * main screen will not open it by itself again, and returns RESULT_OK; the up arrow closes it.
 */
package com.md.words4;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class ActivityHelp extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setScreenMode(this);
        // The theme must be set before setContentView so the layout is inflated with the black
        // colours.
        if (Utils.readPreferenceBoolean(this, R.string.pref_key_black_theme, false))
            setTheme(R.style.AppThemeBlack_NoActionBar);
        setContentView(R.layout.activity_help);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // the help opens by itself only on the first run
        Utils.savePreferenceBoolean(this, R.string.pref_key_first_run, false);
        // Set up front, so leaving by back or by the up arrow both report RESULT_OK.
        setResult(RESULT_OK);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
