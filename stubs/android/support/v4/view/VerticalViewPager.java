// Stand-in for the support library's unpublished vertical ViewPager variant
// (android.support.v4.view.VerticalViewPager), which no registry serves. Written from its callers
// (flow/views/RecyclingVerticalViewPager, ForwardOnlyViewPager, cardflow/CardFlowViewPager,
// views/DropShadowVerticalViewPager, flow/player/*): pages from a PagerAdapter stacked top to
// bottom, dragged and flung vertically; the adapter's getPageWidth(position) is read as the page
// height factor.
package android.support.v4.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * A pager whose pages are laid out one under another; the current item is the page at the top of
 * the view. Offsets are kept in page heights from the top of page 0, page margins included, so
 * page p's top is at {@code height * offset(p)} in the scrolled content.
 */
public class VerticalViewPager extends ViewGroup {

    private static final int MIN_SETTLE_DURATION = 100; // ms
    private static final int MAX_SETTLE_DURATION = 600; // ms
    private static final int MIN_FLING_DISTANCE_DP = 25;
    private static final int MIN_FLING_VELOCITY_DP = 400; // dp per second
    private static final int INVALID_POINTER = -1;

    /** A page the adapter has made: its object, its position and where it lies. */
    static class ItemInfo {
        Object object;
        int position;
        float heightFactor;
        float offset;
    }

    private final ArrayList<ItemInfo> mItems = new ArrayList<ItemInfo>();
    private PagerAdapter mAdapter;
    private DataSetObserver mObserver;
    private ViewPager.OnPageChangeListener mOnPageChangeListener;
    private int mCurItem;
    private int mOffscreenPageLimit = 1;
    private int mPageMargin;
    /** Top of every adapter position, in page heights. */
    private float[] mOffsets = new float[0];
    /** Largest scroll, in page heights: the last page's bottom edge meets the view's bottom. */
    private float mLastOffset;

    /** Set when a drag is released; pages are made and dropped only once the settle ends. */
    protected boolean mPopulatePending;
    /** True until the first layout after attaching or a new adapter; that layout snaps to mCurItem. */
    protected boolean mFirstLayout = true;
    private boolean mInLayout;
    private boolean mNeedsSnap;

    private final Scroller mScroller;
    private int mScrollState = ViewPager.SCROLL_STATE_IDLE;

    private boolean mIsBeingDragged;
    private boolean mIsUnableToDrag;
    private float mLastMotionY;
    private float mInitialMotionX;
    private float mInitialMotionY;
    private int mActivePointerId = INVALID_POINTER;
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private final int mMinimumVelocity;
    private final int mMaximumVelocity;
    private final int mFlingDistance;
    private final int mCloseEnough;

    private final Runnable mEndScrollRunnable = new Runnable() {
        @Override
        public void run() {
            setScrollState(ViewPager.SCROLL_STATE_IDLE);
            populate();
        }
    };

    private class PagerObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            dataSetChanged();
        }

        @Override
        public void onInvalidated() {
            dataSetChanged();
        }
    }

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context, new DecelerateInterpolator(2.5f));
        ViewConfiguration configuration = ViewConfiguration.get(context);
        float density = context.getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        mMinimumVelocity = (int) (MIN_FLING_VELOCITY_DP * density);
        mFlingDistance = (int) (MIN_FLING_DISTANCE_DP * density);
        mCloseEnough = (int) (2 * density);
    }

    public void setAdapter(PagerAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
            mAdapter.startUpdate(this);
            for (ItemInfo ii : mItems) {
                mAdapter.destroyItem(this, ii.position, ii.object);
            }
            mAdapter.finishUpdate(this);
            mItems.clear();
            removeAllViews();
            mCurItem = 0;
            scrollTo(0, 0);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            if (mObserver == null) {
                mObserver = new PagerObserver();
            }
            mAdapter.registerDataSetObserver(mObserver);
            mPopulatePending = false;
            mFirstLayout = true;
            requestLayout();
        }
    }

    public PagerAdapter getAdapter() {
        return mAdapter;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    /** One of ViewPager.SCROLL_STATE_IDLE, SCROLL_STATE_DRAGGING, SCROLL_STATE_SETTLING. */
    public int getScrollState() {
        return mScrollState;
    }

    public void setCurrentItem(int item) {
        mPopulatePending = false;
        setCurrentItemInternal(item, !mFirstLayout, false);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        mPopulatePending = false;
        setCurrentItemInternal(item, smoothScroll, false);
    }

    /** Pages kept on each side of the visible ones; at least 1. */
    public void setOffscreenPageLimit(int limit) {
        if (limit < 1) {
            limit = 1;
        }
        if (limit != mOffscreenPageLimit) {
            mOffscreenPageLimit = limit;
            populate();
        }
    }

    /** Gap between pages, in pixels. */
    public void setPageMargin(int marginPixels) {
        mPageMargin = marginPixels;
        mNeedsSnap = true;
        requestLayout();
    }

    protected void setCurrentItemInternal(int item, boolean smoothScroll, boolean always) {
        setCurrentItemInternal(item, smoothScroll, always, 0);
    }

    private void setCurrentItemInternal(int item, boolean smoothScroll, boolean always, int velocity) {
        if (mAdapter == null || mAdapter.getCount() <= 0) {
            return;
        }
        if (!always && mCurItem == item && !mItems.isEmpty()) {
            return;
        }
        item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
        boolean dispatchSelected = mCurItem != item;
        if (mFirstLayout) {
            // Not laid out yet: the first layout scrolls to the item.
            mCurItem = item;
            if (dispatchSelected) {
                dispatchOnPageSelected(item);
            }
            requestLayout();
        } else {
            // While a smooth scroll runs, the pages it passes stay until it ends.
            populate(item, smoothScroll);
            scrollToItem(item, smoothScroll, velocity, dispatchSelected);
        }
    }

    void populate() {
        populate(mCurItem, false);
    }

    /**
     * Makes the pages that show when newCurrentItem is at the top, plus mOffscreenPageLimit pages
     * on each side, and drops the others unless keepOldPages.
     */
    private void populate(int newCurrentItem, boolean keepOldPages) {
        mCurItem = newCurrentItem;
        if (mAdapter == null || mPopulatePending || getWindowToken() == null) {
            return;
        }
        int count = mAdapter.getCount();
        mOffsets = pageOffsets(count);
        int first = 0;
        int last = -1;
        if (count > 0) {
            int current = Math.min(mCurItem, count - 1);
            float top = Math.min(mOffsets[current], mLastOffset);
            first = current;
            while (first > 0 && mOffsets[first - 1] + mAdapter.getPageWidth(first - 1) > top) {
                first--;
            }
            last = current;
            while (last < count - 1 && mOffsets[last + 1] < top + 1) {
                last++;
            }
            first = Math.max(0, first - mOffscreenPageLimit);
            last = Math.min(count - 1, last + mOffscreenPageLimit);
        }

        mAdapter.startUpdate(this);
        for (int i = mItems.size() - 1; i >= 0; i--) {
            ItemInfo ii = mItems.get(i);
            if (ii.position >= count || (!keepOldPages && (ii.position < first || ii.position > last))) {
                mItems.remove(i);
                mAdapter.destroyItem(this, ii.position, ii.object);
            }
        }
        for (int position = first; position <= last; position++) {
            if (infoForPosition(position) == null) {
                addNewItem(position);
            }
        }
        ItemInfo current = null;
        for (ItemInfo ii : mItems) {
            ii.offset = mOffsets[ii.position];
            ii.heightFactor = mAdapter.getPageWidth(ii.position);
            if (ii.position == mCurItem) {
                current = ii;
            }
        }
        if (current != null) {
            mAdapter.setPrimaryItem(this, mCurItem, current.object);
        }
        mAdapter.finishUpdate(this);
    }

    private void addNewItem(int position) {
        ItemInfo ii = new ItemInfo();
        ii.position = position;
        ii.object = mAdapter.instantiateItem(this, position);
        int index = 0;
        while (index < mItems.size() && mItems.get(index).position < position) {
            index++;
        }
        mItems.add(index, ii);
    }

    /** Tops of all positions in page heights; also sets mLastOffset. */
    private float[] pageOffsets(int count) {
        int height = getClientHeight();
        float marginOffset = height > 0 ? (float) mPageMargin / height : 0f;
        float[] offsets = new float[count];
        float offset = 0;
        for (int i = 0; i < count; i++) {
            offsets[i] = offset;
            offset += mAdapter.getPageWidth(i) + marginOffset;
        }
        mLastOffset = count > 0 ? Math.max(0, offsets[count - 1] + mAdapter.getPageWidth(count - 1) - 1) : 0;
        return offsets;
    }

    void dataSetChanged() {
        int newCount = mAdapter.getCount();
        boolean needPopulate = mItems.size() < mOffscreenPageLimit * 2 + 1 && mItems.size() < newCount;
        int newCurrItem = mCurItem;
        boolean isUpdating = false;
        for (int i = mItems.size() - 1; i >= 0; i--) {
            ItemInfo ii = mItems.get(i);
            int newPosition = mAdapter.getItemPosition(ii.object);
            if (newPosition == PagerAdapter.POSITION_UNCHANGED) {
                continue;
            }
            if (newPosition == PagerAdapter.POSITION_NONE) {
                mItems.remove(i);
                if (!isUpdating) {
                    mAdapter.startUpdate(this);
                    isUpdating = true;
                }
                mAdapter.destroyItem(this, ii.position, ii.object);
                needPopulate = true;
            } else if (ii.position != newPosition) {
                if (ii.position == mCurItem) {
                    newCurrItem = newPosition;
                }
                ii.position = newPosition;
                needPopulate = true;
            }
        }
        if (isUpdating) {
            mAdapter.finishUpdate(this);
        }
        // Positions may have moved past each other; keep the list in position order.
        for (int i = 1; i < mItems.size(); i++) {
            for (int j = i; j > 0 && mItems.get(j - 1).position > mItems.get(j).position; j--) {
                mItems.set(j, mItems.set(j - 1, mItems.get(j)));
            }
        }
        if (needPopulate) {
            newCurrItem = Math.max(0, Math.min(newCurrItem, newCount - 1));
            setCurrentItemInternal(newCurrItem, false, true);
            requestLayout();
        }
    }

    private ItemInfo infoForPosition(int position) {
        for (ItemInfo ii : mItems) {
            if (ii.position == position) {
                return ii;
            }
        }
        return null;
    }

    private ItemInfo infoForChild(View child) {
        for (ItemInfo ii : mItems) {
            if (mAdapter.isViewFromObject(child, ii.object)) {
                return ii;
            }
        }
        return null;
    }

    /** The page whose top is the last one at or above scroll position y. */
    private ItemInfo infoForScrollY(int y) {
        int height = getClientHeight();
        ItemInfo found = mItems.get(0);
        for (ItemInfo ii : mItems) {
            if ((int) (height * ii.offset) > y) {
                break;
            }
            found = ii;
        }
        return found;
    }

    private int getClientHeight() {
        return getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int getScrollYForItem(int item) {
        if (item < 0 || item >= mOffsets.length) {
            return 0;
        }
        return (int) (getClientHeight() * Math.min(mOffsets[item], mLastOffset));
    }

    private void scrollToItem(int item, boolean smoothScroll, int velocity, boolean dispatchSelected) {
        int destY = getScrollYForItem(item);
        if (smoothScroll) {
            smoothScrollTo(destY, velocity);
            if (dispatchSelected) {
                dispatchOnPageSelected(item);
            }
        } else {
            if (dispatchSelected) {
                dispatchOnPageSelected(item);
            }
            completeScroll(false);
            scrollTo(0, destY);
            pageScrolled(destY);
        }
    }

    private void smoothScrollTo(int y, int velocity) {
        int startY = getScrollY();
        int dy = y - startY;
        if (dy == 0) {
            completeScroll(false);
            populate();
            setScrollState(ViewPager.SCROLL_STATE_IDLE);
            return;
        }
        setScrollState(ViewPager.SCROLL_STATE_SETTLING);
        int duration;
        if (velocity != 0) {
            // The interpolator starts at 5x its mean speed; start the settle at the finger's speed.
            duration = (int) (5000f * Math.abs(dy) / Math.abs(velocity));
        } else {
            float pages = (float) Math.abs(dy) / Math.max(1, getClientHeight());
            duration = (int) (MIN_SETTLE_DURATION + (MAX_SETTLE_DURATION - MIN_SETTLE_DURATION) * Math.min(1f, pages));
        }
        duration = Math.max(MIN_SETTLE_DURATION, Math.min(duration, MAX_SETTLE_DURATION));
        mScroller.startScroll(0, startY, 0, dy, duration);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    public void computeScroll() {
        if (!mScroller.isFinished() && mScroller.computeScrollOffset()) {
            int y = mScroller.getCurrY();
            if (getScrollY() != y) {
                scrollTo(0, y);
                pageScrolled(y);
            }
            ViewCompat.postInvalidateOnAnimation(this);
            return;
        }
        completeScroll(true);
    }

    private void completeScroll(boolean postEvents) {
        boolean settling = mScrollState == ViewPager.SCROLL_STATE_SETTLING;
        if (settling) {
            mScroller.abortAnimation();
        }
        mPopulatePending = false;
        if (settling) {
            removeCallbacks(mEndScrollRunnable);
            if (postEvents) {
                ViewCompat.postOnAnimation(this, mEndScrollRunnable);
            } else {
                mEndScrollRunnable.run();
            }
        }
    }

    private void pageScrolled(int y) {
        if (mItems.isEmpty() || mOnPageChangeListener == null) {
            return;
        }
        int height = getClientHeight();
        ItemInfo ii = infoForScrollY(y);
        int offsetPixels = y - (int) (height * ii.offset);
        int span = (int) (height * ii.heightFactor) + mPageMargin;
        float pageOffset = span > 0 ? (float) offsetPixels / span : 0f;
        mOnPageChangeListener.onPageScrolled(ii.position, pageOffset, offsetPixels);
    }

    private void dispatchOnPageSelected(int position) {
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageSelected(position);
        }
    }

    private void setScrollState(int state) {
        if (mScrollState == state) {
            return;
        }
        mScrollState = state;
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mFirstLayout = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mEndScrollRunnable);
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (mInLayout) {
            addViewInLayout(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    @Override
    public void removeView(View view) {
        if (mInLayout) {
            removeViewInLayout(view);
        } else {
            super.removeView(view);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        mInLayout = true;
        populate();
        mInLayout = false;

        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getClientHeight();
        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            ItemInfo ii = infoForChild(child);
            float factor = ii != null ? ii.heightFactor : 1f;
            child.measure(widthSpec, MeasureSpec.makeMeasureSpec((int) (height * factor), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (h != oldh) {
            mNeedsSnap = true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = getClientHeight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ItemInfo ii = infoForChild(child);
            if (ii == null || child.getVisibility() == GONE) {
                continue;
            }
            int top = getPaddingTop() + (int) (height * ii.offset);
            child.layout(getPaddingLeft(), top, getPaddingLeft() + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        if (mFirstLayout || mNeedsSnap) {
            // A running settle is cut short here and finished by the next computeScroll.
            mScroller.abortAnimation();
            int y = getScrollYForItem(mCurItem);
            scrollTo(0, y);
            pageScrolled(y);
        }
        mFirstLayout = false;
        mNeedsSnap = false;
    }

    /**
     * Whether a descendant of v under (x, y) can scroll vertically by dy itself (checkV: v too),
     * in which case the drag is left to it.
     */
    protected boolean canScroll(View v, boolean checkV, int dy, int x, int y) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            int scrollX = v.getScrollX();
            int scrollY = v.getScrollY();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                int cx = x + scrollX;
                int cy = y + scrollY;
                if (cx >= child.getLeft() && cx < child.getRight() && cy >= child.getTop() && cy < child.getBottom()
                        && canScroll(child, true, dy, cx - child.getLeft(), cy - child.getTop())) {
                    return true;
                }
            }
        }
        return checkV && ViewCompat.canScrollVertically(v, -dy);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            endDrag();
            return false;
        }
        if (action != MotionEvent.ACTION_DOWN) {
            if (mIsBeingDragged) {
                return true;
            }
            if (mIsUnableToDrag) {
                return false;
            }
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                int index = ev.findPointerIndex(mActivePointerId);
                if (index < 0) {
                    break;
                }
                float x = ev.getX(index);
                float y = ev.getY(index);
                float dy = y - mLastMotionY;
                if (dy != 0 && canScroll(this, false, (int) dy, (int) x, (int) y)) {
                    // A scrollable child under the finger takes this gesture.
                    mLastMotionY = y;
                    mIsUnableToDrag = true;
                    return false;
                }
                float ady = Math.abs(y - mInitialMotionY);
                float adx = Math.abs(x - mInitialMotionX);
                if (ady > mTouchSlop && ady * 0.5f > adx) {
                    startDrag(y);
                    performDrag(y);
                } else if (adx > mTouchSlop) {
                    mIsUnableToDrag = true;
                }
                break;
            }
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = mInitialMotionY = ev.getY();
                mInitialMotionX = ev.getX();
                mActivePointerId = ev.getPointerId(0);
                mIsUnableToDrag = false;
                mScroller.computeScrollOffset();
                if (mScrollState == ViewPager.SCROLL_STATE_SETTLING
                        && Math.abs(mScroller.getFinalY() - mScroller.getCurrY()) > mCloseEnough) {
                    // Catch the settling page under the finger.
                    mScroller.abortAnimation();
                    mPopulatePending = false;
                    populate();
                    mIsBeingDragged = true;
                    requestParentDisallowInterceptTouchEvent();
                    setScrollState(ViewPager.SCROLL_STATE_DRAGGING);
                } else {
                    completeScroll(false);
                    mIsBeingDragged = false;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getEdgeFlags() != 0) {
            return false;
        }
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.abortAnimation();
                mPopulatePending = false;
                populate();
                mLastMotionY = mInitialMotionY = ev.getY();
                mInitialMotionX = ev.getX();
                mActivePointerId = ev.getPointerId(0);
                break;
            case MotionEvent.ACTION_MOVE: {
                int index = ev.findPointerIndex(mActivePointerId);
                if (index < 0) {
                    break;
                }
                float y = ev.getY(index);
                if (!mIsBeingDragged) {
                    float ady = Math.abs(y - mInitialMotionY);
                    float adx = Math.abs(ev.getX(index) - mInitialMotionX);
                    if (ady > mTouchSlop && ady > adx) {
                        startDrag(y);
                    }
                }
                if (mIsBeingDragged) {
                    performDrag(y);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    int velocity = (int) mVelocityTracker.getYVelocity(mActivePointerId);
                    int index = ev.findPointerIndex(mActivePointerId);
                    float y = index >= 0 ? ev.getY(index) : mLastMotionY;
                    mPopulatePending = true;
                    int scrollY = getScrollY();
                    ItemInfo ii = infoForScrollY(scrollY);
                    int span = (int) (getClientHeight() * ii.heightFactor) + mPageMargin;
                    float pageOffset = span > 0 ? (float) (scrollY - (int) (getClientHeight() * ii.offset)) / span : 0f;
                    int target = determineTargetPage(ii.position, pageOffset, velocity, (int) (y - mInitialMotionY));
                    setCurrentItemInternal(target, true, true, velocity);
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    scrollToItem(mCurItem, true, 0, false);
                }
                endDrag();
                break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                int index = ev.getActionIndex();
                mLastMotionY = ev.getY(index);
                mActivePointerId = ev.getPointerId(index);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                onSecondaryPointerUp(ev);
                int index = ev.findPointerIndex(mActivePointerId);
                if (index >= 0) {
                    mLastMotionY = ev.getY(index);
                }
                break;
            }
        }
        return true;
    }

    private void startDrag(float y) {
        mIsBeingDragged = true;
        requestParentDisallowInterceptTouchEvent();
        // Start from the slop's edge so the page does not jump by the slop.
        mLastMotionY = y > mInitialMotionY ? mInitialMotionY + mTouchSlop : mInitialMotionY - mTouchSlop;
        setScrollState(ViewPager.SCROLL_STATE_DRAGGING);
    }

    /** Scrolls by the finger's move, within the pages that exist and the content's ends. */
    private void performDrag(float y) {
        float delta = mLastMotionY - y;
        mLastMotionY = y;
        int height = getClientHeight();
        float topBound = 0;
        float bottomBound = height * mLastOffset;
        if (!mItems.isEmpty()) {
            ItemInfo first = mItems.get(0);
            ItemInfo last = mItems.get(mItems.size() - 1);
            topBound = Math.max(topBound, height * first.offset);
            bottomBound = Math.min(bottomBound, height * (last.offset + last.heightFactor - 1));
        }
        bottomBound = Math.max(bottomBound, topBound);
        float scrollY = Math.max(topBound, Math.min(getScrollY() + delta, bottomBound));
        // Keep the fraction of a pixel for the next move.
        mLastMotionY += scrollY - (int) scrollY;
        scrollTo(0, (int) scrollY);
        pageScrolled((int) scrollY);
    }

    private int determineTargetPage(int currentPage, float pageOffset, int velocity, int deltaY) {
        int target;
        if (Math.abs(deltaY) > mFlingDistance && Math.abs(velocity) > mMinimumVelocity) {
            // A fling up (negative velocity) goes on to the next page, a fling down stays on the
            // page showing at the top.
            target = velocity > 0 ? currentPage : currentPage + 1;
        } else {
            target = pageOffset >= 0.5f ? currentPage + 1 : currentPage;
        }
        if (!mItems.isEmpty()) {
            target = Math.max(mItems.get(0).position, Math.min(target, mItems.get(mItems.size() - 1).position));
        }
        return target;
    }

    private void onSecondaryPointerUp(MotionEvent ev) {
        int pointerIndex = ev.getActionIndex();
        if (ev.getPointerId(pointerIndex) == mActivePointerId) {
            int newIndex = pointerIndex == 0 ? 1 : 0;
            mLastMotionY = ev.getY(newIndex);
            mActivePointerId = ev.getPointerId(newIndex);
            if (mVelocityTracker != null) {
                mVelocityTracker.clear();
            }
        }
    }

    private void endDrag() {
        mIsBeingDragged = false;
        mIsUnableToDrag = false;
        mActivePointerId = INVALID_POINTER;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void requestParentDisallowInterceptTouchEvent() {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }
}
