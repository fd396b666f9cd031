/*
 * Supplies prices for purchase types and language unlocks, either from the in-app billing service
 * or from hard-coded USD defaults. Live lookups query SKU details through the billing service and
 * read price fields from the JSON strings in DETAILS_LIST. Remote and JSON errors are printed and
 * turned into a null or partial result. Language unlock prices are cached in a static map that is
 * refilled only while it is null or empty and a service is given.
 */
package com.evnedor.android.subscription;

import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.SpiceActivity;
import com.evnedor.android.inner.Assistant;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PricingManager {

	/**
	 * One price: the display string, the amount as a string in micro-units of the currency (e.g.
	 * 19990000 for 19.99), and the currency code.
	 */
	public static class SubscriptionPrice {
		public String priceString;
		public String amount;
		public String currency;
	}

	/**
	 * Cache of language unlock prices, keyed by the SKU_LANGUAGES_UNLOCKS_MAP key whose value is
	 * the returned SKU.
	 */
	private static HashMap<Integer, String> mLanguagePrices;

	private static Bundle getLanguagePricesBundle(IInAppBillingService mService) throws RemoteException {
		ArrayList<String> skuList = new ArrayList<String>();
		skuList.addAll(SubscriptionHelper.SKU_LANGUAGES_UNLOCKS_MAP.values());
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
		// Asks version 3 of the billing API for one-time ("inapp") product details.
		return mService.getSkuDetails(3, EvneDorApplication.app.getPackageName(), "inapp", querySkus);
	}

	private static void updateLanguagePrices(IInAppBillingService mService) {
		// The map is replaced before the query, so a failed or non-zero response leaves it empty
		// and getLanguagePrices retries on its next call.
		mLanguagePrices = new HashMap<Integer, String>();
		try {
			Bundle languagePrices = getLanguagePricesBundle(mService);
			int response = languagePrices.getInt("RESPONSE_CODE");
			if (response == 0) {
				ArrayList<String> responseList = languagePrices.getStringArrayList("DETAILS_LIST");
				for (String thisResponse : responseList) {
					JSONObject object = new JSONObject(thisResponse);
					String sku = object.getString("productId");
					String price = object.getString("price");
					// Reverse lookup turns the SKU back into its language key.
					mLanguagePrices.put(Assistant.getKeyByValue(SubscriptionHelper.SKU_LANGUAGES_UNLOCKS_MAP, sku), price);
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static HashMap<Integer, String> getLanguagePrices(IInAppBillingService mService) {
		// With no service and nothing cached this returns null or the empty map.
		if ((mLanguagePrices == null || mLanguagePrices.isEmpty()) && mService != null) {
			updateLanguagePrices(mService);
		}

		return mLanguagePrices;
	}

	/**
	 * Display-only fallback prices; UNLOCK ignores the discount flag and a type without a case
	 * here yields the empty string.
	 */
	public static String getDefaultPrice(SubscriptionManager.PurchaseType type, boolean discount) {
		String result = "";
		switch (type) {
			case MONTH:
				result = discount ? "$1.99" : "$2.99";
				break;
			case YEAR:
				result = discount ? "$9.99" : "$15.99";
				break;
			case UNLIMITED:
				result = discount ? "$21.99" : "$30.99";
				break;
			case UNLOCK:
				result = "$14.99";
				break;
		}

		return result;
	}

	public static String getUserCurrency(SpiceActivity activity) {
		String result;
		IInAppBillingService service = activity.getBillingService();
		if (service == null) {
			result = null;
		} else {
			try {
				// Takes the currency code from the details of whichever language unlock SKU the
				// map's values iterate to first.
				JSONObject response = SubscriptionHelper.getSkuDetails(SubscriptionHelper.SKU_LANGUAGES_UNLOCKS_MAP.values().iterator().next(), activity, service);
				if (response == null) return null;
				result = response.getString("price_currency_code");
			} catch (RemoteException e) {
				e.printStackTrace();
				return null;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
		return result;
	}

	/**
	 * Fallback with micro-unit amounts in USD; a type without a case here gets a result whose
	 * price fields stay null.
	 */
	public static SubscriptionPrice getDefaultSubscriptionPrice(SubscriptionManager.PurchaseType type, boolean discount) {
		SubscriptionPrice result = new SubscriptionPrice();
		result.currency = "USD";
		switch (type) {
			case MONTH:
				if (discount) {
					result.priceString = "$2.99";
					result.amount = "2990000";
				} else {
					result.priceString = "$4.99";
					result.amount = "4990000";
				}
				break;
			case YEAR:
				if (discount) {
					result.priceString = "$12.99";
					result.amount = "12990000";
				} else {
					result.priceString = "$19.99";
					result.amount = "19990000";
				}
				break;
			case UNLIMITED:
				if (discount) {
					result.priceString = "$19.99";
					result.amount = "19990000";
				} else {
					result.priceString = "$29.99";
					result.amount = "29990000";
				}
				break;
		}

		return result;
	}

	public static SubscriptionPrice getSubscriptionPrice(SubscriptionManager.PurchaseType type, boolean discount, IInAppBillingService mService) {
		if (mService == null) return null;

		SubscriptionPrice result;
		// UNLIMITED is sold as a one-time product, every other type as a subscription.
		String thisType = "subs";
		if (type == SubscriptionManager.PurchaseType.UNLIMITED) {
			thisType = "inapp";
		}
		try {
			Bundle bundle = SubscriptionHelper.getSkuBundle(thisType, SubscriptionHelper.getSubscriptionSku(type, discount), mService);
			int response = bundle.getInt("RESPONSE_CODE");
			if (response == 0) {
				ArrayList<String> responseList = bundle.getStringArrayList("DETAILS_LIST");
				// Only the first details entry is used; an empty list yields null.
				if (responseList.size() == 0) return null;
				JSONObject object = new JSONObject(responseList.get(0));
				String priceString = object.getString("price");
				String amount = object.getString("price_amount_micros");
				String currency = object.getString("price_currency_code");

				result = new SubscriptionPrice();
				result.priceString = priceString;
				result.amount = amount;
				result.currency = currency;
				return result;
			} else {
				return null;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			return null;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		} catch (NullPointerException e) {
			e.printStackTrace();
			return null;
		}
	}

}
