// Stand-in for the Cast Companion Library, which no registry serves: only the members this app calls.
package com.google.sample.castcompanionlibrary.cast.callbacks;

import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.common.ConnectionResult;

/**
 * Callbacks of VideoCastManager, all empty: consumers override the ones they need and register
 * with VideoCastManager.addVideoCastConsumer.
 */
public class VideoCastConsumerImpl {

    public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId,
                                       boolean wasLaunched) {
    }

    /** Returns true to let the library report the failure to the user. */
    public boolean onApplicationConnectionFailed(int errorCode) {
        return true;
    }

    public void onApplicationStatusChanged(String appStatus) {
    }

    public void onApplicationStopFailed(int errorCode) {
    }

    public void onConnected() {
    }

    public void onConnectionSuspended(int cause) {
    }

    public void onConnectivityRecovered() {
    }

    /** Returns true to let the library report the failure to the user. */
    public boolean onConnectionFailed(ConnectionResult result) {
        return true;
    }

    public void onDisconnected() {
    }

    public void onRemoteMediaPlayerMetadataUpdated() {
    }

    public void onRemoteMediaPlayerStatusUpdated() {
    }

    public void onCastDeviceDetected(MediaRouter.RouteInfo info) {
    }

    public void onVolumeChanged(double value, boolean isMute) {
    }

    public void onFailed(int resourceId, int statusCode) {
    }

    public void onRemovedNamespace() {
    }

    public void onDataMessageSendFailed(int errorCode) {
    }

    public void onDataMessageReceived(String message) {
    }
}
