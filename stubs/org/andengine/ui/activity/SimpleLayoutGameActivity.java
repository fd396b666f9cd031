// Stand-in for AndEngine GLES2's layout game activity. There is no GL renderer: the activity creates the
// engine and content view in onCreate, creates the game (resources, then scene) once its render surface is
// ready, and has the engine tick the scene while the activity is resumed.
package org.andengine.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import org.andengine.engine.Engine;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.opengl.view.IRendererListener;
import org.andengine.opengl.view.RenderSurfaceView;

/**
 * Stand-in: onCreate calls {@link #onCreateEngineOptions()}, applies the options and calls
 * {@link #onSetContentView()}; after the first resume, once the surface is ready,
 * {@link #onCreateResources()} and {@link #onCreateScene()} run (on the main thread), so a subclass's
 * own onCreate has finished before its scene is made.
 */
public abstract class SimpleLayoutGameActivity extends Activity implements IRendererListener {
    protected Engine mEngine;
    protected RenderSurfaceView mRenderSurfaceView;
    private boolean mGameCreated;

    protected abstract int getLayoutID();

    protected abstract int getRenderSurfaceViewID();

    public abstract EngineOptions onCreateEngineOptions();

    public abstract void onCreateResources();

    public abstract Scene onCreateScene();

    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        mEngine = new Engine(onCreateEngineOptions());

        EngineOptions engineOptions = mEngine.getEngineOptions();
        if (engineOptions.isFullscreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setRequestedOrientation(engineOptions.getScreenOrientation().getActivityInfoScreenOrientation());

        onSetContentView();
    }

    protected void onSetContentView() {
        setContentView(getLayoutID());
        mRenderSurfaceView = (RenderSurfaceView) findViewById(getRenderSurfaceViewID());
        mRenderSurfaceView.setRenderer(mEngine, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mRenderSurfaceView.onResume();
    }

    @Override
    public void onSurfaceCreated() {
        // Later surfaces only restart the engine here; AndEngine would call onReloadResources.
        if (!mGameCreated) {
            mGameCreated = true;
            onCreateResources();
            mEngine.setScene(onCreateScene());
        }
        mEngine.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mRenderSurfaceView.onPause();
        mEngine.stop();
    }

    public TextureManager getTextureManager() {
        return mEngine.getTextureManager();
    }

    public FontManager getFontManager() {
        return mEngine.getFontManager();
    }

    public VertexBufferObjectManager getVertexBufferObjectManager() {
        return mEngine.getVertexBufferObjectManager();
    }
}
