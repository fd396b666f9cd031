package com.evnedor.android.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a user picture as a circle filling the bounds' shorter side, the picture scaled to cover it
 * and centred.
 */
public class RoundedAvatarDrawable extends Drawable {

    private final Bitmap mBitmap;
    private final BitmapShader mShader;
    private final Paint mPaint;
    private final Matrix mMatrix = new Matrix();
    private final int mWidth;
    private final int mHeight;

    public RoundedAvatarDrawable(Bitmap bitmap, Context context) {
        mBitmap = bitmap;
        // Beyond the picture's edges CLAMP repeats the edge pixels. With cover scaling, the circle
        // never reaches them.
        mShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mPaint.setShader(mShader);
        // Intrinsic size in the display's density, as a BitmapDrawable has.
        mWidth = bitmap.getScaledWidth(context.getResources().getDisplayMetrics());
        mHeight = bitmap.getScaledHeight(context.getResources().getDisplayMetrics());
    }

    /**
     * Decodes the picture at path scaled down by a power of two while it stays at least reqWidth x
     * reqHeight pixels. Returns null when the file cannot be decoded. The context is not needed
     * for decoding.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This only reads the size and allocates no pixels. An unreadable file leaves no positive
        // size.
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }

        int sampleSize = 1;
        // For example, 4000x3000 with a request of 500x500 stops at 4 (1000x750), because 8 would
        // give a height of 375.
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // The larger ratio covers the bounds: a 100x50 picture in 200x200 gets scale 4 (400x200)
        // and shifts left by 100 to centre.
        float scale = Math.max((float) bounds.width() / mBitmap.getWidth(), (float) bounds.height() / mBitmap.getHeight());
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate(bounds.left + (bounds.width() - mBitmap.getWidth() * scale) / 2f,
                bounds.top + (bounds.height() - mBitmap.getHeight() * scale) / 2f);
        // The matrix is in bounds coordinates, matching the circle drawn in draw().
        mShader.setLocalMatrix(mMatrix);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The radius is half the shorter side, so non-square bounds leave empty strips at the
        // sides.
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), Math.min(bounds.width(), bounds.height()) / 2f, mPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        // The intrinsic size is the bitmap's scaled size, not the circle's.
        return mWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return mHeight;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent, because the corners outside the circle are transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
