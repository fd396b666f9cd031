/*
 * Draws a circular profile diagram: a white disc sized to the view's shorter side, four concentric
 * arcs for IELTS, TOEFL, age and rating, a pair of text labels under each arc, and a blue pie
 * wedge for overall completion drawn on top. The starting arc values come from one median read
 * from the cache layer when the view is constructed. The ring rectangles and the avatar child's
 * size are computed once, in a pre-draw listener, from the laid-out size. The Property adapters
 * let ObjectAnimator drive the setters, and each setter invalidates so the next onDraw shows the
 * new value. Arcs and labels stay hidden until animateProfileProgress or showProfile sets both
 * flags.
 */
package com.evnedor.android.flow.views;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.R;
import com.evnedor.android.account.LinguisticProfileLogic;
import com.evnedor.android.inner.Assistant;
import com.evnedor.android.views.RoundedAvatarDrawable;

public class LinguisticProfileDiagram extends FrameLayout {

    /**
     * Adapter that lets ObjectAnimator read and write the completion fraction; it casts its
     * target, so it works only on a LinguisticProfileDiagram. Unlike the four adapters below, it
     * is public.
     */
    public final static Property<View, Float> PROFILE_COMPLETION = new Property<View, Float>(Float.class, "profileCompletion") {
        @Override
        public void set(View object, Float value) {
            ((LinguisticProfileDiagram) object).setCompletion(value);
        }

        @Override
        public Float get(View object) {
            return ((LinguisticProfileDiagram) object).getCompletion();
        }
    };

    /**
     * Animator adapter for the age ring; the TOEFL, IELTS and rating adapters below follow the
     * same pattern, each routing through a setter that invalidates the view.
     */
    private final static Property<View, Float> LINGUISTIC_AGE = new Property<View, Float>(Float.class, "linguisticAge") {
        @Override
        public void set(View object, Float value) {
            ((LinguisticProfileDiagram) object).setLinguisticAge(value);
        }

        @Override
        public Float get(View object) {
            return ((LinguisticProfileDiagram) object).getLinguisticAge();
        }
    };

    private final static Property<View, Float> TOEFL = new Property<View, Float>(Float.class, "toefl") {
        @Override
        public void set(View object, Float value) {
            ((LinguisticProfileDiagram) object).setToefl(value);
        }

        @Override
        public Float get(View object) {
            return ((LinguisticProfileDiagram) object).getToefl();
        }
    };

    private final static Property<View, Float> IELTS = new Property<View, Float>(Float.class, "ielts") {
        @Override
        public void set(View object, Float value) {
            ((LinguisticProfileDiagram) object).setIelts(value);
        }

        @Override
        public Float get(View object) {
            return ((LinguisticProfileDiagram) object).getIelts();
        }
    };

    private final static Property<View, Float> RATING = new Property<View, Float>(Float.class, "rating") {
        @Override
        public void set(View object, Float value) {
            ((LinguisticProfileDiagram) object).setRating(value);
        }

        @Override
        public Float get(View object) {
            return ((LinguisticProfileDiagram) object).getRating();
        }
    };

    /**
     * Bounds of the full disc, a square of side mSmallestDimension centred in the view; the
     * completion wedge is drawn into it.
     */
    private RectF mRect;
    /**
     * Fraction of a full turn swept by the completion wedge; 0.5 sweeps 180 degrees.
     */
    private float mLinguisticProfileCompletion;
    /**
     * Shorter of width and height at first draw; every ring size, the stroke width and the avatar
     * size scale from it.
     */
    private int mSmallestDimension;
    private int EASY_WHITE;
    private int EASY_BLUE;
    private Paint mPaint;
    private int EASY_BLACK;
    /**
     * Ring bounds, inset from the disc edge by 7, 5, 3 and 1 twentieths of the smallest dimension
     * in the order IELTS, TOEFL, age, rating, so IELTS is innermost and rating outermost.
     */
    private RectF mIeltsRect;
    private RectF mToeflRect;
    private RectF mAgeRect;
    private RectF mRatingRect;

    /**
     * Arc fractions of a full turn for each ring; set from the median in initialize and replaced
     * while animating.
     */
    private float mToefl;
    private float mIelts;
    private float mLinguisticAge;
    private float mGlobalRating;
    /**
     * Both flags start false, so until one of the show methods runs only the disc and the
     * completion wedge are drawn.
     */
    private boolean mShowProgress;
    private boolean mShowLabels;

    public LinguisticProfileDiagram(Context context) {
        super(context);
        initialize(context);
    }

    public LinguisticProfileDiagram(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public LinguisticProfileDiagram(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * Shared by all three constructors: prepares the paint and colours, schedules the one-time
     * layout work and seeds the four ring values.
     */
    private void initialize(Context context) {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // FrameLayout skips onDraw by default, so without this call the disc and rings would never
        // appear.
        setWillNotDraw(false);
        EASY_WHITE = context.getResources().getColor(R.color.easy_white);
        EASY_BLUE = context.getResources().getColor(R.color.easy_blue);
        EASY_BLACK = context.getResources().getColor(R.color.easy_black);

        // Geometry waits for the first pre-draw, when getWidth and getHeight are known; in the
        // constructor they are still zero.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed at once so the work runs a single time; later size changes do not
                // recompute the rectangles.
                getViewTreeObserver().removeOnPreDrawListener(this);
                // An empty stored path means no avatar, and the default picture is shown; a path
                // whose decoding returns null falls back to the same picture. The first child is
                // cast to ImageView, so the layout must supply one as child 0.
                SharedPreferences preferences =  getContext().getSharedPreferences("account_info", Context.MODE_MULTI_PROCESS);
                final String filePath = preferences.getString("userpic", "");
                if (!filePath.equals("")){
                    Bitmap avatarOriginal = RoundedAvatarDrawable.decodeSampledBitmapFromFile(filePath,
                            Assistant.getPixelsFromDp(56, LinguisticProfileDiagram.this.getContext()),
                            Assistant.getPixelsFromDp(56, LinguisticProfileDiagram.this.getContext()),getContext());

                    // The bitmap is decoded at 56 dp on both sides and wrapped in a
                    // RoundedAvatarDrawable; the child view itself is resized separately below.
                    if (avatarOriginal != null) {
                        ((ImageView) getChildAt(0)).setImageDrawable(new RoundedAvatarDrawable(avatarOriginal, getContext()));
                    } else {
                        ((ImageView) getChildAt(0)).setImageResource(R.drawable.userpic_huge);
                    }
                } else {
                    ((ImageView) getChildAt(0)).setImageResource(R.drawable.userpic_huge);
                }



                // Landscape case: height is the limit, so the disc is centred horizontally. With
                // width 1000 and height 600, the offset is 200, mRect is (200, 0, 800, 600) and
                // the avatar child becomes 600 * 4/20 = 120 px square.
                if (getWidth() > getHeight()) {
                    mSmallestDimension = getHeight();
                    getChildAt(0).getLayoutParams().width = mSmallestDimension * 4/20;
                    getChildAt(0).getLayoutParams().height = mSmallestDimension * 4/20;
                    getChildAt(0).requestLayout();
                    mRect = new RectF((getWidth() - mSmallestDimension) / 2, 0, getWidth() - (getWidth() - mSmallestDimension) / 2, getHeight());

                    // Insets use integer arithmetic. Continuing the example, the IELTS rect runs
                    // from 200 + 210 = 410 to 200 + 390 = 590 across and from 210 to 390 down, a
                    // 180 px square.
                    mIeltsRect = new RectF((getWidth() - mSmallestDimension) / 2 + mSmallestDimension * 7/ 20, mSmallestDimension * 7/20, (getWidth() - mSmallestDimension) / 2 + mSmallestDimension* 13/ 20, getHeight() - mSmallestDimension * 7/20);
                    mToeflRect = new RectF((getWidth() - mSmallestDimension) / 2 + mSmallestDimension * 5/ 20, mSmallestDimension * 5/20, (getWidth() - mSmallestDimension) / 2 + mSmallestDimension* 15/ 20, getHeight() - mSmallestDimension * 5/20);
                    mAgeRect = new RectF((getWidth() - mSmallestDimension) / 2 + mSmallestDimension * 3/ 20, mSmallestDimension * 3/20, (getWidth() - mSmallestDimension) / 2 + mSmallestDimension* 17/ 20, getHeight() - mSmallestDimension * 3/20);
                    mRatingRect = new RectF((getWidth() - mSmallestDimension) / 2 + mSmallestDimension * 1/ 20, mSmallestDimension * 1/20, (getWidth() - mSmallestDimension) / 2 + mSmallestDimension* 19/ 20, getHeight() - mSmallestDimension * 1/20);
                } else {
                    // Portrait or square case: width is the limit, and the same fractions are
                    // applied with a vertical offset instead of a horizontal one.
                    mSmallestDimension = getWidth();
                    getChildAt(0).getLayoutParams().width = mSmallestDimension * 4/20;
                    getChildAt(0).getLayoutParams().height = mSmallestDimension * 4/20;
                    getChildAt(0).requestLayout();
                    mRect = new RectF(0, (getHeight() - mSmallestDimension) / 2, mSmallestDimension, getHeight() - (getHeight() - mSmallestDimension) / 2);

                    mIeltsRect = new RectF(mSmallestDimension * 7/20, (getHeight() - mSmallestDimension) / 2 + mSmallestDimension * 7/20, mSmallestDimension * 13/20, getHeight() - (getHeight() - mSmallestDimension) / 2 - mSmallestDimension * 7/20);
                    mToeflRect = new RectF(mSmallestDimension * 5/20, (getHeight() - mSmallestDimension) / 2 + mSmallestDimension * 5/20, mSmallestDimension * 15/20, getHeight() - (getHeight() - mSmallestDimension) / 2 - mSmallestDimension * 5/20);
                    mAgeRect = new RectF(mSmallestDimension * 3/20, (getHeight() - mSmallestDimension) / 2 + mSmallestDimension * 3/20, mSmallestDimension * 17/20, getHeight() - (getHeight() - mSmallestDimension) / 2 - mSmallestDimension * 3/20);
                    mRatingRect = new RectF(mSmallestDimension * 1/20, (getHeight() - mSmallestDimension) / 2 + mSmallestDimension * 1/20, mSmallestDimension * 19/20, getHeight() - (getHeight() - mSmallestDimension) / 2 - mSmallestDimension * 1/20);

                }
                // Returning true lets the pending draw go ahead with the rectangles now set.
                return true;
            }
        });

        // The four starting values all derive from this one median. Each is scaled to 0.15 plus
        // 0.85 of the logic result, so a result of 0 still sweeps 0.15 of a turn (54 degrees) and
        // 1 gives a full circle; 0.5 gives 0.575, or 207 degrees.
        int median = EvneDorApplication.getCacheLayer().getDayWordPairIdMedian(getContext());
        mToefl = LinguisticProfileLogic.getToefl(median) * 0.85f + 0.15f;
        mIelts = LinguisticProfileLogic.getIelts(median) * 0.85f + 0.15f;
        mLinguisticAge = LinguisticProfileLogic.getLinguisticAge(median) * 0.85f + 0.15f;
        mGlobalRating = LinguisticProfileLogic.getRating(median) * 0.85f + 0.15f;
    }

    /**
     * Animates only the completion wedge over 600 ms with acceleration; values are fractions of a
     * full turn, so going from 0 to 1 draws a complete pie.
     */
    public void animateProfileCompletion(float from, float to){
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, PROFILE_COMPLETION, from, to);
        animator.setDuration(600);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.start();
    }

    /**
     * Turns on rings and labels, then grows all four rings together from zero to the given
     * fractions over 600 ms. These targets replace the values seeded in initialize. Labels are not
     * animated and show the logic results straight away. Without the decelerate option, each
     * animator keeps its own default interpolator.
     */
    public void animateProfileProgress(float linguisticAge, float toefl, float ielts, float globalRating, boolean useDecelerateinterpolator){
        mShowLabels = true;
        mShowProgress = true;
        ObjectAnimator animatorAge = ObjectAnimator.ofFloat(this, LINGUISTIC_AGE, 0, linguisticAge);
        ObjectAnimator animatorToefl = ObjectAnimator.ofFloat(this, TOEFL, 0, toefl);
        ObjectAnimator animatorIelts = ObjectAnimator.ofFloat(this, IELTS, 0, ielts);
        ObjectAnimator animatorRating = ObjectAnimator.ofFloat(this, RATING, 0, globalRating);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorAge, animatorToefl, animatorIelts, animatorRating);
        animatorSet.setDuration(600);
        if (useDecelerateinterpolator) {
            animatorSet.setInterpolator(new DecelerateInterpolator());
        }
        animatorSet.start();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The paint is shared across every draw, so colour, alpha, stroke and style are reset here
        // before the white disc is painted.
        mPaint.setColor(EASY_WHITE);
        mPaint.setAlpha(255);
        mPaint.setStrokeWidth(0);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Disc radius is half the smallest dimension, centred in the view, matching mRect.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, mSmallestDimension / 2, mPaint);

        // Profile progress
        if (mShowProgress) {
            mPaint.setColor(EASY_BLUE);
            mPaint.setStyle(Paint.Style.STROKE);
            // Stroke is the smallest dimension / 11 in integer pixels, while neighbouring rings
            // differ in radius by 2/20 of it; at 600 px that is a 54 px stroke against 60 px
            // spacing, leaving a 6 px gap between rings.
            mPaint.setStrokeWidth(mSmallestDimension / 11);
            mPaint.setColor(Color.rgb(213, 47, 175));
            // Every arc starts at -90 degrees, the top, and sweeps clockwise by fraction * 360
            // without joining the centre; each ring gets its own fixed colour.
            canvas.drawArc(mIeltsRect, -90, mIelts * 360, false, mPaint);
            mPaint.setColor(EASY_BLUE);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mSmallestDimension / 11);
            mPaint.setColor(Color.rgb(174, 52, 238));
            canvas.drawArc(mToeflRect, -90, mToefl * 360, false, mPaint);
            mPaint.setColor(EASY_BLUE);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mSmallestDimension / 11);
            mPaint.setColor(Color.rgb(96, 41, 249));
            canvas.drawArc(mAgeRect, -90, mLinguisticAge * 360, false, mPaint);
            mPaint.setColor(EASY_BLUE);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mSmallestDimension / 11);
            mPaint.setColor(Color.rgb(28, 131, 255));
            canvas.drawArc(mRatingRect, -90, mGlobalRating * 360, false, mPaint);
        }

        if (mShowLabels) {


            mPaint.setStrokeWidth(0);
            mPaint.setTextAlign(Paint.Align.RIGHT);
            mPaint.setColor(EASY_BLACK);
            mPaint.setTextSize(Assistant.getPixelsFromDp(15, getContext()));
            mPaint.setFakeBoldText(true);
            // Each ring has two labels on a baseline 3 dp below the bottom of its rect: the name,
            // right-aligned and ending 5 dp left of centre in black, and the value, left-aligned
            // and starting 5 dp right of centre in white.
            canvas.drawText("IELTS", mIeltsRect.centerX() - Assistant.getPixelsFromDp(5, getContext()), mIeltsRect.bottom + Assistant.getPixelsFromDp(3, getContext()), mPaint);
            mPaint.setStrokeWidth(0);
            mPaint.setTextAlign(Paint.Align.LEFT);
            mPaint.setColor(EASY_WHITE);
            mPaint.setTextSize(Assistant.getPixelsFromDp(15, getContext()));
            mPaint.setFakeBoldText(true);
            // Label values re-read the median on every draw rather than using the fields, so they
            // show the logic result even mid-animation.
            canvas.drawText(LinguisticProfileLogic.getIeltsLabel(EvneDorApplication.getCacheLayer().getDayWordPairIdMedian(getContext())) + "", mIeltsRect.centerX() + Assistant.getPixelsFromDp(5, getContext()), mIeltsRect.bottom + Assistant.getPixelsFromDp(3, getContext()), mPaint);

            mPaint.setStrokeWidth(0);
            mPaint.setTextAlign(Paint.Align.RIGHT);
            mPaint.setColor(EASY_BLACK);
            mPaint.setTextSize(Assistant.getPixelsFromDp(15, getContext()));
            mPaint.setFakeBoldText(true);
            canvas.drawText("TOEFL", mToeflRect.centerX() - Assistant.getPixelsFromDp(5, getContext()), mToeflRect.bottom + Assistant.getPixelsFromDp(3, getContext()), mPaint);
            mPaint.setStrokeWidth(0);
            mPaint.setTextAlign(Paint.Align.LEFT);
            mPaint.setColor(EASY_WHITE);
            mPaint.setTextSize(Assistant.getPixelsFromDp(15, getContext()));
            mPaint.setFakeBoldText(true);
            canvas.drawText(LinguisticProfileLogic.getToeflLabel(EvneDorApplication.getCacheLayer().getDayWordPairIdMedian(getContext())) + "", mToeflRect.centerX() + Assistant.getPixelsFromDp(5, getContext()), mToeflRect.bottom + Assistant.getPixelsFromDp(3, getContext()), mPaint);

            mPaint.setStrokeWidth(0);
            mPaint.setTextAlign(Paint.Align.RIGHT);
            mPaint.setColor(EASY_BLACK);
            mPaint.setTextSize(Assistant.getPixelsFromDp(15, getContext()));
            mPaint.setFakeBoldText(true);
            canvas.drawText("Age", mAgeRect.centerX() - Assistant.getPixelsFromDp(5, getContext()), mAgeRect.bottom + Assistant.getPixelsFromDp(3, getContext()), mPaint);
            mPaint.setStrokeWidth(0);
            mPaint.setTextAlign(Paint.Align.LEFT);
            mPaint.setColor(EASY_WHITE);
            mPaint.setTextSize(Assistant.getPixelsFromDp(15, getContext()));
            mPaint.setFakeBoldText(true);
            canvas.drawText(LinguisticProfileLogic.getLinguisticAgeLabel(EvneDorApplication.getCacheLayer().getDayWordPairIdMedian(getContext())) + "", mAgeRect.centerX() + Assistant.getPixelsFromDp(5, getContext()), mAgeRect.bottom + Assistant.getPixelsFromDp(3, getContext()), mPaint);

            mPaint.setStrokeWidth(0);
            mPaint.setTextAlign(Paint.Align.RIGHT);
            mPaint.setColor(EASY_BLACK);
            mPaint.setTextSize(Assistant.getPixelsFromDp(15, getContext()));
            mPaint.setFakeBoldText(true);
            canvas.drawText("Rating", mRatingRect.centerX() - Assistant.getPixelsFromDp(5, getContext()), mRatingRect.bottom + Assistant.getPixelsFromDp(3, getContext()), mPaint);

            mPaint.setStrokeWidth(0);
            mPaint.setTextAlign(Paint.Align.LEFT);
            mPaint.setColor(EASY_WHITE);
            mPaint.setTextSize(Assistant.getPixelsFromDp(15, getContext()));
            mPaint.setFakeBoldText(true);
            // The rating label uses the raw logic result, not the 0.15-plus-0.85 field, and
            // truncates: 0.437 becomes 43 and shows as 43%.
            canvas.drawText((int) (LinguisticProfileLogic.getRating(EvneDorApplication.getCacheLayer().getDayWordPairIdMedian(getContext())) * 100f) + "%", mRatingRect.centerX() + Assistant.getPixelsFromDp(5, getContext()), mRatingRect.bottom + Assistant.getPixelsFromDp(3, getContext()), mPaint);

        }

        // Overall completion progress
        mPaint.setColor(EASY_BLUE);
        // The completion wedge is drawn last and joined to the centre, so as it grows it paints
        // over the disc, rings and labels inside its sweep.
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawArc(mRect, -90, mLinguisticProfileCompletion * 360, true, mPaint);
    }

    public float getCompletion() {
        return mLinguisticProfileCompletion;
    }

    /**
     * Called by PROFILE_COMPLETION on each animation frame; invalidate schedules the redraw that
     * shows the new sweep.
     */
    public void setCompletion(float completion) {
        mLinguisticProfileCompletion = completion;
        invalidate();
    }

    /**
     * The ring getters box the float into Float to match the Property adapters' value type.
     */
    public Float getLinguisticAge() {
        return mLinguisticAge;
    }

    public void setLinguisticAge(Float linguisticAge) {
        mLinguisticAge = linguisticAge;
        invalidate();
    }

    public Float getToefl() {
        return mToefl;
    }

    public void setToefl(Float toefl) {
        mToefl = toefl;
        invalidate();
    }

    public Float getIelts() {
        return mIelts;
    }

    public void setIelts(Float ielts) {
        mIelts = ielts;
        invalidate();
    }

    public Float getRating() {
        return mGlobalRating;
    }

    public void setRating(Float rating) {
        mGlobalRating = rating;
        invalidate();
    }

    /**
     * Reveals rings and labels at their current values without animating, for example the values
     * seeded in initialize.
     */
    public void showProfile() {
        mShowLabels = true;
        mShowProgress = true;
        invalidate();
    }
}
