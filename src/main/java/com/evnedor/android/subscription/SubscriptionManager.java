/*
 * Works out whether the user may use the app, from values kept in the "subscription_info"
 * preferences and from the purchases Google Play in-app billing reports. updateSubscriptionStatus
 * reads the stored status, lets checkSubscription refresh it, then tells a listening activity of
 * any change and re-syncs language unlocks. A Play check can start a three-day trial or mark the
 * user as unlimited or recurrent. processPurchase records a new purchase, sends analytics and
 * moves the UI off purchase screens. Each owned product found, whether subscription or unlock, is
 * reported to the server through ApiManager's subscriptionUpdate.
 */
package com.evnedor.android.subscription;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.evnedor.android.EasyAppStateManager;
import com.evnedor.android.EvneDorActivity;
import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.R;
import com.evnedor.android.SpiceActivity;
import com.evnedor.android.account.AccountFragment;
import com.evnedor.android.analytics.Analytics;
import com.evnedor.android.analytics.MixPanelAnalytics;
import com.evnedor.android.flow.FlowFragment;
import com.evnedor.android.flow.FlowManager;
import com.evnedor.android.flow.cardflow.cards.EasyBrainWashCard;
import com.evnedor.android.flow.cardflow.cards.EasyIntellectualSelectCard;
import com.evnedor.android.flow.cardflow.cards.EasyPurchaseCard;
import com.evnedor.android.flow.cardflow.cards.welcome.EasyWelcomeCard;
import com.evnedor.android.flow.cardflow.cards.welcome.EasyWelcomeDiscountCard;
import com.evnedor.android.inner.Assistant;
import com.evnedor.android.languages.Language;
import com.evnedor.android.languages.LanguagesManager;
import com.evnedor.android.network.api.ApiManager;
import com.evnedor.android.preferences.SettingsManager;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionManager {
	
	/**
	 * Play product ids matched against the "productId" field of purchase JSON; the unlimited ones
	 * are looked for among one-time purchases, the month and year ones among subscriptions.
	 */
	public static final String SKU_SUBSCRIPTION_MONTH = "android_en_ru_subscription_month";
	public static final String SKU_SUBSCRIPTION_MONTH_PREMIUM = "android_month_premium";
	public static final String SKU_SUBSCRIPTION_MONTH_SALE = "android_en_ru_subscription_month_discount";
	public static final String SKU_SUBSCRIPTION_YEAR = "android_en_ru_subscription_year";
	public static final String SKU_SUBSCRIPTION_YEAR_SALE = "android_en_ru_subscription_year_discount";
	public static final String SKU_SUBSCRIPTION_UNLIMITED = "android_subscription_unlimited";
	public static final String SKU_SUBSCRIPTION_UNLIMITED_DISCOUNT = "android_subscription_unlimited_discount";
	
	/**
	 * Second set of month and year ids, accepted everywhere the first set is.
	 */
	public static final String SKU_SUBSCRIPTION_MONTH_2 = "android_en_ru_subscription_month_2";
	public static final String SKU_SUBSCRIPTION_MONTH_SALE_2 = "android_en_ru_subscription_month_discount_2";
	public static final String SKU_SUBSCRIPTION_YEAR_2 = "android_subscription_year_2";
	public static final String SKU_SUBSCRIPTION_YEAR_SALE_2 = "android_subscription_year_discount";
	
	public static final String SKU_CONSUMABLE_BRAINBOOST = "consumable_brainboost";
	
	
	/**
	 * Values stored under "subscription_type"; unlim and recurrent count as active with no date
	 * check, while daily depends on "expiration_time" and the trial.
	 */
	public static final String SUBSCRIPTION_TYPE_DAILY = "daily";
	public static final String SUBSCRIPTION_TYPE_UNLIM = "unlim";
	public static final String SUBSCRIPTION_TYPE_RECURRENT = "recurrent";
    
    public static boolean mIsTrialExtensionBeingSent = false;
	
	/**
	 * A daily user gets the larger of the days left to the stored expiry and the days left in the
	 * trial; other types get days left to expiry or 0 once it has passed. The result is never
	 * negative.
	 */
	public static int getRemainingDays(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences("subscription_info", 4);
		
		int remainingDays = 0;
		
		// Zero means no expiry was ever stored; for daily users it is still decoded, and the trial
		// count then usually wins.
		int expirationTime = prefs.getInt("expiration_time", 0);
		System.out.println("E10SM: " + expirationTime );
		if(getSubscriptionType(ctx).equals(SUBSCRIPTION_TYPE_DAILY)) {
			Calendar expirationDate = Assistant.decodeDateFromInt(expirationTime);
			Calendar today = Calendar.getInstance();
			// Millisecond difference over a day as a double so fractions survive, e.g. 2.3 days
			// ahead gives ceil 3, then 4 after the increment; 0.4 days ahead gives 1, then 2.
			double theCalcDays = (expirationDate.getTimeInMillis() - today.getTimeInMillis()) / (1000 * 60 * 60 * 24d);
			
			int expirationTimeRemainingDays = (int) Math.ceil(theCalcDays);
			expirationTimeRemainingDays++;
			
			int studyDayNumber = Assistant.getStudyDayNumber(ctx);
			// With three trial days, study day 1 gives 3, day 3 gives 1, day 5 gives -1, which
			// loses to the expiry value or is clamped to 0 below.
			int trialDaysRemainingDays = getTrialDaysCount() - studyDayNumber + 1;

			if(trialDaysRemainingDays > expirationTimeRemainingDays) {
				remainingDays = trialDaysRemainingDays;
			} else {
				remainingDays = expirationTimeRemainingDays;
			}
			
		} else {
			// Compares the encoded date ints directly, so the branch relies on Assistant encoding
			// dates so that later dates give larger ints.
			if(expirationTime == 0 || expirationTime < Assistant.getDateAsInt()) {
				//nothing, subscription expired
			} else {
				Calendar expirationDate = Assistant.decodeDateFromInt(expirationTime);
				Calendar today = Calendar.getInstance();
				double theCalcDays = (expirationDate.getTimeInMillis() - today.getTimeInMillis()) / (1000 * 60 * 60 * 24d);
				
				remainingDays= (int) Math.ceil(theCalcDays);
				remainingDays++;
			}
		}
		
		if(remainingDays < 0) {
			remainingDays = 0;
		}
		
		return remainingDays;
	}
	
	public static int getExpirationTime(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences("subscription_info", 4);
		return prefs.getInt("expiration_time", 0);
	}
	
	/**
	 * Defaults to daily when nothing is stored, so a fresh install is treated as a daily user on
	 * trial.
	 */
	public static String getSubscriptionType(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences("subscription_info", 4);
		return prefs.getString("subscription_type", SUBSCRIPTION_TYPE_DAILY);
	}

    /**
     * Implemented by activities that want to react when access turns on or off; called from
     * updateSubscriptionStatus and processPurchase with the status before and after.
     */
    public static interface SubscriptionStatusListener {
        public void subscriptionStatusChanged(boolean wasActive, boolean isActive);
    }
    
    /**
     * Categories handed to analytics; the shown code sets MONTH, MONTH_PREMIUM, YEAR, UNLIMITED,
     * UNLOCK and EXPIRED.
     */
    public static enum PurchaseType {
    	TRIAL, MONTH, MONTH_PREMIUM, YEAR, UNLIMITED, UNLOCK, EXPIRED, RECURRENT_OLD
    }

    public static boolean updateSubscriptionStatus(IInAppBillingService mService, Context ctx, boolean dontCheckTrial, SpiceActivity activity) {
        // Read before checkSubscription runs, because that call may rewrite the preferences and
        // would hide the old state.
        boolean currentSubscriptionStatus = isSubscriptionActive(ctx);
        SharedPreferences prefs = ctx.getSharedPreferences("subscription_info", 4);
        boolean newSubscriptionStatus = checkSubscription(prefs, mService, ctx, dontCheckTrial, activity);

        // A null activity fails instanceof, so callers may pass null and just skip the
        // notification.
        if(currentSubscriptionStatus != newSubscriptionStatus && activity instanceof SubscriptionManager.SubscriptionStatusListener) {
            ((SubscriptionManager.SubscriptionStatusListener) activity).subscriptionStatusChanged(currentSubscriptionStatus, newSubscriptionStatus);
        }
        
        // Runs after the check so the EXPIRED label reflects the refreshed preferences.
        updateAnalyticsSubscriptionStatus(ctx);
        checkUnlocks(mService, ctx);

        return newSubscriptionStatus;
    }
    
    /**
     * Writes EXPIRED only; active types are left as processPurchase set them.
     */
    public static void updateAnalyticsSubscriptionStatus(Context ctx) {
    	if(!isSubscriptionActive(ctx)) {
    		SettingsManager.setAnalyticsSubscriptionType(ctx, PurchaseType.EXPIRED);
    	}
    }
    
    
    /**
     * Syncs language unlocks bought as one-time products: each owned SKU that SubscriptionHelper
     * maps to a language id is marked purchased and reported once, only when it was not yet
     * marked.
     */
    private static void checkUnlocks(IInAppBillingService mService, Context ctx) {
    	try {
    		Bundle ownedItems = mService.getPurchases(3, ctx.getPackageName(), "inapp", null);
			int response = ownedItems.getInt("RESPONSE_CODE");
			System.out.println("E10SUBS - unlocks inapp resp: " + response);
			// Zero is the billing success code; any other code skips unlock syncing silently.
			if (response == 0) {
				ArrayList<String> purchaseData = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				System.out.println("E10SUBS - unlocks purchasedata size: " + purchaseData.size() );
				if(purchaseData.size() != 0) {
					for (String purchase : purchaseData) {
						// Parsing is outside the inner try, so a malformed entry throws
						// JSONException and ends the loop for all remaining entries.
						JSONObject jo = new JSONObject(purchase);
		                String sku = jo.getString("productId");
						String purchaseToken = jo.getString("purchaseToken");
						try {
						Integer languageId = SubscriptionHelper.getLanguageId(sku);
						if(languageId != null) {
							Language language = EvneDorApplication.getCacheLayer().getLanguages().get(languageId);
							if(!language.isPurchased()) {
								language.setPurchased(true);
	
								// Synchronous server call, reached only on the first time this
								// language is marked purchased in the cache.
								ApiManager.getUserApi().subscriptionUpdate(sku, purchaseToken).execute();
							}
						}
						} catch(Exception e) {
							// Per-purchase failures are logged with the SKU and the loop goes on
							// to the next purchase.
							if(sku != null) {
								EasyAppStateManager.log("Trying to get unlock data for sku: " + sku);
							}
							EasyAppStateManager.log(e, ctx);
						}
					}
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * Decides access and may change stored state: unlim and recurrent pass at once, an unexpired
	 * date passes, and an expired or missing date first asks Play, then may start the trial or
	 * flag a discount. Changes go through the shared editor and are committed right away.
	 */
	private static boolean checkSubscription(SharedPreferences prefs, IInAppBillingService mService, Context ctx, boolean dontCheckTrial, SpiceActivity activity) {
		SharedPreferences.Editor editor = prefs.edit();
		
		// Empty default here, unlike getSubscriptionType; both fall into the date-checking branch
		// when nothing is stored.
		String type = prefs.getString("subscription_type", "");
		int expDate = prefs.getInt("expiration_time", 0);
		int bonusDays = prefs.getInt("bonus_days_count", 0);
		boolean trialUsed = prefs.getBoolean("trial_period_used", false);
		
		System.out.println("E10SUBS - =============== subs check");
		System.out.println("E10SUBS - type: " + type + " expDate: " + expDate);
		System.out.println("E10SUBS - bonusDays: " + bonusDays + " trialUsed: " + trialUsed);
		
		//check main
		if(!type.equals(SUBSCRIPTION_TYPE_UNLIM) && !type.equals(SUBSCRIPTION_TYPE_RECURRENT)) {
			//if current date is more than saved in this subscription
			if(expDate < Assistant.getDateAsInt()) {
				//expired, let's see if we can prolong this
				System.out.println("E10SUBS - expired, let's see if we can prolong this");
				
				//check recurrent/bonus subscription from google play
				if(Assistant.isNetworkAvailable(ctx)) {
					// Any Play or network failure is logged and treated as no Play subscription,
					// so the trial and discount logic still runs.
					try {
						if(checkPlaySubscription(editor, ctx, mService)) {
							return true;
						}
					} catch (Exception e) {
						EasyAppStateManager.log(e, ctx);
					}
				}	
				
				// Callers that pass true get a plain false for an expired user, with no trial
				// started and no discount flag set.
				if(dontCheckTrial) {
					return false;	
				} else {			
					// The trial starts once only: expDate must never have been set and
					// trial_period_used must be false.
					if(expDate == 0 && !trialUsed) {
						//no subscription, using trial
						System.out.println("E10SUBS - using trial");
		
						Calendar date = Calendar.getInstance();
						// Adding trial days minus one, e.g. 3 - 1 = 2, stores an expiry two days
						// ahead, so today plus two more days are covered.
						date.add(Calendar.DAY_OF_MONTH, SubscriptionManager.getTrialDaysCount() - 1);
						
						editor.putInt("expiration_time", Assistant.encodeDateToInt(date));
						editor.putBoolean("trial_period_used", true);
						editor.putString("subscription_type", SUBSCRIPTION_TYPE_DAILY);
						// Committed synchronously so isSubscriptionActive and getRemainingDays
						// read the new trial right away.
						editor.commit();
						return true;
					}
					
					// The offset of 3 is added to the encoded date int, so its span depends on
					// Assistant's encoding.
					if(Assistant.getDateAsInt() > expDate + 3) {
						//discount once the subscription has been expired for more than three days
						editor.putBoolean("subscription_discount", true);
						editor.commit();
					}
				}
			} else {
				//subscription is ok
				System.out.println("E10SUBS - subscription is active");
				return true;
			}
		} else {
			System.out.println("E10SUBS - unlimited or recurrent");
			return true;
		}
				
		return false;
	}
	
	/**
	 * Looks for an owned unlimited product first and then for an active month or year
	 * subscription; the first match stores its type, marks the trial used, reports the purchase to
	 * the server and returns true. Exceptions reach the caller.
	 */
	public static boolean checkPlaySubscription(SharedPreferences.Editor editor, Context ctx, IInAppBillingService mService) throws Exception{
		
		// One-time purchases are checked before subscriptions, so an unlimited purchase wins over
		// a recurrent one.
		Bundle ownedItems = mService.getPurchases(3, ctx.getPackageName(), "inapp", null);
		int response = ownedItems.getInt("RESPONSE_CODE");
		
		System.out.println("E10SUBS - inapp resp: " + response);
		if (response == 0) {
			ArrayList<String> purchaseData = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			System.out.println("E10SUBS - purchasedata size: " + purchaseData.size() );
			if(purchaseData.size() != 0) {
				for (String purchase : purchaseData) {
					JSONObject jo = new JSONObject(purchase);
	                String sku = jo.getString("productId");
					String purchaseToken = jo.getString("purchaseToken");
					
					if(sku.equals(SKU_SUBSCRIPTION_UNLIMITED_DISCOUNT) || sku.equals(SKU_SUBSCRIPTION_UNLIMITED)) {
						editor.putString("subscription_type", SUBSCRIPTION_TYPE_UNLIM);
						editor.putBoolean("trial_period_used", true);
						// Only the type and trial flag are written; expiration_time is left as is,
						// since these types skip the date check.
						editor.commit();
						
						ApiManager.getUserApi().subscriptionUpdate(sku, purchaseToken).execute();
						return true;
					}
				}
			}
		}
		
		// Reached when no unlimited product matched or the one-time query failed.
		Bundle activeSubs = mService.getPurchases(3, ctx.getPackageName(), "subs", null);
		
		response = activeSubs.getInt("RESPONSE_CODE");
		System.out.println("E10SUBS - subs response: " + response);
		if (response == 0) {
			ArrayList<String> subscriptionData = activeSubs.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			System.out.println("E10SUBS - subsdatasize: " + subscriptionData.size() );
			
			if(subscriptionData.size() != 0) {
				for (String subscription : subscriptionData) {
					JSONObject jo = new JSONObject(subscription);
	                String sku = jo.getString("productId");
					String purchaseToken = jo.getString("purchaseToken");
					
					if(sku.equals(SKU_SUBSCRIPTION_MONTH) || sku.equals(SKU_SUBSCRIPTION_MONTH_PREMIUM)
							|| sku.equals(SKU_SUBSCRIPTION_YEAR) || sku.equals(SKU_SUBSCRIPTION_MONTH_SALE)
							|| sku.equals(SKU_SUBSCRIPTION_YEAR_SALE) || sku.equals(SKU_SUBSCRIPTION_MONTH_2)
							|| sku.equals(SKU_SUBSCRIPTION_YEAR_2) || sku.equals(SKU_SUBSCRIPTION_MONTH_SALE_2)
							|| sku.equals(SKU_SUBSCRIPTION_YEAR_SALE_2)) {
						editor.putString("subscription_type", SUBSCRIPTION_TYPE_RECURRENT);
						editor.putBoolean("trial_period_used", true);
						editor.commit();
						ApiManager.getUserApi().subscriptionUpdate(sku, purchaseToken).execute();
						// Returns on the first matching subscription; later entries are not
						// reported.
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Runs the normal unlock path with a fixed token and restore set to false.
	 */
	public static void fakeProcessUnlock(EvneDorActivity activity, String sku) {
		processUnlock(activity, sku, "FAKESHIT", false);
	}
	
	/**
	 * Unlocks a purchased language in the UI and reports it. The language and analytics steps need
	 * the whole activity and fragment chain; the server update runs even when that chain is
	 * missing.
	 */
	public static void processUnlock(EvneDorActivity activity, String sku, String purchaseToken, boolean restore) {
		if(activity != null  && activity.getLanguagesFragment() != null && activity.getLanguagesFragment().getLanguagesManager() != null) {
			LanguagesManager manager = activity.getLanguagesFragment().getLanguagesManager();
			
			Language unlockedLanguage = manager.unlockPurchasedLanguage(SubscriptionHelper.getLanguageId(sku));
			
			String unlockCode = unlockedLanguage.uniqueCode;
			
			MixPanelAnalytics.eventPurchaseDone(activity, PurchaseType.UNLOCK, false, unlockCode);
			
			// Keeps the segment after the first hyphen, e.g. "en-ru" becomes "ru"; codes without a
			// hyphen are sent unchanged.
			if(unlockCode.contains("-")) {
				unlockCode = unlockCode.split("-")[1];
			}
			
			Analytics.event("Purchase done Unlock ", unlockCode, activity);
		}
		
		ApiManager.getUserApi().subscriptionUpdate(sku, purchaseToken).execute();
	}
	
	/**
	 * Fixed trial length used both when starting a trial and when counting trial days left.
	 */
	public static int getTrialDaysCount() {
		return 3;
	}
	
	/**
	 * Active when the type is not daily, or no subscription was bought and the study day is within
	 * the trial, or the stored expiry is today or later.
	 */
	public static boolean isSubscriptionActive(Context context){
        String subscriptionType =  SubscriptionManager.getSubscriptionType(context);

        boolean subscriptionPurchased = SubscriptionHelper.hasPurchasedSubscription(context);
        int daysPassedSinceStudyStart = Assistant.getStudyDayNumber(context);
        int trialPeriodDays = getTrialDaysCount();

        return   !subscriptionType.equals(SubscriptionManager.SUBSCRIPTION_TYPE_DAILY) ||
                (!subscriptionPurchased && daysPassedSinceStudyStart <= trialPeriodDays) ||
                SubscriptionManager.getExpirationTime(context) >= Assistant.getDateAsInt();
    }
	
	
	/**
	 * Runs processPurchase with a fixed token in place of one from Play.
	 */
	public static void processFakePurchase(SpiceActivity activity, String sku) {
		processPurchase(activity, sku, "FAKESHIT");
	}
	
	
	/**
	 * Only RESULT_OK is handled; missing fields or bad JSON are printed and no purchase is
	 * recorded.
	 */
	public static void processRealPurchase(Activity activity, int resultCode, String purchaseData){
        if(resultCode == Activity.RESULT_OK){
            try{
                JSONObject jo = new JSONObject(purchaseData);
                String sku = jo.getString("productId");
                String purchaseToken = jo.getString("purchaseToken");

                SubscriptionManager.processPurchase(activity, sku, purchaseToken);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
	
	/**
	 * Maps the SKU to a purchase type and discount flag, stores it through SubscriptionHelper,
	 * sends analytics, then updates the dialogs, card flow, fragments and menu that show purchase
	 * state.
	 */
	public static void processPurchase(Activity activity, String sku, String purchaseToken) {
		AccountFragment accountFragment = null;
		SubscriptionFragment subscriptionFragment = null;
		
		if(activity instanceof EvneDorActivity) {
			accountFragment = ((EvneDorActivity)activity).getAccountFragment();
			subscriptionFragment = ((EvneDorActivity)activity).getSubscriptionFragment();
		}
		
        // Read before any storing so the listener call below can compare the status before and
        // after.
        SharedPreferences p = activity.getSharedPreferences("subscription_info", 4);
        boolean currentSubscriptionStatus = SubscriptionManager.isSubscriptionActive(activity);
        
        PurchaseType purchaseType = null;
        boolean discount = false;
        
		// Month SKUs are stored as recurrent; plain ids have no discount, while premium and sale
		// ids set discount, and premium also changes the type to MONTH_PREMIUM.
		if(sku.equals(SKU_SUBSCRIPTION_MONTH) || sku.equals(SKU_SUBSCRIPTION_MONTH_PREMIUM) || sku.equals(SKU_SUBSCRIPTION_MONTH_SALE)
				|| sku.equals(SKU_SUBSCRIPTION_MONTH_2) || sku.equals(SKU_SUBSCRIPTION_MONTH_SALE_2)) {
			purchaseType = PurchaseType.MONTH;
			
			SubscriptionHelper.addSubscription(p, sku, SUBSCRIPTION_TYPE_RECURRENT, purchaseToken);
			
			if(sku.equals(SKU_SUBSCRIPTION_MONTH) || sku.equals(SKU_SUBSCRIPTION_MONTH_2)) {
				Analytics.Purchase.purchasedSubscription(activity, "Month subscription");
				discount = false;
			} else if(sku.equals(SKU_SUBSCRIPTION_MONTH_PREMIUM)) {
				purchaseType = PurchaseType.MONTH_PREMIUM;
				Analytics.Purchase.purchasedSubscription(activity, "Month subscription");
				discount = true;
			} else {
				Analytics.Purchase.purchasedSubscription(activity, "Month subscription (sale)");
				discount = true;
			}
		}
		else if(sku.equals(SKU_SUBSCRIPTION_YEAR) || sku.equals(SKU_SUBSCRIPTION_YEAR_SALE)
				|| sku.equals(SKU_SUBSCRIPTION_YEAR_2) || sku.equals(SKU_SUBSCRIPTION_YEAR_SALE_2)) {
			// Year SKUs are also stored as recurrent; only the sale ids set discount.
			SubscriptionHelper.addSubscription(p, sku, SUBSCRIPTION_TYPE_RECURRENT, purchaseToken);
			
			if(sku.equals(SKU_SUBSCRIPTION_YEAR) || sku.equals(SKU_SUBSCRIPTION_YEAR_2)) {
				Analytics.Purchase.purchasedSubscription(activity, "Year subscription");
				discount = false;
			} else {
				Analytics.Purchase.purchasedSubscription(activity, "Year subscription (sale)");
				discount = true;
			}
			
			purchaseType = PurchaseType.YEAR;
		}
		else if(sku.equals(SKU_SUBSCRIPTION_UNLIMITED) || sku.equals(SKU_SUBSCRIPTION_UNLIMITED_DISCOUNT)) {
			// Unlimited SKUs are stored as unlim, with discount only for the discount id.
			SubscriptionHelper.addSubscription(p, sku, SUBSCRIPTION_TYPE_UNLIM, purchaseToken);
			
			purchaseType = PurchaseType.UNLIMITED;
			
			discount = false;
			
			if(sku.equals(SKU_SUBSCRIPTION_UNLIMITED_DISCOUNT)) {
				discount = true;
			}
			
			
			Analytics.Purchase.purchasedSubscription(activity, sku.equals(SKU_SUBSCRIPTION_UNLIMITED) ? "Unlim subscription" : "Unlim subscription discount");
		}
		
		// An SKU matching no branch reaches here with a null purchaseType and discount false.
		MixPanelAnalytics.eventPurchaseDone(activity, purchaseType, discount, null);
		SettingsManager.setAnalyticsSubscriptionType(activity, purchaseType);
		SettingsManager.setAnalyticsSubscriptionDiscount(activity, discount);
		
		SettingsManager.purchasedSubscription(activity);
        Toast.makeText(activity, activity.getString(R.string.thanks_for_purchase), Toast.LENGTH_LONG).show();

        // Static dialog shared with FlowFragment; dismissing can fail once its window is gone, so
        // errors are only printed.
        if(FlowFragment.brainwashDialog != null){
            try{
            	FlowFragment.brainwashDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

 
        if(activity instanceof SubscriptionManager.SubscriptionStatusListener){
        	((SubscriptionManager.SubscriptionStatusListener)activity).subscriptionStatusChanged(currentSubscriptionStatus, SubscriptionManager.isSubscriptionActive(activity) );
        }

        //close prolongation dialog
        if(accountFragment != null){
            // Dismisses the prolong dialog, hides the subscription layout and clears the
            // reference; any failure stops the remaining steps silently.
            if(accountFragment.prolongDialog != null){
                try{
                	accountFragment.prolongDialog.dismiss();
                	accountFragment.hideSubscriptionLayout();
                	accountFragment.prolongDialog = null;
                }catch (Exception e){
                }
            }

            // Runs whether or not a prolong dialog was open, so the account screen shows the new
            // status.
            accountFragment.reinitialize();
        }

        if(activity instanceof EvneDorActivity){
        	FlowManager flowManager = ((EvneDorActivity)activity).getFlowFragment(false).getFlowManager();
        	
        	if(flowManager != null){
	            //if we are on trial or purchase card - move to next card
	            if(flowManager.getCurrentCard() instanceof EasyWelcomeCard || flowManager.getCurrentCard() instanceof EasyPurchaseCard
	                    || flowManager.getCurrentCard() instanceof EasyIntellectualSelectCard || flowManager.getCurrentCard() instanceof EasyWelcomeDiscountCard
	                    || flowManager.getCurrentCard() instanceof EasyBrainWashCard){
	                // Advances the pager for the current day past the welcome, purchase and
	                // persuasion cards the user no longer needs.
	                flowManager.getDayManagerForDay(FlowManager.getCurrentDay()).getCardFlowPager().scrollToNext(true);
	            }
        	}
        }
        
        //if the subscription screen is shown, go back to the main screen
        if(subscriptionFragment != null && EasyAppStateManager.getCurrentFragment() == EasyAppStateManager.EasyFragmentName.SUBSCRIPTION) {
        	if(activity instanceof EvneDorActivity){
	        	try{
	        		FragmentTransaction ft = activity.getFragmentManager().beginTransaction();

                    // Popping with a null name and the inclusive flag removes every back stack
                    // entry, returning to the base screen.
                    if(activity.getFragmentManager().getBackStackEntryCount() > 0) {
                        activity.getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
	                
	                ft.show(((EvneDorActivity)activity).getFlowFragment(false));
	                
	        		// Records MAIN as the current screen so later checks of the current fragment
	        		// no longer see SUBSCRIPTION.
	        		EasyAppStateManager.setCurrentFragment(EasyAppStateManager.EasyFragmentName.MAIN, ((EvneDorActivity)activity).getFlowFragment(false), ((EvneDorActivity)activity).getSlidingMenu());
	        	}  catch (Exception e) {
	        		EasyAppStateManager.sendCrashlyticsReport(e, activity);
				}
        	}
        }
        
        // Refreshes the menu's subscription text last, after every stored value has been updated.
        if(activity instanceof EvneDorActivity)		
       		((EvneDorActivity) activity).getSlidingMenu().updateSubscriptionText();
	}

}
