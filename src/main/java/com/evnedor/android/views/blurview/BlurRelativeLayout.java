package com.evnedor.android.views.blurview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that draws its children blurred: they are drawn into a bitmap, which the stackblur
 * script blurs with the set radius (in pixels) before it is drawn. A radius of 0 draws the children
 * as they are, and so does a failure of the script: the blur is only a visual effect.
 */
public class BlurRelativeLayout extends RelativeLayout {

    private static final int BLUR_ANIMATION_DURATION = 300; // ms

    private int mBlurRadius;
    private ValueAnimator mBlurAnimator;

    private Bitmap mBitmap;
    private Canvas mBitmapCanvas;
    private RenderScript mRenderScript;
    private ScriptC_StackBlur mScript;
    private Allocation mRgb;
    private Allocation mRows;
    private Allocation mColumns;
    private int mBufferWidth;
    private int mBufferHeight;
    private Allocation mDv;
    private int mDvRadius;
    private boolean mBlurFailed;

    public BlurRelativeLayout(Context context) {
        super(context);
    }

    public BlurRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlurRadius(int radius) {
        // A negative radius becomes 0, which turns blurring off.
        mBlurRadius = Math.max(0, radius);
        invalidate();
    }

    /** Moves the blur radius from its current value to radius. */
    public void animateBlur(int radius) {
        if (mBlurAnimator != null) {
            // A running animator is cancelled, so two of them never set the radius at once.
            mBlurAnimator.cancel();
        }
        // The animation starts from the radius as it stands, so a cancelled animation continues
        // from where it stopped.
        mBlurAnimator = ValueAnimator.ofInt(mBlurRadius, radius);
        mBlurAnimator.setDuration(BLUR_ANIMATION_DURATION);
        mBlurAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setBlurRadius((Integer) animation.getAnimatedValue());
            }
        });
        mBlurAnimator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Once the script has failed, this view never tries to blur again.
        if (mBlurRadius <= 0 || mBlurFailed || width == 0 || height == 0) {
            super.dispatchDraw(canvas);
            return;
        }

        // The bitmap is reused while the size stays the same and is reallocated on resize.
        if (mBitmap == null || mBitmap.getWidth() != width || mBitmap.getHeight() != height) {
            mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            mBitmapCanvas = new Canvas(mBitmap);
        }
        // Clearing is needed because children with transparent areas would otherwise leave the
        // previous frame's pixels showing.
        mBitmap.eraseColor(Color.TRANSPARENT);
        super.dispatchDraw(mBitmapCanvas);
        try {
            blur(mBitmap, mBlurRadius);
        } catch (RuntimeException e) {
            // Children are drawn directly here, because the bitmap may be only partly blurred.
            mBlurFailed = true;
            super.dispatchDraw(canvas);
            return;
        }
        canvas.drawBitmap(mBitmap, 0, 0, null);
    }

    /**
     * Stack blur in place: a horizontal pass run once per row, then a vertical pass once per
     * column, both over the pixels bound as "bitmap", with "rgb" as the script's work buffer and
     * "dv" its division table (dv[i] = i / divsum). The buffers are kept while size and radius stay.
     */
    private void blur(Bitmap bitmap, int radius) {
        if (mScript == null) {
            mRenderScript = RenderScript.create(getContext());
            mScript = new ScriptC_StackBlur(mRenderScript);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // For example, radius 3 gives div 7 and divsum 16, so dv holds 256*16 = 4096 entries.
        int div = radius * 2 + 1;
        int divsum = (div + 1) >> 1;
        divsum *= divsum;

        if (mRgb == null || mBufferWidth != width || mBufferHeight != height) {
            // The old allocations are destroyed so their RenderScript memory is freed before new
            // ones are made.
            if (mRgb != null) {
                mRgb.destroy();
                mRows.destroy();
                mColumns.destroy();
            }
            // rgb holds one U8_4 per pixel. mRows and mColumns have one element per row or column,
            // and the kernels are run over them.
            mRgb = Allocation.createSized(mRenderScript, Element.U8_4(mRenderScript), width * height);
            mRows = Allocation.createSized(mRenderScript, Element.U8_4(mRenderScript), height);
            mColumns = Allocation.createSized(mRenderScript, Element.U8_4(mRenderScript), width);
            mBufferWidth = width;
            mBufferHeight = height;
            ScriptField_SizeStruct.Item size = new ScriptField_SizeStruct.Item();
            size.width = width;
            size.height = height;
            mScript.set_sizeStruct(size);
            mScript.bind_rgb(mRgb);
        }
        if (mDv == null || mDvRadius != radius) {
            if (mDv != null) {
                mDv.destroy();
            }
            ScriptField_RadiusStruct.Item radiusItem = new ScriptField_RadiusStruct.Item();
            radiusItem.radius = radius;
            radiusItem.div = div;
            radiusItem.divsum = divsum;
            mScript.set_radiusStruct(radiusItem);
            // Each entry i/divsum for i below 256*divsum fits in a U8.
            mDv = Allocation.createSized(mRenderScript, Element.U8(mRenderScript), 256 * divsum);
            mScript.set_initializeDv_divsum(divsum);
            mScript.forEach_initializeDv(mDv);
            mScript.bind_dv(mDv);
            mDvRadius = radius;
        }

        // A new allocation wraps the bitmap each frame. The blurred pixels only come back through
        // copyTo.
        Allocation pixels = Allocation.createFromBitmap(mRenderScript, bitmap);
        mScript.bind_bitmap(pixels);
        // The horizontal pass must finish before the vertical pass reads its output.
        mScript.forEach_blurHorizontal(mRows);
        mScript.forEach_blurVertical(mColumns);
        pixels.copyTo(bitmap);
        pixels.destroy();
    }
}
