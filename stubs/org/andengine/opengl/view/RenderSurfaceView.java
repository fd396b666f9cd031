// Stand-in for AndEngine GLES2's render surface view. There is no GL renderer: it is a plain SurfaceView
// (callers set its holder's format and z-order) that nothing draws to, and it tells its renderer listener the
// surface is ready after each resume.
package org.andengine.opengl.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceView;

import org.andengine.engine.Engine;

public class RenderSurfaceView extends SurfaceView {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IRendererListener mRendererListener;

    private final Runnable mSurfaceCreated = new Runnable() {
        @Override
        public void run() {
            // Runs on the main thread here; AndEngine calls this on the GL thread.
            mRendererListener.onSurfaceCreated();
        }
    };

    public RenderSurfaceView(Context pContext, AttributeSet pAttrs) {
        super(pContext, pAttrs);
    }

    /** Nothing to choose: there is no EGL config without GL. */
    public void setEGLConfigChooser(int pRedSize, int pGreenSize, int pBlueSize, int pAlphaSize, int pDepthSize, int pStencilSize) {
    }

    /** The engine is not drawn (no renderer); the listener is told when the surface is ready. */
    public void setRenderer(Engine pEngine, IRendererListener pRendererListener) {
        mRendererListener = pRendererListener;
    }

    /**
     * The surface counts as ready once the messages already queued (the first layout among them) are
     * handled.
     */
    public void onResume() {
        mHandler.post(mSurfaceCreated);
    }

    public void onPause() {
        mHandler.removeCallbacks(mSurfaceCreated);
    }
}
