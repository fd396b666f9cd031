/*
 * Shows a time-limited discounted offer for the unlimited purchase type and records that it was
 * seen. onCreate stores today's date as the last-seen date, logs an analytics event, starts a
 * countdown driven by a Handler and fills the price hint with a default discounted price. When the
 * billing service connects, onBillingServiceConnected looks up the live price on a background
 * thread and replaces that hint. A purchase result with request code 1001 either processes the
 * purchase and opens the main activity or, on cancel, offers an operator payment dialog; onDestroy
 * removes pending countdown callbacks.
 */
package com.evnedor.android.push.landings;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.evnedor.android.EvneDorActivity;
import com.evnedor.android.R;
import com.evnedor.android.SpiceActivity;
import com.evnedor.android.analytics.Analytics;
import com.evnedor.android.analytics.MixPanelAnalytics;
import com.evnedor.android.inner.Assistant;
import com.evnedor.android.preferences.SettingsManager;
import com.evnedor.android.subscription.PricingManager;
import com.evnedor.android.subscription.SmsPaymentDialog;
import com.evnedor.android.subscription.SubscriptionHelper;
import com.evnedor.android.subscription.SubscriptionManager;
import com.evnedor.android.views.EasyAlphaOnTouchListener;

import java.util.concurrent.TimeUnit;

public class LandingSaleActivity extends SpiceActivity {

	/**
	 * Owns the countdown's repeating runnable; kept as a field so onDestroy can remove its pending
	 * callbacks.
	 */
	private Handler handler;

	@Override
	protected void onBillingServiceConnected() {

		// The billing query runs off the main thread and onPostExecute updates the hint on the UI
		// thread; when the lookup yields null (no service, non-zero response, empty details or a
		// caught error) the default price set in onCreate stays.
		new AsyncTask<Void, Void, Void>() {

			PricingManager.SubscriptionPrice subscriptionPrice;

			@Override
			protected Void doInBackground(Void... params) {
				subscriptionPrice = PricingManager.getSubscriptionPrice(
						SubscriptionManager.PurchaseType.UNLIMITED, true, getBillingService());
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				if (subscriptionPrice != null) {
					((TextView) findViewById(R.id.subscription_prolong_button_hint))
							.setText(String.format(getResources().getString(R.string.purchase_view_price),
									subscriptionPrice.priceString));
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.landing_sale);
		SettingsManager.setLandingSaleLastSeenDate(this, Assistant.getDateAsInt());

		Analytics.event("Landing Sale seen", LandingSaleActivity.this);

		initializeTimer();

		findViewById(R.id.no_thanks).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.prolong_unlim).setOnTouchListener(new EasyAlphaOnTouchListener());
		// The true flag selects the discounted variant, matching the default price put in the hint
		// below and the live price queried in onBillingServiceConnected.
		findViewById(R.id.prolong_unlim).setOnClickListener(SubscriptionHelper.getOnClickListenerForPurchase(MixPanelAnalytics.SourceScreen.LANDING, this, SubscriptionManager.PurchaseType.UNLIMITED, true));

		((TextView) findViewById(R.id.subscription_prolong_button_hint))
				.setText(String.format(getResources().getString(R.string.purchase_view_price),
						PricingManager.getDefaultSubscriptionPrice(SubscriptionManager.PurchaseType.UNLIMITED, true).priceString));
	}

	private void initializeTimer() {
		final TextView hours = (TextView) findViewById(R.id.expire_timer_hours);
		final TextView minutes = (TextView) findViewById(R.id.expire_timer_minutes);
		final TextView seconds = (TextView) findViewById(R.id.expire_timer_seconds);
		// Seconds left, starting at 30 minutes; held in a one-element array so the anonymous
		// runnable can decrement it.
		final int[] timeLeft = {30 * 60};

		handler = new Handler();

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				// Splits the remaining seconds into h, mm, ss; e.g. 1799 gives 0 hours, 1799/60 =
				// 29 minutes and 1799 - 29*60 = 59 seconds.
				long hrs = TimeUnit.SECONDS.toHours(timeLeft[0]);
				long min = TimeUnit.SECONDS.toMinutes(timeLeft[0]) - (TimeUnit.SECONDS.toHours(timeLeft[0]) * 60);
				long sec = TimeUnit.SECONDS.toSeconds(timeLeft[0]) - (TimeUnit.SECONDS.toMinutes(timeLeft[0]) * 60);

				String secString = Long.toString(sec);
				// Minutes and seconds are zero-padded to two digits; hours are not.
				if (sec < 10) {
					secString = "0" + secString;
				}

				String minString = Long.toString(min);
				if (min < 10) {
					minString = "0" + minString;
				}

				hours.setText(Long.toString(hrs));
				minutes.setText(minString);
				seconds.setText(secString);
				timeLeft[0]--;
				// Reposts itself every second, so the display first changes one second after
				// onCreate and keeps ticking until onDestroy removes the callback.
				handler.postDelayed(this, 1000);
			}
		}, 1000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	                                Intent data) {
		// Only results for request code 1001 that carry data are handled; anything else is
		// ignored.
		if (requestCode == 1001 && data != null) {
			data.getIntExtra("RESPONSE_CODE", 0);
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			data.getStringExtra("INAPP_DATA_SIGNATURE");

			if (resultCode != RESULT_CANCELED) {
				SubscriptionManager.processRealPurchase(this, resultCode, purchaseData);
				Intent intent = new Intent(this, EvneDorActivity.class);
				startActivity(intent);
				finish();
			} else {
				new SmsPaymentDialog().show(getFragmentManager(), "");
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (handler != null) {
			// A null token removes every pending runnable and message on this handler, which stops
			// the countdown loop.
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}
}
