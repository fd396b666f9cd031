package com.evnedor.android.preferences;

import android.app.Activity;
import android.os.Bundle;

/**
 * Hosts the settings screen, opened from the side menu.
 */
public class SettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            // The fragment fills the activity's content root. The activity sets no layout of its
            // own.
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}
