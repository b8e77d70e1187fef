/*
 * Fills a PlayerActivity's dependency fields from nine providers: the playback, content and
 * initialization fetchers, the video player and other analytics trackers, the cast manager and the
 * onboarding listener. create() and the constructor store the providers, and injectMembers() later
 * pulls one value from each into the matching field. The static inject methods set a single field
 * from a provider passed in directly, bypassing the stored ones. Whether a get() call yields a new
 * object or a shared one is decided by the provider, not here.
 */
package com.solrotix.pass.ui;

import com.solrotix.pass.analytics.ComScoreTracker;
import com.solrotix.pass.analytics.ConvivaTracker;
import com.solrotix.pass.analytics.FreeWheelTracker;
import com.solrotix.pass.analytics.VideoPlayerTracker;
import com.solrotix.pass.fetcher.ContentDirectFetcher;
import com.solrotix.pass.fetcher.InitializationFetcher;
import com.solrotix.pass.fetcher.PlaybackSessionFetcher;
import com.solrotix.pass.login.OnboardingListener;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PlayerActivity_MembersInjector implements MembersInjector<PlayerActivity> {
  /**
   * Providers are kept rather than values, so each injectMembers() call asks them again.
   */
  private final Provider<PlaybackSessionFetcher> mPlaybackSessionFetcherProvider;
  private final Provider<ContentDirectFetcher> mContentDirectFetcherProvider;
  private final Provider<InitializationFetcher> mInitializationFetcherProvider;
  private final Provider<VideoPlayerTracker> mVideoPlayerTrackerProvider;
  private final Provider<ComScoreTracker> mComScoreTrackerProvider;
  private final Provider<ConvivaTracker> mConvivaTrackerProvider;
  private final Provider<FreeWheelTracker> mFreeWheelTrackerProvider;
  private final Provider<VideoCastManager> mVideoCastManagerProvider;
  private final Provider<OnboardingListener> mOnboardingListenerProvider;

  /**
   * The asserts reject null providers only when the JVM runs with assertions enabled; otherwise a
   * null provider is stored and fails later, at get() inside injectMembers().
   */
  public PlayerActivity_MembersInjector(
      Provider<PlaybackSessionFetcher> mPlaybackSessionFetcherProvider,
      Provider<ContentDirectFetcher> mContentDirectFetcherProvider,
      Provider<InitializationFetcher> mInitializationFetcherProvider,
      Provider<VideoPlayerTracker> mVideoPlayerTrackerProvider,
      Provider<ComScoreTracker> mComScoreTrackerProvider,
      Provider<ConvivaTracker> mConvivaTrackerProvider,
      Provider<FreeWheelTracker> mFreeWheelTrackerProvider,
      Provider<VideoCastManager> mVideoCastManagerProvider,
      Provider<OnboardingListener> mOnboardingListenerProvider) {
    assert mPlaybackSessionFetcherProvider != null;
    this.mPlaybackSessionFetcherProvider = mPlaybackSessionFetcherProvider;
    assert mContentDirectFetcherProvider != null;
    this.mContentDirectFetcherProvider = mContentDirectFetcherProvider;
    assert mInitializationFetcherProvider != null;
    this.mInitializationFetcherProvider = mInitializationFetcherProvider;
    assert mVideoPlayerTrackerProvider != null;
    this.mVideoPlayerTrackerProvider = mVideoPlayerTrackerProvider;
    assert mComScoreTrackerProvider != null;
    this.mComScoreTrackerProvider = mComScoreTrackerProvider;
    assert mConvivaTrackerProvider != null;
    this.mConvivaTrackerProvider = mConvivaTrackerProvider;
    assert mFreeWheelTrackerProvider != null;
    this.mFreeWheelTrackerProvider = mFreeWheelTrackerProvider;
    assert mVideoCastManagerProvider != null;
    this.mVideoCastManagerProvider = mVideoCastManagerProvider;
    assert mOnboardingListenerProvider != null;
    this.mOnboardingListenerProvider = mOnboardingListenerProvider;
  }

  /**
   * Static factory that only forwards to the constructor; the argument order must match the
   * constructor's parameter order because every parameter has a different Provider type but
   * callers pass them positionally.
   */
  public static MembersInjector<PlayerActivity> create(
      Provider<PlaybackSessionFetcher> mPlaybackSessionFetcherProvider,
      Provider<ContentDirectFetcher> mContentDirectFetcherProvider,
      Provider<InitializationFetcher> mInitializationFetcherProvider,
      Provider<VideoPlayerTracker> mVideoPlayerTrackerProvider,
      Provider<ComScoreTracker> mComScoreTrackerProvider,
      Provider<ConvivaTracker> mConvivaTrackerProvider,
      Provider<FreeWheelTracker> mFreeWheelTrackerProvider,
      Provider<VideoCastManager> mVideoCastManagerProvider,
      Provider<OnboardingListener> mOnboardingListenerProvider) {
    return new PlayerActivity_MembersInjector(mPlaybackSessionFetcherProvider,
        mContentDirectFetcherProvider, mInitializationFetcherProvider, mVideoPlayerTrackerProvider,
        mComScoreTrackerProvider, mConvivaTrackerProvider, mFreeWheelTrackerProvider,
        mVideoCastManagerProvider, mOnboardingListenerProvider);
  }

  /**
   * Null is rejected up front with a clear message; the fields are then set in declaration order,
   * so if one provider's get() throws, the fields before it are already set and the rest keep
   * their old values.
   */
  @Override
  public void injectMembers(PlayerActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mPlaybackSessionFetcher = mPlaybackSessionFetcherProvider.get();
    instance.mContentDirectFetcher = mContentDirectFetcherProvider.get();
    instance.mInitializationFetcher = mInitializationFetcherProvider.get();
    instance.mVideoPlayerTracker = mVideoPlayerTrackerProvider.get();
    instance.mComScoreTracker = mComScoreTrackerProvider.get();
    instance.mConvivaTracker = mConvivaTrackerProvider.get();
    instance.mFreeWheelTracker = mFreeWheelTrackerProvider.get();
    instance.mVideoCastManager = mVideoCastManagerProvider.get();
    instance.mOnboardingListener = mOnboardingListenerProvider.get();
  }

  /**
   * Unlike injectMembers(), the single-field injectors do not check instance for null, so a null
   * instance fails with a plain NullPointerException on the field write.
   */
  public static void injectMPlaybackSessionFetcher(PlayerActivity instance,
      Provider<PlaybackSessionFetcher> mPlaybackSessionFetcherProvider) {
    instance.mPlaybackSessionFetcher = mPlaybackSessionFetcherProvider.get();
  }

  public static void injectMContentDirectFetcher(PlayerActivity instance,
      Provider<ContentDirectFetcher> mContentDirectFetcherProvider) {
    instance.mContentDirectFetcher = mContentDirectFetcherProvider.get();
  }

  public static void injectMInitializationFetcher(PlayerActivity instance,
      Provider<InitializationFetcher> mInitializationFetcherProvider) {
    instance.mInitializationFetcher = mInitializationFetcherProvider.get();
  }

  public static void injectMVideoPlayerTracker(PlayerActivity instance,
      Provider<VideoPlayerTracker> mVideoPlayerTrackerProvider) {
    instance.mVideoPlayerTracker = mVideoPlayerTrackerProvider.get();
  }

  public static void injectMComScoreTracker(PlayerActivity instance,
      Provider<ComScoreTracker> mComScoreTrackerProvider) {
    instance.mComScoreTracker = mComScoreTrackerProvider.get();
  }

  public static void injectMConvivaTracker(PlayerActivity instance,
      Provider<ConvivaTracker> mConvivaTrackerProvider) {
    instance.mConvivaTracker = mConvivaTrackerProvider.get();
  }

  public static void injectMFreeWheelTracker(PlayerActivity instance,
      Provider<FreeWheelTracker> mFreeWheelTrackerProvider) {
    instance.mFreeWheelTracker = mFreeWheelTrackerProvider.get();
  }

  public static void injectMVideoCastManager(PlayerActivity instance,
      Provider<VideoCastManager> mVideoCastManagerProvider) {
    instance.mVideoCastManager = mVideoCastManagerProvider.get();
  }

  public static void injectMOnboardingListener(PlayerActivity instance,
      Provider<OnboardingListener> mOnboardingListenerProvider) {
    instance.mOnboardingListener = mOnboardingListenerProvider.get();
  }
}
