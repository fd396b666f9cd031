/*
 * Shows a card inviting the user's Facebook friends, and wires an opt-out link and an invite
 * button when its layout is prepared. The invite button opens a Facebook app-request dialog. If
 * the session is not open, it authorizes first and then retries. When the dialog returns
 * recipients, their ids go to the user API's invite call. A successful reply shows a message with
 * any bonus days granted and advances the day pager. The source screen set by the host is sent to
 * MixPanel with the invite count. The card may live either in a day flow or in an account pager
 * adapter.
 */
package com.evnedor.android.flow.cardflow.cards;

import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.evnedor.android.EasyAppStateManager;
import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.R;
import com.evnedor.android.account.AccountPagerAdapter;
import com.evnedor.android.account.networks.FbHelper;
import com.evnedor.android.analytics.Analytics;
import com.evnedor.android.analytics.MixPanelAnalytics;
import com.evnedor.android.flow.FlowManager;
import com.evnedor.android.flow.cardflow.DayManager;
import com.evnedor.android.flow.cardflow.cards.params.EasyCardParams;
import com.evnedor.android.inner.TaggedString;
import com.evnedor.android.network.api.ApiManager;
import com.evnedor.android.network.inner.GenericListener;
import com.evnedor.android.network.models.user.contact.UserContactInviteResponse;
import com.evnedor.android.preferences.SettingsManager;
import com.evnedor.android.subscription.SubscriptionHelper;
import com.evnedor.android.views.EasyAlphaOnTouchListener;
import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;

public class EasyInviteCard extends EasyCard {

	/**
	 * Set only when an account pager hosts the card. The opt-out path checks it first and falls
	 * back to the day manager when it is null.
	 */
	private AccountPagerAdapter mAdapter;
	/**
	 * Screen the card was opened from, reported with the invite count. It stays null unless
	 * setSourceScreen is called.
	 */
	private MixPanelAnalytics.SourceScreen mSourceScreen;

	public void setSourceScreen(MixPanelAnalytics.SourceScreen source) {
		this.mSourceScreen = source;
	}

	public EasyInviteCard(FlowManager fragment, DayManager dayManager) {
		super(fragment, dayManager);
	}

	public EasyInviteCard(Context context) {
		super(context);
	}

	public void setAdapter(AccountPagerAdapter adapter) {
		this.mAdapter = adapter;
	}

	@Override
	public boolean locksNavigation() {
		return false;
	}

	@Override
	public boolean shouldSetDefaultLayout() {
		return true;
	}

	@Override
	public boolean defaultBackgroundEnabled() {
		// True inside the day flow, or on the account screen when running on a tablet.
		return getFlowManager() != null
				|| (EasyAppStateManager.getCurrentFragment() == EasyAppStateManager.EasyFragmentName.ACCOUNT && EasyAppStateManager
						.isTablet());
	}

	/**
	 * Shows the back button with the given click task and hides the opt-out link, so the two never
	 * appear together.
	 */
	public void showBackButton(View.OnClickListener task) {
		findViewById(R.id.back).setVisibility(VISIBLE);
		findViewById(R.id.back).setOnTouchListener(
				new EasyAlphaOnTouchListener());
		findViewById(R.id.back).setOnClickListener(task);
		hideOptOut();
	}

	public void hideOptOut() {
		findViewById(R.id.opt_out).setVisibility(INVISIBLE);
	}

	@Override
	protected void prepareLayout() {
		findViewById(R.id.opt_out).setOnTouchListener(
				new EasyAlphaOnTouchListener());

		findViewById(R.id.opt_out).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The preference is stored before the card goes away. Inside an adapter, the
				// card's tag must be an Integer, which is passed to removeCard. Otherwise the day
				// pager just moves to the next card.
				SettingsManager.clickedDontOfferInvites(getContext());

				if (mAdapter != null) {
					mAdapter.removeCard((Integer) getTag());
				} else if (getDayManager() != null) {
					getDayManager().getCardFlowPager().scrollToNext(true);
				}
			}
		});

		// The three offer texts get a colored span only when no subscription is purchased. This is
		// the same test getLayout uses to pick card_invite over card_invite_alone.
		if (!SubscriptionHelper.hasPurchasedSubscription(getContext())) {
			SpannableStringBuilder spannableStringBuilder = TaggedString
					.getString(
							getResources().getString(
									R.string.card_invite_one_day),
							new ForegroundColorSpan(Color.parseColor("#FF0356")));

			((TextView) findViewById(R.id.invite_text_one_day))
					.setText(spannableStringBuilder);

			spannableStringBuilder = TaggedString
					.getString(
							getResources().getString(
									R.string.card_invite_seven_days),
							new ForegroundColorSpan(Color.parseColor("#FF0356")));

			((TextView) findViewById(R.id.invite_text_seven_days))
					.setText(spannableStringBuilder);

			spannableStringBuilder = TaggedString
					.getString(
							getResources().getString(
									R.string.card_invite_three_days),
							new ForegroundColorSpan(Color.parseColor("#FF0356")));

			((TextView) findViewById(R.id.invite_text_three_days))
					.setText(spannableStringBuilder);

		}
		findViewById(R.id.card_invite_friends_button).setOnTouchListener(
				new EasyAlphaOnTouchListener());

		findViewById(R.id.card_invite_friends_button).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Analytics.event("Facebook invite clicked", getContext());
						Bundle params = new Bundle();
						params.putString("message", "qwerty");
						// Opens the Facebook request dialog with the params bundle.
						showDialogWithoutNotificationBar("apprequests", params);
					}
				});

	}

	private void showDialogWithoutNotificationBar(final String action,
			final Bundle params) {
		// When the active session is not open, authorization runs first and its success calls this
		// method again with the same action and params. On an authorization error the dialog is
		// not shown.
		Session session = Session.getActiveSession();
		if (session.getState() != SessionState.OPENED) {
			FbHelper.authorize(getActivity(), new GenericListener() {

				@Override
				public void onError() {

				}

				@Override
				public void onSuccess(Object model) {
					showDialogWithoutNotificationBar(action, params);
				}
			});
		} else {
			WebDialog dialog = new WebDialog.Builder(getActivity(),
					Session.getActiveSession(), action, params)
					.setOnCompleteListener(new WebDialog.OnCompleteListener() {
						@Override
						public void onComplete(Bundle values,
								FacebookException error) {
							// An error shows a toast and is sent to Crashlytics. A null result
							// with no error only shows the toast.
							if (error != null) {
								Toast.makeText(getContext(),
										R.string.generic_error,
										Toast.LENGTH_LONG).show();
								EasyAppStateManager.sendCrashlyticsReport(
										error, getActivity());
							} else if (values == null) {
								Toast.makeText(getContext(),
										R.string.generic_error,
										Toast.LENGTH_LONG).show();

							} else {
								ArrayList<String> ids = new ArrayList<String>();
								// Every result key containing "to" is taken as a recipient id, so
								// keys to[0] and to[1] give two ids. A result with no such key
								// sends no invite and logs nothing.
								for (String key : values.keySet()) {
									String value = (String) values.get(key);
									if (key.contains("to")) {
										ids.add(value);
									}
								}
								if (ids.size() != 0) {
									ApiManager
											.getUserApi()
											.invite(ids, "facebook")
											.addListener(
													new GenericListener() {
														@Override
														public void onError() {
														}

														@Override
														public void onSuccess(
																Object response) {
															UserContactInviteResponse rs = (UserContactInviteResponse) response;
															String message = getResources()
																	.getString(
																			R.string.invite_friends);

															// With bonusDayAdded of 3, the plural form for 3 is
															// appended on a new line under the base invite
															// message. Zero or less leaves the base message
															// alone.
															if (rs.bonusDayAdded > 0) {
																message += "\n"
																		+ String.format(
																				getResources()
																						.getQuantityString(
																								R.plurals.subscriptionshare_you_receive,
																								rs.bonusDayAdded,
																								rs.bonusDayAdded));
															}

															AlertDialogWrapper.Builder dialog = new AlertDialogWrapper.Builder(
																	getContext());
															dialog.setMessage(
																	message)
																	.setPositiveButton(
																			"OK",
																			new DialogInterface.OnClickListener() {
																				@Override
																				public void onClick(
																						DialogInterface dialog,
																						int which) {

																				}
																			});

															// An exception from showing the dialog is printed
															// and swallowed, so the pager still advances
															// afterwards.
															try {
																dialog.show();
															} catch (Exception e) {
																e.printStackTrace();
															}
															if (getDayManager() != null) {
																getDayManager()
																		.getCardFlowPager()
																		.scrollToNext(
																				true);
															}
														}
													}).execute();
									// These events and the invited flag are recorded as soon as
									// the request is sent, without waiting for the API's reply.
									// The MixPanel event counts ids.size() invitees.
									Analytics.event("Invite done Facebook",
											getContext());
									MixPanelAnalytics.eventInviteDone(
											getContext(), mSourceScreen,
											ids.size());
									EvneDorApplication.appEventsLogger
											.logEvent("Invite done Facebook");
									SettingsManager
											.setHasInvitedFriends(getContext());
								}
							}
						}
					}).build();

			// Full-screen flags are set on the dialog window before show, so the status bar stays
			// hidden while the dialog is open.
			Window dialog_window = dialog.getWindow();
			dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			dialog.show();
		}
	}

	@Override
	protected int getLayout() {
		// Subscribers get card_invite_alone, everyone else card_invite.
		return SubscriptionHelper.hasPurchasedSubscription(getContext()) ? R.layout.card_invite_alone
				: R.layout.card_invite;
	}

	@Override
	protected AnimatorListenerAdapter getCardFlipEndListener() {
		return null;
	}

	@Override
	public void cardShown(boolean shownAfterFlip) {
		// Nothing is logged unless the card pager is visible. The second event fires only in the
		// day flow, and only when the card was not reached by a flip.
		if (isCardPagerVisible()) {
			Analytics.event("Card Invite seen", getContext());
			if (!shownAfterFlip && getFlowManager() != null
					&& getDayManager() != null) {
				Analytics.event("Card postach Invite seen", getContext());
			}
		}
	}

	/**
	 * Carries the card type and source screen used to build an invite card.
	 */
	public static class EasyInviteCardParams extends EasyCardParams {

		private MixPanelAnalytics.SourceScreen sourceScreen;

		public EasyInviteCardParams(CardType type,
				MixPanelAnalytics.SourceScreen sourceScreen) {
			super(type);
			this.sourceScreen = sourceScreen;
		}

		public MixPanelAnalytics.SourceScreen getSourceScreen() {
			return sourceScreen;
		}

		public void setSourceScreen(MixPanelAnalytics.SourceScreen sourceScreen) {
			this.sourceScreen = sourceScreen;
		}

	}

}
