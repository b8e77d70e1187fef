/*
 * Plays an overlay animation around a selected list item. expand captures a bitmap of the item,
 * adds a full-width overlay window starting at the given top offset, and moves the copy from the
 * item's place to the overlay's center and then to its top while background views fade and grow.
 * collapse plays these steps in reverse, shows the real item again and removes the overlay.
 * collapse depends on the root, selectedTop and imageTop that expand stores, so it must follow
 * expand. Because collapse clears root and selected at the end, an instance supports only one
 * expand and collapse pair. The listener fires only when expand finishes.
 */
package com.solrotix.pass.ui.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.solrotix.pass.R;

public class ListSelectionAnimator {

    /**
     * Each phase of expand and of collapse lasts this many milliseconds, and each call plays two
     * phases in sequence, about 700 ms in total.
     */
    private static final int ANIM_DURATION = 350;

    private Context context;
    private View root;
    /**
     * The overlay is height - top tall, so height acts as its bottom edge in the same coordinates
     * as top.
     */
    private int top;
    private int height;
    private View selected;
    private int itemHeight;
    /**
     * selectedTop is the item's y inside the overlay and imageTop is the y that centers it. expand
     * sets both, and collapse animates back between them.
     */
    private int selectedTop;
    private float imageTop;
    private OnAnimationCompleteListener listener;

    public interface OnAnimationCompleteListener {
        void onAnimationComplete();
    }

    public ListSelectionAnimator(Context context, View selected, int top, int height, OnAnimationCompleteListener listener) {
        this.context = context;
        this.selected = selected;
        this.top = top;
        this.height = height;
        this.listener = listener;
    }

    public void expand() {

        // Compute the bounds of this list item
        Rect rect = new Rect();
        rect.left = selected.getLeft();
        rect.right = selected.getRight();
        rect.top = selected.getTop();
        rect.bottom = selected.getBottom();

        // Capture a bitmap of the selected item
        selected.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(selected.getDrawingCache());
        selected.setDrawingCacheEnabled(false);

        WindowManager.LayoutParams mWindowParams = new WindowManager.LayoutParams();
        mWindowParams.gravity = Gravity.TOP;
        mWindowParams.x = 0;
        mWindowParams.y = top;
        mWindowParams.height = this.height - this.top;
        mWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The overlay takes neither focus nor touches, so input still reaches the window below
        // while it animates. The translucent format lets that window show through transparent
        // areas.
        mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        mWindowParams.format = PixelFormat.TRANSLUCENT;
        mWindowParams.windowAnimations = 0;

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated with no parent because the window manager becomes its parent in
        // addView below.
        root = inflater.inflate(R.layout.list_item_expansion, null);
        ImageView image = root.findViewById(R.id.list_item);
        image.setImageBitmap(bitmap);
        // The static list_item copy stays invisible; only animate_view is seen moving.
        image.setVisibility(View.INVISIBLE);

        ImageView animateImage = root.findViewById(R.id.animate_view);
        animateImage.setImageBitmap(bitmap);

        final View bg = root.findViewById(R.id.background);
        final View alpha = root.findViewById(R.id.alpha);

        WindowManager mWindowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        // Adding the view to the window manager shows the overlay immediately; hideOverlay removes
        // it after collapse.
        mWindowManager.addView(root, mWindowParams);

        itemHeight = bitmap.getHeight();

        int[] coords = new int[2];
        selected.getLocationOnScreen(coords);
        // Converts the item's screen y into overlay coordinates. For example, an item at screen y
        // 600 with top 200 starts at y 400 in the overlay.
        selectedTop = coords[1] - top;

        image.getLocationOnScreen(coords);

        // Top position that centers the item vertically in the overlay
        float item_top = (height - top) / 2.0f;
        float item_bottom = item_top + itemHeight / 1.0f;
        // For example, with top 200, height 1400 and a 200 px item, item_top is 600, item_bottom
        // is 800 and imageTop is 600 - 100 = 500. The copy's center then sits at 600, the middle
        // of the 1200 px overlay.
        imageTop = item_top - (item_bottom - item_top) / 2;

        ValueAnimator fadeAnim = ObjectAnimator.ofFloat(alpha, "alpha",0f,  1f);
        fadeAnim.setDuration(ANIM_DURATION);
        // bg is hidden while the alpha view fades in and is shown again when the fade ends, just
        // before the expand phase scales it up from 0.
        fadeAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                bg.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                bg.setVisibility(View.VISIBLE);
            }
        });

        ValueAnimator translateCenter = ObjectAnimator.ofFloat(animateImage, "y", selectedTop, imageTop);
        translateCenter.setDuration(ANIM_DURATION);
        translateCenter.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The real item is hidden only once the move has actually advanced, leaving the
                // bitmap copy in its place. The visibility check keeps this to a single
                // setVisibility call.
                if (selected.getVisibility() == View.VISIBLE && valueAnimator.getCurrentPlayTime() > 0) {
                    selected.setVisibility(View.INVISIBLE);
                }
            }
        });
        ValueAnimator expandAnim = ObjectAnimator.ofFloat(bg, "scaleY", 0f,  1f);
        expandAnim.setDuration(ANIM_DURATION);

        ValueAnimator translateUp = ObjectAnimator.ofFloat(animateImage, "y", imageTop, 0);
        translateUp.setDuration(ANIM_DURATION);
        translateUp.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The copy fades out over the first 75% of the move up. At fraction 0.3, alpha is
                // 1 - 0.3 / 0.75 = 0.6, and from 0.75 onward it stays at 0.
                if (valueAnimator.getAnimatedFraction() <= 0.75f) {
                    animateImage.setAlpha(1 - valueAnimator.getAnimatedFraction() / .75f);
                } else {
                    animateImage.setAlpha(0f);
                }
            }
        });

        AnimatorSet centerFade = new AnimatorSet();
        centerFade.play(fadeAnim).with(translateCenter);

        AnimatorSet expandUp = new AnimatorSet();
        expandUp.play(expandAnim).with(translateUp);

        AnimatorSet animatorSet = new AnimatorSet();
        // Centering and fading run first, then growing and moving up. The listener is notified
        // only after both phases end.
        animatorSet.playSequentially(centerFade, expandUp);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null)
                    listener.onAnimationComplete();
            }
        });
        animatorSet.start();


    }

    public void collapse() {
        // Requires the root that expand inflated. The views are looked up again because expand
        // held them only as locals.
        final ImageView animateImage = root.findViewById(R.id.animate_view);
        final View bg = root.findViewById(R.id.background);
        final View alpha = root.findViewById(R.id.alpha);

        ValueAnimator translateBack = ObjectAnimator.ofFloat(animateImage, "y", imageTop, selectedTop);
        translateBack.setDuration(ANIM_DURATION);

        ValueAnimator fadeAnim = ObjectAnimator.ofFloat(alpha, "alpha",1f,  0f);
        fadeAnim.setDuration(ANIM_DURATION);
        fadeAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                bg.setVisibility(View.INVISIBLE);
                // Alpha is set back to 1 when the fade-back starts, so the copy is fully visible
                // while it slides to selectedTop.
                animateImage.setAlpha(1f);
            }
        });

        ValueAnimator expandAnim = ObjectAnimator.ofFloat(bg, "scaleY", 1f,  0f);
        expandAnim.setDuration(ANIM_DURATION);

        ValueAnimator translateUp = ObjectAnimator.ofFloat(animateImage, "y", 0, imageTop);
        translateUp.setDuration(ANIM_DURATION);
        translateUp.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Mirrors the expand fade. Alpha stays 0 for the first 25% and then rises
                // linearly: fraction 0.625 gives (0.625 - 0.25) / 0.75 = 0.5, reaching 1 at the
                // end.
                if (valueAnimator.getAnimatedFraction() >= .25f) {
                    animateImage.setAlpha((valueAnimator.getAnimatedFraction() - .25f) / .75f);
                } else {
                    animateImage.setAlpha(0f);
                }
            }
        });

        AnimatorSet fadeBack = new AnimatorSet();
        fadeBack.play(fadeAnim).with(translateBack);

        AnimatorSet collapseDown = new AnimatorSet();
        collapseDown.playTogether(expandAnim, translateUp);

        AnimatorSet animatorSet = new AnimatorSet();
        // Runs in the reverse order of expand: first shrink and move down to the center, then
        // slide back to the item's position while the alpha view fades out.
        animatorSet.playSequentially(collapseDown, fadeBack);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The real item is shown before the overlay is removed. Clearing root and selected
                // afterwards releases both views, so this instance cannot run expand or collapse
                // again.
                selected.setVisibility(View.VISIBLE);
                hideOverlay();

                root = null;
                selected = null;
            }
        });
        animatorSet.start();


    }

    private void hideOverlay() {
        // The parent check skips removal when the overlay was never added to a window.
        if (root != null && root.getParent() != null) {
            WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            mWindowManager.removeView(root);
        }
    }
}
