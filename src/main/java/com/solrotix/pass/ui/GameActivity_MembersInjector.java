/*
 * Fills the dependency fields of a GameActivity from six javax.inject providers, calling get() on
 * each provider when an activity is injected rather than when the injector is built. A component
 * gets the injector through create and calls injectMembers for each activity instance. The static
 * inject methods each set one field from a provider the caller passes in. The providers are final
 * and never replaced, so one injector can serve many activities.
 */
package com.solrotix.pass.ui;

import com.android.volley.toolbox.ImageLoader;
import com.solrotix.pass.analytics.ApplicationTracker;
import com.solrotix.pass.fetcher.ContentDirectFetcher;
import com.solrotix.pass.fetcher.InitializationFetcher;
import com.solrotix.pass.login.OnboardingListener;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GameActivity_MembersInjector implements MembersInjector<GameActivity> {
  private final Provider<ApplicationTracker> mApplicationTrackerProvider;
  private final Provider<VideoCastManager> mVideoCastManagerProvider;
  private final Provider<OnboardingListener> mOnboardingListenerProvider;
  private final Provider<ImageLoader> mImageLoaderProvider;
  private final Provider<ContentDirectFetcher> mContentDirectFetcherProvider;
  private final Provider<InitializationFetcher> mInitializationFetcherProvider;

  public GameActivity_MembersInjector(Provider<ApplicationTracker> mApplicationTrackerProvider,
      Provider<VideoCastManager> mVideoCastManagerProvider,
      Provider<OnboardingListener> mOnboardingListenerProvider,
      Provider<ImageLoader> mImageLoaderProvider,
      Provider<ContentDirectFetcher> mContentDirectFetcherProvider,
      Provider<InitializationFetcher> mInitializationFetcherProvider) {  
    // These assert checks run only when assertions are enabled; otherwise a null provider is
    // stored and fails only when injectMembers first calls get() on it.
    assert mApplicationTrackerProvider != null;
    this.mApplicationTrackerProvider = mApplicationTrackerProvider;
    assert mVideoCastManagerProvider != null;
    this.mVideoCastManagerProvider = mVideoCastManagerProvider;
    assert mOnboardingListenerProvider != null;
    this.mOnboardingListenerProvider = mOnboardingListenerProvider;
    assert mImageLoaderProvider != null;
    this.mImageLoaderProvider = mImageLoaderProvider;
    assert mContentDirectFetcherProvider != null;
    this.mContentDirectFetcherProvider = mContentDirectFetcherProvider;
    assert mInitializationFetcherProvider != null;
    this.mInitializationFetcherProvider = mInitializationFetcherProvider;
  }

  /**
   * Returns the MembersInjector interface, so callers depend only on that type and not on this
   * class.
   */
  public static MembersInjector<GameActivity> create(
      Provider<ApplicationTracker> mApplicationTrackerProvider,
      Provider<VideoCastManager> mVideoCastManagerProvider,
      Provider<OnboardingListener> mOnboardingListenerProvider,
      Provider<ImageLoader> mImageLoaderProvider,
      Provider<ContentDirectFetcher> mContentDirectFetcherProvider,
      Provider<InitializationFetcher> mInitializationFetcherProvider) {  
      return new GameActivity_MembersInjector(
          mApplicationTrackerProvider, 
          mVideoCastManagerProvider, 
          mOnboardingListenerProvider, 
          mImageLoaderProvider, 
          mContentDirectFetcherProvider, 
          mInitializationFetcherProvider);
  }

  @Override
  public void injectMembers(GameActivity instance) {
    // A null activity is rejected before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are set in this order with one get() per assignment; if a provider throws, the fields
    // before it stay set and the fields after it stay unset.
    instance.mApplicationTracker = mApplicationTrackerProvider.get();
    instance.mVideoCastManager = mVideoCastManagerProvider.get();
    ((BaseInjectActivity) instance).mOnboardingListener = mOnboardingListenerProvider.get();
    instance.mImageLoader = mImageLoaderProvider.get();
    instance.mContentDirectFetcher = mContentDirectFetcherProvider.get();
    instance.mInitializationFetcher = mInitializationFetcherProvider.get();
    // The onboarding listener provider is asked twice. The cast assignment above fills the field
    // declared in BaseInjectActivity, and this line fills the mOnboardingListener that the name
    // resolves to on GameActivity. An unscoped provider can hand the two fields different objects.
    instance.mOnboardingListener = mOnboardingListenerProvider.get();
  }

  /**
   * Sets only mImageLoader with one get() call; a null instance or provider throws
   * NullPointerException from the field access or the call.
   */
  public static void injectMImageLoader(GameActivity instance, Provider<ImageLoader> mImageLoaderProvider) {
    instance.mImageLoader = mImageLoaderProvider.get();
  }

  public static void injectMContentDirectFetcher(GameActivity instance, Provider<ContentDirectFetcher> mContentDirectFetcherProvider) {
    instance.mContentDirectFetcher = mContentDirectFetcherProvider.get();
  }

  public static void injectMInitializationFetcher(GameActivity instance, Provider<InitializationFetcher> mInitializationFetcherProvider) {
    instance.mInitializationFetcher = mInitializationFetcherProvider.get();
  }

  public static void injectMOnboardingListener(GameActivity instance, Provider<OnboardingListener> mOnboardingListenerProvider) {
    instance.mOnboardingListener = mOnboardingListenerProvider.get();
  }
}
