/*
 * Reacts to cast-session callbacks by sending a JSON message {"type":"disconnect"} to the receiver
 * through the VideoCastManager given at construction. When the session disconnects, it sends that
 * message, and if the failure is a transient network drop it asks the manager to reconnect. When a
 * request fails with any status other than REPLACED, it reads the custom data of the current media
 * status. If that data's type is STREAMLIMIT_KICKOUT, it sends the same disconnect message and
 * removes the remote control client. In either case it then logs any "message" field.
 */
package com.solrotix.pass.utils;

import com.google.android.gms.cast.CastStatusCodes;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Common Cast Consumer used by multiple Cast Controllers
 */
public class CommonCastControllerConsumer extends VideoCastConsumerImpl {

    // Logcat
    private static final String TAG = LogUtils.makeLogTag(CommonCastControllerConsumer.class);

    /**
     * Set once in the constructor and used by every callback for sending messages, reconnecting
     * and reading media status.
     */
    VideoCastManager mVideoCastManager;

    public CommonCastControllerConsumer(VideoCastManager videoCastManager) {
        this.mVideoCastManager = videoCastManager;
    }

    @Override
    public void onDisconnected() {
        LogUtils.LOGD(TAG, "onDisconnected");

        try {
            JSONObject msg = new JSONObject();
            msg.put("type", "disconnect");
            // The receiver gets the string form of the JSON object, not the object itself.
            mVideoCastManager.sendDataMessage(msg.toString());
        } catch (TransientNetworkDisconnectionException e) {
            LogUtils.LOGE(TAG, "onDisconnected: TransientNetworkDisconnectionException", e);
            // Only a transient disconnection triggers a reconnect attempt; a NoConnectionException
            // or a JSON error is only logged.
            mVideoCastManager.reconnectSessionIfPossible();
        } catch (NoConnectionException e) {
            LogUtils.LOGE(TAG, "onDisconnected: NoConnectionException", e);
        } catch (JSONException e) {
            LogUtils.LOGE(TAG, "onDisconnected: JSONException", e);
        }
    }

    @Override
    public void onFailed(int resourceId, int statusCode) {
        LogUtils.LOGD(TAG, "onFailed: Resource ID: " + resourceId + " - Status Code: " + statusCode);

        // REPLACED means another request took over this one, so the failure is logged and nothing
        // else is done.
        if (CastStatusCodes.REPLACED == statusCode) {
            LogUtils.LOGD(TAG, "onFailed: Replaced By Another Call");
        } else {
            try {
                // The custom data can be null, which is why both checks below test for null first.
                JSONObject customDataObj = mVideoCastManager.getRemoteMediaPlayer().getMediaStatus().getCustomData();
                LogUtils.LOGD(TAG, "onFailed: Custom Data: " + customDataObj);
                // The type is compared ignoring case, so "streamlimit_kickout" also matches.
                if (customDataObj != null && customDataObj.has("type") && customDataObj.getString("type").equalsIgnoreCase("STREAMLIMIT_KICKOUT")) {
                    LogUtils.LOGD(TAG, "Streamlimit kickout");

                    try {
                        JSONObject msg = new JSONObject();
                        msg.put("type", "disconnect");
                        mVideoCastManager.sendDataMessage(msg.toString());
                    } catch (TransientNetworkDisconnectionException e) {
                        // Unlike onDisconnected, a transient disconnection here does not attempt a
                        // reconnect.
                        LogUtils.LOGE(TAG, "onDisconnected: TransientNetworkDisconnectionException", e);
                    } catch (NoConnectionException e) {
                        LogUtils.LOGE(TAG, "onDisconnected: NoConnectionException", e);
                    } catch (JSONException e) {
                        LogUtils.LOGE(TAG, "onDisconnected: JSONException", e);
                    }

                    // Sits outside the inner try, so it runs even when sending the disconnect
                    // message failed.
                    mVideoCastManager.removeRemoteControlClient();
                }
                // Checked on its own, whether or not the kickout branch ran.
                if (customDataObj != null && customDataObj.has("message")) {
                    String message = customDataObj.getString("message");
                    LogUtils.LOGD(TAG, "onFailed: Message: " + message);
                } else {
                    LogUtils.LOGD(TAG, "onFailed: No Custom Data Type");
                }
            } catch (JSONException e) {
                LogUtils.LOGE(TAG, "onFailed: JSONException", e);
            }
        }
    }
}
