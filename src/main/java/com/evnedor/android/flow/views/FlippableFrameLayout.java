/*
 * A container that swaps between a front child at index 0 and a flipped child at index 1.
 * setDisplayedChild does a card flip: the incoming child turns from -180 to 0 degrees about the X
 * axis while every visible outgoing child turns from 0 to 180, and the visibility swap is timed to
 * the halfway point of the turn. show picks between that flip and a circular reveal of the flipped
 * child. The reveal needs API 21 or higher and touch coordinates.
 */
package com.evnedor.android.flow.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

import com.evnedor.android.inner.Assistant;

import java.util.ArrayList;

public class FlippableFrameLayout extends FrameLayout {

	public static final int FRONT_CHILD_INDEX = 0;
	public static final int FLIPPED_CHILD_INDEX = 1;

	/**
	 * Holds the touch event from the most recent reveal in a static field shared by every
	 * instance. It keeps that value until the next reveal replaces it.
	 */
	public static MotionEvent lastRevealClickCoordinates;

	private int mCurrentChild;
	/**
	 * Attached to the incoming child's rotation on every animated flip. Once set by show, it keeps
	 * firing on later flips until it is replaced.
	 */
	private AnimatorListenerAdapter cardFlipEndListener;

	public FlippableFrameLayout(Context context) {
		super(context);
	}

	public FlippableFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlippableFrameLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public AnimatorListenerAdapter getCardFlipEndListener()
	{
		return cardFlipEndListener;
	}
	
	public void setCardFlipEndListener(AnimatorListenerAdapter listener)
	{
		this.cardFlipEndListener = listener;
	}
	
	/**
	 * Any index that matches no child leaves every child invisible. Without animation, the chosen
	 * child is reset to 0 degrees and shown, and all others are hidden at once.
	 */
	public void setDisplayedChild(int childIndex, boolean animate) {
		int count = getChildCount();
		ArrayList<Animator> animations = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			try {
				final View child = getChildAt(i);
				if (i == childIndex) {
					if (animate) {
						// The large camera distance, 20000 dp converted to pixels, keeps the
						// perspective of the 3D turn from distorting the child.
						ObjectAnimator in = ObjectAnimator.ofFloat(child,
								View.ROTATION_X, -180f, 0f);
						child.setCameraDistance(Assistant
								.getPixelsFromDp(20000f, getContext()));
						if (getCardFlipEndListener() != null)
							in.addListener(getCardFlipEndListener());
						in.setDuration(500);
						animations.add(in);
						// This 1 ms alpha animator changes nothing visible: 1 to 1 is a no-op. It
						// only exists so its start callback fires 250 ms into the 500 ms turn,
						// where the child is edge-on, and makes the child visible there.
						ObjectAnimator inVisibility = ObjectAnimator.ofFloat(
								child, View.ALPHA, 1f, 1f);
						inVisibility.setDuration(1);
						inVisibility.setStartDelay(250);
						inVisibility.addListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationStart(Animator animation) {
								child.setVisibility(VISIBLE);
							}
						});
						animations.add(inVisibility);
					} else {
						child.setRotationX(0f);
						child.setVisibility(VISIBLE);
					}
				} else if (animate && child.getVisibility() == VISIBLE) {
					// Only children that are visible get the outgoing turn. A hidden child drops
					// to the final else and simply stays invisible.
					ObjectAnimator out = ObjectAnimator.ofFloat(
							getChildAt(i), View.ROTATION_X, 0f, 180f);
					child.setCameraDistance(Assistant
							.getPixelsFromDp(20000f, getContext()));
					out.setDuration(500);
					animations.add(out);
					ObjectAnimator outVisibility = ObjectAnimator.ofFloat(
							child, View.ALPHA, 1f, 1f);
					outVisibility.setDuration(1);
					outVisibility.setStartDelay(250);
					outVisibility.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationStart(Animator animation) {
							child.setVisibility(INVISIBLE);
						}
					});
					animations.add(outVisibility);
				} else
					child.setVisibility(INVISIBLE);
			} catch (NullPointerException ex) {
				// Ignore
			}
		}
		// Every rotation and visibility animator runs in one set, so the delays of 250 ms are
		// measured from a shared start.
		if (animate) {
			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.playTogether(animations);
			animatorSet.start();
		}
	}

	/**
	 * On the flip path, onAnimationEnd becomes the stored flip listener and so also stays on later
	 * flips.
	 */
	public void show(AnimatorListenerAdapter onAnimationEnd,
			MotionEvent screenClickCoordinates) {
		if (Build.VERSION.SDK_INT >= 21 && screenClickCoordinates != null) {
			reveal(onAnimationEnd, screenClickCoordinates);
		} else {
			setCardFlipEndListener(onAnimationEnd);
			setDisplayedChild(FLIPPED_CHILD_INDEX, true);
		}
	}

	public void reveal(AnimatorListenerAdapter onAnimationEnd,
			MotionEvent screenClickCoordinates) {

		// The flipped child must be visible before the reveal starts or nothing is drawn.
		View myView = getChildAt(FLIPPED_CHILD_INDEX);
		myView.setVisibility(VISIBLE);

		Point position = Assistant.getRelativePosition(this,
				screenClickCoordinates);
		int cx = position.x;
		int cy = position.y;

		lastRevealClickCoordinates = screenClickCoordinates;

		// The circle grows from the touch point in this view's coordinates, from radius 0 to the
		// view's width, over 300 ms with an accelerating curve.
		Animator anim = ViewAnimationUtils
				.createCircularReveal(myView, cx, cy, 0, getWidth());
		anim.setDuration(300);
		anim.setInterpolator(new AccelerateInterpolator(2));
		anim.addListener(onAnimationEnd);
		anim.start();
	}

}
