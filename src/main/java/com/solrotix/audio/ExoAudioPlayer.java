/*
 * Singleton facade for the audio service: it keeps the ServiceConnection, the bound service
 * reference and the flags that the service pushes in through the update methods. The service
 * drives it, reporting play state, control state and new tracks here, and calling unbindService
 * once it has released its player. mService is set only by the connection callback and is cleared
 * on disconnect or unbind.
 */
package com.solrotix.audio;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

/**
 * The app side of ExoPlayerService: it holds the binding to the service and the player state the
 * service last reported for the controls. The service reports to the single instance.
 */
public class ExoAudioPlayer {

    private static final String TAG = ExoAudioPlayer.class.getSimpleName();

    /**
     * Created lazily, under the class lock, by getInstance.
     */
    private static ExoAudioPlayer sInstance;

    private Context mContext;
    /**
     * Guards unbindService, because unbinding a connection that is not bound throws
     * IllegalArgumentException.
     */
    private boolean mBound;
    private ExoPlayerService mService;

    private boolean mPlaying;
    private boolean mCanSeek;
    /**
     * Starts true, since nothing has played yet.
     */
    private boolean mStopped = true;
    private boolean mLoading;
    private ActivePlayerData mPlayerData;

    /**
     * mService stays null until the system connects, so callers must check it before use.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            mService = ((ExoPlayerService.PlayerBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    /**
     * synchronized so two threads asking for the first time cannot make two instances.
     */
    public static synchronized ExoAudioPlayer getInstance() {
        if (sInstance == null) {
            sInstance = new ExoAudioPlayer();
        }
        return sInstance;
    }

    private ExoAudioPlayer() {
    }

    /**
     * Lets go of the service, which the service asks for once it has released its player. The
     * service then ends.
     */
    public void unbindService() {
        if (mBound) {
            Log.i(TAG, "unbindService");
            mContext.unbindService(mConnection);
            mBound = false;
        }
        // Cleared even when not bound, so no stale service reference or playing flag survives.
        mService = null;
        mPlaying = false;
    }

    public void updateTrackPlaybackState(boolean playing) {
        mPlaying = playing;
    }

    /**
     * @param canSeek whether seeking may be offered
     * @param stopped true once playback was stopped or the player released
     * @param loading true while the stream is loading or buffering
     */
    public void updatePlayerControls(boolean canSeek, boolean stopped, boolean loading) {
        mCanSeek = canSeek;
        mStopped = stopped;
        mLoading = loading;
    }

    /**
     * The now-playing poller found a new track; the data is the service's, updated in place.
     */
    public void trackUpdated(ActivePlayerData playerData) {
        mPlayerData = playerData;
    }
}
