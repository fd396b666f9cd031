/*
 * A Button whose background is a GradientDrawable built in code from XML attributes: a fill color,
 * a corner-radius preset and a touch-feedback style. Every constructor calls initialize. It reads
 * the styled attributes, turns the preset into pixels and installs the touch listener, then
 * creates the drawable and applies the color and radius before setting it as the background.
 * setColor keeps mButtonColor in step with the drawable, and animateColor tweens from that stored
 * color.
 */
package com.evnedor.android.views;

import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.evnedor.android.R;
import com.evnedor.android.inner.Assistant;

public class EasyButton extends Button {
	
	public enum Size{ SMALL, NORMAL, LARGE }
	public enum CornerRadius{ SHARP, NORMAL, ROUND, DEFAULT }
	public enum EasyTouchListener{ ALPHA, COLOR, NO }
	
	private float mCornerRadius;
	private CornerRadius mCornerRadiusType = CornerRadius.DEFAULT;
	private EasyTouchListener mListenerType = EasyTouchListener.COLOR;
	private int mButtonColor;
	
	private GradientDrawable mBackgroundDrawable;
	
	private static final float SHARP_RADIUS_DP = 2.0f;
	private static final float NORMAL_RADIUS_DP = 4.0f;
	private static final float ROUND_RADIUS_DP = 6.0f;
	
	/**
	 * This constructor initializes with the default attribute values, as no attributes are given.
	 */
	public EasyButton(Context context) {
		super(context);
		initialize(null);
	}
	
	public EasyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(attrs);
	}

	public EasyButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(attrs);
	}

	public void initialize(AttributeSet attrs) {
		
		// With null attrs, as from the one-argument constructor, the getters return their
		// defaults: white, and -1, which keeps the field defaults DEFAULT and COLOR. Otherwise the
		// XML integer is used as an enum ordinal, so 2 picks ROUND, and a value at or past the
		// enum's length throws ArrayIndexOutOfBoundsException.
		TypedArray styledAttrs = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.EasyButton, 0, 0);
		try {
		    mButtonColor = styledAttrs.getColor(R.styleable.EasyButton_buttonColor, 0xFFFFFFFF);
		    
		    int cornerRadiusInt = styledAttrs.getInt(R.styleable.EasyButton_cornerRadius, -1);
		    if(cornerRadiusInt != -1){ mCornerRadiusType = CornerRadius.values()[cornerRadiusInt]; }
		    
		    int listenerInt = styledAttrs.getInt(R.styleable.EasyButton_touchListener, -1);
		    if(listenerInt != -1){ mListenerType = EasyTouchListener.values()[listenerInt]; }
		    
		} finally {
		    styledAttrs.recycle();
		}
		
		switch(mCornerRadiusType){
			case SHARP:
				mCornerRadius = Assistant.getPixelsFromDp(SHARP_RADIUS_DP, getContext());
				break;
			case NORMAL:
				mCornerRadius = Assistant.getPixelsFromDp(NORMAL_RADIUS_DP, getContext());
				break;
			case ROUND:
				mCornerRadius = Assistant.getPixelsFromDp(ROUND_RADIUS_DP, getContext());
				break;
			case DEFAULT:
			default:
				mCornerRadius = Assistant.getPixelsFromDp(NORMAL_RADIUS_DP, getContext());
				break;
		}
		
		switch(mListenerType){
			case ALPHA:
				this.setOnTouchListener(new EasyAlphaOnTouchListener());
				break;
			case COLOR:
				// The listener captures the color at this point, so a later setColor does not
				// change the color it restores after a touch.
				this.setOnTouchListener(new EasyColorOnTouchListener(mButtonColor));
				break;
			case NO:
				break;
			default:
				this.setOnTouchListener(new EasyAlphaOnTouchListener());
				break;
		}

		// Has to exist before setColor and setCornerRadius, which both write into it.
		mBackgroundDrawable = new GradientDrawable();
		
		setColor(mButtonColor);
		setCornerRadius(mCornerRadius);
		
		setBackground(mBackgroundDrawable);
	}
	
	public void setSize(Size size){
		
	}
	
	public void setColor(int rgbColor){
		mBackgroundDrawable.setColor(rgbColor);
		mButtonColor = rgbColor;
		
	}
	
	public void setTouchListener(EasyTouchListener listenerType){
		
	}
	
	public void setCornerRadius(float radii){
		setCornerRadius(radii, radii, radii, radii);
	}
	
	public void setCornerRadius(float leftTopRadii, float rightTopRadii, float rightBottomRadii, float leftBottomRadii){
		// GradientDrawable takes eight values, an x/y radius pair per corner in the order
		// top-left, top-right, bottom-right, bottom-left, so each argument appears twice.
		mBackgroundDrawable.setCornerRadii(new float[]{leftTopRadii, leftTopRadii, rightTopRadii, rightTopRadii, rightBottomRadii, rightBottomRadii, leftBottomRadii, leftBottomRadii});
	}
	
	public void animateColor(Integer toRGBColor, AnimatorListenerAdapter listener){
		// The animation starts from mButtonColor. Each frame goes through setColor, so a second
		// animation begins wherever the previous one left the color.
		ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), mButtonColor, toRGBColor);
		colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

		    @Override
		    public void onAnimationUpdate(ValueAnimator animator) {
		    	EasyButton.this.setColor((Integer)animator.getAnimatedValue());
		    }

		});
		colorAnimation.setDuration(300);
		colorAnimation.addListener(listener);
		colorAnimation.start();
	}

}
