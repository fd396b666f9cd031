/*
 * Shows a full-screen list of languages as tappable text rows and writes the tapped choice into
 * the LanguagesManager. With isTranslation false, each available language pair is listed under its
 * original language's title, and a tap selects that pair. With it true, every language is listed,
 * and a tap sets the translation language id. Either way the tap then has the
 * LanguageSelectionActivity refresh its button texts and closes the dialog, so the activity,
 * manager and isTranslation must be set before showing.
 */
package com.evnedor.android.intro;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evnedor.android.R;
import com.evnedor.android.languages.Language;
import com.evnedor.android.languages.LanguagePair;
import com.evnedor.android.languages.LanguagesManager;
import com.evnedor.android.views.EasyAlphaOnTouchListener;

public class EasyLanguageChooserDialog extends DialogFragment {

    private LanguageSelectionActivity mLanguageSelectionActivity;
    private static final float NATIVE_TITLE_SIZE_DP = 20f;
    private LanguagesManager mLanguagesManager;
    
    /**
     * Read only in onCreateDialog, so changing it after the dialog is built has no effect.
     */
    public boolean isTranslation = false;

    public void setActivity(LanguageSelectionActivity activity) {
        mLanguageSelectionActivity = activity;
    }
    
    public void setManager(LanguagesManager languagesManager) {
        mLanguagesManager = languagesManager;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        ScrollView layout = (ScrollView) getActivity().getLayoutInflater().inflate(R.layout.dialog_language_choose, null, false);

        LinearLayout list = (LinearLayout) layout.findViewById(R.id.list);
        
        dialog.setContentView(layout);
        
        // A fully transparent window background leaves the layout's own drawing visible.
        // MATCH_PARENT, set after the content view, stretches the window over the screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setLayout(ScrollView.LayoutParams.MATCH_PARENT, ScrollView.LayoutParams.MATCH_PARENT);
        
        // With no manager there is nothing to list, so the fragment dismisses itself, and the
        // empty dialog is still returned as the result.
        if (mLanguagesManager == null) {
            dismissAllowingStateLoss();
        } else {
            if (!isTranslation) {
                for(final LanguagePair p : mLanguagesManager.getAvailableLanguagePairs()) {
                    Language language = mLanguagesManager.getLanguage(p.originalLanguageId);
                    TextView t = new TextView(getActivity());
                    // Each row is as tall as a toolbar button; setTextSize(float) reads the size
                    // as scaled pixels.
                    t.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.toolbar_buttons_height)));
                    t.setText(language.getTitle(getActivity()));
                    t.setTextColor(getResources().getColor(R.color.easy_black));
                    t.setGravity(Gravity.CENTER);
                    t.setTextSize(NATIVE_TITLE_SIZE_DP);
                    t.setOnTouchListener(new EasyAlphaOnTouchListener());
                    t.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            mLanguagesManager.setSelectedOriginalLanguagePair(p);
                            // The activity must have been set, or this call fails after the
                            // manager has already been updated.
                            mLanguageSelectionActivity.updateButtonTexts();
                            dismiss();
                        }
                    });
                    list.addView(t);
                }
            } else {
                for(final Language l : mLanguagesManager.getLanguages()) {
                    final Language language = l;
                    TextView t = new TextView(getActivity());
                    t.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.toolbar_buttons_height)));
                    t.setText(l.getTitle(getActivity()));
                    t.setTextColor(getResources().getColor(R.color.easy_black));
                    t.setGravity(Gravity.CENTER);
                    t.setTextSize(NATIVE_TITLE_SIZE_DP);
                    t.setOnTouchListener(new EasyAlphaOnTouchListener());
                    t.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Stores only the language id, while the pair branch stores the whole
                            // pair.
                            mLanguagesManager.setTranslationLanguageId(language.id);
                            mLanguageSelectionActivity.updateButtonTexts();
                            dismiss();
                        }
                    });
                    list.addView(t);
                }
            }
        }

        return dialog;
    }
}
