/*
 * Builds an untitled, undimmed dialog whose content is a pager of cards served by
 * BrainwashViewPagerAdapter, with a CirclePageIndicator bound to that pager. The page-change
 * listener that reports which card is selected goes to the indicator, not straight to the pager.
 * The adapter gets this fragment so that a card can dismiss the dialog.
 */
package com.evnedor.android.flow.brainwash;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;

import com.evnedor.android.R;
import com.evnedor.android.views.DisablingViewPager;
import com.viewpagerindicator.CirclePageIndicator;

public class BrainwashDialog extends DialogFragment {
	
	ViewGroup rootView;
	DisablingViewPager viewPager;
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(getActivity());
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // A window feature must be requested before content is added, so this has to stay ahead of
        // setContentView below.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);	
        
        rootView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.achievement_presentation_layout, null, false);
        
		// Set up the pager and the adapter which will serve the pages
        viewPager = ((DisablingViewPager)rootView.getChildAt(0));
        // Keeps up to two pages on each side of the current one alive, so a swipe to a
        // neighbouring card does not inflate it again.
        viewPager.setOffscreenPageLimit(2);		
		viewPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.coupon_pager_page_margin));
		viewPager.setAdapter(new BrainwashViewPagerAdapter(getActivity(), this));
		
		// Set up the circles indicator
		CirclePageIndicator circles = (CirclePageIndicator) rootView.findViewById(R.id.circles);
        circles.setViewPager(viewPager);      
        
        // The indicator registers itself as the pager's listener and forwards the events, so the
        // analytics listener is given to the indicator instead.
        circles.setOnPageChangeListener(new BrainwashPageChangeListener(getActivity()));    
		
		dialog.setContentView(rootView);
		
		// The transparent background and MATCH_PARENT size are applied after setContentView, so
		// the cards fill the screen without the default dialog frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));        
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);	
		
		return dialog;
	}

}
