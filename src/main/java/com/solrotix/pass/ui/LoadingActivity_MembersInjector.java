/*
 * Fills the dependency fields of a LoadingActivity from five javax.inject providers, calling get()
 * on each when an activity is injected. create wraps the providers in a new injector, and
 * injectMembers sets every field. The static inject methods each set one field from a provider the
 * caller passes in.
 */
package com.solrotix.pass.ui;

import com.solrotix.pass.analytics.ApplicationTracker;
import com.solrotix.pass.fetcher.AppConfigFetcher;
import com.solrotix.pass.fetcher.ListingFetcher;
import com.solrotix.pass.login.OnboardingListener;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoadingActivity_MembersInjector implements MembersInjector<LoadingActivity> {
  private final Provider<ApplicationTracker> mApplicationTrackerProvider;
  private final Provider<VideoCastManager> mVideoCastManagerProvider;
  private final Provider<OnboardingListener> mOnboardingListenerProvider;
  private final Provider<AppConfigFetcher> mAppConfigFetcherProvider;
  private final Provider<ListingFetcher> mListingsFetcherProvider;

  public LoadingActivity_MembersInjector(Provider<ApplicationTracker> mApplicationTrackerProvider,
      Provider<VideoCastManager> mVideoCastManagerProvider,
      Provider<OnboardingListener> mOnboardingListenerProvider,
      Provider<AppConfigFetcher> mAppConfigFetcherProvider,
      Provider<ListingFetcher> mListingsFetcherProvider) {  
    // These asserts run only with assertions enabled; otherwise a null provider is kept and first
    // fails when injectMembers calls it.
    assert mApplicationTrackerProvider != null;
    this.mApplicationTrackerProvider = mApplicationTrackerProvider;
    assert mVideoCastManagerProvider != null;
    this.mVideoCastManagerProvider = mVideoCastManagerProvider;
    assert mOnboardingListenerProvider != null;
    this.mOnboardingListenerProvider = mOnboardingListenerProvider;
    assert mAppConfigFetcherProvider != null;
    this.mAppConfigFetcherProvider = mAppConfigFetcherProvider;
    assert mListingsFetcherProvider != null;
    this.mListingsFetcherProvider = mListingsFetcherProvider;
  }

  public static MembersInjector<LoadingActivity> create(
      Provider<ApplicationTracker> mApplicationTrackerProvider,
      Provider<VideoCastManager> mVideoCastManagerProvider,
      Provider<OnboardingListener> mOnboardingListenerProvider,
      Provider<AppConfigFetcher> mAppConfigFetcherProvider,
      Provider<ListingFetcher> mListingsFetcherProvider) {  
      return new LoadingActivity_MembersInjector(
          mApplicationTrackerProvider, 
          mVideoCastManagerProvider, 
          mOnboardingListenerProvider, 
          mAppConfigFetcherProvider, 
          mListingsFetcherProvider);
  }

  @Override
  public void injectMembers(LoadingActivity instance) {
    // A null activity is rejected before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are set in this order; if a get() throws, the earlier fields stay set and the later
    // ones stay null.
    instance.mApplicationTracker = mApplicationTrackerProvider.get();
    instance.mVideoCastManager = mVideoCastManagerProvider.get();
    ((BaseInjectActivity) instance).mOnboardingListener = mOnboardingListenerProvider.get();
    instance.mAppConfigFetcher = mAppConfigFetcherProvider.get();
    // LoadingActivity declares its own mOnboardingListener, which hides the one in
    // BaseInjectActivity. The cast assignment above fills the base field and this line fills the
    // subclass field, each from its own get() call, so an unscoped provider can give them
    // different objects.
    instance.mOnboardingListener = mOnboardingListenerProvider.get();
    instance.mListingsFetcher = mListingsFetcherProvider.get();
  }

  /**
   * Sets mAppConfigFetcher alone with one get() call, without running injectMembers.
   */
  public static void injectMAppConfigFetcher(LoadingActivity instance, Provider<AppConfigFetcher> mAppConfigFetcherProvider) {
    instance.mAppConfigFetcher = mAppConfigFetcherProvider.get();
  }

  /**
   * Fills only the subclass field, so the BaseInjectActivity field of the same name is left as it
   * was.
   */
  public static void injectMOnboardingListener(LoadingActivity instance, Provider<OnboardingListener> mOnboardingListenerProvider) {
    instance.mOnboardingListener = mOnboardingListenerProvider.get();
  }

  /**
   * Sets mListingsFetcher alone with one get() call; a null instance throws NullPointerException
   * from the field access.
   */
  public static void injectMListingsFetcher(LoadingActivity instance, Provider<ListingFetcher> mListingsFetcherProvider) {
    instance.mListingsFetcher = mListingsFetcherProvider.get();
  }
}
