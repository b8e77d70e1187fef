/*
 * Player operations that the IMA wrapper needs, covering view, playback control, position and
 * duration, plus a callback interface through which the player reports play, pause, resume, error
 * and completion.
 */
package com.telvinex.OSMPPlayerImpl.AdVoIMAImp;

import android.view.View;

public interface IIMAPlayer {
	public interface PlayerCallback {
        void onPlay();

        void onPause();

        void onResume();

        void onError();

        void onCompleted();
    }
	
	View ima_getVideoView();

	void ima_addPlayerCallback(PlayerCallback callback);

	void ima_removePlayerCallback(PlayerCallback callback);

	long ima_getCurrentPosition();

	long ima_getDuration();

	void ima_setVideoPath(String path);

	void ima_play();
	
	void ima_pause();

	void ima_seekTo(long position);

	void ima_stopPlayback();
}
