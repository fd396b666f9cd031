package com.evnedor.android;

import android.graphics.animation.RenderNodeAnimator;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.HashMap;
import java.util.Map;

/**
 * Under native graphics no render thread runs the animators of circular reveals
 * (ViewAnimationUtils.createCircularReveal), so their end listeners never fire. This shadow lets
 * such an animator finish on the main looper after its duration, as a device's render thread
 * would. Use it with @Config(shadows = ShadowRevealAnimator.class).
 */
@Implements(value = RenderNodeAnimator.class, isInAndroidSdk = false, minSdk = 30, callNativeMethodsByDefault = true)
public class ShadowRevealAnimator {
    /**
     * Keyed by the native animator handle. An entry lives from nSetListener until nStart removes
     * it, so it is held only between the two calls.
     */
    private static final Map<Long, RenderNodeAnimator> started = new HashMap<Long, RenderNodeAnimator>();

    @Implementation
    protected static void nSetListener(long animator, RenderNodeAnimator listener) {
        started.put(animator, listener);
    }

    @Implementation
    protected static void nStart(long animator) {
        // Removing the entry finishes each listener at most once. A start with no recorded
        // listener posts nothing, and that animator never finishes.
        final RenderNodeAnimator listener = started.remove(animator);
        if (listener == null)
            return;
        // The finish fires after getDuration() milliseconds of main-looper time, so the test must
        // advance the looper at least that far.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ReflectionHelpers.callStaticMethod(RenderNodeAnimator.class, "callOnFinished",
                        ClassParameter.from(RenderNodeAnimator.class, listener));
            }
        }, listener.getDuration());
    }
}
