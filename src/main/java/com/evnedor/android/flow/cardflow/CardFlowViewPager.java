/*
 * A ViewPager built on ForwardOnlyViewPager that can step one page forward or jump to positions it
 * finds in the DayManager's data source. It also lets a nested ViewPager take horizontal scrolls.
 * setDayManager must be called before scrollToNextOf or scrollToFirstWord; otherwise the null
 * field throws inside their try blocks, and they do nothing and return false.
 */
package com.evnedor.android.flow.cardflow;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.evnedor.android.flow.cardflow.cards.EasyCard;
import com.evnedor.android.flow.views.ForwardOnlyViewPager;

public class CardFlowViewPager extends ForwardOnlyViewPager {

    private DayManager mDayManager;

    public CardFlowViewPager(Context context) {
        super(context);
    }

    public CardFlowViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDayManager(DayManager dayManager) {
        this.mDayManager = dayManager;
    }

    public void scrollToNext() {
        setCurrentItem(getCurrentItem() + 1, true);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // Because && binds before ||, any child ViewPager other than this one counts as
        // scrollable, so drags over an inner pager go to that pager.
        return v != this && v instanceof ViewPager || super.canScroll(v, checkV, dx, x, y);
    }

    public void scrollToNext(boolean smoothScroll) {
        try {
            setCurrentItem(getCurrentItem() + 1, smoothScroll);

        } catch (Exception e) {
            // Exceptions from moving the page are printed, not rethrown to the caller.
            e.printStackTrace();
        }
    }

    public boolean scrollToNextOf(EasyCard.CardType type, boolean smoothScroll) {
        try {
            // A result of -1 means no card of that type was found from the current item on.
            int position = mDayManager.getDataSource().getFirstCardPosition(getCurrentItem(), type);
            if (position != -1) {
                // Lands on the page after the card that was found. Example: a match at position 5
                // moves to 6. Returns true only on that path.
                setCurrentItem(position + 1, smoothScroll);
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    public void scrollToFirstWord(boolean smoothScroll){
        try{
            int position = mDayManager.getDataSource().getFirstWordPosition(getCurrentItem());
            if (position != -1){
                // Unlike scrollToNextOf, this lands on the word card itself, not on the page after
                // it.
                setCurrentItem(position, smoothScroll);
            }
        } catch (Exception e){

        }
    }
}
