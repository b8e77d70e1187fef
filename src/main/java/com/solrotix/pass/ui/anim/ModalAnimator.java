/*
 * Animates a modal card view into and out of an activity. The constructor sets the card's pivot
 * from its measured sides and then stores the display height, which both animations use as travel
 * distance. startModalEntryAnimation slides the card up from below the screen while rotating it
 * back to flat. startModalExitAnimation fades the card and moves it down by a quarter of that
 * height, then finishes the activity with no transition. An exit request is ignored while the
 * entry is running or an exit is already under way.
 */
package com.solrotix.pass.ui.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;

import com.solrotix.pass.R;

public class ModalAnimator {

    private Activity mActivity;
    private View mModalView;
    private Resources mResources;
    private int mWidth;
    private int mHeight;
    private AnimatorSet entryAnimator;
    private ViewPropertyAnimator exitAninmator;

    public ModalAnimator(Activity activity, View modalView) {
        this.mActivity = activity;
        this.mModalView = modalView;
        this.mResources = activity.getApplicationContext().getResources();

        // The shorter side is treated as width and the longer as height, so a 600x400 view gets
        // pivot (200, 600). The view must already be laid out; otherwise both sizes are 0 and the
        // pivot is (0, 0).
        if (mModalView.getWidth() > mModalView.getHeight()) {
            mHeight = mModalView.getWidth();
            mWidth = mModalView.getHeight();
        } else {
            mHeight = mModalView.getHeight();
            mWidth = mModalView.getWidth();
        }

        mModalView.setPivotX(mWidth/2);
        mModalView.setPivotY(mHeight);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // mHeight is overwritten with the display height in pixels and from here on is the slide
        // distance, not the card size; mWidth is used only for the pivot.
        mHeight = displaymetrics.heightPixels;
    }

    public void startModalEntryAnimation() {

        // The card starts one display height below its laid-out position, off the bottom edge, and
        // ends at that position. The X rotation eases back to 0 alongside, with its own
        // interpolator.
        ObjectAnimator cardAnimatorTranslate = ObjectAnimator.ofFloat(mModalView, View.TRANSLATION_Y, mHeight, 0.0f);
        cardAnimatorTranslate.setInterpolator(AnimationUtils.loadInterpolator(mActivity, R.anim.modal_decelerate_interpolator));

        ObjectAnimator cardAnimatorRotate = ObjectAnimator.ofFloat(mModalView, View.ROTATION_X, mResources.getInteger(R.integer.modal_animation_rotateX), 0.0f);
        cardAnimatorRotate.setInterpolator(AnimationUtils.loadInterpolator(mActivity, R.anim.modal_accelerate_interpolator));
        mModalView.setCameraDistance(mResources.getInteger(R.integer.modal_animation_cam_dist));

        entryAnimator = new AnimatorSet();
        entryAnimator.playTogether(cardAnimatorTranslate, cardAnimatorRotate);
        // AnimatorSet.setDuration applies this duration to both child animators.
        entryAnimator.setDuration(mResources.getInteger(R.integer.modal_animation_duration));
        entryAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing the field marks the entry as finished, which is what allows
                // startModalExitAnimation to proceed.
                entryAnimator = null;
            }
        });

        entryAnimator.start();
    }

    public void startModalExitAnimation() {
        // An exit requested during the entry, or while another exit is still running, returns
        // without doing anything.
        if (entryAnimator != null || exitAninmator != null)
            return;

        PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat(View.ALPHA, 0.0f);
        // mHeight * 1/4 is integer math evaluated left to right, so on a 1920 px display the card
        // drops 480 px.
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0.0f, mHeight * 1/4);

        ObjectAnimator modalDismiss = ObjectAnimator
                .ofPropertyValuesHolder(mModalView, pvhAlpha, pvhY);
        modalDismiss.setInterpolator(new AccelerateInterpolator());
        modalDismiss.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The activity finishes when this ObjectAnimator ends, and
                // overridePendingTransition(0, 0) suppresses the system's closing animation.
                mActivity.finish();
                mActivity.overridePendingTransition(0,0);
            }
        });
        modalDismiss
                .setDuration(mResources.getInteger(R.integer.modal_animation_exit_duration))
                .start();

        // A second alpha fade runs through ViewPropertyAnimator on the same view for the same
        // duration. Its listener clears exitAninmator, and until then the guard above blocks
        // repeated exits.
        exitAninmator = mModalView.animate();
        exitAninmator.alpha(0.0f)
                .setInterpolator(new AccelerateInterpolator())
                .setDuration(mResources.getInteger(R.integer.modal_animation_exit_duration))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        exitAninmator = null;
                    }
                })
                .start();
    }
}
