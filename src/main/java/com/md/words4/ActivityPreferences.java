/*
 * Shows the settings list from the preferences resource, which writes straight to the default
 * preference store, under the black Material theme when that setting is on; the up arrow closes
 * it.
 */
package com.md.words4;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

public class ActivityPreferences extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utils.setScreenMode(this);
        // The screen mode and theme go before super.onCreate, where the activity builds its view.
        if (Utils.readPreferenceBoolean(this, R.string.pref_key_black_theme, false))
            setTheme(android.R.style.Theme_Material);
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // ActivityMain applies the changed settings on RESULT_OK
        setResult(RESULT_OK);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onMenuItemSelected(featureId, item);
    }
}
