/*
 * Holds one original-to-translation language pairing with its default dictionary and active,
 * downloaded and parsed flags. setActive, setDownloaded and setParsed set their flag to true and
 * record it in the cache layer by id. Current-pair status is kept outside the object: setCurrent
 * stores the id in SettingsManager, and isCurrent compares against LanguagesManager.
 */
package com.evnedor.android.languages;

import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.preferences.SettingsManager;

public class LanguagePair implements Comparable<LanguagePair> {
    public int id;
    public int originalLanguageId;
    public int translationLanguageId;
    public Dictionary defaultDictionary;

    private volatile boolean mIsActive;
    private volatile boolean mIsDownloaded;
    private volatile boolean mIsParsed;

    /**
     * Marks an empty pair with id -1. The other fields keep Java defaults, so defaultDictionary is
     * null.
     */
    public LanguagePair() {
        this.id = -1;
    }

    public LanguagePair(int id, int originalLanguageId, int translationLanguageId, Dictionary dictionary, boolean active, boolean downloaded, boolean parsed) {
        this.id = id;
        this.originalLanguageId = originalLanguageId;
        this.translationLanguageId = translationLanguageId;
        this.defaultDictionary = dictionary;
        this.mIsActive = active;
        this.mIsDownloaded = downloaded;
        this.mIsParsed = parsed;
    }

    public void setActive() {
        this.mIsActive = true;
        EvneDorApplication.getCacheLayer().setLanguagePairActivated(this.id);
    }

    public boolean isActive() {
        return mIsActive;
    }

    public boolean isCurrent() {
        return (LanguagesManager.getCurrentLanguagePairId() == this.id);
    }

    public void setCurrent() {
        SettingsManager.setCurrentLanguagePairId(this.id);
    }

    /**
     * Equality and hashCode use only id, as in Language.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof LanguagePair) {
            LanguagePair pair = (LanguagePair) o;
            return pair.id == id;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public boolean isDownloaded() {
        return mIsDownloaded;
    }


    public void setDownloaded() {
        this.mIsDownloaded = true;
        EvneDorApplication.getCacheLayer().setLanguagePairDownloaded(this.id);
    }

    public void setParsed() {
        this.mIsParsed = true;
        EvneDorApplication.getCacheLayer().setLanguagePairParsed(this.id);
    }

    @Override
    public int compareTo(LanguagePair other) {
        // Orders ascending by originalLanguageId alone, e.g. 3 against 5 gives -2.
        // translationLanguageId is not compared.
        return this.originalLanguageId - other.originalLanguageId;
    }
}
