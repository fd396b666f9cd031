/*
 * Drives the intro screen's per-page animations from the pager callbacks. onPageScrolled maps the
 * current page and the fraction toward the next one onto translations, alphas and card scrolling
 * of views shared across pages: the render surface, phone image, card strip, and back and next
 * buttons. onPageSelected runs one-off transitions when a page is selected, and
 * onPageScrollStateChanged blocks touches while the pager settles. The constructor looks up these
 * views once from the activity's root view. The bag phone image is the exception: it is fetched on
 * first use because it sits in a page layout that the adapter inflates later.
 */
package com.evnedor.android.intro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.LinearLayout;

import com.evnedor.android.R;
import com.evnedor.android.inner.Assistant;

import org.andengine.opengl.view.RenderSurfaceView;

public class IntroPageChangeListener implements ViewPager.OnPageChangeListener {
	private IntroActivity mActivity;
	private ViewGroup mRootView;
	private CardHorizontalScrollView mCardHorizontalScrollView;
	private LinearLayout mCardHorizontalScrollViewHolder;
	/**
	 * A 30dp shift converted to pixels. It is also stored as the initial offset, so the bag phone
	 * image moves from 0 to 1x over page 4 and from 1x to 2x over page 5, with no jump between
	 * them.
	 */
	private float mNeededPhoneTranslationY;
	private float mInitialPhoneTranslationY;
	private View mBackButton;
	private View mNextButton;
	private RenderSurfaceView mRenderSurfaceView;
	private View mPhoneImage;
	private View mBagImagePhone;
	private boolean wordsMoveAnimationFinished = false;
	
	public IntroPageChangeListener(IntroActivity activity) {
		mActivity = activity;
		mRootView = mActivity.getRootView();
		mCardHorizontalScrollView = (CardHorizontalScrollView) mRootView.findViewById(R.id.horizontal_sv);
		mCardHorizontalScrollViewHolder = (LinearLayout) mCardHorizontalScrollView.getChildAt(0);
		mNeededPhoneTranslationY = Assistant.getPixelsFromDp(30.0f, mActivity);
		mInitialPhoneTranslationY = mNeededPhoneTranslationY;
		mBackButton = mRootView.findViewById(R.id.intro_back_button);
		mNextButton = mRootView.findViewById(R.id.intro_next_button);
		mRenderSurfaceView = mActivity.getRenderSurfaceView();
		mPhoneImage = mRootView.findViewById(R.id.phone_image);
	}
	
	/**
	 * position is the page at the left of the viewport, and positionOffset runs from 0 to just
	 * under 1 as the next page slides in. Each case therefore animates the transition from that
	 * page to the following one.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		switch (position) {
			case 0:
				// The activity is force-disabled whenever page 0 is not fully at rest, while the
				// back button fades in with the offset.
				if(positionOffset == 0) {
					mActivity.setForceDisabled(false);
				} else {
					mActivity.setForceDisabled(true);
				}
				mBackButton.setAlpha(positionOffset);
				break;
			case 1:
				mRenderSurfaceView.setTranslationX(-positionOffsetPixels);
				// Phone and card strip slide in from the right edge. With a root width of 1080 and
				// an offset of 0.25, tx is 810, and it reaches 0 as page 2 arrives.
				float tx = mRootView.getWidth()
						- mRootView.getWidth() * positionOffset;
				System.out.println("E10T: Setting " + tx);
				mPhoneImage.setTranslationX(tx);
				mCardHorizontalScrollView.setTranslationX(tx);
				mCardHorizontalScrollView.setAlpha(positionOffset);
				mCardHorizontalScrollView.getCurrentMainScrollView().setAlpha(
						positionOffset);
				if (positionOffset > 0.5f) {
					mCardHorizontalScrollView.getCurrentMainScrollView()
							.stopScrollingCards();
				}
				break;
			case 2:
				// Cards start scrolling only at rest and only once the first card has reached
				// translationY 0. That happens at the end of the staggered rise started in
				// onPageSelected for page 2.
				if (positionOffset != 0) {
					mCardHorizontalScrollView.getCurrentMainScrollView()
							.stopScrollingCards();
				} else if (((LinearLayout) mCardHorizontalScrollView
						.getCurrentMainScrollView().getChildAt(0)).getChildAt(
						0).getTranslationY() == 0.0f) {
					mCardHorizontalScrollView.getCurrentMainScrollView()
							.startScrollingCards();
				}
				// Scrolls the strip by one column width across the whole transition, starting from
				// its initial offset. Meanwhile the main column fades from 1 to 0.6, the next
				// column from 0 to 1, and all others from 0 to 0.6.
				mCardHorizontalScrollView.scrollTo(
						(int) (mCardHorizontalScrollView.getSvWidth() * positionOffset)
								+ mCardHorizontalScrollView
										.getInitialScrollOffset(), 0);
				CardVerticalScrollView mainScrollView = mCardHorizontalScrollView
						.getCurrentMainScrollView();
				mainScrollView.setAlpha(1.0f - 0.4f * positionOffset);
				CardVerticalScrollView nextToMainScrollView = mCardHorizontalScrollView
						.getNextToMainScrollView();
				nextToMainScrollView.setAlpha(positionOffset);

				for (int i = 0; i < mCardHorizontalScrollViewHolder
						.getChildCount(); i++) {
					View sv = mCardHorizontalScrollViewHolder.getChildAt(i);
					if (sv == mainScrollView || sv == nextToMainScrollView) {
						continue;
					}

					sv.setAlpha(0.6f * positionOffset);
				}

				if (positionOffset > 0.5f) {
					mCardHorizontalScrollView.stopScrollingCards();
				}
				break;
			case 3:
				if (positionOffset == 0) {
					mCardHorizontalScrollView.resetScrollViewState();
					mCardHorizontalScrollView.startScrollingCards();
				} else {
					mCardHorizontalScrollView.stopScrollingCards();
					mCardHorizontalScrollView.stopCardScrollAnimation();
				}
				// Quarter-speed parallax. Integer division truncates, so 1001 offset pixels give a
				// translation of -250.
				mCardHorizontalScrollView.setTranslationX(-positionOffsetPixels/4);
				mPhoneImage.setTranslationX(-positionOffsetPixels/4);
				for (int i = 0; i < mCardHorizontalScrollViewHolder
						.getChildCount(); i++) {
					View sv = mCardHorizontalScrollViewHolder.getChildAt(i);
					if (sv == mCardHorizontalScrollView
							.getCurrentMainScrollView()) {
						continue;
					}

					// Every column except the main one fades from 0.6 down to 0.
					sv.setAlpha(0.6f - 0.6f * positionOffset);
				}

				LinearLayout mainScrollViewHolder = (LinearLayout) mCardHorizontalScrollView
						.getCurrentMainScrollView().getChildAt(0);
				for (int i = 0; i < mainScrollViewHolder.getChildCount(); i++) {
					View card = ((ViewGroup) mainScrollViewHolder.getChildAt(i))
							.getChildAt(0);
					// At rest, each card's first child is hidden. Once scrolling begins it is
					// shown again and its alpha follows the offset.
					if (positionOffset == 0) {
						card.setVisibility(View.GONE);
					} else if (card.getVisibility() == View.GONE) {
						card.setVisibility(View.VISIBLE);
					}

					card.setAlpha(positionOffset);
				}

				if (positionOffset > 0.5) {
					mCardHorizontalScrollView.getCurrentMainScrollView()
							.stopScrollingCards();
				}

				((GradientDrawable) ((ViewGroup) mCardHorizontalScrollView
						.getCurrentMainScrollView().getChildAt(0)).getChildAt(0)
						.getBackground()).setColor(Color.WHITE);
				break;
			case 4:
				if (positionOffset == 0) {
					mCardHorizontalScrollView.getCurrentMainScrollView()
							.startScrollingCards();
				} else {
					mCardHorizontalScrollView.getCurrentMainScrollView()
							.stopScrollingCards();
				}
				// Picks up from the -width/4 reached at the end of page 3's parallax, then follows
				// the pager at full speed.
				mCardHorizontalScrollView.setTranslationX(-mRootView.getWidth()/4
						- positionOffsetPixels);
				mPhoneImage.setTranslationX(-mRootView.getWidth()/4
						- positionOffsetPixels);
				
				
				// Looked up lazily because bag_image_phone belongs to a page layout the adapter
				// inflates.
				if (mBagImagePhone == null) {
					mBagImagePhone = mRootView
							.findViewById(R.id.bag_image_phone);
				}
				mBagImagePhone.setTranslationY(mNeededPhoneTranslationY
						* positionOffset);
				break;
			case 5:
				if (mBagImagePhone == null) {
					mBagImagePhone = mRootView
							.findViewById(R.id.bag_image_phone);
				}
				// Example: at a pixel density of 2.0, 30dp is 60 pixels, so an offset of 0.5 gives
				// 60 + 30 = 90. The next button fades out over the same span.
				mBagImagePhone.setTranslationY(mInitialPhoneTranslationY
						+ mNeededPhoneTranslationY * positionOffset);
				mNextButton.setAlpha(1.0f - positionOffset);
				break;
			case 6:
				break;
			default:
				break;
		}

	}

	@Override
	public void onPageSelected(int position) {
		switch (position) {
			case 1:
				// The flag ensures words move to the head only the first time page 1 is selected.
				if (!wordsMoveAnimationFinished) {
					mActivity.moveWordsToHead();
					wordsMoveAnimationFinished = true;
				}
				break;
			case 2:
				CardVerticalScrollView mainScrollView = mCardHorizontalScrollView
						.getCurrentMainScrollView();
				LinearLayout holder = (LinearLayout) mainScrollView.getChildAt(0);
				// Cards still displaced by the first layout pass in populateCards rise to 0 over
				// 500 ms each, with each card starting 100 ms after the previous one. Card
				// scrolling starts when the last card's animation ends.
				if (holder.getChildAt(0).getTranslationY() != 0.0f) {
					for (int i = 0; i < holder.getChildCount(); i++) {
						ViewPropertyAnimator animator = holder.getChildAt(i).animate()
								.translationY(0.0f).setDuration(500)
								.setStartDelay(i * 100);

						if (i == holder.getChildCount() - 1) {
							animator.setListener(new AnimatorListenerAdapter() {
								@Override
								public void onAnimationEnd(Animator animation) {
									mCardHorizontalScrollView.getCurrentMainScrollView()
											.startScrollingCards();
								}
							});
						}

						animator.start();
					}
				}
				mCardHorizontalScrollView.getCurrentMainScrollView()
						.setTestsEnabled(false);
				break;
			case 3:
				// For every column, this stops the color animation and makes each card's first
				// child transparent. It also sets the first card's background to white, which
				// requires that background to be a GradientDrawable.
				LinearLayout cardHorizontalScrollViewHolder = (LinearLayout) mCardHorizontalScrollView
						.getChildAt(0);
				for (int i = 0; i < cardHorizontalScrollViewHolder
						.getChildCount(); i++) {
					CardVerticalScrollView verticalScrollView = (CardVerticalScrollView) cardHorizontalScrollViewHolder
							.getChildAt(i);
					verticalScrollView.stopColorAnimation();

					for (int j = 0; j < ((ViewGroup) verticalScrollView
							.getChildAt(0)).getChildCount(); j++) {
						((ViewGroup) ((ViewGroup) verticalScrollView.getChildAt(0))
								.getChildAt(j)).getChildAt(0).setAlpha(0.0f);
					}

					((GradientDrawable) ((ViewGroup) verticalScrollView.getChildAt(0))
							.getChildAt(0).getBackground()).setColor(Color.WHITE);
				}
				mCardHorizontalScrollView.getCurrentMainScrollView()
						.setTestsEnabled(false);
				break;
			case 4:
				mCardHorizontalScrollView.getCurrentMainScrollView()
						.setTestsEnabled(true);
			case 5:
				break;
			case 6:
				break;
			default:
				break;
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {
		System.out.println("E10SS: " + state);
		// Touches are ignored while the pager is settling onto a page and accepted again when idle
		// or dragging.
		if (state == ViewPager.SCROLL_STATE_SETTLING) {
			mActivity.getIntroPager().setTouchEventsDisabled(true);
		} else {
			mActivity.getIntroPager().setTouchEventsDisabled(false);
		}
	}
}
