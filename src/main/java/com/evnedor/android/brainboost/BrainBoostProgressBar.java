/*
 * Adapts EasyProgressBar for the brain boost screen by returning 0 from getSquaresQuantity. The
 * three constructors pass straight to the base class, so the view can be created in code or
 * inflated from XML.
 */
package com.evnedor.android.brainboost;

import android.content.Context;
import android.util.AttributeSet;

import com.evnedor.android.flow.views.EasyProgressBar;

public class BrainBoostProgressBar extends EasyProgressBar {

    private static final int SQUARES_QUANTITY = 0;

    @Override
    protected int getSquaresQuantity() {
        return SQUARES_QUANTITY;
    }

    public BrainBoostProgressBar(Context context) {
        super(context);
    }

    public BrainBoostProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrainBoostProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
