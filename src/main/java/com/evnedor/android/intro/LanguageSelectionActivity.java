/*
 * Shows the intro screen where the user picks an original and a translation language, can open a
 * login dialog, and then moves on. Both language buttons open the same chooser dialog wired to
 * this activity and one shared LanguagesManager; the two handlers differ only in the isTranslation
 * flag and the fragment tag. updateButtonTexts refreshes the button captions from that manager.
 * The done button makes the selected original language pair current, logs an analytics event and
 * replaces this activity with IntroActivity, passing the pair id.
 */
package com.evnedor.android.intro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.adjust.sdk.Adjust;
import com.evnedor.android.R;
import com.evnedor.android.SpiceActivity;
import com.evnedor.android.account.AuthDialog;
import com.evnedor.android.analytics.MixPanelAnalytics;
import com.evnedor.android.languages.LanguagesManager;
import com.evnedor.android.views.EasyButton;

public class LanguageSelectionActivity extends SpiceActivity {

    private View mView;
    private EasyButton mButtonOriginalLanguage, mButtonTranslationLanguage, mLoginButton;
    /**
     * Created in onCreate with null arguments; the same instance is handed to every chooser dialog
     * and read by updateButtonTexts and the done handler.
     */
    private LanguagesManager mLanguagesManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLanguagesManager = new LanguagesManager(null, null);
        // Inflated with no parent so the buttons can be looked up on this view; it becomes the
        // content view only near the end of onCreate.
        mView = getLayoutInflater().inflate(R.layout.fragment_language_selection, null, false);
        mButtonOriginalLanguage = (EasyButton) mView.findViewById(R.id.button_original_language);
        mButtonTranslationLanguage = (EasyButton) mView.findViewById(R.id.button_translation_language);
        mLoginButton = (EasyButton) mView.findViewById(R.id.button_login);

        mButtonOriginalLanguage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EasyLanguageChooserDialog d = new EasyLanguageChooserDialog();
                d.setActivity(LanguageSelectionActivity.this);
                d.setManager(mLanguagesManager);
                // This flag is the only difference from the translation button's handler, and it
                // is set before show so it is in place when the dialog is displayed.
                d.isTranslation = false;
                d.show(getFragmentManager(), "original");
            }
        });
        mButtonTranslationLanguage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EasyLanguageChooserDialog d = new EasyLanguageChooserDialog();
                d.setActivity(LanguageSelectionActivity.this);
                d.setManager(mLanguagesManager);
                d.isTranslation = true;
                d.show(getFragmentManager(), "translation");
            }  
        });

        mLoginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new AuthDialog().show(getFragmentManager(), "auth");
            }
        });
        mView.findViewById(R.id.button_languages_selected).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // setCurrent runs before the intent is built, so the pair made current is the same
                // one whose id travels in the selectedLanguagePair extra.
                mLanguagesManager.getSelectedOriginalLanguagePair().setCurrent();
                MixPanelAnalytics.event(LanguageSelectionActivity.this,
                        "Intro clicked done");
                Intent intent = new Intent(LanguageSelectionActivity.this, IntroActivity.class);
                intent.putExtra("selectedLanguagePair", mLanguagesManager.getSelectedOriginalLanguagePair().id);
                // The no-animation flag together with overridePendingTransition(0, 0) suppresses
                // the transition, and finish removes this screen so Back does not return to it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        setContentView(mView);

        // Called once the buttons exist so the first display already shows the manager's current
        // selection.
        updateButtonTexts();

    }

    /**
     * Public so it can be called from outside the activity; the null checks make it do nothing if
     * invoked before onCreate has assigned the manager and buttons.
     */
    public void updateButtonTexts() {

        if (mLanguagesManager != null && mButtonOriginalLanguage != null && mButtonTranslationLanguage != null) {
            // The original caption is resolved through the selected pair's originalLanguageId,
            // while the translation caption comes straight from getCurrentTranslationLanguage.
            mButtonOriginalLanguage.setText(mLanguagesManager.getLanguage
                    (mLanguagesManager.getSelectedOriginalLanguagePair().originalLanguageId)
                    .getTitle(this));

            mButtonTranslationLanguage.setText(mLanguagesManager.getCurrentTranslationLanguage()
                    .getTitle(this));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Adjust's session tracking is told when this screen resumes and pauses; the two calls are
        // kept paired with the lifecycle methods.
        Adjust.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Adjust.onPause();
    }
}
