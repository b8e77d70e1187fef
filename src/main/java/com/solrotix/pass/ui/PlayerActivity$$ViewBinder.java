/*
 * Binds the player screen's views to a PlayerActivity's fields and releases them again. bind()
 * looks up each required view by id in source, casts it to the field's type where the field needs
 * one, assigns it to target, and last reads the tablet flag from resources. unbind() nulls the
 * same view fields, so the activity stops holding on to the layout. A layout without any of these
 * ids makes bind() fail instead of leaving a field null.
 */
package com.solrotix.pass.ui;

import android.support.v7.app.MediaRouteButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.android.volley.toolbox.NetworkImageView;
import com.solrotix.pass.R;

public class PlayerActivity$$ViewBinder<T extends com.solrotix.pass.ui.PlayerActivity> implements ButterKnife.ViewBinder<T> {

    /**
     * Each view is fetched with findRequiredView, which fails with the description string when the
     * id is missing, then castView checks it against the field's declared type; the local view
     * variable is reused for each lookup.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.videoControls, "field 'mVideoControls'");
        target.mVideoControls = finder.castView(view, R.id.videoControls, "field 'mVideoControls'");
        view = finder.findRequiredView(source, R.id.loadingIndicator, "field 'mLoadingIndicator'");
        target.mLoadingIndicator = finder.castView(view, R.id.loadingIndicator, "field 'mLoadingIndicator'");
        view = finder.findRequiredView(source, R.id.playPauseButton, "field 'mPlayPauseButton'");
        target.mPlayPauseButton = finder.castView(view, R.id.playPauseButton, "field 'mPlayPauseButton'");
        view = finder.findRequiredView(source, R.id.stopButton, "field 'mStopButton'");
        target.mStopButton = finder.castView(view, R.id.stopButton, "field 'mStopButton'");
        // mLiveBadge is assigned without castView, so any view type under liveText is accepted.
        view = finder.findRequiredView(source, R.id.liveText, "field 'mLiveBadge'");
        target.mLiveBadge = view;
        view = finder.findRequiredView(source, R.id.ccButton, "field 'mCaptionsToggleButton'");
        target.mCaptionsToggleButton = finder.castView(view, R.id.ccButton, "field 'mCaptionsToggleButton'");
        view = finder.findRequiredView(source, R.id.seekBar, "field 'mSeekBar'");
        target.mSeekBar = finder.castView(view, R.id.seekBar, "field 'mSeekBar'");
        view = finder.findRequiredView(source, R.id.videoPosition, "field 'mPositionTextView'");
        target.mPositionTextView = finder.castView(view, R.id.videoPosition, "field 'mPositionTextView'");
        view = finder.findRequiredView(source, R.id.videoDuration, "field 'mDurationTextView'");
        target.mDurationTextView = finder.castView(view, R.id.videoDuration, "field 'mDurationTextView'");
        // mPositionControlsView, like mLiveBadge, is a plain View, so it is not cast.
        view = finder.findRequiredView(source, R.id.positionControls, "field 'mPositionControlsView'");
        target.mPositionControlsView = view;
        view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
        target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
        view = finder.findRequiredView(source, R.id.toolbar_title, "field 'mToolBarTitleTextView'");
        target.mToolBarTitleTextView = finder.castView(view, R.id.toolbar_title, "field 'mToolBarTitleTextView'");
        view = finder.findRequiredView(source, R.id.error_text, "field 'mErrorTextView'");
        target.mErrorTextView = finder.castView(view, R.id.error_text, "field 'mErrorTextView'");

        // These lookups skip the shared local; mErrorContainer and mPlayerContainer take the view
        // uncast, while mBackgroundImage is still cast.
        target.mErrorContainer = finder.findRequiredView(source, R.id.error_container, "field 'mErrorContainer'");
        target.mPlayerContainer = finder.findRequiredView(source, R.id.player_activity_container, "field 'mPlayerContainer'");
        target.mBackgroundImage = finder.castView(
            finder.findRequiredView(source, R.id.background_image, "field 'mBackgroundImage'"), R.id.background_image, "field 'mBackgroundImage'");

        view = finder.findRequiredView(source, R.id.media_route_button, "field 'mMediaRouteButton'");
        target.mMediaRouteButton = finder.castView(view, R.id.media_route_button, "field 'mMediaRouteButton'");

        // mTablet comes from a boolean resource rather than the layout, so its value follows
        // whichever resource qualifier matches the device configuration of source's context.
        target.mTablet = finder.getContext(source).getResources().getBoolean(R.bool.tablet);
    }

    /**
     * Clears exactly the 17 view fields set in bind(); mTablet is a resource value rather than a
     * view reference, so it is left as is.
     */
    @Override
    public void unbind(T target) {
        target.mVideoControls = null;
        target.mLoadingIndicator = null;
        target.mPlayPauseButton = null;
        target.mStopButton = null;
        target.mLiveBadge = null;
        target.mCaptionsToggleButton = null;
        target.mSeekBar = null;
        target.mPositionTextView = null;
        target.mDurationTextView = null;
        target.mPositionControlsView = null;
        target.mToolbar = null;
        target.mToolBarTitleTextView = null;
        target.mErrorTextView = null;
        target.mErrorContainer = null;
        target.mPlayerContainer = null;
        target.mBackgroundImage = null;
        target.mMediaRouteButton = null;
    }
}
