/*
 * Extends EasyToolbar, a class not shown here, to build a toolbar that compresses, driven by one
 * coefficient. It runs from 0, fully shown with its buttons, to 1, compressed. setCompression
 * applies that value to the pager offset, the height of the sliding panel, the position of the
 * buttons and the row of day titles. show, hide and autoCompleteCompression drive it through the
 * COMPRESSION property. Setup order matters. setManager and setPager must come before initialize.
 * initialize needs the grandparent to be a SlidingUpPanelLayout, and it defers any measurement
 * that depends on the title to the first pre-draw.
 */
package com.evnedor.android.flow.views;

import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Property;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnedor.android.R;
import com.evnedor.android.analytics.Analytics;
import com.evnedor.android.flow.FlowFragment;
import com.evnedor.android.flow.FlowManager;
import com.evnedor.android.inner.Assistant;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;

public class FlowToolbar extends EasyToolbar {

	private boolean mPlayerDisabled;

	/**
	 * Moving to a different day while compressed first expands the toolbar without animation. The
	 * player button's state comes from FlowManager.getCurrentDay(), not from the day argument. The
	 * titles then scroll so that the title at index mCurrentDay sits at the left scroll edge,
	 * which the padding set in initialize places at the centre of the screen.
	 */
	public void setCurrentDay(int day) {
		if (mCurrentDay != day && isCompressed())
			show(false, null);
		mCurrentDay = day;
		if (mFlowManager
				.getDayManagerForDay(FlowManager.getCurrentDay())
				.getDataSource().getWordsCount() == 0)
			setPlayerDisabled(true);
		else
			setPlayerDisabled(false);
		if (mDayScrollView != null)
			mDayScrollView.scrollTo(mDayScrollView.getChildAt(mCurrentDay)
					.getLeft());
	}
	
	/**
	 * Enables the player only when the data source of the current day reports a words count other
	 * than zero.
	 */
	public void resetPlayerButton() {
		setPlayerDisabled(mFlowManager
				.getDayManagerForDay(FlowManager.getCurrentDay())
				.getDataSource().getWordsCount() == 0);
	}

	/**
	 * A disabled player shows the plain icon and has its click listener removed. Enabling it again
	 * installs a listener that logs an analytics event and opens the player.
	 */
	private void setPlayerDisabled(boolean disabled) {
		mPlayerDisabled = disabled;
		if (disabled) {
			((ImageView) findViewById(R.id.toolbar_player))
					.setImageResource(R.drawable.player_icon);
			findViewById(R.id.toolbar_player).setOnClickListener(null);
		} else {
			((ImageView) findViewById(R.id.toolbar_player))
					.setImageResource(R.drawable.toolbar_player_icon);
			findViewById(R.id.toolbar_player).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Analytics.event("Player opened", getContext());
							mFlowFragment.openPlayer();
						}
					});
		}
	}

	private FlowFragment mFlowFragment;
	private ArrayList<TextView> mDayTitles;
	private FlowManager mFlowManager;
	private ViewPager mDayFlowPager;
	private SlidingUpPanelLayout mSlidingToolbar;
	private DisablingHorizontalScrollView mDayScrollView;
	private int mDaysCount;
	private boolean mIsCompressed;
	private DecelerateInterpolator mDecelerateInterpolator;
	private int mCurrentDay;
	/**
	 * The compression coefficient, from 0 for expanded to 1 for compressed. Any value other than 0
	 * counts as compressed.
	 */
	private float mCompressionCoef;
	/**
	 * Stays at -1 until preDrawInitialize measures the title. Until then, compressing shifts the
	 * day titles by at most 1 pixel.
	 */
	private int mTitleAnimationDiffX = -1;
	/**
	 * Loaded lazily from the toolbar height resource the first time setCompression runs.
	 */
	private int mPanelHeight;
	/**
	 * Remembers the last scroll position applied, so scrollDaysBy skips a scrollTo call when
	 * nothing has changed.
	 */
	private int mLastScrollX;

	public FlowToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlowToolbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FlowToolbar(Context context, FlowFragment f) {
		super(context, R.layout.toolbar_flow, true);
		mFlowFragment = f;
	}

	public void setFlowFragment(FlowFragment f) {
		mFlowFragment = f;
	}

	/**
	 * mFlowManager must already be set, and mDayTitles has to be created before
	 * initializeDayTitles uses it. mSlidingToolbar must be assigned before
	 * setSlidingBlocked(false), which calls methods on it.
	 */
	@Override
	public void initialize() {
		super.initialize();
		mDecelerateInterpolator = new DecelerateInterpolator();
		mDaysCount = mFlowManager.getDaysCount();
		mDayTitles = new ArrayList<>();
		mDayScrollView = (DisablingHorizontalScrollView) findViewById(R.id.day_titles_scrollview);
		DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
		// Padding of (screen width minus title width) / 2 on each side lets the first and last
		// titles scroll to the centre. For example, a 1080 px screen with 300 px titles gets 390
		// px of padding on both sides.
		if (mDayScrollView != null)
			mDayScrollView.setPadding((displayMetrics.widthPixels - Assistant.getPixelsFromDp(TITLE_WIDTH_DP, getContext())) / 2, 0,
					(displayMetrics.widthPixels - Assistant.getPixelsFromDp(TITLE_WIDTH_DP, getContext())) / 2, 0);
		mSlidingToolbar = (SlidingUpPanelLayout) getParent().getParent();
		initializeOnClickListeners();
		initializeDayTitles();
		// The listener removes itself, so preDrawInitialize runs only once, on the first draw
		// after layout, when the title's screen position is known.
		getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						getViewTreeObserver().removeOnPreDrawListener(this);
						preDrawInitialize();
						return true;
					}
				});
		setSlidingBlocked(false);
		setPlayerDisabled(mFlowManager
				.getDayManagerForDay(FlowManager.getCurrentDay())
				.getDataSource().getTotalWordsCount() == 0);
		getParent().getParent().requestLayout();
	}

	private int mHeight;

	public void preDrawInitialize() {
		mHeight = getHeight();
		int coords[] = new int[2];
		getTitle().getLocationOnScreen(coords);
		DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // The horizontal distance from the title to the left edge of the centred title slot. With
        // a padding of 390 px and the title at x = 200, this comes to -190 px, which is how far
        // the day titles slide when fully compressed.
        mTitleAnimationDiffX = coords[0] - (displayMetrics.widthPixels - Assistant.getPixelsFromDp(TITLE_WIDTH_DP, getContext())) / 2;
		// Pushes the pager down by the height of the buttons, the same offset that
		// setCompression(0) gives.
		mDayFlowPager.setTranslationY(getResources().getDimensionPixelSize(
				R.dimen.toolbar_buttons_height));
		mDayScrollView.invalidate();
		mDayScrollView.requestLayout();
	}

	/**
	 * The listener for the toolbar itself is not set here. setSlidingBlocked and
	 * setButtonsDisabled install it.
	 */
	@Override
	public void initializeOnClickListeners() {
		super.initializeOnClickListeners();
		findViewById(R.id.toolbar_calendar).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (getSlidingToolbar().isPanelExpanded())
							getSlidingToolbar().collapsePanel();
						else if (isCompressed()) {
							show(true, null);
							// Expands the panel 320 ms later, just after the 300 ms un-compress
							// animation has finished.
							getHandler().postDelayed(new Runnable() {
								@Override
								public void run() {
									getSlidingToolbar().expandPanel();
								}
							}, 320);
						} else
							getSlidingToolbar().expandPanel();
					}
				});
		findViewById(R.id.toolbar_player).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Analytics.event("Player opened", getContext());
						mFlowFragment.openPlayer();
					}
				});
		findViewById(R.id.toolbar_search).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Analytics.event("Search clicked", getContext());
						mFlowFragment.openSearch();
					}
				});
	}

	public void initializeDayTitles() {
		mDaysCount = mFlowManager.getDaysCount();
		mDayTitles.clear();
		mDayScrollView.removeAllViews();
		// With three or more days, days 1 to n-2 get numbered titles, followed by "today" and
		// "tomorrow", so there is one title for each day. With fewer than three days there are
		// still two titles.
		if (mDaysCount >= 3)
			for (int i = 0; i < mDaysCount - 2; i++)
				addDayTitleTextView(String.format(getResources().getString(
						R.string.day_n), i + 1));
		addDayTitleTextView(getResources().getString(R.string.today));
		addDayTitleTextView(getResources().getString(R.string.tomorrow));
		// New title views start untransformed, so the current compression has to be applied to
		// them again.
		if (isCompressed())
			compressDayTitleBy(getCompression());
	}

	private void addDayTitleTextView(String text) {
		TextView tv = new TextView(getContext());
		mDayTitles.add(tv);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				Assistant.getPixelsFromDp(TITLE_WIDTH_DP, getContext()),
				FrameLayout.LayoutParams.MATCH_PARENT);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.WHITE);
		tv.setLayoutParams(params);
		tv.setText(text);
		// A single-argument setTextSize is read as scaled pixels.
		tv.setTextSize(TITLE_TEXT_SIZE_DP);
		if (mDayScrollView != null)
			mDayScrollView.addView(tv);
	}

	public void setManager(FlowManager f) {
		mFlowManager = f;
	}

	public void setPager(ViewPager p) {
		mDayFlowPager = p;
	}

	private boolean mButtonsDisabled;
	private static final int TITLE_TEXT_SIZE_DP = 18;
	public static final int TITLE_WIDTH_DP = 100;
	private boolean mSavedIsCompressed;
	private boolean mSavedButtonsDisabled;
	private boolean mSavedSlidingBlocked;
	private int mVelocity;

	/**
	 * Snapshot that restore later reapplies.
	 */
	private void saveFlowState() {
		mSavedIsCompressed = mIsCompressed;
		mSavedButtonsDisabled = mButtonsDisabled;
		mSavedSlidingBlocked = isSlidingBlocked();
	}

	/**
	 * Expands the toolbar at once, clears the title and brings every button, the parent and the
	 * row of day titles back to zero offset and full visibility.
	 */
	private void restoreToDefault() {
		show(false, new AnimatorListenerAdapter() {
		});
		if (getTitle() != null) {
			setTitle("");
			getTitle().setTranslationY(0f);
			getTitle().setAlpha(1f);
		}
		((View) getParent()).setTranslationY(0f);
		findViewById(R.id.toolbar_calendar).setVisibility(VISIBLE);
		findViewById(R.id.toolbar_player).setVisibility(VISIBLE);
		findViewById(R.id.toolbar_search).setVisibility(VISIBLE);
		findViewById(R.id.toolbar_calendar).setTranslationY(0f);
		findViewById(R.id.toolbar_drawer_toggle).setTranslationY(0f);
		findViewById(R.id.toolbar_player).setTranslationY(0f);
		findViewById(R.id.toolbar_search).setTranslationY(0f);
		mDayScrollView.setVisibility(VISIBLE);
	}

	private void restore() {
		initializeDayTitles();
		// This call may expand the toolbar, so the saved compressed state is applied after it.
		setCurrentDay(mCurrentDay);
		if (mSavedIsCompressed)
			hide(false);
		else
			show(false, new AnimatorListenerAdapter() {
			});
		setSlidingBlocked(mSavedSlidingBlocked);
		setButtonsDisabled(mSavedButtonsDisabled, mSavedSlidingBlocked);
	}

	/**
	 * The animated path always starts from 1, whatever the current compression is, and plays over
	 * 300 ms. Each frame goes through COMPRESSION to setCompression.
	 */
	public void show(boolean animated, AnimatorListenerAdapter listener) {
		if (animated) {
			ObjectAnimator animator = ObjectAnimator.ofFloat(this, COMPRESSION,
					1, 0);
			animator.setDuration(300);
			if (listener != null)
				animator.addListener(listener);
			animator.start();
		} else {
			setCompression(0f);
		}
	}

	/**
	 * The animated path always runs from 0 to 1 over 300 ms and takes no end listener.
	 */
	public void hide(boolean animated) {
		if (animated) {
			ObjectAnimator animator = ObjectAnimator.ofFloat(this, COMPRESSION,
					0, 1);
			animator.setDuration(300);
			animator.start();
		} else {
			setCompression(1f);
		}
	}

	public void setCompression(float coefficient) {
		mCompressionCoef = coefficient;
		mFlowManager.compressProgressBar(coefficient);
		// The pager moves up as compression grows. For example, with buttons 48 px high, c = 0.5
		// puts it 24 px down and c = 1 puts it at 0.
		mDayFlowPager.setTranslationY(getResources().getDimensionPixelSize(
				R.dimen.toolbar_buttons_height)
				* (1f - coefficient));
		if (mPanelHeight == 0)
			mPanelHeight = getResources().getDimensionPixelSize(
					R.dimen.toolbar_height);
		// The panel shrinks to half the toolbar height at full compression. A height of 112 px at
		// c = 0.5 gives 112 * 1.5 / 2 = 84 px.
		getSlidingToolbar().setPanelHeight(
				(int) (mPanelHeight * (2 - coefficient) / 2));
		findViewById(R.id.toolbar_buttons).setTranslationY(
				getResources().getDimensionPixelSize(
						R.dimen.toolbar_buttons_height)
						* coefficient);
		compressDayTitleBy(coefficient);
		// Any compression other than zero locks sliding and makes a tap on the toolbar expand it.
		// Only exactly 0 unlocks sliding and makes a tap compress it.
		if (mCompressionCoef != 0) {
			setSlidingBlocked(true);
			mIsCompressed = true;
		} else {
			setSlidingBlocked(false);
			mIsCompressed = false;
		}
	}

	/**
	 * Needs mCurrentDay to be a valid index into mDayTitles. Every call redraws the current title
	 * and up to two neighbours on each side.
	 */
	private void compressDayTitleBy(float coefficient) {
		View dayTitle = mDayTitles.get(mCurrentDay);
		mDayScrollView.invalidate();
		// The decelerate curve makes the current title move fastest at the start. Its shift is
		// interp(c) times the title offset.
		dayTitle.setTranslationX(mDecelerateInterpolator
				.getInterpolation(coefficient) * mTitleAnimationDiffX);
		if (mCurrentDay > 0) {
			// The neighbours change only while c is at most 0.6, or when c is exactly 1. Between
			// those values they keep their last alpha and offset. Their alpha, 1 - 2.1c, reaches
			// zero near c = 0.48.
			if (coefficient <= 0.6 || coefficient == 1) {
				mDayTitles.get(mCurrentDay - 1).setAlpha(
						1 - coefficient * 2.1f);
				mDayTitles.get(mCurrentDay - 1).setTranslationX(
						mTitleAnimationDiffX
								* mDecelerateInterpolator
										.getInterpolation(coefficient));
				if (mCurrentDay > 1) {
					mDayTitles.get(mCurrentDay - 2).setAlpha(
							1 - coefficient * 2.1f);
					mDayTitles.get(mCurrentDay - 2).setTranslationX(
							mTitleAnimationDiffX
									* mDecelerateInterpolator
											.getInterpolation(coefficient));
				}
			}
		}
		if (mCurrentDay < mDayTitles.size() - 1) {
			if (coefficient <= 0.6 || coefficient == 1) {
				mDayTitles.get(mCurrentDay + 1).setAlpha(
						1 - coefficient * 2.1f);
				mDayTitles.get(mCurrentDay + 1).setTranslationX(
						mTitleAnimationDiffX
								* mDecelerateInterpolator
										.getInterpolation(coefficient));
				if (mCurrentDay < mDayTitles.size() - 2) {
					mDayTitles.get(mCurrentDay + 2).setAlpha(
							1 - coefficient * 2.1f);
					mDayTitles.get(mCurrentDay + 2)
							.setTranslationX(
									mTitleAnimationDiffX
											* mDecelerateInterpolator
													.getInterpolation(coefficient));
				}
			}
		}
	}

	public boolean isCompressed() {
		return mIsCompressed;
	}

	/**
	 * Both branches make this view the drag handle. They differ in whether the panel can slide and
	 * in what a tap on the toolbar does.
	 */
	public void setSlidingBlocked(boolean blocked) {
		if (blocked) {
			mSlidingToolbar.setSlidingEnabled(false);
			mSlidingToolbar.setDragView(this);
			mSlidingToolbar.setEnableDragViewTouchEvents(true);
			setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					show(true, new AnimatorListenerAdapter() {
					});
				}
			});
		} else {
			mSlidingToolbar.setSlidingEnabled(true);
			mSlidingToolbar.setDragView(this);
			mSlidingToolbar.setEnableDragViewTouchEvents(true);
			setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hide(true);
				}
			});
		}
	}

	public boolean isSlidingBlocked() {
		return !mSlidingToolbar.isSlidingEnabled();
	}

	public SlidingUpPanelLayout getSlidingToolbar() {
		return mSlidingToolbar;
	}

	/**
	 * disableCalendar affects only the disabling path. Enabling always restores the calendar
	 * listener through initializeOnClickListeners.
	 */
	public void setButtonsDisabled(boolean disabled, boolean disableCalendar) {
		mButtonsDisabled = disabled;
		if (disabled) {
			setOnClickListener(null);
			if (disableCalendar) {
				findViewById(R.id.toolbar_calendar).setOnClickListener(null);
				((ImageView) findViewById(R.id.toolbar_calendar))
						.setImageResource(R.drawable.calendar_icon_inactive);
			}
			findViewById(R.id.toolbar_search).setOnClickListener(null);
			((ImageView) findViewById(R.id.toolbar_search))
					.setImageResource(R.drawable.search_icon);
			setPlayerDisabled(true);
		} else {
			// Reinstalls the listeners for the calendar, player and search. The tap action and the
			// player state are then replaced, to match the compression and the total words count.
			initializeOnClickListeners();
			if (isCompressed()) {
				setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						show(true, new AnimatorListenerAdapter() {
						});
					}
				});
			} else {
				setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hide(true);
					}
				});
			}
			((ImageView) findViewById(R.id.toolbar_calendar))
					.setImageResource(R.drawable.toolbar_calendar_inactive);
			((ImageView) findViewById(R.id.toolbar_search))
					.setImageResource(R.drawable.toolbar_search_icon);
			setPlayerDisabled(mFlowManager
					.getDayManagerForDay(FlowManager.getCurrentDay())
					.getDataSource().getTotalWordsCount() == 0);
		}
	}

	/**
	 * scrollBy is a fraction of the width of one title, added to the left edge of the title at
	 * position. With 300 px titles, position 2 at 600 px and scrollBy = 0.5, the scroll goes to
	 * 750 px.
	 */
	public void scrollDaysBy(final float scrollBy, final int position) {
		if (isCompressed())
			show(false, null);
		int newScrollX = ((int) (Assistant.getPixelsFromDp(TITLE_WIDTH_DP, getContext()) * scrollBy))
				+ mDayScrollView.getChildAt(position).getLeft();
		// A left edge of 0 means the titles may not be laid out yet, so the scroll is tried again
		// once before the next draw. The retry only happens if position is still the current day.
		if (mDayScrollView.getChildAt(position).getLeft() == 0) {
			getViewTreeObserver().addOnPreDrawListener(
					new ViewTreeObserver.OnPreDrawListener() {
						@Override
						public boolean onPreDraw() {
							getViewTreeObserver().removeOnPreDrawListener(
									this);
							if (mCurrentDay == position)
								scrollDaysBy(scrollBy, position);
							return true;
						}
					});
		}
		if (newScrollX != mLastScrollX) {
			mLastScrollX = newScrollX;
			mDayScrollView.scrollTo(newScrollX);
		}
	}

	/**
	 * Returns the coefficient boxed, for the COMPRESSION property.
	 */
	public Float getCompression() {
		return mCompressionCoef;
	}

	/*
	 * PROPERTIES
	 */
	public static final Property<View, Float> COMPRESSION = new Property<View, Float>(
			Float.class, "compression") {
		// Lets ObjectAnimator drive the compression through setCompression and getCompression.
		// Every target must be a FlowToolbar, or the cast fails.
		@Override
		public void set(View object, Float value) {
			((FlowToolbar) object).setCompression(value);
		}

		@Override
		public Float get(View object) {
			return ((FlowToolbar) object).getCompression();
		}
	};

	public void autoCompleteCompression() {
		Log.d("toolbar", "autocomplete");
		// Snaps to the nearer end over 200 ms. For example, 0.7 animates to 1 and 0.3 animates
		// back to 0, in both cases starting from the current value.
		if (getCompression().floatValue() >= 0.5f) {
			ObjectAnimator animator = ObjectAnimator.ofFloat(this, COMPRESSION,
					getCompression().floatValue(), 1);
			animator.setInterpolator(new DecelerateInterpolator());
			animator.setDuration(200);
			animator.start();
		} else {
			ObjectAnimator animator = ObjectAnimator.ofFloat(this, COMPRESSION,
					getCompression().floatValue(), 0);
			animator.setInterpolator(new DecelerateInterpolator());
			animator.setDuration(200);
			animator.start();
		}
	}

	/**
	 * Hands off to autoCompleteCompression, so the snap direction depends only on the current
	 * compression.
	 */
	public void flingAutoCompleteCompression(int velocity) {
		Log.d("toolbar", "flingautocomplete");
		autoCompleteCompression();
	}
	
	/**
	 * Returns -1 until preDrawInitialize has run.
	 */
	public int getTitleDiff()
	{
	    return mTitleAnimationDiffX; 
	}
}
