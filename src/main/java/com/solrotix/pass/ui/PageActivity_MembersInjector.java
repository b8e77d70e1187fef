/*
 * Fills the dependency fields of a PageActivity from six javax.inject providers, calling get() on
 * each when an activity is injected rather than when the injector is built. create wraps the
 * providers in a new injector, and injectMembers sets all six fields. The static inject methods
 * each set one field from a provider the caller supplies.
 */
package com.solrotix.pass.ui;

import com.android.volley.toolbox.ImageLoader;
import com.solrotix.pass.analytics.ApplicationTracker;
import com.solrotix.pass.fetcher.PageFetcher;
import com.solrotix.pass.login.OnboardingListener;
import com.solrotix.pass.ui.util.PageUIBuilder;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PageActivity_MembersInjector implements MembersInjector<PageActivity> {
  private final Provider<ApplicationTracker> mApplicationTrackerProvider;
  private final Provider<VideoCastManager> mVideoCastManagerProvider;
  private final Provider<OnboardingListener> mOnboardingListenerProvider;
  private final Provider<PageUIBuilder> mPageUIBuilderProvider;
  private final Provider<PageFetcher> mPageFetcherProvider;
  private final Provider<ImageLoader> mImageLoaderProvider;

  public PageActivity_MembersInjector(Provider<ApplicationTracker> mApplicationTrackerProvider,
      Provider<VideoCastManager> mVideoCastManagerProvider,
      Provider<OnboardingListener> mOnboardingListenerProvider,
      Provider<PageUIBuilder> mPageUIBuilderProvider,
      Provider<PageFetcher> mPageFetcherProvider,
      Provider<ImageLoader> mImageLoaderProvider) {  
    // These asserts run only when assertions are enabled; otherwise a null provider is stored and
    // first fails at get() in injectMembers.
    assert mApplicationTrackerProvider != null;
    this.mApplicationTrackerProvider = mApplicationTrackerProvider;
    assert mVideoCastManagerProvider != null;
    this.mVideoCastManagerProvider = mVideoCastManagerProvider;
    assert mOnboardingListenerProvider != null;
    this.mOnboardingListenerProvider = mOnboardingListenerProvider;
    assert mPageUIBuilderProvider != null;
    this.mPageUIBuilderProvider = mPageUIBuilderProvider;
    assert mPageFetcherProvider != null;
    this.mPageFetcherProvider = mPageFetcherProvider;
    assert mImageLoaderProvider != null;
    this.mImageLoaderProvider = mImageLoaderProvider;
  }

  public static MembersInjector<PageActivity> create(
      Provider<ApplicationTracker> mApplicationTrackerProvider,
      Provider<VideoCastManager> mVideoCastManagerProvider,
      Provider<OnboardingListener> mOnboardingListenerProvider,
      Provider<PageUIBuilder> mPageUIBuilderProvider,
      Provider<PageFetcher> mPageFetcherProvider,
      Provider<ImageLoader> mImageLoaderProvider) {  
      return new PageActivity_MembersInjector(
          mApplicationTrackerProvider, 
          mVideoCastManagerProvider, 
          mOnboardingListenerProvider, 
          mPageUIBuilderProvider, 
          mPageFetcherProvider, 
          mImageLoaderProvider);
  }

  @Override
  public void injectMembers(PageActivity instance) {
    // A null activity is rejected before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each field gets its own get() call in this order; a throwing provider leaves the earlier
    // fields set and the later fields unset.
    instance.mApplicationTracker = mApplicationTrackerProvider.get();
    instance.mVideoCastManager = mVideoCastManagerProvider.get();
    // Unlike the loading and game injectors, this assigns the onboarding listener once and without
    // a cast to BaseInjectActivity, so only the field the name resolves to on PageActivity is
    // filled.
    instance.mOnboardingListener = mOnboardingListenerProvider.get();
    instance.mPageUIBuilder = mPageUIBuilderProvider.get();
    instance.mPageFetcher = mPageFetcherProvider.get();
    instance.mImageLoader = mImageLoaderProvider.get();
  }

  /**
   * Sets mPageUIBuilder alone from one get() call; a null instance throws NullPointerException
   * from the field access.
   */
  public static void injectMPageUIBuilder(PageActivity instance, Provider<PageUIBuilder> mPageUIBuilderProvider) {
    instance.mPageUIBuilder = mPageUIBuilderProvider.get();
  }

  public static void injectMPageFetcher(PageActivity instance, Provider<PageFetcher> mPageFetcherProvider) {
    instance.mPageFetcher = mPageFetcherProvider.get();
  }

  /**
   * Replaces only mImageLoader; the other fields keep their values.
   */
  public static void injectMImageLoader(PageActivity instance, Provider<ImageLoader> mImageLoaderProvider) {
    instance.mImageLoader = mImageLoaderProvider.get();
  }
}
