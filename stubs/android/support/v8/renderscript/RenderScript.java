// Stand-in for the RenderScript support library (android.support.v8.renderscript); a renderer is not
// rebuilt here: this plain stand-in lets the blur code run without GPU work.
package android.support.v8.renderscript;

import android.content.Context;

/**
 * Stand-in: a RenderScript context that only keeps the application context.
 */
public class RenderScript {
    private final Context mApplicationContext;

    private RenderScript(Context applicationContext) {
        mApplicationContext = applicationContext;
    }

    public static RenderScript create(Context context) {
        Context app = context.getApplicationContext();
        return new RenderScript(app != null ? app : context);
    }

    public final Context getApplicationContext() {
        return mApplicationContext;
    }

    /**
     * Does nothing here, unlike the library, which tears down the context.
     */
    public void destroy() {
    }
}
