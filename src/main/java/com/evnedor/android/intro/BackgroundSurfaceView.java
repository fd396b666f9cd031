package com.evnedor.android.intro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The intro's backdrop, put in its own window under the intro layout: a surface filled with a
 * dark top-to-bottom gradient, on which the white words of the transparent scene above stay
 * readable. It is drawn again whenever the surface is made or resized.
 */
public class BackgroundSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private static final int TOP_COLOR = Color.rgb(0x3b, 0x2f, 0x7a);
    private static final int BOTTOM_COLOR = Color.rgb(0x1f, 0x5c, 0x9e);

    private final Paint mPaint = new Paint();

    public BackgroundSurfaceView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public BackgroundSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /**
     * Nothing is drawn here: surfaceChanged always follows, with the size.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // lockCanvas gives null while the surface is not valid; that frame is then skipped.
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            return;
        }
        try {
            // A new gradient each time, since it spans the current height.
            mPaint.setShader(new LinearGradient(0, 0, 0, height, TOP_COLOR, BOTTOM_COLOR, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, width, height, mPaint);
        } finally {
            // Every locked canvas must be posted, or the surface stays locked.
            holder.unlockCanvasAndPost(canvas);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
