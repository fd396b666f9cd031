/*
 * Screen that lists language pairs and lets the user pick a native translation language from a
 * sliding panel. onCreate builds the LanguagesManager, passing the flow fragment's FlowManager
 * when the activity has a flow fragment and null otherwise. onCreateView relies on that manager
 * for the list adapter and the panel contents, so the two must run in that order. Tapping a
 * language in the panel changes the manager's translation language and refreshes the adapter so
 * every row runs prepare again.
 */
package com.evnedor.android.account.languages;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evnedor.android.EvneDorActivity;
import com.evnedor.android.R;
import com.evnedor.android.flow.FlowManager;
import com.evnedor.android.flow.views.EasyToolbar;
import com.evnedor.android.languages.Language;
import com.evnedor.android.languages.LanguagesManager;
import com.evnedor.android.views.EasyAlphaOnTouchListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class LanguagesFragment extends Fragment {
    private View mView;
    private LanguagesManager mLanguagesManager;
    /**
     * Passed to TextView.setTextSize(float), which treats the value as scaled pixels.
     */
    private static final float NATIVE_TITLE_SIZE_DP = 20;

    public LanguagesManager getLanguagesManager() {
        return mLanguagesManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (((EvneDorActivity)getActivity()).getFlowFragment(false) != null) {
            this.mLanguagesManager = new LanguagesManager(this, ((EvneDorActivity) getActivity()).getFlowFragment(false).getFlowManager());
        } else {
            this.mLanguagesManager = new LanguagesManager(this, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_languages, null);

        // Below API 16 only setBackgroundDrawable exists; setBackground was added in API 16.
        if (Build.VERSION.SDK_INT < 16) {
            mView.findViewById(R.id.langpairs_list).setBackgroundDrawable(FlowManager.getPagerBackground());
        } else {
            mView.findViewById(R.id.langpairs_list).setBackground(FlowManager.getPagerBackground());
        }

        ((EasyToolbar)mView.findViewById(R.id.toolbar)).initialize();

        // Initialize ListView
        ((ListView)mView.findViewById(R.id.langpairs_list)).setAdapter(mLanguagesManager.getLanguagesAdapter());

        initializeNativeLanguagePanel();

        return mView;
    }

    /**
     * Reads from mView, so it works only after onCreateView has run.
     */
    public ListView getLanguagesListView() {
        return ((ListView)mView.findViewById(R.id.langpairs_list));
    }

    private void initializeNativeLanguagePanel() {
        final LinearLayout list = (LinearLayout) mView.findViewById(R.id.native_language_list);
        ((TextView)mView.findViewById(R.id.current_native_language)).setText(mLanguagesManager.getCurrentTranslationLanguage().getTitle(getActivity()));
        FrameLayout languagePanelTitle = (FrameLayout)((SlidingUpPanelLayout)mView.findViewById(R.id.sliding_language_panel)).findViewById(R.id.language_panel_title);

        // Builds one tappable full-width row for each language the manager returns, appended to
        // the panel list in that order.
        for (final Language language: mLanguagesManager.getLanguages()) {
            final TextView t = new TextView(getActivity());
            // Full width; height follows the toolbar button size.
            t.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.toolbar_buttons_height)));
            t.setText(language.getTitle(getActivity()));
            t.setTextColor(getResources().getColor(R.color.easy_black));
            t.setGravity(Gravity.CENTER);
            t.setTextSize(NATIVE_TITLE_SIZE_DP);
            t.setOnTouchListener(new EasyAlphaOnTouchListener());
            t.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The translation language changes first and the adapter is notified second,
                    // so every row runs prepare against the new current translation language,
                    // which hides the translation name on rows that match it.
                    mLanguagesManager.setTranslationLanguageId(language.id);
                    mLanguagesManager.getLanguagesAdapter().notifyDataSetChanged();

                    ((TextView)languagePanelTitle.findViewById(R.id.current_native_language)).setText(language.getTitle(getActivity()));
                    ((SlidingUpPanelLayout)mView.findViewById(R.id.sliding_language_panel)).collapsePanel();
                }
            });
            list.addView(t);
        }
    }
}
