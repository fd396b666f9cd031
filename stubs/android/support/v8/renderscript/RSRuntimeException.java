// Stand-in for the RenderScript support library (android.support.v8.renderscript); a renderer is not
// rebuilt here: this plain stand-in lets the blur code run without GPU work.
package android.support.v8.renderscript;

/**
 * Stand-in: a RenderScript failure.
 */
public class RSRuntimeException extends RuntimeException {

    public RSRuntimeException(String message) {
        super(message);
    }
}
