// Stand-in for the Cast Companion Library, which no registry serves: only the members this app calls.
package com.google.sample.castcompanionlibrary.cast.player;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.sample.castcompanionlibrary.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The controller screen of a cast session. Its layout is the app's "cast_activity". Started with
 * the extras "media" (a Utils.fromMediaInfo bundle), "customData" (JSON text), "hasAuth",
 * "startPoint" (ms) and "shouldStart", it loads the media on the cast device: with hasAuth it
 * first runs the VideoCastManager's IMediaAuthService and loads what that authorizes. The screen
 * closes when the cast device disconnects, or when a media request fails (showing its message).
 */
public class VideoCastControllerActivity extends AppCompatActivity {

    private static final String TAG = "CCL-VideoCastController";

    private VideoCastManager mCastManager;
    private IMediaAuthService mMediaAuthService;
    private boolean mAuthPending;
    private final Handler mHandler = new Handler();

    private final Runnable mAuthTimeout = new Runnable() {
        @Override
        public void run() {
            mAuthPending = false;
            mMediaAuthService.abort(MediaAuthStatus.ABORT_TIMEOUT);
            // Unlike the library, which shows a timeout error before closing, this stub just
            // closes the screen.
            finish();
        }
    };

    // Held here because the auth service may keep only a weak reference to it.
    private final IMediaAuthListener mAuthListener = new IMediaAuthListener() {
        @Override
        public void onResult(MediaAuthStatus status, MediaInfo mediaInfo, String message,
                             int startPoint, JSONObject customData) {
            mAuthPending = false;
            mHandler.removeCallbacks(mAuthTimeout);
            if (status == MediaAuthStatus.RESULT_AUTHORIZED) {
                loadMedia(mediaInfo, startPoint, customData);
            } else {
                // Unlike the library, which shows message in an error dialog, this stub closes at
                // once and drops message.
                finish();
            }
        }

        @Override
        public void onFailure(String failureMessage) {
            mAuthPending = false;
            mHandler.removeCallbacks(mAuthTimeout);
            Toast.makeText(VideoCastControllerActivity.this, failureMessage, Toast.LENGTH_LONG).show();
            finish();
        }
    };

    private final VideoCastConsumerImpl mCastConsumer = new VideoCastConsumerImpl() {
        @Override
        public void onDisconnected() {
            finish();
        }

        // As the library's controller does: a media request that failed or timed out shows its
        // failure message, and the screen closes.
        @Override
        public void onFailed(int resourceId, int statusCode) {
            if (statusCode == RemoteMediaPlayer.STATUS_FAILED
                    || statusCode == RemoteMediaPlayer.STATUS_TIMED_OUT) {
                Toast.makeText(VideoCastControllerActivity.this, resourceId, Toast.LENGTH_LONG).show();
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResources().getIdentifier("cast_activity", "layout", getPackageName()));
        mCastManager = VideoCastManager.getInstance();

        Bundle extras = getIntent().getExtras();
        // Unlike the library's controller, this stub wires no playback controls: with shouldStart
        // false it loads nothing and shows only the layout.
        if (savedInstanceState == null && extras != null && extras.getBoolean("shouldStart")) {
            if (extras.getBoolean("hasAuth")) {
                mMediaAuthService = mCastManager.getMediaAuthService();
                mMediaAuthService.setOnResult(mAuthListener);
                mAuthPending = true;
                mHandler.postDelayed(mAuthTimeout, mMediaAuthService.getTimeout());
                mMediaAuthService.start();
            } else {
                loadMedia(Utils.toMediaInfo(extras.getBundle("media")), extras.getInt("startPoint"),
                        parseCustomData(extras.getString("customData")));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCastManager.addVideoCastConsumer(mCastConsumer);
    }

    @Override
    protected void onPause() {
        mCastManager.removeVideoCastConsumer(mCastConsumer);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mAuthPending) {
            mAuthPending = false;
            mHandler.removeCallbacks(mAuthTimeout);
            mMediaAuthService.abort(MediaAuthStatus.ABORT_USER_CANCELLED);
        }
        super.onDestroy();
    }

    private void loadMedia(MediaInfo mediaInfo, int startPoint, JSONObject customData) {
        try {
            mCastManager.loadMedia(mediaInfo, true, startPoint, customData);
        } catch (TransientNetworkDisconnectionException | NoConnectionException e) {
            Log.e(TAG, "Could not load media on the cast device", e);
            finish();
        }
    }

    private static JSONObject parseCustomData(String customData) {
        if (customData == null) {
            return null;
        }
        try {
            return new JSONObject(customData);
        } catch (JSONException e) {
            Log.e(TAG, "Custom data is not JSON: " + customData, e);
            return null;
        }
    }
}
