package com.evnedor.android.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.evnedor.android.languages.LanguagesManager;
import com.evnedor.android.preferences.SettingsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Contains information about tomorrow session words, later session words etc.
 */
public class FutureWords {
	
	/**
	 * One of the three per-language-pair keys built by the static factories below; the key decides
	 * which list this instance reads and writes.
	 */
	private String preferencesKey;
	
	private Context context;
	
	/**
	 * Initialize 
	 * @param preferencesKey
	 */
	public FutureWords(String preferencesKey, Context context) {
		
		this.preferencesKey = preferencesKey;
		this.context = context;
	}
	
	/**
	 * Moves words from current set (depending on how actual day/tomorrow is determined)
	 * And re-assigns current set.
	 */
	public void moveWords() {
		
		// Which list this is, is told apart only by comparing the key, so it depends on the
		// current language pair being the same as when the instance was made.
		if (preferencesKey.equals(FutureWords.TOMORROW_WORDS + LanguagesManager.getCurrentLanguagePairId())) {
			
			// If are manipulating with tomorrow words
			// Move all the words to a today words array
			
			for (String value : getImmutableWordsSet()) {
				
				// Moves the serialized strings unchanged, so each word keeps its original time
				// added.
				FutureWords.getTodayWords(context).addFutureWord(value);
			}
			
			resetWords();
		} else if (preferencesKey.equals(FutureWords.LATER_WORDS + LanguagesManager.getCurrentLanguagePairId())) {
			
			// If we're manipulating with later words
			// Move some words to tomorrow words array
			
			int pickedWords = 0;

			// Words come out newest first because of FutureWord ordering, so the newest later
			// words are promoted first.
			for (long wordPairId : getWords()) {
				
				// Stops once the daily amount is reached; with an amount of 0 nothing is moved.
				if (pickedWords != SettingsManager.getWordsPerDayAmount(context)) {

					getTomorrowWords(context).addWord(wordPairId);

					// Each move reads and writes preferences twice, so this is one commit per add
					// and per remove.
					removeWord(wordPairId);
					
					pickedWords++;
					
				} else {
					
					// Do nothing
					return;
				}
			}
		}
	}
	
	/**
	 * Returns words without a creation date unlike {@link FutureWord}
	 * @return
	 */
	public ArrayList<Long> getWords() {
		
		Set<String> pickedWords = getImmutableWordsSet();
		
		ArrayList<FutureWord> futureWords = getFutureWordsList(pickedWords);
		
		ArrayList<Long> words = new ArrayList<Long>();
		
		Iterator<FutureWord> i = futureWords.iterator();
		
		while(i.hasNext()) {
			
			FutureWord futureWord = i.next();
			
			words.add(futureWord.wordPairId);
		}
		
		return words;
	}
	
	public void addWord(long wordPairId) {
		
		addFutureWord(new FutureWord(wordPairId).serialize());
	}
	
	public void addFutureWord(String futureWord) {

		// Works on a copy because the set returned by getStringSet must not be modified.
		Set<String> wordsSet = getWordsSet();
		
		wordsSet.add(futureWord);
		
		setWords(wordsSet);
	}
	
	public void removeWord(long wordPairId) {
		
		Set<String> wordsSet = getWordsSet();
		
		// Only the first entry with a matching id is removed; duplicates with other timestamps
		// stay.
		for (Iterator<String> i = wordsSet.iterator(); i.hasNext();) {
			
			String futureWord = i.next();
			
			FutureWord futureWordObject = new FutureWord(futureWord);
			
			if (futureWordObject.wordPairId == wordPairId) {
				
				// Safe only because the loop breaks right after; removing through the set during
				// iteration and continuing would throw ConcurrentModificationException.
				wordsSet.remove(futureWord);
				
				break;
			}
		}
		
		setWords(wordsSet);
	}
	
	/**
	 * Clears all words
	 */
	public void resetWords() {

		setWords(new HashSet<String>());
	}
	
	/**
	 * Future word object. Used express information about word in a future words.
	 *
	 */
	class FutureWord implements Comparable<FutureWord>{
		
		/**
		 * Reference to a word
		 */
		public long wordPairId;
		
		/**
		 * When this word was added
		 */
		public long timeAdded;
		
		/**
		 * Init with a serialized string
		 * @param futureWordString
		 */
		public FutureWord(String futureWordString) {
			
			deserialize(futureWordString);
		}
		
		/**
		 * Init with wordpairId, will create timeAdded automatically.
		 * @param wordPairId
		 */
		public FutureWord(long wordPairId) {
			
			this.wordPairId = wordPairId;
			
			this.timeAdded = System.currentTimeMillis();
		}
		
		/**
		 * Makes this FutureWord an occurance of another one in a serialized form
		 * @param futureWordString
		 */
		public void deserialize(String futureWordString) {
			
			// Serialized form is "id_timeAdded", for example "42_1400000000000"; a bare "42" is
			// also accepted.
			String[] stringParts = StringUtils.split(futureWordString, "_");
			
			if (stringParts.length == 1) {
				
				// When we have no timeAdded part
				
				wordPairId = Long.valueOf(stringParts[0]);
				
				// Entries without a timestamp get the current time, so their order changes on
				// every read.
				timeAdded = System.currentTimeMillis();
			} else {
				
				wordPairId = Long.valueOf(stringParts[0]);
				timeAdded = Long.valueOf(stringParts[1]);
			}
		}
		
		/**
		 * Returns current word in serialized form
		 */
		public String serialize() {
			
			return String.valueOf(wordPairId) + "_" + String.valueOf(timeAdded);
		}

		@Override
		public int compareTo(FutureWord another) {
			
			// Reverse of natural order: a later timeAdded sorts first, giving newest words first.
			if (another.timeAdded < this.timeAdded) {
				
				return -1;
			} else if (another.timeAdded > this.timeAdded) {
				
				return 1;
			} else {
				
				return 0;
			}
		}
	}
	
	private ArrayList<FutureWord> getFutureWordsList(Set<String> pickedWords) {
		
		ArrayList<FutureWord> futureWords = new ArrayList<FutureWord>();
		
		Iterator<String> i = pickedWords.iterator();
		
		while(i.hasNext()) {
			
			String futureWord = i.next();
			
			futureWords.add(new FutureWord(futureWord));
		}
		
		Collections.sort(futureWords);
		
		return futureWords;
	}
	
	/**
	 * Returns a set of words, which can be modified afterwards as it is a copy of immutable
	 * @return
	 */
	private Set<String> getWordsSet() {
		
		return new HashSet<String>(getImmutableWordsSet());
	}
	
	/**
	 * Returns words from current list, any modifications should be done via {@link setWords}
	 * @return
	 */
	private Set<String> getImmutableWordsSet() {
			
		// All lists share one preferences file and differ only by key.
		SharedPreferences preferences = context.getSharedPreferences(
				"sessions_info", Context.MODE_MULTI_PROCESS);
		
		return preferences.getStringSet(preferencesKey, new HashSet<String>());
	}
	
	private static final String
	TODAY_WORDS = "today_words_",
	TOMORROW_WORDS = "tomorrow_words_",
	LATER_WORDS = "later_words_";
	
	/**
	 * Sets new word list, using this method should be done with extreme care!
	 * @param pickedWords
	 */
	private void setWords(Set<String> pickedWords) {

		SharedPreferences preferences = context.getSharedPreferences(
				"sessions_info", Context.MODE_MULTI_PROCESS);
		
		Editor editor = preferences.edit();
		
		editor.putStringSet(preferencesKey, pickedWords);
		
		// commit writes synchronously, so callers on the main thread block on disk.
		editor.commit();
	}
	
	/**
	 * Words which should be picked up this lap
	 * @param context
	 * @return
	 */
	public static FutureWords getTodayWords(Context context) {

		return new FutureWords(TODAY_WORDS + LanguagesManager.getCurrentLanguagePairId(), context);
	}
	
	/**
	 * Words which should be moved to this list, when date changes
	 * @param context
	 * @return
	 */
	public static FutureWords getTomorrowWords(Context context) {
		
		return new FutureWords(TOMORROW_WORDS + LanguagesManager.getCurrentLanguagePairId(), context); 
	}
	
	/**
	 * List of words which will be moved to tomorrow list.
	 * @param context
	 * @return
	 */
	public static FutureWords getLaterWords(Context context) {
		
		return new FutureWords(LATER_WORDS + LanguagesManager.getCurrentLanguagePairId(), context); 
	}
	
	/**
	 * @param context
	 * @return Complete list of tomorrow and later words.
	 */
	public static ArrayList<Long> getCompleteFutureWordsList(Context context){
		
		ArrayList<Long> returnList = new ArrayList<Long>();
		
		// Add tomorrow words
		returnList.addAll(FutureWords.getTomorrowWords(context).getWords());
		
		// Add later words
		returnList.addAll(FutureWords.getLaterWords(context).getWords());
		
		return returnList;
	}
}
