/*
 * Holds the language and language-pair state behind the languages screen: the language map from
 * the cache layer, the active and purchasable pairs for the current translation language, and a
 * price map loaded in the background. Choosing a translation language persists it and rebuilds
 * both pair collections, the adapter's row list and a default selection. Purchasing starts a
 * billing buy flow. After a purchase succeeds, unlockPurchasedLanguage marks the language
 * purchased and starts LanguagePairParserService, whose finish callback activates the pair and
 * rebuilds the lists again. Static helpers answer similar questions straight from the cache and
 * settings, without an instance.
 */
package com.evnedor.android.languages;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;

import com.evnedor.android.EvneDorActivity;
import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.SpiceActivity;
import com.evnedor.android.account.languages.LanguageListItem;
import com.evnedor.android.account.languages.LanguagesAdapter;
import com.evnedor.android.account.languages.LanguagesFragment;
import com.evnedor.android.analytics.MixPanelAnalytics;
import com.evnedor.android.flow.FlowManager;
import com.evnedor.android.preferences.SettingsManager;
import com.evnedor.android.subscription.PricingManager;
import com.evnedor.android.subscription.SubscriptionHelper;
import com.evnedor.android.subscription.SubscriptionManager;
import com.evnedor.android.sync.EventManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LanguagesManager {

	private HashMap<Integer, Language> mLanguages;

	/**
	 * Keyed by original language id, not pair id, and holding only inactive pairs whose original
	 * language has an unlock SKU, so there is at most one pair for each original language.
	 */
	private HashMap<Integer, LanguagePair> mAvailableLanguagePairs;
	private ArrayList<LanguagePair> mActiveLanguagePairs;

	/**
	 * Id of the language the pairs translate into; every pair collection is rebuilt for it.
	 */
	private int mCurrentTranslationLanguage;
	private LanguagePair mSelectedOriginalLanguagePair;

	private LanguagesAdapter mLanguagesAdapter;
	private LanguagesFragment mLanguagesFragment;
	private FlowManager mFlowManager;
	/**
	 * Maps language id to display price. It stays empty until the background fetch returns a
	 * non-null map, so getLanguagePrice returns null before then.
	 */
	private HashMap<Integer, String> mLanguagePrices;
	
	/**
	 * Row list for LanguagesAdapter; rebuilt by updateLanguagePairsData, and lazily by
	 * getLanguagePairsForAdapter.
	 */
	private ArrayList<LanguagePair> mLanguagePairsForAdapter;

	public LanguagesManager(final LanguagesFragment languagesFragment, FlowManager flowManager) {
		// Without a fragment there is no adapter and no price fetch, so methods that notify the
		// adapter need an instance built with a fragment.
		if(languagesFragment != null)
			mLanguagesAdapter = new LanguagesAdapter(languagesFragment.getActivity(), this);
		mLanguagesFragment = languagesFragment;
		mFlowManager = flowManager;

		mAvailableLanguagePairs = new HashMap<Integer, LanguagePair>();
		mActiveLanguagePairs = new ArrayList<LanguagePair>();

		mLanguagePrices = new HashMap<Integer, String>();
		mLanguages = EvneDorApplication.getCacheLayer().getLanguages();
		if ((languagesFragment != null) && (languagesFragment.getActivity() instanceof SpiceActivity)) {
			// Prices come from the billing service off the main thread. Any exception is swallowed
			// and leaves the empty map, in which case onPostExecute changes nothing.
			new AsyncTask<Void, Void, Void>(){
				@Override
				protected Void doInBackground(Void... params) {
					try {
						HashMap<Integer, String> langPrices = PricingManager.getLanguagePrices(((SpiceActivity)languagesFragment.getActivity()).getBillingService());
						if (langPrices != null)
							mLanguagePrices = langPrices;
					} catch (Exception e) {
						
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// Runs on the main thread: each language gets its price (null when the map has
					// no entry for it), and then the list is redrawn.
					if (mLanguagePrices.size() != 0) {
						for (Map.Entry<Integer, Language> languageEntry: mLanguages.entrySet()) {
							languageEntry.getValue().setPrice(getLanguagePrice(languageEntry.getValue().id));
						}
						mLanguagesAdapter.notifyDataSetChanged();
					}
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		

		// Runs last because rebuilding the pair data needs mLanguages and both pair collections
		// created above.
		setupCurrentTranslationLanguage();

	}
	
	private void setupCurrentTranslationLanguage() {
		// 0 means no native language has been chosen yet.
		int translationLanguageId = SettingsManager.getPreference("native_language_id",0);
		if(translationLanguageId == 0){
			// Falls back to the device language: the first language whose uniqueCode contains the
			// locale's three-letter code, for example "deu" for a German locale, or else language
			// id 1. HashMap iteration order decides which language wins if several match.
			String iso3 = Locale.getDefault().getISO3Language();
			Language languageToSet = null;
			for(Language language: mLanguages.values()){
				if(language.uniqueCode.contains(iso3)){
					languageToSet = language;
					break;
				}
			}
			if(languageToSet != null)
				translationLanguageId =  languageToSet.id;
			else
				translationLanguageId =  1;
		}
		setTranslationLanguageId(translationLanguageId);
	}

	public Language getCurrentTranslationLanguage() {
		return mLanguages.get(mCurrentTranslationLanguage);
	}

	public static ArrayList<Language> getPurchasedLanguages(){
		HashMap<Integer, Language> languages = EvneDorApplication.getCacheLayer().getLanguages();
		ArrayList<Language> purchasedLanguages = new ArrayList<Language>();
		for(Language language: languages.values()){
			if(language.isPurchased())
				purchasedLanguages.add(language);
		}
		return purchasedLanguages;
	}
	
	public static Language getCurrentTranslationLanguageStatic() {
		// Reads the persisted native_language_id and returns null if no language has that id.
		return EvneDorApplication.getCacheLayer().getLanguages().get(SettingsManager.getPreference("native_language_id", 0));
	}

	/**
	 * Looks up the current pair from current_language_pair_id (default -1) and returns that pair's
	 * original language.
	 */
	public static Language getCurrentOriginalLanguageStatic() {
		return EvneDorApplication
				.getCacheLayer()
				.getLanguages()
				.get(EvneDorApplication.getCacheLayer().getLanguagePair(getCurrentLanguagePairId()).originalLanguageId);
	}
	
	public static int getCurrentLanguagePairId(){
		return SettingsManager.getPreference("current_language_pair_id", -1);
	}

	// GETTERS
	// ====================================================================================================

	public LanguagePair getSelectedOriginalLanguagePair() {
		return mSelectedOriginalLanguagePair;
	}

	public void setSelectedOriginalLanguagePair(LanguagePair selected) {
		this.mSelectedOriginalLanguagePair = selected;
	}


	public Collection<LanguagePair> getAvailableLanguagePairs() {
		// Returns a fresh copy on each call, sorted by LanguagePair's natural ordering, so callers
		// cannot change the map through it.
		ArrayList<LanguagePair> list = new ArrayList<LanguagePair>(mAvailableLanguagePairs.values());
		Collections.sort(list);
		return list;
	}

	public LanguagesAdapter getLanguagesAdapter() {
		return mLanguagesAdapter;
	}
	
	public ArrayList<LanguagePair> getLanguagePairsForAdapter(){
		// Built once on demand; otherwise returns the list last built by updateLanguagePairsData.
		if(mLanguagePairsForAdapter == null)
			mLanguagePairsForAdapter = createLanguagePairsForAdapterList();
		return mLanguagePairsForAdapter;
	}
	
	private ArrayList<LanguagePair> createLanguagePairsForAdapterList(){
		ArrayList<LanguagePair> languagePairs = new ArrayList<LanguagePair>();
		// Rows are an empty LanguagePair as the first separator, the active pairs, a second empty
		// LanguagePair, then the available pairs in map order. For example, two active and three
		// available pairs give seven rows, with blanks at positions 0 and 3.
		languagePairs.add(new LanguagePair());
		languagePairs.addAll(mActiveLanguagePairs);
		languagePairs.add(new LanguagePair());
		languagePairs.addAll(mAvailableLanguagePairs.values());
		return languagePairs;
	}

	public Language getLanguage(int languageId) {
		return mLanguages.get(languageId);
	}

	public Collection<Language> getLanguages() {
		return mLanguages.values();
	}

	private void updateLanguagePairsData() {
		// The old active list is cleared and then replaced by the cache result; the available map
		// is refilled below.
		mActiveLanguagePairs.clear();
		mAvailableLanguagePairs.clear();

		// GETTING ACTIVE LANGUAGE PAIRS
		mActiveLanguagePairs = EvneDorApplication.getCacheLayer().getActiveLanguagePairs(mCurrentTranslationLanguage);

		ArrayList<LanguagePair> languagePairs = EvneDorApplication
				.getCacheLayer()
				.getLanguagePairsForTranslationLanguage(mCurrentTranslationLanguage);
		for (LanguagePair languagePair : languagePairs) {

			if (!languagePair.isActive()) {
				// Only inactive pairs whose original language has an unlock SKU are offered; a
				// later pair with the same original language replaces an earlier one.
				if (SubscriptionHelper.SKU_LANGUAGES_UNLOCKS_MAP.containsKey(languagePair.originalLanguageId)) {
					mAvailableLanguagePairs.put(languagePair.originalLanguageId, languagePair);
				}
			}

		}
		
		mLanguagePairsForAdapter = createLanguagePairsForAdapterList();
		
		if (getAvailableLanguagePairs().size() != 0) {
			// default selection: language 4 when translating into language 2, otherwise language 2;
			// a previously selected pair takes precedence
			int neededLanguageId;
			if (mCurrentTranslationLanguage == 2)
				neededLanguageId = 4;
			else
				neededLanguageId = 2;

			// The choice starts from the first pair in sorted order, then the language rule, then
			// the earlier selection. For example, translating into 2 with available originals 1, 4
			// and 5 selects 4, unless the earlier selection had original language 5.
			LanguagePair selectedLanguagePair = (LanguagePair)getAvailableLanguagePairs().toArray()[0];
			for (LanguagePair lp: getAvailableLanguagePairs()) {
				if (lp.originalLanguageId == neededLanguageId) {
					selectedLanguagePair = lp;
					break;
				}
			}
			// The earlier selection is matched by original language id, so it carries over to a
			// new translation language when a pair with that original is still available.
			if(mSelectedOriginalLanguagePair != null){
				for(LanguagePair languagePair: getAvailableLanguagePairs()){
					if(languagePair.originalLanguageId == mSelectedOriginalLanguagePair.originalLanguageId){
						selectedLanguagePair = languagePair;
						break;
					}
				}
			}
			
			setSelectedOriginalLanguagePair(selectedLanguagePair);
		}

	}

	public int getActiveLanguagePairsCount() {
		return this.mActiveLanguagePairs.size();
	}

	// SETTERS
	public void setTranslationLanguageId(int id) {
		// Persists the id through SettingsManager, then rebuilds every pair collection and the
		// selection for it.
		mCurrentTranslationLanguage = id;
		SettingsManager.setCurrentTranslationLanguageId(id);
		updateLanguagePairsData();

	}

	// METHODS
	// =====================================================================================================

	public void purchaseLanguage(EvneDorActivity activity, LanguagePair language) {
		try {
			// The analytics event is sent before the buy intent is requested, so it is recorded
			// even if the billing call then fails.
			MixPanelAnalytics.eventPurchaseClicked(activity,
					MixPanelAnalytics.SourceScreen.LANGUAGES,
					SubscriptionManager.PurchaseType.UNLOCK,
					false,
					mLanguages
						.get(language.originalLanguageId).uniqueCode);
			// Asks the billing service for a buy intent for the language's SKU as an in-app item.
			// The bundle's BUY_INTENT PendingIntent is launched with request code 1003, so the
			// result comes back through the activity's result callback.
			Bundle buyIntentBundle = activity.getBillingService().getBuyIntent(
					3,
					activity.getPackageName(),
					SubscriptionHelper.getLanguageSku(language.originalLanguageId),
					"inapp",
					"bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
		    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
		    activity.startIntentSenderForResult(
		    		pendingIntent.getIntentSender(),
		            1003, new Intent(), 
		            Integer.valueOf(0),
		            Integer.valueOf(0),
		            Integer.valueOf(0));
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (IntentSender.SendIntentException e) {
			e.printStackTrace();
		}
	}

	// ON SUCCESSFUL PURCHASE
	public Language unlockPurchasedLanguage(int languageId) {

		// languageId is an original language id, which matches the key downloadLanguagePair uses
		// to look up the pair in mAvailableLanguagePairs.
		Language language = mLanguages.get(languageId);
		language.setPurchased(true);
		downloadLanguagePair(languageId);
		
		return language;
	}
	
	public void downloadLanguagePair(int languageId){
		// The pair must still be in the available map, that is, inactive and with an unlock SKU
		// for this original language.
		final LanguagePair languagePairToDownload = mAvailableLanguagePairs.get(languageId);
		
		if (mLanguagesFragment != null) {
			// The row is found by its tag, which is the pair id, and shown as downloading until
			// activateLanguagePair redraws the list.
			LanguageListItem languageListItem = (LanguageListItem) mLanguagesFragment
					.getLanguagesListView().findViewWithTag(languagePairToDownload.id);
			languageListItem
					.setState(LanguageListItem.LanguageState.DOWNLOADING);
		}

		// Uses no transaction and no forced re-parse; the listener runs through the end broadcast
		// once the service has imported the pair.
		LanguagePairParserService.start(mLanguagesFragment.getActivity(),
				languagePairToDownload.id,
				new LanguagePairParserService.LanguagePairParserListener() {

					@Override
					public void onParseFinished() {
						activateLanguagePair(languagePairToDownload);
					}
				}, false, false);
	}

	public void activateLanguagePair(LanguagePair languagePair) {
		// DOWNLOAD FINISHED, APPLY CHANGES TO LANGUAGE PAIR
		languagePair.setActive();
		// Rebuilding moves the pair out of the available map and into the active list, since only
		// inactive pairs are added to the map.
		updateLanguagePairsData();
		mLanguagesAdapter.notifyDataSetChanged();
		EventManager.languagePairAdded(languagePair.id);
	}

	public void switchLanguagePair(LanguagePair languagePair) {
		// A new day is created for the newly current pair before the flow's days are
		// reinitialized.
		languagePair.setCurrent();
		EvneDorApplication.getCacheLayer().createNewDay();
		mLanguagesAdapter.notifyDataSetChanged();
		if(mFlowManager != null){
			mFlowManager.reinitializeDays();
		}
		 
		DictionaryLanguagePair dictionaryLanguagePair = EvneDorApplication.getCacheLayer().getCurrentDictionaryLanguagePair();
		// A dictionary pair below version 1 gets its audio and terms imported by
		// AudioAndTermsParserService; this starts only when a fragment supplies the context.
		if(dictionaryLanguagePair.version < 1){
			if(mLanguagesFragment != null)
				AudioAndTermsParserService.start(mLanguagesFragment.getActivity(), getCurrentLanguagePairId());
		}
	}
	
	public String getLanguagePrice(int languageId){
		return mLanguagePrices.get(languageId);
	}
	
	public static List<String> getStudyLanguagesList(){
		ArrayList<String> studyLanguagesList = new ArrayList<String>();
		HashMap<Integer, Language> languages = EvneDorApplication.getCacheLayer().getLanguages();
		for(Language language : languages.values()){
			// Every language is tried as a translation language, and the original-language codes
			// of its active pairs are collected once each, in first-seen order. For example,
			// active pairs from language 4 into 2 and from 4 into 3 add language 4's code once.
			ArrayList<LanguagePair> languagePairs = EvneDorApplication.getCacheLayer().getActiveLanguagePairsForTranslationLanguage(language.id);
			for(LanguagePair languagePair : languagePairs){
				Language lang = languages.get(languagePair.originalLanguageId);
				if(!studyLanguagesList.contains(lang.uniqueCode)){
					studyLanguagesList.add(lang.uniqueCode);
				}
			}
		}
		return studyLanguagesList;
	}
}
