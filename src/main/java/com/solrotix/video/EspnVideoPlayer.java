/*
 * Fluent holder for an activity and a content URI; play() sends one ACTION_VIEW intent, so
 * setContentUri should come first.
 */
package com.solrotix.video;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Plays a video link in the device's video player:
 * EspnVideoPlayer.newPlayer(activity).setContentUri(uri).play().
 */
public class EspnVideoPlayer {

    private final Activity mActivity;
    private Uri mContentUri;

    private EspnVideoPlayer(Activity activity) {
        mActivity = activity;
    }

    public static EspnVideoPlayer newPlayer(Activity activity) {
        return new EspnVideoPlayer(activity);
    }

    public EspnVideoPlayer setContentUri(Uri contentUri) {
        mContentUri = contentUri;
        return this;
    }

    public void play() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // setDataAndType sets both fields together, because setData and setType each clear the
        // other. Nothing here catches ActivityNotFoundException when no player takes the intent.
        intent.setDataAndType(mContentUri, "video/*");
        mActivity.startActivity(intent);
    }
}
