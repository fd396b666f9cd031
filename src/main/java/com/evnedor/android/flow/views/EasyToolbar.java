/*
 * Bottom-anchored vertical toolbar built from a layout resource, whose drawer-toggle button opens
 * or closes the navigation drawer of the hosting activity. initialize must run after construction
 * and before the toggle is clicked, since the click listener reads the drawer fields it sets.
 */
package com.evnedor.android.flow.views;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnedor.android.EvneDorActivity;
import com.evnedor.android.R;

public class EasyToolbar extends LinearLayout {

	private DrawerLayout mNavigationDrawer;
	private View mNavigationDrawerMenu;

	/**
	 * Inflates viewID into this view and sets a full-width, bottom-gravity size: toolbar_height
	 * when a title is needed, toolbar_buttons_height otherwise.
	 */
	public EasyToolbar(Context c, int viewID, boolean needTitle) {
		super(c);
		inflate(c, viewID, this);
		setId(R.id.toolbar);
		if (needTitle) {
			setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					getResources().getDimensionPixelSize(R.dimen.toolbar_height), Gravity.BOTTOM));
		} else {
			setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					getResources().getDimensionPixelSize(R.dimen.toolbar_buttons_height), Gravity.BOTTOM));
		}

		setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * Unlike the first constructor, these inflate no layout and set no id or size.
	 */
	public EasyToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EasyToolbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// Requires the hosting EvneDorActivity to have its navigation drawer set.
	public void initialize() {
		mNavigationDrawer = ((EvneDorActivity) getContext()).mNavigationDrawer;
		mNavigationDrawerMenu = mNavigationDrawer.findViewById(R.id.drawer);

		initializeOnClickListeners();
	}

	/**
	 * Clicking the toggle closes all drawers when the drawer view is open and otherwise opens it.
	 */
	public void initializeOnClickListeners() {

		findViewById(R.id.toolbar_drawer_toggle).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mNavigationDrawer.isDrawerOpen(mNavigationDrawerMenu)) {
					mNavigationDrawer.closeDrawers();
				} else {
					mNavigationDrawer.openDrawer(mNavigationDrawerMenu);
				}
			}
		});
	}

	public void setTitle(String title) {
		((TextView) findViewById(R.id.toolbar_title)).setText(title);
	}

	/**
	 * Returns the same title view that setTitle writes to.
	 */
	public TextView getTitle() {
		return (TextView) findViewById(R.id.toolbar_title);
	}
}
