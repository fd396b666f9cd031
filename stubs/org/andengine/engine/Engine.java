// Stand-in for AndEngine GLES2's engine. There is no GL renderer: the engine only keeps the game's scene and
// managers and ticks the scene from a main-looper timer loop while the game runs.
package org.andengine.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Stand-in: between {@link #start()} and {@link #stop()} the scene is updated every 1/60 s with the
 * time really passed, so its update handlers and entity modifiers run.
 */
public class Engine {
    private static final long UPDATE_INTERVAL_MILLIS = 1000 / 60;

    private final EngineOptions mEngineOptions;
    private final TextureManager mTextureManager = new TextureManager();
    private final FontManager mFontManager = new FontManager();
    private final VertexBufferObjectManager mVertexBufferObjectManager = new VertexBufferObjectManager();
    /**
     * Ticks are posted to the main looper, so scene updates run on the UI thread, unlike
     * AndEngine, which updates on its own thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Scene mScene;
    private long mLastTickMillis;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            float secondsElapsed = (now - mLastTickMillis) / 1000f;
            mLastTickMillis = now;
            mHandler.postDelayed(this, UPDATE_INTERVAL_MILLIS);
            if (mScene != null) {
                mScene.onUpdate(secondsElapsed);
            }
        }
    };

    public Engine(EngineOptions pEngineOptions) {
        mEngineOptions = pEngineOptions;
    }

    public EngineOptions getEngineOptions() {
        return mEngineOptions;
    }

    public Camera getCamera() {
        return mEngineOptions.getCamera();
    }

    public TextureManager getTextureManager() {
        return mTextureManager;
    }

    public FontManager getFontManager() {
        return mFontManager;
    }

    public VertexBufferObjectManager getVertexBufferObjectManager() {
        return mVertexBufferObjectManager;
    }

    public void setScene(Scene pScene) {
        mScene = pScene;
    }

    public void start() {
        mHandler.removeCallbacks(mTick);
        mLastTickMillis = SystemClock.uptimeMillis();
        mHandler.postDelayed(mTick, UPDATE_INTERVAL_MILLIS);
    }

    public void stop() {
        mHandler.removeCallbacks(mTick);
    }
}
