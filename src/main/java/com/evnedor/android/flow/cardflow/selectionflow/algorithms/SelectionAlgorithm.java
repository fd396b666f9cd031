/*
 * Tracks which word list the selection flow draws from and which word pair ids it has already
 * handed out. A list is either a base level or a course: mUsedListType decides which of the two
 * stored ids is active. Stepping complexity up or down moves to the neighbouring list id and
 * switches the level or course according to that list's type. Every change is written back through
 * SettingsManager. getNextWordIds and wordSelected record ids in usedIds before or around the
 * subclass hooks, so subclasses only supply the query and any extra reaction.
 */
package com.evnedor.android.flow.cardflow.selectionflow.algorithms;

import android.content.Context;

import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.analytics.Analytics;
import com.evnedor.android.database.models.List;
import com.evnedor.android.database.models.Word;
import com.evnedor.android.preferences.SettingsManager;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class SelectionAlgorithm {
    private Context mContext;

    protected int mLevelId;
    protected int mCourseId;
    /**
     * Chooses between mCourseId and mLevelId in getUsedListId, and is changed by setLevelId and
     * setCourseId.
     */
    protected List.ListType mUsedListType;

    /**
     * Grows with every id returned by getNextWordIds and every selected word, and is never cleared
     * here, so the same id can appear more than once.
     */
    protected ArrayList<Integer> usedIds;

    public SelectionAlgorithm(Context context) {
        mContext = context;
        usedIds = new ArrayList<>();
        mLevelId = SettingsManager.getCurrentBaseListId(context);
        mCourseId = SettingsManager.getCurrentCourseId(context);
        mUsedListType = SettingsManager.getUsedListType(context);
    }

    /**
     * Always builds the random variant; no other subclass is chosen here.
     */
    public static SelectionAlgorithm getSelectionAlgorithm(Context context) {
        return new RandomSelectionAlgorithm(context);
    }

    public abstract Integer[] abstractGetNextWordIds(int count);

    public abstract void abstractWordSelected(Word word);

    public int getUsedListId() {
        // Only TEST selects the course id; BASE or any other type falls back to the level id.
        return (mUsedListType == List.ListType.TEST ? mCourseId : mLevelId);
    }

    /**
     * Reloads both ids from settings but leaves mUsedListType unchanged.
     */
    public void updateListIds() {
        mLevelId = SettingsManager.getCurrentBaseListId(mContext);
        mCourseId = SettingsManager.getCurrentCourseId(mContext);
    }

    /**
     * Steps to the next list id unless already at the maximum. The type of that next list decides
     * the role it takes. For example, used id 4 with maximum 6 loads list 5, and a BASE list
     * becomes the level and sets the type to BASE. At 6 nothing changes.
     */
    public void increaseComplexity() {
        int usedListId = getUsedListId();
        int maxListId = EvneDorApplication.getCacheLayer().getMaximumListIdForCurrentLanguagePair();

        if (usedListId < maxListId) {
            usedListId = usedListId + 1;
            List list = EvneDorApplication.getCacheLayer().getListInfo(usedListId);
            if (list.type == List.ListType.BASE) {
                setLevelId(usedListId);
            } else {
                setCourseId(usedListId);
            }
        }
    }

    /**
     * Mirrors increaseComplexity downward and stops at the minimum list id for the language pair.
     */
    public void decreaseComplexity() {
        int usedListId = getUsedListId();
        int minListId = EvneDorApplication.getCacheLayer().getMinimumListIdForCurrentLanguagePair();
        if(usedListId > minListId) {
            usedListId = usedListId - 1;

            List list = EvneDorApplication.getCacheLayer().getListInfo(usedListId);
            if (list.type == List.ListType.BASE) {
                setLevelId(usedListId);
            } else {
                setCourseId(usedListId);
            }
        }
    }

    /**
     * Analytics fires only on a real change, but the id is always persisted and the active type is
     * forced to BASE.
     */
    public void setLevelId(int levelId) {
        if(mLevelId != levelId) {
            Analytics.event("Selection level changed", getContext());
        }
        SettingsManager.setCurrentBaseListId(getContext(), levelId);
        mLevelId = levelId;
        mUsedListType = List.ListType.BASE;
    }

    /**
     * A course id of -1 means no course, so the active type returns to BASE while -1 is still
     * stored.
     */
    public void setCourseId(int levelId) {
        SettingsManager.setCurrentCourseId(getContext(), levelId);
        mCourseId = levelId;
        if (mCourseId != -1) {
            mUsedListType = List.ListType.TEST;
        } else {
            mUsedListType = List.ListType.BASE;
        }
    }

    public int getCourseId() {
        return mCourseId;
    }

    public int getLevelId() {
        return mLevelId;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * The returned ids are recorded before they are returned, so the next query already sees them
     * in usedIds.
     */
    public Integer[] getNextWordIds(int count) {
        Integer[] wordPairIds = abstractGetNextWordIds(count);
        usedIds.addAll(Arrays.asList(wordPairIds));
        return wordPairIds;
    }

    public void wordSelected(Word word) {
        usedIds.add(word.wordPairId);
        abstractWordSelected(word);
    }

    /**
     * Takes the first of a one-element request; an empty result array would throw
     * ArrayIndexOutOfBoundsException.
     */
    public int getNextWordId() {
        return getNextWordIds(1)[0];
    }

    public void setUsedListType(List.ListType usedListType) {
        mUsedListType = usedListType;
    }
}
