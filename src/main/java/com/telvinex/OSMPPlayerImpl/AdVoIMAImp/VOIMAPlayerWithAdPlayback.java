/*
 * Adapts one IIMAPlayer so it serves both as the IMA SDK's VideoAdPlayer and as its
 * ContentProgressProvider, playing ads and content on the same player in turn. The mIsAdDisplayed
 * flag decides the routing: player events go to the SDK's ad callbacks while an ad is shown and to
 * the content-complete listener otherwise, and only the matching progress source reports time.
 * pauseContentForAdPlayback saves the content position and stops playback;
 * resumeContentAfterAdPlayback reloads the content URL and seeks back. init must be called first,
 * because every other method uses the player it sets.
 */
package com.telvinex.OSMPPlayerImpl.AdVoIMAImp;

import android.view.View;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer.VideoAdPlayerCallback;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.telvinex.OSMPPlayer.VOCommonPlayer;
import com.telvinex.OSMPUtils.voLog;

import java.util.ArrayList;
import java.util.List;

public class VOIMAPlayerWithAdPlayback {

	private static final String TAG = "@@@VOIMAPlayerWithAdPlayback";

	private IIMAPlayer mVideoPlayer = null;

	/**
	 * The parent of the player's video view; it stays null when the view is null.
	 */
	private ViewGroup mAdUiContainer = null;

	/**
	 * Set by loadAd and playAd and cleared only by resumeContentAfterAdPlayback.
	 */
	private boolean mIsAdDisplayed = false;

	/**
	 * Replaced through setContentVideoPath; this URL is reloaded when content resumes.
	 */
	private String mContentVideoUrl = "http://devimages.apple.com/iphone/samples/bipbop/bipbopall.m3u8";

	private long mSavedContentVideoPosition = 0;

	private OnContentCompleteListener mOnContentCompleteListener = null;

	private VideoAdPlayer mVideoAdPlayer = null;

	private ContentProgressProvider mContentProgressProvider = null;

	/**
	 * Holds the callbacks the SDK registers through addCallback; player events are relayed to
	 * every entry while an ad is shown.
	 */
	private final List<VideoAdPlayerCallback> mAdCallbacks = new ArrayList<VideoAdPlayerCallback>(
			1);

	public interface OnContentCompleteListener {
		public void onContentComplete();
	}

	public void init(VOCommonPlayer player) {

		mIsAdDisplayed = false;
		mSavedContentVideoPosition = 0;
		// Throws ClassCastException unless the player implements IIMAPlayer.
		mVideoPlayer = (IIMAPlayer) player;
		View view = mVideoPlayer.ima_getVideoView();
        if(view!= null)
        {
        	mAdUiContainer = (ViewGroup) view.getParent();
        }

		mVideoAdPlayer = new VideoAdPlayer() {
			public void playAd() {
				mIsAdDisplayed = true;
				mVideoPlayer.ima_play();
				voLog.i(TAG, "playAd");
			}

			public void loadAd(String url) {
				mIsAdDisplayed = true;
				// Loading an ad replaces the content source on the shared player, which is why
				// content is reloaded from its URL afterwards.
				mVideoPlayer.ima_setVideoPath(url);
				voLog.i(TAG, "loadAd");
			}

			public void stopAd() {
				// Called when the SDK wants your video player to stop loading
				// and playing an ad.
				mVideoPlayer.ima_stopPlayback();
				voLog.i(TAG, "stopAd");
			}

			public void pauseAd() {
				mVideoPlayer.ima_pause();
				voLog.i(TAG, "pauseAd");
			}

			public void resumeAd() {
				// Resuming reuses playAd, which marks the ad as shown and calls ima_play.
				playAd();
				voLog.i(TAG, "resumeAd");
			}

			public void addCallback(VideoAdPlayerCallback callback) {
				mAdCallbacks.add(callback);
			}

			public void removeCallback(VideoAdPlayerCallback callback) {
				mAdCallbacks.remove(callback);
			}

			public VideoProgressUpdate getAdProgress() {
				// Reports not ready when no ad is shown or the duration is unknown; for example, a
				// duration of 0 while loading gives VIDEO_TIME_NOT_READY.
				if (!mIsAdDisplayed || mVideoPlayer.ima_getDuration() <= 0) {
					return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
				}
				return new VideoProgressUpdate(
						mVideoPlayer.ima_getCurrentPosition(), mVideoPlayer
								.ima_getDuration());
			}
		};

		mContentProgressProvider = new ContentProgressProvider() {
			public VideoProgressUpdate getContentProgress() {
				// The mirror of getAdProgress: while an ad plays, a position of 5000 out of 15000
				// would belong to the ad, so no content time is reported.
				if (mIsAdDisplayed || mVideoPlayer.ima_getDuration() <= 0) {
					return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
				}
				return new VideoProgressUpdate(
						mVideoPlayer.ima_getCurrentPosition(), mVideoPlayer
								.ima_getDuration());
			}
		};

		// One callback on the player fans events out to the SDK's ad callbacks, but only while an
		// ad is shown.
		mVideoPlayer.ima_addPlayerCallback(new IIMAPlayer.PlayerCallback(){
			@Override
	        public void onPlay() {
	            if (mIsAdDisplayed) {
	                for (VideoAdPlayerCallback callback : mAdCallbacks) {
	                    callback.onPlay();
	                }
	            }
	        }

	        @Override
	        public void onPause() {
	            if (mIsAdDisplayed) {
	                for (VideoAdPlayerCallback callback : mAdCallbacks) {
	                    callback.onPause();
	                }
	            }
	        }

	        @Override
	        public void onResume() {
	            if (mIsAdDisplayed) {
	                for (VideoAdPlayerCallback callback : mAdCallbacks) {
	                    callback.onResume();
	                }
	            }
	        }

	        @Override
	        public void onError() {
	            if (mIsAdDisplayed) {
	                for (VideoAdPlayerCallback callback : mAdCallbacks) {
	                    callback.onError();
	                }
	            }
	        }

	        @Override
	        public void onCompleted() {
	        	voLog.i(TAG, "mIsAdDisplayed  " + mIsAdDisplayed);
	            // Completion while an ad is shown is reported to the SDK as onEnded; otherwise the
	            // content has finished and the listener is told.
	            if (mIsAdDisplayed) {
	                for (VideoAdPlayerCallback callback : mAdCallbacks) {
	                    callback.onEnded();
	                }
	            } else if (mOnContentCompleteListener != null) {
	                mOnContentCompleteListener.onContentComplete();
	            }
	        }
		});
	}

	public void setOnContentCompleteListener(
			OnContentCompleteListener onContentCompleteListener) {
		this.mOnContentCompleteListener = onContentCompleteListener;
	}

	public void setContentVideoPath(String url) {
		this.mContentVideoUrl = url;
	}

	/**
	 * Saves the current time for use when the content video resumes. This
	 * method is called when ads are about to play, in order to save the
	 * current position of the video.
	 */
	public void savePosition() {
		mSavedContentVideoPosition = mVideoPlayer.ima_getCurrentPosition();
		voLog.i(TAG, "savePosition:mSavedContentVideoPosition "
				+ mSavedContentVideoPosition);
	}

	/**
	 * Make sure the content video is playing from the saved position. This
	 * method is called on completion of ads.
	 */
	public void restorePosition() {
		mVideoPlayer.ima_seekTo(mSavedContentVideoPosition);
		voLog.i(TAG, "restorePosition: mSavedContentVideoPosition "
				+ mSavedContentVideoPosition);
	}

	/**
	 * Stops the content video and saves the current position in order to
	 * restore it later. This method is called whenever an ad is about to play.
	 */
	public void pauseContentForAdPlayback() {
		// The position is read before the stop, while the content is still on the player.
		savePosition();
		mVideoPlayer.ima_stopPlayback();
	}

	/**
	 * Reloads the content video and resumes it from the saved position.
	 */
	public void resumeContentAfterAdPlayback() {
		// The content is reloaded only when a URL is set; otherwise the player is left as the ad
		// left it and a warning is logged.
		if (mContentVideoUrl != null && mContentVideoUrl.length() != 0) {
			// The flag is cleared before play, so the new playback's events go to content handling
			// and content progress is reported again.
			mIsAdDisplayed = false;
			voLog.i(TAG, "Url: " + mContentVideoUrl);
	    	mVideoPlayer.ima_setVideoPath(mContentVideoUrl);
            mVideoPlayer.ima_play();
            // The seek follows play on the reloaded source; for example, a saved 42000 resumes
            // content at 42000.
            restorePosition();
		} else {
			voLog.w(TAG, "No content URL specified.");
		}
	}

	/**
	 * These getters return null until init has run.
	 */
	public ViewGroup getAdUiContainer() {
		return mAdUiContainer;
	}

	public VideoAdPlayer getVideoAdPlayer() {
		return mVideoAdPlayer;
	}

	public ContentProgressProvider getContentProgressProvider() {
		return mContentProgressProvider;
	}
}
