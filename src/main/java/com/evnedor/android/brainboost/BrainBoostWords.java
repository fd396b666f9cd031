/*
 * Stores which words are in brain boost as a set of word pair id strings in the "sessions_info"
 * shared preferences, under one key per current language pair. Readers parse or compare those
 * strings. Each add or remove writes a new set and then posts BrainBoostWordStatusChangedEvent, so
 * subscribers such as BrainBoostFragment can react.
 */
package com.evnedor.android.brainboost;

import android.content.Context;
import android.content.SharedPreferences;

import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.database.models.Word;
import com.evnedor.android.eventbus.BrainBoostWordStatusChangedEvent;
import com.evnedor.android.eventbus.EventBus;
import com.evnedor.android.languages.LanguagesManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class BrainBoostWords {
    private static String getPreferencesKey() {
        // Each language pair has its own set, so switching pairs switches the word list.
        return "brainboost_words_" + LanguagesManager.getCurrentLanguagePairId();
    }

    public static ArrayList<Word> getBrainBoostWords() {
        return EvneDorApplication.getCacheLayer().getWordsByWordPairIds(getBrainBoostWordsIds());
    }


    /**
     * The ids follow the set's iteration order, which is not guaranteed, so getBrainBoostWords has
     * no fixed word order.
     */
    public static ArrayList<Integer> getBrainBoostWordsIds() {
        Set<String> set = getBrainBoostWordsStringSet();
        ArrayList<Integer> ids = new ArrayList<Integer>();

        for (String wordId: set) {
            ids.add(Integer.valueOf(wordId));
        }

        return ids;
    }

    public static Set<String> getBrainBoostWordsStringSet() {
        SharedPreferences sharedPreferences =
                EvneDorApplication.app.getSharedPreferences("sessions_info",
                        Context.MODE_MULTI_PROCESS);

        // An empty set is the default when nothing is stored yet.
        return sharedPreferences.getStringSet(getPreferencesKey(), new HashSet<String>());
    }

    public static boolean isWordInBrainBoost(long wordId) {
        Set<String> set = getBrainBoostWordsStringSet();

        for (String storedId: set) {
            if (String.valueOf(wordId).equals(storedId)) {
                return true;
            }
        }
        return false;
    }

    public static void addBrainBoostWord(long wordId) {
        SharedPreferences sharedPreferences =
                EvneDorApplication.app.getSharedPreferences("sessions_info",
                        Context.MODE_MULTI_PROCESS);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Copies into a new set instead of editing the instance that getStringSet returned, which
        // Android expects to stay unmodified.
        HashSet<String> newSet = new HashSet<String>(getBrainBoostWordsStringSet());
        newSet.add(String.valueOf(wordId));
        editor.putStringSet(getPreferencesKey(), newSet);
        editor.commit();

        EventBus.get().post(new BrainBoostWordStatusChangedEvent(wordId));
    }

    public static void removeBrainBoostWord(long wordId) {
        SharedPreferences sharedPreferences =
                EvneDorApplication.app.getSharedPreferences("sessions_info",
                        Context.MODE_MULTI_PROCESS);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        HashSet<String> newSet = new HashSet<String>(getBrainBoostWordsStringSet());
        // Stops right after the removal, because iterating a HashSet further after remove would
        // throw ConcurrentModificationException.
        for (String id: newSet) {
            if (String.valueOf(wordId).equals(id)) {
                newSet.remove(id);
                break;
            }
        }

        editor.putStringSet(getPreferencesKey(), newSet);
        editor.commit();

        // The event is posted after commit, so handlers that read the set see the change.
        EventBus.get().post(new BrainBoostWordStatusChangedEvent(wordId));
    }
}
