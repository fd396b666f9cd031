/*
 * Row view for one language pair in the languages list. setData stores the pair, its two languages
 * and the app's current translation language, and prepare must come after it, because prepare
 * reads all four fields and fills child views that the inflated row layout must already contain.
 * prepare derives a LanguageState from the pair and the original language and passes it to
 * setState, which alone decides which of the checkmark, progress, price and status indicator views
 * are shown. The state is kept in a field so click handlers can read it later through getState.
 */
package com.evnedor.android.account.languages;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnedor.android.R;
import com.evnedor.android.languages.Language;
import com.evnedor.android.languages.LanguagePair;

public class LanguageListItem extends FrameLayout {

    /**
     * Display states of a row. prepare only ever picks CURRENT, ACTIVE, AVAILABLE_PURCHASED or
     * AVAILABLE_NOTPURCHASED, so DOWNLOADING appears only when a caller passes it to setState
     * directly, and a later prepare replaces it.
     */
    public enum LanguageState {
        AVAILABLE_PURCHASED,
        AVAILABLE_NOTPURCHASED,
        ACTIVE,
        CURRENT,
        DOWNLOADING
    }

    private Language mOriginalLanguage;
    private LanguagePair mLanguagePair;
    /**
     * Last state passed to setState; it stays null until the first prepare or setState call.
     */
    private LanguageState mState;
    private Language mTranslationLanguage;
    /**
     * Translation language chosen app-wide; prepare compares it with this pair's translation
     * language to decide whether the translation name is shown.
     */
    private Language mCurrentTranslationLanguage;

    public LanguageListItem(Context context) {
        super(context);
    }

    public LanguageListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LanguageListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(LanguagePair languagePair, Language originalLanguage, Language translationLanguage, Language currentTranslationLanguage) {
        this.mOriginalLanguage = originalLanguage;
        this.mLanguagePair = languagePair;
        this.mTranslationLanguage = translationLanguage;
        this.mCurrentTranslationLanguage = currentTranslationLanguage;
    }

    public void prepare() {
        ((TextView) findViewById(R.id.language_pair_original_name)).setText(mOriginalLanguage.getTitle(getContext()));
        ((TextView) findViewById(R.id.language_pair_translation_name)).setText(mTranslationLanguage.getTitle(getContext()) + " \u2014");
        ((TextView) findViewById(R.id.language_price)).setText(mOriginalLanguage.getPrice());

        ImageView imageView = (ImageView) findViewById(R.id.language_pair_original_image);
        imageView.setImageResource(mOriginalLanguage.getPicture());
        // Show the translation name only if it differs from the current translation language
        if (mCurrentTranslationLanguage.id != mTranslationLanguage.id) {
            findViewById(R.id.language_pair_translation_name).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.language_pair_translation_name).setVisibility(GONE);
        }

        // Set state
        LanguageState newState = null;

        // Activity outranks purchase: an active pair becomes CURRENT or ACTIVE whatever its
        // purchase flag, and only inactive pairs fall back to the original language's purchased
        // flag.
        if (mLanguagePair.isActive()) {
            if (mLanguagePair.isCurrent()) {
                newState = LanguageState.CURRENT;
            } else {
                newState = LanguageState.ACTIVE;
            }
        } else {
            if (mOriginalLanguage.isPurchased()) {
                newState = LanguageState.AVAILABLE_PURCHASED;
            } else {
                newState = LanguageState.AVAILABLE_NOTPURCHASED;
            }
        }

        setState(newState);
    }

    public LanguageState getState() {
        return mState;
    }

    /**
     * Records the state, then sets all four indicator views for it, so each call fully overrides
     * the previous state's visibility. A null state throws NullPointerException at the switch,
     * since switching on a null enum does that.
     */
    public void setState(LanguageState state) {
        mState = state;

        switch(state) {
            // Only the not-purchased state shows the price, together with the status indicator.
            case AVAILABLE_NOTPURCHASED:
                findViewById(R.id.language_checkmark).setVisibility(GONE);
                findViewById(R.id.language_progress).setVisibility(GONE);
                findViewById(R.id.language_price).setVisibility(VISIBLE);
                findViewById(R.id.language_status_indicator).setVisibility(VISIBLE);
                break;

            // Purchased but inactive pairs show none of the four indicators.
            case AVAILABLE_PURCHASED:
                findViewById(R.id.language_checkmark).setVisibility(GONE);
                findViewById(R.id.language_progress).setVisibility(GONE);
                findViewById(R.id.language_price).setVisibility(GONE);
                findViewById(R.id.language_status_indicator).setVisibility(GONE);
                break;

            // The checkmark appears only for the current pair.
            case CURRENT:
                findViewById(R.id.language_checkmark).setVisibility(VISIBLE);
                findViewById(R.id.language_progress).setVisibility(GONE);
                findViewById(R.id.language_price).setVisibility(GONE);
                findViewById(R.id.language_status_indicator).setVisibility(VISIBLE);
                break;

            case ACTIVE:
                findViewById(R.id.language_checkmark).setVisibility(GONE);
                findViewById(R.id.language_progress).setVisibility(GONE);
                findViewById(R.id.language_price).setVisibility(GONE);
                findViewById(R.id.language_status_indicator).setVisibility(VISIBLE);
                break;

            // The progress view appears only while downloading.
            case DOWNLOADING:
                findViewById(R.id.language_checkmark).setVisibility(GONE);
                findViewById(R.id.language_progress).setVisibility(VISIBLE);
                findViewById(R.id.language_price).setVisibility(GONE);
                findViewById(R.id.language_status_indicator).setVisibility(VISIBLE);
                break;

        }
    }
}
