/*
 * Fills a SelectGameLanguageActivity's analytics tracker, cast manager and onboarding listener
 * fields. create() wraps the three providers, and each injectMembers() call takes one value from
 * each provider and stores it in the matching field.
 */
package com.solrotix.pass.ui;

import com.solrotix.pass.analytics.ApplicationTracker;
import com.solrotix.pass.login.OnboardingListener;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SelectGameLanguageActivity_MembersInjector implements MembersInjector<SelectGameLanguageActivity> {
  private final Provider<ApplicationTracker> mApplicationTrackerProvider;
  private final Provider<VideoCastManager> mVideoCastManagerProvider;
  private final Provider<OnboardingListener> mOnboardingListenerProvider;

  /**
   * Null providers are caught only when assertions are enabled; otherwise the failure shows up
   * later, at get() inside injectMembers().
   */
  public SelectGameLanguageActivity_MembersInjector(
      Provider<ApplicationTracker> mApplicationTrackerProvider,
      Provider<VideoCastManager> mVideoCastManagerProvider,
      Provider<OnboardingListener> mOnboardingListenerProvider) {
    assert mApplicationTrackerProvider != null;
    this.mApplicationTrackerProvider = mApplicationTrackerProvider;
    assert mVideoCastManagerProvider != null;
    this.mVideoCastManagerProvider = mVideoCastManagerProvider;
    assert mOnboardingListenerProvider != null;
    this.mOnboardingListenerProvider = mOnboardingListenerProvider;
  }

  public static MembersInjector<SelectGameLanguageActivity> create(
      Provider<ApplicationTracker> mApplicationTrackerProvider,
      Provider<VideoCastManager> mVideoCastManagerProvider,
      Provider<OnboardingListener> mOnboardingListenerProvider) {
    return new SelectGameLanguageActivity_MembersInjector(mApplicationTrackerProvider,
        mVideoCastManagerProvider, mOnboardingListenerProvider);
  }

  /**
   * A null instance is rejected before any provider is called; after that, a failing get() leaves
   * the fields before it set and the later ones untouched.
   */
  @Override
  public void injectMembers(SelectGameLanguageActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mApplicationTracker = mApplicationTrackerProvider.get();
    instance.mVideoCastManager = mVideoCastManagerProvider.get();
    instance.mOnboardingListener = mOnboardingListenerProvider.get();
  }
}
