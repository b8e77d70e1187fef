// Stand-in for the device's render thread under Robolectric's native graphics, the start command's
// mode: a render-node animation (a view's circular reveal, for one) runs on a device's frames, and
// when it has run its course the render thread tells the animator, which tells its listeners. Here
// no render thread runs, so the animation ends as the device's clock passes its duration. Under
// the legacy graphics mode Robolectric's own shadow does the same. Robolectric applies it through
// src/test/resources/robolectric.properties.
package com.solrotix.start;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.animation.RenderNodeAnimator;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowNativeRenderNodeAnimator;
import org.robolectric.shadows.ShadowRenderNodeAnimatorR;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

@Implements(value = RenderNodeAnimator.class, isInAndroidSdk = false, callNativeMethodsByDefault = true,
        shadowPicker = ShadowRenderNodeAnimator.Picker.class)
public class ShadowRenderNodeAnimator extends ShadowNativeRenderNodeAnimator {

    private static final int STATE_FINISHED = 3;

    @RealObject
    private RenderNodeAnimator mRealObject;

    @Implementation
    protected void moveToRunningState() {
        reflector(AnimatorReflector.class, mRealObject).moveToRunningState();
        // On a device the end comes from the render thread; here it is a main-looper message due
        // getDuration() ms after the move to running, so listeners hear of it on the main thread,
        // and if the native side has already ended the animation, callOnFinished's state check
        // turns this message into nothing.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                callOnFinished(mRealObject);
            }
        }, mRealObject.getDuration());
    }

    /**
     * What the render thread calls when the animation has ended, once: here the native animator
     * still runs when its view goes, and tells of its end then too.
     */
    @Implementation
    protected static void callOnFinished(RenderNodeAnimator animator) {
        if (reflector(AnimatorReflector.class, animator).getState() != STATE_FINISHED) {
            reflector(AnimatorReflector.class).callOnFinished(animator);
        }
    }

    @ForType(RenderNodeAnimator.class)
    interface AnimatorReflector {

        @Direct
        void moveToRunningState();

        @Static
        @Direct
        void callOnFinished(RenderNodeAnimator animator);

        @Accessor("mState")
        int getState();
    }

    public static class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(ShadowRenderNodeAnimatorR.class, ShadowRenderNodeAnimator.class);
        }
    }
}
