package com.evnedor.android.account;

import android.content.Context;
import android.support.v4.view.ViewPager;

import com.evnedor.android.account.AccountStatisticsBar.StatisticsType;
import com.evnedor.android.analytics.MixPanelAnalytics.SourceScreen;
import com.evnedor.android.flow.cardflow.cards.EasyCard;
import com.evnedor.android.flow.cardflow.cards.EasyCard.CardType;
import com.evnedor.android.flow.cardflow.cards.EasyFreeOptionsCard.EasyFreeOptionsCardParams;
import com.evnedor.android.flow.cardflow.cards.EasyInviteCard.EasyInviteCardParams;
import com.evnedor.android.flow.cardflow.cards.EasyLinguisticProfileCard.EasyLinguisticProfileCardParams;
import com.evnedor.android.flow.cardflow.cards.EasyPurchaseCard.EasyPurchaseCardParams;
import com.evnedor.android.flow.cardflow.cards.params.EasyCardParams;
import com.evnedor.android.inner.LocalizationManager;
import com.evnedor.android.languages.LanguagesManager;
import com.evnedor.android.preferences.SettingsManager;
import com.evnedor.android.subscription.SubscriptionManager;

import java.util.ArrayList;
import java.util.Random;

/**
 * Builds the ordered list of account-screen card params once, at construction; list index is the
 * pager position. Later add/remove calls shift positions, so pager views tagged by position must
 * be refreshed by the caller.
 */
public class AccountDataSource {

	private final Context mContext;

	private ArrayList<EasyCardParams> mCardParamsForPosition;

	private ViewPager mPager;

	public AccountDataSource(Context context, ViewPager pager) {
		mContext = context;
		mCardParamsForPosition = new ArrayList<EasyCardParams>();
		mPager = pager;

		initialize();
	}

	/**
	 * Relies on each pager page being tagged with its Integer position; returns null when that
	 * page is not currently attached.
	 */
	public EasyCard getCardForPosition(int currentCard) {
		return (EasyCard) mPager.findViewWithTag(currentCard);
	}

	/**
	 * Throws IndexOutOfBoundsException for positions at or past the end; use
	 * getViewTypeForPosition() for a bounds-tolerant check.
	 */
	public EasyCardParams getCardParamsForPosition(int currentCard) {
		return mCardParamsForPosition.get(currentCard);
	}

	private void initialize() {
		// Basic algorithm for choosing, which cards to show and what order they
		// should be shown in

		// some of them are guaranteed to be shown. the rest of them are random

		if (!SettingsManager.hasClickedDontOfferLike(mContext) && !UserInfo.getFbId(mContext).equals("")) {
			addCard(CardType.ACCOUNT_LIKE_OFFER);
		}

		// First-time, unsubscribed users always see PURCHASE at position 0 (or 1 after the like
		// offer), followed by FREE_OPTIONS.
		if (!SettingsManager.hasSeenPurchaseOffer(mContext) && !SubscriptionManager.isSubscriptionActive(mContext)) {
			// user doesn't have an active subscription and previously hasn't
			// seen the offer
			addCard(new EasyPurchaseCardParams(CardType.PURCHASE, SourceScreen.ACCOUNT));
			addCard(new EasyFreeOptionsCardParams(CardType.FREE_OPTIONS, SourceScreen.ACCOUNT));
			// the rest of the cards get random positions
			while (hasAvailableRandomCards()) {
				addCard(getRandomCard());
			}
		} else {
			// Completion below 1 means the student is not categorized for the current language
			// pair yet.
			if (SettingsManager.getLastSeenLinguisticProfileCompletion(mContext,
					String.valueOf(LanguagesManager.getCurrentLanguagePairId())) < 1) {
				// for students who the app hasn't categorized yet
				if (SubscriptionManager.isSubscriptionActive(mContext)) {
					addCard(CardType.SHARE);
					// the rest of the cards get random positions
					while (hasAvailableRandomCards()) {
						addCard(getRandomCard());
					}
				} else {
					addCard(new EasyFreeOptionsCardParams(CardType.FREE_OPTIONS, SourceScreen.ACCOUNT));
					// Same pair as above but in the opposite order, and the purchase card reports
					// ACCOUNT_CARD as its source screen.
					addCard(new EasyPurchaseCardParams(CardType.PURCHASE, SourceScreen.ACCOUNT_CARD));
					// the rest of the cards get random positions
					while (hasAvailableRandomCards()) {
						addCard(getRandomCard());
					}
				}
			} else {
				// for already categorized students
				if (SettingsManager.hasClickedDontOfferInvites(mContext)) {
					if (SettingsManager.hasClickedDontOfferSharing(mContext)) {
						if (!SettingsManager.hasClickedDontOfferPromocode(mContext)) {
							addCard(CardType.PROMOCODE);
							// the rest of the cards get random positions
							while (hasAvailableRandomCards()) {
								addCard(getRandomCard());
							}
						} else {
							if (!SettingsManager.hasSetStudytempo(mContext)) {
								addCard(CardType.LINGUISTIC_PROFILE);
								// the rest of the cards get random positions
								while (hasAvailableRandomCards()) {
									addCard(getRandomCard());
								}
							} else {
								addCard(CardType.LINGUISTIC_PROFILE);
								// the rest of the cards get random positions
								while (hasAvailableRandomCards()) {
									addCard(getRandomCard());
								}
							}
						}
					} else {
						addCard(CardType.SHARE);
						// the rest of the cards get random positions
						while (hasAvailableRandomCards()) {
							addCard(getRandomCard());
						}
					}
				} else {
					if (SubscriptionManager.isSubscriptionActive(mContext)) {
						addCard(new EasyInviteCardParams(CardType.INVITE, SourceScreen.ACCOUNT));
						// the rest of the cards get random positions
						while (hasAvailableRandomCards()) {
							addCard(getRandomCard());
						}
					} else {
						addCard(new EasyInviteCardParams(CardType.INVITE, SourceScreen.ACCOUNT));
						// the rest of the cards get random positions
						while (hasAvailableRandomCards()) {
							addCard(getRandomCard());
						}
					}
				}
			}
		}

		// remove the cards that shouldn't be shown
		if (LocalizationManager.shouldHideFacebook()) {
			removeCard(CardType.INVITE);
			removeCard(CardType.FREE_OPTIONS);
		}

		// Profile and tempo cards are stripped unconditionally, even when chosen explicitly above,
		// so neither ever reaches the pager.
		removeCard(CardType.LINGUISTIC_PROFILE);
		removeCard(CardType.TEMPO_PLOT);
	}

	private boolean hasAvailableRandomCards() {
		// Must stay in step with the rejection rules in getRandomCard(): if this reports a card as
		// available that getRandomCard() would always reject, the fill loops never end. Each
		// clause is "type not yet in the list and not suppressed by a setting".
		return (!hasCard(CardType.PURCHASE) && !SubscriptionManager.isSubscriptionActive(mContext) // no
																									// purchase
				// card
				|| !hasCard(CardType.SHARE) && !SettingsManager.hasClickedDontOfferSharing(mContext) // no
																										// share
																										// card
				|| !hasCard(CardType.FREE_OPTIONS) && (!SubscriptionManager.isSubscriptionActive(mContext))// no
																											// free
																											// options
																											// card
				|| !hasCard(CardType.INVITE) && (!SettingsManager.hasClickedDontOfferInvites(mContext)) // no
																										// invites
																										// card
																										// etc.
				|| !hasCard(CardType.LINGUISTIC_PROFILE)
						&& !hasCard(CardType.TEMPO_PLOT)
						&& (SettingsManager.getLastSeenLinguisticProfileCompletion(mContext,
								String.valueOf(LanguagesManager.getCurrentLanguagePairId())) >= 1)); // no
																									// profile
																									// card/no
																									// tempo
																									// plot
																									// card
																									// etc.
	}

	public CardType getViewTypeForPosition(int position) {
		// Positions past the end report NONE rather than throwing.
		if (position >= mCardParamsForPosition.size()) {
			return CardType.NONE;
		} else {
			return mCardParamsForPosition.get(position).getType();
		}
	}

	public void removeCard(int position) {
		mCardParamsForPosition.remove(position);
	}

	/**
	 * Collects matches first, then removes them, so the list is not modified while being iterated.
	 */
	public void removeCard(CardType type) {
		ArrayList<EasyCardParams> cardParamsToRemove = new ArrayList<EasyCardParams>();

		for (EasyCardParams params : mCardParamsForPosition) {
			if (params.getType() == type) {
				cardParamsToRemove.add(params);
			}
		}

		for (EasyCardParams paramsToRemove : cardParamsToRemove) {
			mCardParamsForPosition.remove(paramsToRemove);
		}
	}

	public void addCard(CardType type) {
		mCardParamsForPosition.add(new EasyCardParams(type));
	}

	public boolean hasCard(CardType type) {
		for (EasyCardParams params : mCardParamsForPosition) {
			if (params.getType() == type) {
				return true;
			}
		}

		return false;
	}

	public void addCard(EasyCardParams params) {
		mCardParamsForPosition.add(params);
	}

	/**
	 * Types not listed, including NONE, fall back to GENERAL.
	 */
	public static StatisticsType getStatisticsBarForCardType(CardType cardType) {
		StatisticsType type;
		switch (cardType) {
		case ACCOUNT_LIKE_OFFER:
			type = StatisticsType.GENERAL;
			break;
		case PURCHASE:
			type = StatisticsType.REMAINING_DAYS;
			break;
		case SHARE:
			type = StatisticsType.GENERAL;
			break;
		case FREE_OPTIONS:
			type = StatisticsType.REMAINING_DAYS;
			break;
		case TEMPO_PLOT:
			type = StatisticsType.GENERAL;
			break;
		case LINGUISTIC_PROFILE:
			type = StatisticsType.VOCABULARY;
			break;
		case PROMOCODE:
			type = StatisticsType.CODES_ACTIVATIONS;
			break;
		case INVITE:
			type = StatisticsType.INVITES_FRIENDS;
			break;
		default:
			type = StatisticsType.GENERAL;
			break;
		}
		return type;
	}

	/**
	 * The context argument is not used.
	 */
	public int getCardsQuantity(Context context) {
		return mCardParamsForPosition.size();
	}

	public EasyCardParams getRandomCard() {
		Random random = new Random();

		int cardNumber = random.nextInt(6);
		// Only the first six CardType constants can be drawn, so reordering the enum changes which
		// cards are eligible for the random fill.
		CardType type = CardType.values()[cardNumber];

		boolean tryAgain = false;

		// Duplicates are rejected, so each type appears at most once from the random fill.
		if (hasCard(type)) {
			tryAgain = true;
		}

		if (type == CardType.PURCHASE && SubscriptionManager.isSubscriptionActive(mContext)) {
			// user already has a subscription and shouldn't see the offer
			tryAgain = true;
		}

		if (type == CardType.SHARE && SettingsManager.hasClickedDontOfferSharing(mContext)) {
			// user declined the sharing card. user shouldn't see it
			// anymore
			tryAgain = true;
		}

		if (type == CardType.FREE_OPTIONS && SubscriptionManager.isSubscriptionActive(mContext)) {
			// subscribers don't need free options
			tryAgain = true;
		}

		if (type == CardType.INVITE && SettingsManager.hasClickedDontOfferInvites(mContext)) {
			// user declined the invite friends card. user shouldn't see it
			// anymore
			tryAgain = true;
		}

		// LINGUISTIC_PROFILE and TEMPO_PLOT are mutually exclusive: having either blocks both, and
		// both are blocked until the profile completion for the current language pair reaches 1.
		if (type == CardType.LINGUISTIC_PROFILE || type == CardType.TEMPO_PLOT) {
			if (hasCard(CardType.LINGUISTIC_PROFILE)
					|| hasCard(CardType.TEMPO_PLOT)
					|| (SettingsManager.getLastSeenLinguisticProfileCompletion(mContext,
							String.valueOf(LanguagesManager.getCurrentLanguagePairId())) < 1)) {
				// for students who the app hasn't categorized yet user
				// shouldn't see the profile card

				// if the card is already in the list - rerun
				tryAgain = true;
			}
		}

		EasyCardParams cardParams = null;

		// Rejected draws recurse with a fresh Random instead of looping. It ends only because
		// hasAvailableRandomCards() was true before the call; calling this directly when no
		// eligible type remains recurses until the stack overflows.
		if (tryAgain) {
			cardParams = getRandomCard();
		} else {
			switch (type) {
			case PURCHASE:
				cardParams = new EasyPurchaseCardParams(CardType.PURCHASE, SourceScreen.ACCOUNT);
				break;
			case SHARE:
				cardParams = new EasyCardParams(type);
				break;
			case FREE_OPTIONS:
				cardParams = new EasyFreeOptionsCardParams(CardType.FREE_OPTIONS, SourceScreen.ACCOUNT);
				break;
			case LINGUISTIC_PROFILE:
				cardParams = new EasyLinguisticProfileCardParams(false);
				break;
			case INVITE:
				cardParams = new EasyInviteCardParams(CardType.INVITE, SourceScreen.ACCOUNT);
				break;
			default:
				cardParams = new EasyCardParams(type);
				break;
			}
		}

		return cardParams;

	}
}
