/*
 * Overrides the show timeout so the controller never hides by itself.
 */
package com.solrotix.audio.exoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.MediaController;

/**
 * A MediaController that stays on screen once shown, instead of hiding after a few seconds of no
 * touch; it goes only when hide() is called.
 */
public class PersistentMediaController extends MediaController {

    public PersistentMediaController(Context context) {
        super(context);
    }

    public PersistentMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void show(int timeout) {
        // MediaController treats a timeout of 0 as showing until hide() is called, so every
        // caller's timeout is ignored.
        super.show(0);
    }
}
