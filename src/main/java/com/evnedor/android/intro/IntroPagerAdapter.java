/*
 * Supplies the seven intro pages to a ViewPager and builds the card columns shown behind the phone
 * image. instantiateItem inflates one layout per position and wires page-specific views: the
 * points display, trial purchase button, weekday header and finish button. It keeps references to
 * some of them so that setSubscribeButtonInactive and showFinishedLayout can update them later.
 * Those two calls need pages 5 and 6 respectively to be instantiated first. populateCards reads
 * the measured phone and screen sizes, fills the horizontal strip with enough vertical card
 * columns, and registers a layout listener that keeps the strip positioned on its main column.
 */
package com.evnedor.android.intro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnedor.android.R;
import com.evnedor.android.analytics.MixPanelAnalytics;
import com.evnedor.android.inner.TaggedString;
import com.evnedor.android.subscription.SubscriptionHelper;
import com.evnedor.android.views.EasyButton;

import java.util.Calendar;

public class IntroPagerAdapter extends PagerAdapter {
	private IntroActivity mActivity;
	private LinearLayout mLoadingInProgressLayout;
	private LinearLayout mLoadFinishedLayout;
	/**
	 * True until the first global layout after populateCards, when the main column's cards are
	 * pushed down so that selecting page 2 can animate them up.
	 */
	private boolean mFirstMainScrollViewShow;
	private EasyButton mTrialActivateButton;
	private TextView mTrialActivatedText;
	
	public IntroPagerAdapter(IntroActivity activity) {
		super();
		mActivity = activity;
	}
	
	public void setSubscribeButtonInactive() {
		mTrialActivateButton.setVisibility(View.GONE);
		mTrialActivatedText.setVisibility(View.VISIBLE);
	}

	@Override
	public int getCount() {
		return 7; // Number of slides in intro
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so an identity comparison
		// matches a view to its page.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ViewGroup v = null;

		// Falls back to the first layout for any position outside 0 to 6.
		int resourceId = R.layout.intro_1;
		switch (position) {
			case 0:
				resourceId = R.layout.intro_1;
				break;
			case 1:
				resourceId = R.layout.intro_2;
				break;
			case 2:
				resourceId = R.layout.intro_3;
				break;
			case 3:
				resourceId = R.layout.intro_4;
				break;
			case 4:
				resourceId = R.layout.intro_5;
				break;
			case 5:
				resourceId = R.layout.intro_6;
				break;
			case 6:
				resourceId = R.layout.intro_7;
				break;
		}

		// attachToRoot is false so the view can be added explicitly below and then returned as the
		// page key.
		v = (ViewGroup) mActivity.getLayoutInflater().inflate(resourceId,
				container, false);
		if (position == 4) {
			((ImageView) v.findViewById(R.id.lavres_image)).setColorFilter(Color.WHITE);
			
			((IntroPointsTextView) v.findViewById(R.id.points_layout_points))
					.setPointsHintView((TextView) v
							.findViewById(R.id.points_hint_view));
		}
		else if (position == 5) {
			ViewGroup bagViews = (ViewGroup) v.findViewById(R.id.bag_images);
			bagViews.getChildAt(0).setLayerType(View.LAYER_TYPE_HARDWARE, null);
			bagViews.getChildAt(1).setLayerType(View.LAYER_TYPE_HARDWARE, null);
			bagViews.getChildAt(2).setLayerType(View.LAYER_TYPE_HARDWARE, null);
			((TextView)v.findViewById(R.id.intro_seven_days_text)).setText(TaggedString.getString(
					mActivity.getResources().getString(R.string.intro_seven_days_title) + "\n" +
					mActivity.getResources().getString(R.string.intro_seven_days_subtitle)));
			((TextView)v.findViewById(R.id.intro_only_today_text)).setText( 
					mActivity.getResources().getString(R.string.intro_only_today_title) + "\n" +
					mActivity.getResources().getString(R.string.intro_only_today_subtitle));
			String headerText = "";
			// The header is chosen by the current weekday, read in the default time zone and
			// locale. It would stay empty only if DAY_OF_WEEK fell outside the seven constants.
			switch(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) {
				case Calendar.SUNDAY:
					headerText = mActivity.getString(R.string.intro_lucky_sunday);
					break;
				case Calendar.MONDAY:
					headerText = mActivity.getString(R.string.intro_lucky_monday);
					break;
				case Calendar.TUESDAY:
					headerText = mActivity.getString(R.string.intro_lucky_tuesday);
					break;
				case Calendar.WEDNESDAY:
					headerText = mActivity.getString(R.string.intro_lucky_wednesday);
					break;
				case Calendar.THURSDAY:
					headerText = mActivity.getString(R.string.intro_lucky_thursday);
					break;
				case Calendar.FRIDAY:
					headerText = mActivity.getString(R.string.intro_lucky_friday);
					break;
				case Calendar.SATURDAY:
					headerText = mActivity.getString(R.string.intro_lucky_saturday);
					break;
			}
			((TextView) v.findViewById(R.id.header))
					.setText(headerText);
			mTrialActivateButton = (EasyButton) v
					.findViewById(R.id.intro_trial_activate_button);
			mTrialActivatedText = (TextView) v
					.findViewById(R.id.intro_trial_activated_text);
			mTrialActivateButton
					.setOnClickListener(SubscriptionHelper
							.getOnClickListenerForMonthPremiumPurchase(
									MixPanelAnalytics.SourceScreen.INTRO, mActivity));
		} else if (position == 6) {
			v.findViewById(R.id.intro_pick_words_button).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mActivity.finishIntro();
						}
					});
			// Kept for showFinishedLayout, which swaps the loading layout for the finished one.
			mLoadingInProgressLayout = (LinearLayout) v
					.findViewById(R.id.intro_languages_loading);
			mLoadFinishedLayout = (LinearLayout) v
					.findViewById(R.id.intro_finished_loading);
		}

		container.addView(v);

		return v;
	}

	public void showFinishedLayout() {
		// The loading layout is faded out and then removed from layout only if it is not already
		// transparent. The finished layout is made visible and faded to full alpha in every case.
		if (mLoadingInProgressLayout.getAlpha() != 0.0f) {
			mLoadingInProgressLayout.animate().alpha(0.0f)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							mLoadingInProgressLayout.setVisibility(View.GONE);
						}
					}).start();
		}

		mLoadFinishedLayout.setVisibility(View.VISIBLE);
		mLoadFinishedLayout.animate().alpha(1.0f).start();
	}

	public void populateCards() {
		// Requires a completed layout, because every size and position here is read from views
		// that must already be measured.
		final int phoneWidth = mActivity.getRootView().findViewById(
				R.id.phone_alignment_image).getWidth();
		final int phoneHeight = mActivity.getRootView().findViewById(
				R.id.phone_alignment_image).getHeight();
		final float phoneX = mActivity.getRootView().findViewById(
				R.id.phone_alignment_image).getX();
		final float phoneY = mActivity.getRootView()
				.findViewById(R.id.phone_image).getY();
		final float phoneAlignmentY = mActivity.getRootView().findViewById(
				R.id.phone_alignment_image).getY();
		int cardMargin = mActivity.getResources().getDimensionPixelSize(
				R.dimen.intro_card_margin);
		int firstCardMargin = cardMargin * 3;
		// Columns are padded so cards start at the height of phone_alignment_image relative to
		// phone_image. Cards are six margins shorter than the phone, and columns are two margins
		// narrower.
		int topPadding = (int) (phoneAlignmentY - phoneY);
		int cardHeight = phoneHeight - cardMargin * 6;
		final int svWidth = phoneWidth - cardMargin * 2;

		LinearLayout horizontalScrollViewHolder = (LinearLayout) mActivity
				.getRootView().findViewById(R.id.horizontal_sv_holder);
		final CardHorizontalScrollView horizontalScrollView = (CardHorizontalScrollView) horizontalScrollViewHolder
				.getParent();
		final int screenWidth = mActivity.getRootView().getWidth();
		final int screenHeight = mActivity.getRootView().getHeight();

		int filledWidth = 0;
		// Adds columns until they span the screen plus two phone widths. Example: with a screen of
		// 1080, a phone of 500 and a margin of 20, svWidth is 460, and five columns (2300 pixels)
		// pass the 2080 target.
		for (int k = 0; filledWidth < screenWidth + phoneWidth * 2; k++) {
			// Inflating with a root attaches the column and returns the holder, so the new column
			// is read back by index k. This relies on each pass appending exactly one child.
			ViewGroup inflated = (ViewGroup) mActivity.getLayoutInflater()
					.inflate(R.layout.intro_vertical_scrollview, horizontalScrollViewHolder);
			CardVerticalScrollView verticalScrollView = (CardVerticalScrollView) inflated
					.getChildAt(k);
			verticalScrollView.setPadding(0, topPadding, 0, 0);
			verticalScrollView.setFirstCardMargin(firstCardMargin);
			verticalScrollView.setCardMargin(cardMargin);
			verticalScrollView.setScrollHeight(cardHeight + cardMargin);
			verticalScrollView.getLayoutParams().width = svWidth;
			filledWidth += svWidth;

			ViewGroup sv = (ViewGroup) verticalScrollView.getChildAt(0);
			// Cards are added until their summed heights, excluding margins, cover the screen
			// below the alignment point plus one extra card.
			for (int i = 0, filledHeight = 0; 
					filledHeight < screenHeight - phoneAlignmentY + cardHeight; i++) {
				ViewGroup card = (ViewGroup) mActivity.getLayoutInflater()
						.inflate(R.layout.intro_card_layout, sv, false);
				card.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) card.getLayoutParams();
				params.height = cardHeight;
				if (i == 0) {
					params.topMargin = firstCardMargin;
				} else {
					params.topMargin = cardMargin;
				}

				params.leftMargin = cardMargin / 2;
				params.rightMargin = cardMargin / 2;

				filledHeight += cardHeight;
				sv.addView(card);
			}
		}

		mFirstMainScrollViewShow = true;
		// Runs on every layout pass: it re-finds the main column from the phone position and
		// scrolls the strip back to its initial offset. On the first pass only, it also shifts the
		// main column's cards down by half the screen height.
		horizontalScrollView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						horizontalScrollView.findMainScrollView(phoneX,
								phoneWidth, svWidth);
						if (mFirstMainScrollViewShow) {
							CardVerticalScrollView mainScrollView = horizontalScrollView
									.getCurrentMainScrollView();
							LinearLayout holder = (LinearLayout) mainScrollView.getChildAt(0);
							for (int j = 0; j < holder.getChildCount(); j++) {
								holder.getChildAt(j).setTranslationY(
										screenHeight / 2);
							}
							mFirstMainScrollViewShow = false;
						}
						horizontalScrollView.scrollTo(horizontalScrollView.getInitialScrollOffset(),
								0);
					}
				});
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View v = (View) object;
		container.removeView(v);
	}
}
