/*
 * Fills the injected fields of the settings activity from four providers: three fields inherited
 * from the base activity and two declared by SettingsActivity itself. injectMembers sets them all
 * in one pass, while each of the two static methods sets a single subclass field from a given
 * provider.
 */
package com.solrotix.pass.ui;

import com.solrotix.pass.analytics.ApplicationTracker;
import com.solrotix.pass.fetcher.ContentDirectFetcher;
import com.solrotix.pass.login.OnboardingListener;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingsActivity_MembersInjector implements MembersInjector<SettingsActivity> {
  private final Provider<ApplicationTracker> mApplicationTrackerProvider;
  private final Provider<VideoCastManager> mVideoCastManagerProvider;
  private final Provider<OnboardingListener> mOnboardingListenerProvider;
  private final Provider<ContentDirectFetcher> mContentDirectFetcherProvider;

  public SettingsActivity_MembersInjector(Provider<ApplicationTracker> mApplicationTrackerProvider, Provider<VideoCastManager> mVideoCastManagerProvider, Provider<OnboardingListener> mOnboardingListenerProvider, Provider<ContentDirectFetcher> mContentDirectFetcherProvider) {  
    // These checks run only when Java assertions are enabled, so otherwise a null provider may
    // surface only at get time.
    assert mApplicationTrackerProvider != null;
    this.mApplicationTrackerProvider = mApplicationTrackerProvider;
    assert mVideoCastManagerProvider != null;
    this.mVideoCastManagerProvider = mVideoCastManagerProvider;
    assert mOnboardingListenerProvider != null;
    this.mOnboardingListenerProvider = mOnboardingListenerProvider;
    assert mContentDirectFetcherProvider != null;
    this.mContentDirectFetcherProvider = mContentDirectFetcherProvider;
  }

  public static MembersInjector<SettingsActivity> create(Provider<ApplicationTracker> mApplicationTrackerProvider, Provider<VideoCastManager> mVideoCastManagerProvider, Provider<OnboardingListener> mOnboardingListenerProvider, Provider<ContentDirectFetcher> mContentDirectFetcherProvider) {  
      return new SettingsActivity_MembersInjector(mApplicationTrackerProvider, mVideoCastManagerProvider, mOnboardingListenerProvider, mContentDirectFetcherProvider);
  }

  @Override
  public void injectMembers(SettingsActivity instance) {  
    // A null activity is rejected before any provider is queried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mApplicationTracker = mApplicationTrackerProvider.get();
    instance.mVideoCastManager = mVideoCastManagerProvider.get();
    ((BaseInjectActivity) instance).mOnboardingListener = mOnboardingListenerProvider.get();
    instance.mContentDirectFetcher = mContentDirectFetcherProvider.get();
    instance.mOnboardingListener = mOnboardingListenerProvider.get();
  }

  /**
   * Sets only the subclass fetcher field and leaves every other field untouched.
   */
  public static void injectMContentDirectFetcher(SettingsActivity instance, Provider<ContentDirectFetcher> mContentDirectFetcherProvider) {  
    instance.mContentDirectFetcher = mContentDirectFetcherProvider.get();
  }

  public static void injectMOnboardingListener(SettingsActivity instance, Provider<OnboardingListener> mOnboardingListenerProvider) {  
    instance.mOnboardingListener = mOnboardingListenerProvider.get();
  }
}
