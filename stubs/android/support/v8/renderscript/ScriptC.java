// Stand-in for the RenderScript support library (android.support.v8.renderscript); a renderer is not
// rebuilt here: this plain stand-in lets the blur code run without GPU work.
package android.support.v8.renderscript;

import android.content.res.Resources;

/**
 * Stand-in: a script compiled from a raw resource. No kernel code is loaded or run.
 */
public class ScriptC extends Script {

    /**
     * Ignores the resource; the library loads the compiled script from it.
     */
    protected ScriptC(RenderScript rs, Resources resources, int resourceID) {
        super(rs);
    }
}
