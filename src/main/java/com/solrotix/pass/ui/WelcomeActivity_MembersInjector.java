/*
 * Gives a WelcomeActivity its dependencies by pulling each value from the matching Provider and
 * writing it into the activity's fields. A caller builds the injector once through create or the
 * constructor, then calls injectMembers on each activity instance. The static inject methods let a
 * single field be filled without building an injector.
 */
package com.solrotix.pass.ui;

import com.solrotix.pass.analytics.ApplicationTracker;
import com.solrotix.pass.fetcher.ContentDirectFetcher;
import com.solrotix.pass.fetcher.InitializationFetcher;
import com.solrotix.pass.fetcher.PageFetcher;
import com.solrotix.pass.login.OnboardingListener;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WelcomeActivity_MembersInjector implements MembersInjector<WelcomeActivity> {
  /**
   * Each provider is called again on every injection, so whether two activities share an object
   * depends on the provider's own scoping.
   */
  private final Provider<ApplicationTracker> mApplicationTrackerProvider;
  private final Provider<VideoCastManager> mVideoCastManagerProvider;
  private final Provider<OnboardingListener> mOnboardingListenerProvider;
  private final Provider<PageFetcher> mPageFetcherProvider;
  private final Provider<InitializationFetcher> mInitializationFetcherProvider;
  private final Provider<ContentDirectFetcher> mContentDirectFetcherProvider;

  public WelcomeActivity_MembersInjector(Provider<ApplicationTracker> mApplicationTrackerProvider, Provider<VideoCastManager> mVideoCastManagerProvider, Provider<OnboardingListener> mOnboardingListenerProvider, Provider<PageFetcher> mPageFetcherProvider, Provider<InitializationFetcher> mInitializationFetcherProvider, Provider<ContentDirectFetcher> mContentDirectFetcherProvider) {
    // These asserts run only when the JVM has assertions enabled; otherwise a null provider is
    // accepted here and fails later with a NullPointerException at its get() call.
    assert mApplicationTrackerProvider != null;
    this.mApplicationTrackerProvider = mApplicationTrackerProvider;
    assert mVideoCastManagerProvider != null;
    this.mVideoCastManagerProvider = mVideoCastManagerProvider;
    assert mOnboardingListenerProvider != null;
    this.mOnboardingListenerProvider = mOnboardingListenerProvider;
    assert mPageFetcherProvider != null;
    this.mPageFetcherProvider = mPageFetcherProvider;
    assert mInitializationFetcherProvider != null;
    this.mInitializationFetcherProvider = mInitializationFetcherProvider;
    assert mContentDirectFetcherProvider != null;
    this.mContentDirectFetcherProvider = mContentDirectFetcherProvider;
  }

  /**
   * Does the same as the constructor and applies the same null assertions.
   */
  public static MembersInjector<WelcomeActivity> create(Provider<ApplicationTracker> mApplicationTrackerProvider, Provider<VideoCastManager> mVideoCastManagerProvider, Provider<OnboardingListener> mOnboardingListenerProvider, Provider<PageFetcher> mPageFetcherProvider, Provider<InitializationFetcher> mInitializationFetcherProvider, Provider<ContentDirectFetcher> mContentDirectFetcherProvider) {  
      return new WelcomeActivity_MembersInjector(mApplicationTrackerProvider, mVideoCastManagerProvider, mOnboardingListenerProvider, mPageFetcherProvider, mInitializationFetcherProvider, mContentDirectFetcherProvider);
  }

  @Override
  public void injectMembers(WelcomeActivity instance) {
    // The explicit check gives a clear message instead of an anonymous failure at the first field
    // write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are filled in declaration order, and each get() is made at this moment, so a provider
    // that throws leaves the earlier fields already set.
    instance.mApplicationTracker = mApplicationTrackerProvider.get();
    instance.mVideoCastManager = mVideoCastManagerProvider.get();
    ((BaseInjectActivity) instance).mOnboardingListener = mOnboardingListenerProvider.get();
    instance.mPageFetcher = mPageFetcherProvider.get();
    instance.mInitializationFetcher = mInitializationFetcherProvider.get();
    instance.mContentDirectFetcher = mContentDirectFetcherProvider.get();
    // The listener provider is asked a second time here; the cast on the earlier line resolves the
    // field through the BaseInjectActivity type, while this line resolves it through
    // WelcomeActivity's type.
    instance.mOnboardingListener = mOnboardingListenerProvider.get();
  }

  /**
   * Like the other static helpers, this fills one field and does not check instance for null.
   */
  public static void injectMPageFetcher(WelcomeActivity instance, Provider<PageFetcher> mPageFetcherProvider) {
    instance.mPageFetcher = mPageFetcherProvider.get();
  }

  public static void injectMInitializationFetcher(WelcomeActivity instance, Provider<InitializationFetcher> mInitializationFetcherProvider) {
    instance.mInitializationFetcher = mInitializationFetcherProvider.get();
  }

  public static void injectMContentDirectFetcher(WelcomeActivity instance, Provider<ContentDirectFetcher> mContentDirectFetcherProvider) {
    instance.mContentDirectFetcher = mContentDirectFetcherProvider.get();
  }

  public static void injectMOnboardingListener(WelcomeActivity instance, Provider<OnboardingListener> mOnboardingListenerProvider) {
    instance.mOnboardingListener = mOnboardingListenerProvider.get();
  }
}
