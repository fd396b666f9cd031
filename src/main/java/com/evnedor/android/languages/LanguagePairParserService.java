/*
 * Imports a language pair's bundled JSON assets into the cache layer on the IntentService worker
 * thread, then broadcasts that it has finished. start stores a static listener and queues an
 * intent that carries the pair id and two flags. onHandleIntent loads the pair and the language
 * map from the cache. parse then streams the word files of both languages (skipping languages
 * already parsed), then the pair's word pairs, then its lists, all from languageData in the app
 * assets. The nested LanguagePairParserReceiver turns the end broadcast into a listener callback,
 * and the static JsonNode overloads do the same word and word-pair import from an already-read
 * tree.
 */
package com.evnedor.android.languages;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.evnedor.android.EasyAppStateManager;
import com.evnedor.android.EvneDorApplication;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LanguagePairParserService extends IntentService {

	/**
	 * Broadcast action sent after a successful parse; LanguagePairParserReceiver matches on it to
	 * call the listener.
	 */
	public static final String ACTION_END_LANGUAGE_PAIR_PARSING = "action_end_language_pair_parsing";
	public static final String LANGUAGE_PAIR_ID = "languagePairId";
	public static final String USE_TRANSACTION = "useTransaction";
	public static final String FAILED = "failed";
	
	/**
	 * Static so the receiver, which has no service instance, can reach it; each start call
	 * replaces the previous listener, so only the most recent caller is notified.
	 */
	private static LanguagePairParserListener mListener;
	private LanguagePair mLanguagePair;
	private HashMap<Integer, Language> mLanguages;
	
	/**
	 * When true, both languages' words are re-read even if they are already marked parsed; set for
	 * each intent from the FAILED extra.
	 */
	boolean failed = false;
	
	public LanguagePairParserService(){
		super("LanguagePairParserService");
	}
	
	/**
	 * The listener is set before startService, so it is in place by the time the end broadcast can
	 * arrive. For example, start(ctx, 7, l, true, false) queues languagePairId 7 and parses only
	 * languages not yet parsed.
	 */
	public static void start(Context context, int languagePairId, LanguagePairParserListener listener, boolean useTransaction, boolean failed){
		setListener(listener);
		Intent intent = new Intent(context, LanguagePairParserService.class);
		intent.putExtra(LANGUAGE_PAIR_ID, languagePairId);
		intent.putExtra(USE_TRANSACTION, useTransaction);
		intent.putExtra(FAILED, failed);
		context.startService(intent);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// The in-progress flag is cleared at the end of a parse, or when reading its files fails.
		EasyAppStateManager.LANGUAGE_PAIR_PARSING_IN_PROGRESS = true;
		// -1 stands for a missing extra; an intent without a pair id does nothing.
		int languagePairId = intent.getIntExtra(LANGUAGE_PAIR_ID, -1);
		boolean useTransaction = intent.getBooleanExtra(USE_TRANSACTION, false);
		this.failed = intent.getBooleanExtra(FAILED, false);
			
		if (languagePairId != -1) {
			
			// parse reads mLanguagePair and both of its languages from these two fields, so they
			// must be set before startParsing.
			mLanguagePair = EvneDorApplication.getCacheLayer().getLanguagePair(languagePairId);
			mLanguages = EvneDorApplication.getCacheLayer().getLanguages();
			
			startParsing(useTransaction);
		
		}
	}
	
	protected void startParsing(boolean useTransaction){
		parse(useTransaction);
	}
	
	private void parse(boolean useTransaction) {
		SQLiteDatabase db = null;
		try {
			// With a transaction, all inserts of the run share one database transaction that is
			// closed only after the lists are parsed; on an IOException it is ended without
			// closeTransaction being called.
			if(useTransaction)
				db = EvneDorApplication.getCacheLayer().openTransaction();
			System.out.println("E10P: START PARSING");
			JsonFactory jf = new JsonFactory();
			
			Language originalLanguage = mLanguages.get(mLanguagePair.originalLanguageId);
			// Words belong to a language, not to a pair, so a language already imported for
			// another pair is skipped. Each language is marked parsed as soon as its own words
			// finish, so a later failure leaves it marked; passing failed=true forces the re-read.
			if(!originalLanguage.isParsed() || failed){
				parseWords(jf, originalLanguage);
				originalLanguage.setParsed();
			}
			
			Language translationLanguage = mLanguages.get(mLanguagePair.translationLanguageId);
			if(!translationLanguage.isParsed() || failed){
				parseWords(jf, translationLanguage);
				translationLanguage.setParsed();
			}
			
			// Word pairs come after the words they refer to, and lists come after the word pairs
			// whose ids they carry.
			parseWordPairs(jf);
			parseLists();
			System.out.println("E10P: END PARSING");
			if(useTransaction && db != null)
				EvneDorApplication.getCacheLayer().closeTransaction(db);
			// The pair is marked parsed and the broadcast is sent only when every step above
			// finished without an IOException.
			mLanguagePair.setParsed();
			
			sendBroadcast(new Intent(ACTION_END_LANGUAGE_PAIR_PARSING));
			EasyAppStateManager.LANGUAGE_PAIR_PARSING_IN_PROGRESS = false;
		} catch (IOException e) {
			
			e.printStackTrace();
			if (db != null)
				db.endTransaction();
			EasyAppStateManager.LANGUAGE_PAIR_PARSING_IN_PROGRESS = false;
		}
	}

	/**
	 * Streams the file instead of building a tree. Expected shape: {"totalResults": n, "words":
	 * {"words": {"<id>": {...}, ...}}}. For example, language id 3 reads
	 * languageData/words_3.json.
	 */
	private void parseWords(JsonFactory jsonF, Language language) throws IOException{
		JsonParser jp = jsonF.createParser(new InputStreamReader(getAssets().open("languageData/words_" + language.id + ".json")));
		jp.nextToken(); // {
		while(jp.nextToken() != JsonToken.END_OBJECT){ // main object {
			String name = jp.getCurrentName();
			jp.nextToken();
			// The count is read only to consume the value and is then discarded.
			if(name.equals("totalResults"))
				jp.getIntValue();
			else if (name.equals("words")) {
				jp.nextToken(); // nested "words" field
				jp.nextToken(); // its object {
				// Each iteration lands on a word's id field name, and parseWord consumes the rest
				// of that entry up to its END_OBJECT. After the inner object closes, the next
				// token is the end of the outer "words" wrapper, which ends the main loop.
				while(jp.nextToken() != JsonToken.END_OBJECT){ // word
					parseWord(jp);
				}// word
			}
		} // main object }
		jp.close();
	}

	private void parseWord(JsonParser parser) throws IOException {
		int partId = 0;
		int languageId = 0;
		String transcription = "";
		String word = "";
		
		// The word id is the field name, so "1205" becomes 1205; a non-numeric key throws
		// NumberFormatException.
		int id = Integer.parseInt(parser.getCurrentName());
		
		parser.nextToken(); //word
		// Fields other than the four known ones are stepped over; missing ones keep the defaults 0
		// and "".
		while(parser.nextToken() != JsonToken.END_OBJECT){ // word
			String name = parser.getCurrentName();
			parser.nextToken();
			if(name.equals("partId")){
				partId = parser.getIntValue();
			}
			else if(name.equals("languageId")){
				languageId = parser.getIntValue();
			}
			else if(name.equals("transcription")){
				// A JSON null transcription leaves the empty default in place.
				if(parser.getCurrentToken() != JsonToken.VALUE_NULL)
					transcription = parser.getText();
			}
			else if(name.equals("word")){
				word = parser.getText();
			}	
		}
		
		EvneDorApplication.getCacheLayer().createWord(id, word, transcription, partId, languageId);
	}
	
	
	private void parseWordPairs(JsonFactory jsonF) throws IOException{
		// Same streaming layout as parseWords, with the wrapper named "wordPairs"; pair id 7 reads
		// languageData/wordpairs_7.json.
		JsonParser jp = jsonF.createParser(new InputStreamReader(getAssets().open("languageData/wordpairs_" + mLanguagePair.id + ".json")));
		jp.nextToken(); // {
		while(jp.nextToken() != JsonToken.END_OBJECT){ // main object {
			String name = jp.getCurrentName();
			jp.nextToken();
			if(name.equals("totalResults"))
				jp.getIntValue();
			else if (name.equals("wordPairs")) {
				jp.nextToken(); // nested "wordPairs" field
				jp.nextToken(); // its object {
				while(jp.nextToken() != JsonToken.END_OBJECT){ // word pair
					parseWordPair(jp);
				}// word pair
			}
		} // main object }
		jp.close();
	}

	private void parseWordPair(JsonParser parser) throws IOException {
		int originalWordId = 0;
		int translationWordId = 0;
		// Every word pair created by this parser gets dictionary id 0.
		int dictionaryId = 0;
		int languagePairId = mLanguagePair.id;
		
		// Keyed by the word pair id; owId and twId are ids of words created from the words files.
		int id = Integer.parseInt(parser.getCurrentName());
		
		parser.nextToken(); // word pair
		while(parser.nextToken() != JsonToken.END_OBJECT){ // word pair
			String name = parser.getCurrentName();
			parser.nextToken();
			if(name.equals("owId")){
				originalWordId = parser.getIntValue();
			}
			else if(name.equals("twId")){
				translationWordId = parser.getIntValue();
			}	
		}
		
		EvneDorApplication.getCacheLayer().createWordPair(id, originalWordId, translationWordId, languagePairId, dictionaryId);
	}
	
	
	/**
	 * Tree-based counterpart of the streaming parser: it walks the same words.words object with
	 * fields(). path() yields a missing node rather than null, so an absent wrapper gives an empty
	 * loop.
	 */
	public static void parseWords(JsonNode rootNode) throws IOException{
		JsonNode wordsNode = rootNode.path("words").path("words");	
		
		Iterator<Map.Entry<String, JsonNode>> iterator = wordsNode.fields();
		while (iterator.hasNext()) {
			
			Map.Entry<String, JsonNode> entry = iterator.next();
			parseWord(entry);
			
		}
		
	}
	
	public static void parseWordPairs(JsonNode rootNode, int languagePairId) throws IOException{
		JsonNode wordPairsNode = rootNode.path("wordPairs").path("wordPairs");	
		
		Iterator<Map.Entry<String, JsonNode>> iterator = wordPairsNode.fields();
		while (iterator.hasNext()) {
			
			Map.Entry<String, JsonNode> entry = iterator.next();
			parseWordPair(entry, languagePairId);
			
		}
		
	}
	
	private static void parseWord(Map.Entry<String, JsonNode> nodeEntry) throws IOException{
		int id = Integer.parseInt(nodeEntry.getKey());
		
		JsonNode wordNode = nodeEntry.getValue();

		// asText and asInt turn missing fields into "" and 0.
		String word   = wordNode.path("word").asText();
		String transcription   = wordNode.path("transcription").asText();
		int partId   = wordNode.path("partId").asInt();
		int languageId   = wordNode.path("languageId").asInt();
		
		EvneDorApplication.getCacheLayer().createWord(id, word, transcription, partId, languageId);
	}
	
	private static void parseWordPair(Map.Entry<String, JsonNode> nodeEntry, int languagePairId) throws IOException{
		int id = Integer.parseInt(nodeEntry.getKey());
		
		JsonNode wordPairNode = nodeEntry.getValue();

		int originalWordId   = wordPairNode.path("owId").asInt();
		int translationWordId   = wordPairNode.path("twId").asInt();
		int dictionaryId = 0;
		
		EvneDorApplication.getCacheLayer().createWordPair(id, originalWordId, translationWordId, languagePairId, dictionaryId);
	}
	
	/**
	 * Reads the whole file into a tree before importing it, unlike the streaming overload that
	 * parse calls.
	 */
	private void parseWords(Language language) throws IOException{
		ObjectMapper mapper = new ObjectMapper();
		
		BufferedReader r = new BufferedReader(new InputStreamReader(getAssets().open("languageData/words_" + language.id + ".json")));
		
		JsonNode rootNode = mapper.readTree(r);

		parseWords(rootNode);
	
		r.close();
	}
	
	private void parseWordPairs() throws IOException{
		ObjectMapper mapper = new ObjectMapper();
		
		BufferedReader r = new BufferedReader(new InputStreamReader(getAssets().open("languageData/wordpairs_" + mLanguagePair.id + ".json")));
		
		JsonNode rootNode = mapper.readTree(r);
	
		parseWordPairs(rootNode, mLanguagePair.id);
	
		r.close();
	}
	
	/**
	 * Expected layout: {"lists": [ {...}, ... ]}; each array element becomes one list row plus its
	 * word-pair links. For example, pair id 7 reads languageData/lists_7.json.
	 */
	private void parseLists() throws IOException{
		ObjectMapper mapper = new ObjectMapper();
		BufferedReader r = new BufferedReader(new InputStreamReader(getAssets().open("languageData/lists_" + mLanguagePair.id + ".json")));
		JsonNode listsNode = mapper.readTree(r).path("lists");
		Iterator<JsonNode> iterator = listsNode.elements();
		while (iterator.hasNext()) {
			parseList(iterator.next());
		}
		r.close();
	}

	private void parseList(JsonNode listNode) throws IOException {
		int id = listNode.path("id").asInt();
		String name   = listNode.path("name").asText();
		int wordAmount   = listNode.path("wordAmount").asInt();
		int level   = listNode.path("level").asInt();
		String type   = listNode.path("type").asText();
		int category   = listNode.path("category").asInt();
		String createdAt   = listNode.path("createdAt").asText();
		String updatedAt   = listNode.path("updatedAt").asText();
		int languagePairId = listNode.path("languagePairId").asInt();
		int version = listNode.path("version").asInt();
		
		// The list row is created first, then one link for each entry of wordPairIds.
		EvneDorApplication.getCacheLayer().createList(id, name, wordAmount, level, type, category, createdAt, updatedAt, languagePairId, version);
		
		// wordPairIds is an object whose keys are word pair ids and whose values are read as
		// doubles; for example, {"88": 2} links pair 88 to this list with 2.0.
		Iterator<Map.Entry<String, JsonNode>> iterator = listNode.path("wordPairIds").fields();
		while (iterator.hasNext()) {
			
			Map.Entry<String, JsonNode> wordPairIdEntry = iterator.next();
			EvneDorApplication.getCacheLayer().createListWordPair(id, Integer.parseInt(wordPairIdEntry.getKey()), wordPairIdEntry.getValue().asDouble());
			
		}
	}
	
	public static LanguagePairParserListener getListener() {
		return mListener;
	}

	public static void setListener(LanguagePairParserListener mListener) {
		LanguagePairParserService.mListener = mListener;
	}

	public interface LanguagePairParserListener {
		public void onParseFinished();
	}
	
	/**
	 * Calls the static listener only for the end action and only when a listener is set; otherwise
	 * the broadcast is ignored.
	 */
	public static class LanguagePairParserReceiver extends
			BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_END_LANGUAGE_PAIR_PARSING)
					&& mListener != null) {
				mListener.onParseFinished();
			}
		}
	}
	
}
