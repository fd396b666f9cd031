package com.evnedor.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.evnedor.android.languages.LanguagePairParserService;
import com.evnedor.android.languages.LanguagesManager;
import com.evnedor.android.preferences.SettingsManager;

/**
 * Shows a progress screen while the current language pair's data is parsed again from the bundled
 * files, then marks the multilingual migration done and returns to the main screen. Started with
 * the extra "transaction_enabled" (default true) telling the parser whether to use a transaction.
 */
public class MigrationActivity extends Activity {

    /**
     * Absent from the intent means true.
     */
    private static final String EXTRA_TRANSACTION_ENABLED = "transaction_enabled";

    private BroadcastReceiver mLanguagePairParserReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_migration);

        // Registered for the whole life of the screen, so the end of the parse is not missed while
        // the screen is in the background.
        mLanguagePairParserReceiver = new LanguagePairParserService.LanguagePairParserReceiver();
        // Balanced by the unregister in onDestroy; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        registerReceiver(mLanguagePairParserReceiver, new IntentFilter(LanguagePairParserService.ACTION_END_LANGUAGE_PAIR_PARSING));

        // failed = true makes the parser read both languages' words again even if they are
        // marked parsed.
        LanguagePairParserService.start(this, LanguagesManager.getCurrentLanguagePairId(),
                new LanguagePairParserService.LanguagePairParserListener() {
                    @Override
                    public void onParseFinished() {
                        // The migration is marked done only once parsing has ended, never when the
                        // screen starts.
                        SettingsManager.setMultilingualMigrationDone(MigrationActivity.this);

                        Intent intent = new Intent(MigrationActivity.this, EvneDorActivity.class);
                        // The flag together with overridePendingTransition(0, 0) removes both the
                        // opening and the closing animation.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Finished, so Back from the main screen does not return to the progress
                        // screen.
                        finish();
                    }
                },
                getIntent().getBooleanExtra(EXTRA_TRANSACTION_ENABLED, true),
                true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mLanguagePairParserReceiver);
    }
}
