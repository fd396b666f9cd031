/*
 * Supplies search result words to a ListView and builds or reuses one SearchItemView per row. Each
 * row gets the owning fragment so it can call back into it. setWords swaps in a whole new list and
 * tells the list to redraw.
 */
package com.evnedor.android.flow.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evnedor.android.database.models.Word;

import java.util.ArrayList;

public class SearchAdapter extends BaseAdapter {

    public static final String TAG = SearchAdapter.class.getSimpleName();
    Context context;
    public ArrayList<Word> mWords;
    SearchFragment mFragment;

    public SearchAdapter(Context context, ArrayList<Word> words, SearchFragment fragment) {
        mWords = words;
        mFragment = fragment;
        // Rows are built with the application context, so the adapter holds no reference to the
        // activity's context.
        this.context = context.getApplicationContext();
    }

    public void setWords(ArrayList<Word> words) {
        mWords = words;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Word word = mWords.get(position);
        SearchItemView view;
        // A recycled row is reused as it is, so each of the calls below must reset every value
        // that changes per word.
        if (convertView == null) {
            view = new SearchItemView(context);
        } else {
            view = (SearchItemView) convertView;
        }
        view.setFragment(mFragment);
        view.setTag(word.wordPairId);
        view.setWord(word);
        return view;
    }

    @Override
    public int getCount() {
        return mWords.size();
    }

    @Override
    public Object getItem(int position) {
        return mWords.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are only stable until the next setWords call.
        return position;
    }
}
