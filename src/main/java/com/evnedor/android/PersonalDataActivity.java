package com.evnedor.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evnedor.android.intro.LanguageSelectionActivity;
import com.evnedor.android.preferences.SettingsManager;

/**
 * First screen of a first launch: the consent to the use of personal data. Accepting records the
 * consent, which EvneDorActivity reads before fetching the user's portrait, and goes on to the
 * language selection.
 */
public class PersonalDataActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_data);

        // Only accepting leaves this screen; nothing is stored until the button is pressed.
        findViewById(R.id.personal_data_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same preferences file and key that EvneDorActivity reads.
                SettingsManager.setPreference("personal_data_usage_approved", true);

                Intent intent = new Intent(PersonalDataActivity.this, LanguageSelectionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finished, so Back from the language selection does not bring the consent screen
                // back.
                finish();
            }
        });
    }
}
