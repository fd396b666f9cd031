/*
 * Models one word pair: the original word, its translation map, main part of speech, audio files,
 * transcription and test state. It records user actions on the pair through the cache layer, sync
 * events and analytics. Equality and hashing use wordPairId, while compareTo orders by id. The
 * replaceable flag is fixed at construction from the test state and the current study day, and can
 * be changed later only through setReplaceable.
 */
package com.evnedor.android.database.models;

import android.content.Context;

import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.R;
import com.evnedor.android.analytics.MixPanelAnalytics;
import com.evnedor.android.database.WordPairTestState;
import com.evnedor.android.flow.cardflow.DayManager;
import com.evnedor.android.inner.Assistant;
import com.evnedor.android.sync.EventManager;

import java.util.HashMap;

public class Word implements Comparable<Word> {
	public static final String TAG = Word.class.getSimpleName();

	public int id;
	public int wordPairId;
	public int originalWordId;
	public int translationWordId;
	public int studyDayNumber;
	public String original;
	public HashMap<Integer, String[]> translation;
	public String mainSpeechPart;

	public String mainTranslation;
	public String originalAudioFile;
	public String translationAudioFile;
	public String transcription;
	@Deprecated
	public WordState state;
	public WordPairState wordPairState;
	public WordPairTestState wordPairTestState;
	private boolean mIsReplaceable;
	@Deprecated
	public int progress;

	/**
	 * Starts false and changes only through setAdded.
	 */
	private boolean mIsAdded = false;

	private Context context;

	public enum WordState { READY, NOTHING, FAILED, PASSED, READY_AFTER_FAILURE, DELETED }

	public enum WordPairState { SELECTED, REFUSED }

	/**
	 * Maps numeric part-of-speech codes to display text; codes that have string resources are
	 * localized, and the rest are fixed English words. The static block reads the application's
	 * resources, so EvneDorApplication.app must be set before this class is first loaded.
	 */
	public static final HashMap<Integer, String> PARTS_OF_SPEECH = new HashMap<Integer, String>();

	static {
		PARTS_OF_SPEECH.put(1, EvneDorApplication.app.getResources().getString(R.string.noun));
		PARTS_OF_SPEECH.put(2, EvneDorApplication.app.getResources().getString(R.string.verb));
		PARTS_OF_SPEECH.put(3, EvneDorApplication.app.getResources().getString(R.string.adjective));
		PARTS_OF_SPEECH.put(4, "interjection");
		PARTS_OF_SPEECH.put(5, EvneDorApplication.app.getResources().getString(R.string.adverb));
		PARTS_OF_SPEECH.put(6, "abbreviation");
		PARTS_OF_SPEECH.put(7, "convention");
		PARTS_OF_SPEECH.put(8, EvneDorApplication.app.getResources().getString(R.string.pronoun));
		PARTS_OF_SPEECH.put(9, EvneDorApplication.app.getResources().getString(R.string.preposition));
		PARTS_OF_SPEECH.put(10, "prefix");
		PARTS_OF_SPEECH.put(11, EvneDorApplication.app.getResources().getString(R.string.numeral));
		PARTS_OF_SPEECH.put(12, EvneDorApplication.app.getResources().getString(R.string.conjunction));
		PARTS_OF_SPEECH.put(13, "determiner");
		PARTS_OF_SPEECH.put(14, "number");
		PARTS_OF_SPEECH.put(15, "particle");
	}

	/**
	 * An id of -1 marks an empty placeholder, which isEmpty detects.
	 */
	public Word() {
		id = -1;
	}

	public Word(int id, int studyDayNumber, int originalWordId, int translationWordId,
				int wordPairId, String original, HashMap<Integer, String[]> translation,
				int mainSpeechPart, String mainTranslation, WordState state, int progress,
				WordPairTestState wordPairTestState, WordPairState wordPairState,
				String originalAudioFile, String translationAudioFile, String transcription) {
		super();
		this.id = id;
		this.studyDayNumber = studyDayNumber;
		this.wordPairId = wordPairId;
		this.originalWordId = originalWordId;
		this.translationWordId = translationWordId;
		this.original = original;
		// The numeric code becomes display text through PARTS_OF_SPEECH, so any code outside 1 to
		// 15 leaves mainSpeechPart null.
		this.mainSpeechPart = PARTS_OF_SPEECH.get(mainSpeechPart);
		this.mainTranslation = mainTranslation;
		this.wordPairTestState = wordPairTestState;
		this.wordPairState = wordPairState;
		this.state = state;
		this.progress = progress;
		this.translation = translation;
		this.originalAudioFile = originalAudioFile;
		this.translationAudioFile = translationAudioFile;
		this.transcription = transcription;
		this.mIsAdded = false;
		// A word is replaceable only if it has no test state yet and belongs to today's study day
		// for the current language; a tested word or one from another day is not replaceable.
		setReplaceable(wordPairTestState == null &&
				studyDayNumber == Assistant.getStudyDayNumberForCurrentLanguage(EvneDorApplication.app));

	}

	public Context getContext() {
		return context;
	}

	@Override
	public int compareTo(Word word) {
		// Orders words by ascending id.
		return this.id - word.id;
	}

	public boolean isEmpty() {
		return id == -1;
	}
	public int getStatusDrawableResource(Context context, boolean big) {
		return 0;
	}

	@Override
	public boolean equals(Object compareObject) {
		Word compareWord = (Word) compareObject;
		return wordPairId == compareWord.wordPairId;
	}

	@Override
	public int hashCode() {
		return wordPairId;
	}

	public void wordSelected() {
		wordSelected(wordPairId);
	}

	public static void wordSelected(int wordPairId) {
	}

	/**
	 * Saves the REFUSED state in the cache layer only; this object's wordPairState field keeps its
	 * old value.
	 */
	public void wordRefused() {
		EvneDorApplication.getCacheLayer().setWordPairState(wordPairId, WordPairState.REFUSED);
	}

	/**
	 * Records a test result against the DayManager's current lap. It stores the state under that
	 * lap's test number and id, sends a sync event with the day's date, and increments the
	 * analytics counter for that test number only on success.
	 */
	public void wordTestCompleted(boolean result, DayManager dayManager) {
		Lap lap = dayManager.getLap();

		EvneDorApplication.getCacheLayer().setDayWordPairTestState(lap.getTestNumber(), result, this.id, wordPairId, lap.getId());
		EventManager.userWordPairTestStateChanged(wordPairId, lap.getTestNumber(), result, dayManager.getDayInfo().getDate());
		if (result) {
			MixPanelAnalytics.incrementTestsCompleted(lap.getTestNumber());
		}
	}

	public boolean isReplaceable() {
		return mIsReplaceable;
	}

	public void setReplaceable(boolean isReplaceable) {
		this.mIsReplaceable = isReplaceable;
	}

	public boolean isAdded() {
		return mIsAdded;
	}

	public void setAdded(boolean isAdded) {
		this.mIsAdded = isAdded;
	}


}
