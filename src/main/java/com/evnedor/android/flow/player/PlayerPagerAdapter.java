/*
 * Feeds the player's vertical pager from a copy of the day's words, padded with two empty words at
 * each end, so the first and last real words can sit at the centre of five 0.2-sized pages.
 * Adapter indices, view tags and pager items differ by this padding offset of two, and the
 * conversion methods add or subtract it.
 */
package com.evnedor.android.flow.player;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evnedor.android.database.models.Word;
import com.evnedor.android.flow.views.RecyclingVerticalViewPager;
import com.evnedor.android.views.RecyclingPagerAdapter;

import java.util.ArrayList;

public class PlayerPagerAdapter extends RecyclingPagerAdapter {
    private ArrayList<Word> mWords;
    private Context mContext;
    private RecyclingVerticalViewPager mPager;
    private PlayerFragment mFragment;
    private boolean mTranslationsHidden;

    public PlayerPagerAdapter(PlayerFragment fragment, RecyclingVerticalViewPager pager, Context context, ArrayList<Word> words) {
        mContext = context;
        // Copied first, so inserting the padding leaves the caller's list unchanged.
        mWords = new ArrayList<Word>(words);
        mPager = pager;
        mFragment = fragment;
        mWords.add(0, new Word());
        mWords.add(0, new Word());
        mWords.add(new Word());
        mWords.add(new Word());
        mTranslationsHidden = false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup container) {
        Word w = getItem(position);
        PlayerListItemView playerListItemView;
        if (convertView == null) {
            playerListItemView = new PlayerListItemView(mContext);
        } else {
            playerListItemView = (PlayerListItemView) convertView;
        }
        // The tag is the adapter index. PlayerFragment and PlayerPageChangeListener pass it to
        // findViewWithTag to reach this view.
        playerListItemView.setTag(position);
        playerListItemView.setTranslationHidden(mTranslationsHidden);
        playerListItemView.setWord(w);
        playerListItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping index 5 scrolls to pager item 3, which centres that word, and reports
                // index 5 to the fragment.
                mPager.setCurrentItem(position-2, true);
                mFragment.wordSelected(position);
            }
        });

        return playerListItemView;
    }

    @Override
    public int getCount() {
        return mWords.size();
    }

    @Override
    public float getPageWidth(int position) {
        return 0.2f;
    }

    public Word getItem(int position) {
        return mWords.get(position);
    }

    /**
     * Returns the list index minus two, which is the pager item that centres the word. An unknown
     * id returns 0, the same result as the first real word.
     */
    public int getPositionForWordId(int wordIdInDb) {
        for (int i = 0; i < mWords.size(); ++i)
            if (mWords.get(i).id == wordIdInDb)
                return i-2;
        return 0;
    }

    public int getTagForWordId(int wordIdInDb) {
        return getPositionForWordId(wordIdInDb) + 2;
    }

    public void hideTranslations() {
        mTranslationsHidden = true;
    }

    public void showTranslations() {
        mTranslationsHidden = false;
    }

    public boolean areTranslationsHidden() {
        return mTranslationsHidden;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged rebuild every page, and that rebuild is how a
        // change in translation visibility reaches views that already exist.
        return POSITION_NONE;
    }
}
