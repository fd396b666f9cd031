/*
 * Feeds the languages ListView from a LanguagesManager. The row count and each row's pair come
 * from the manager's adapter list on every call, and two non-clickable section headers sit at
 * position 0 and at one past the active-pair count. Rows are LanguageListItem views filled through
 * setData and prepare, and a click on a row goes to the manager according to the row's state at
 * the time of the click.
 */
package com.evnedor.android.account.languages;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evnedor.android.EvneDorActivity;
import com.evnedor.android.R;
import com.evnedor.android.languages.Language;
import com.evnedor.android.languages.LanguagePair;
import com.evnedor.android.languages.LanguagesManager;

public class LanguagesAdapter extends BaseAdapter {
    private Activity activity;
    private LanguagesManager languagesManager;

    public LanguagesAdapter(Activity activity, LanguagesManager languagesManager) {
        this.activity = activity;
        this.languagesManager = languagesManager;
    }

    @Override
    public int getCount() {
        return languagesManager.getLanguagePairsForAdapter().size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    private int getActiveLanguagesCount() {
        return languagesManager.getActiveLanguagePairsCount();
    }

    /**
     * Header slots are disabled. For example, with 3 active pairs the headers are at 0 and 4,
     * positions 1 to 3 hold active pairs, and 5 onward hold the rest.
     */
    @Override
    public boolean isEnabled(int position) {
        return !(    position == 0
                || position == (getActiveLanguagesCount() + 1));
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View ret;

        boolean isHeader = (    position == 0
                             || position == (getActiveLanguagesCount() + 1));

        if (!isHeader) {
            // A recycled view is reused only if it is a row; header views fail the instanceof
            // check, so a row is never bound onto a header layout.
            if (!(view instanceof LanguageListItem)) {
                ret = LayoutInflater.from(activity).inflate(R.layout.item_listview_language, null);
            } else {
                ret = view;
            }

            // Set data
            setItemData((LanguageListItem) ret, position);
        } else {
            // Headers are inflated fresh each time. The top header keeps the text from its layout,
            // and only the second one is retitled.
            ret = LayoutInflater.from(activity).inflate(R.layout.item_listview_language_header, null);

            if (position == (getActiveLanguagesCount() + 1)) {
                // Non-active languages
                ((TextView) ret.findViewById(R.id.header_text)).setText(activity.getString(R.string.languages_available_languages));
            }
        }

        return ret;
    }

    private void setItemData(LanguageListItem item, int position) {
        // The position indexes the manager's list directly, the same list getCount measures, so
        // that list's entries must line up with the header positions too.
        final LanguagePair languagePair = languagesManager.getLanguagePairsForAdapter().get(position);
        final Language originalLanguage = languagesManager.getLanguage(languagePair.originalLanguageId);
        final Language translationLanguage = languagesManager.getLanguage(languagePair.translationLanguageId);

        item.setData(languagePair, originalLanguage, translationLanguage, languagesManager.getCurrentTranslationLanguage());
        item.prepare();

        item.setTag(languagePair.id);
        // The switch reads getState when the row is tapped, not when it is bound, so a state set
        // on the row later, such as DOWNLOADING, changes what a tap does; CURRENT and DOWNLOADING
        // taps do nothing.
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch(item.getState()) {
                    case ACTIVE:
                        languagesManager.switchLanguagePair(languagePair);
                        break;

                    case AVAILABLE_NOTPURCHASED:
                        languagesManager.purchaseLanguage((EvneDorActivity)activity, languagePair);
                        break;

                    case AVAILABLE_PURCHASED:
                        languagesManager.downloadLanguagePair(originalLanguage.id);
                        break;

                    case CURRENT:
                        break;

                    case DOWNLOADING:
                        break;
                }
            }
        });
    }
}
