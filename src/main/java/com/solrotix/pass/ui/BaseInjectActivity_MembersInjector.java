/*
 * Fills the three injected fields of a BaseInjectActivity from providers given once at
 * construction or through create. injectMembers asks each provider for one value and writes it
 * into the target. The static helpers set a single field from a provider passed in directly.
 */
package com.solrotix.pass.ui;

import com.solrotix.pass.analytics.ApplicationTracker;
import com.solrotix.pass.login.OnboardingListener;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseInjectActivity_MembersInjector implements MembersInjector<BaseInjectActivity> {
  private final Provider<ApplicationTracker> mApplicationTrackerProvider;
  private final Provider<VideoCastManager> mVideoCastManagerProvider;
  private final Provider<OnboardingListener> mOnboardingListenerProvider;

  public BaseInjectActivity_MembersInjector(Provider<ApplicationTracker> mApplicationTrackerProvider, Provider<VideoCastManager> mVideoCastManagerProvider, Provider<OnboardingListener> mOnboardingListenerProvider) {  
    // These checks run only when assertions are enabled. Otherwise a null provider is stored and
    // throws NullPointerException on its first get.
    assert mApplicationTrackerProvider != null;
    this.mApplicationTrackerProvider = mApplicationTrackerProvider;
    assert mVideoCastManagerProvider != null;
    this.mVideoCastManagerProvider = mVideoCastManagerProvider;
    assert mOnboardingListenerProvider != null;
    this.mOnboardingListenerProvider = mOnboardingListenerProvider;
  }

  public static MembersInjector<BaseInjectActivity> create(Provider<ApplicationTracker> mApplicationTrackerProvider, Provider<VideoCastManager> mVideoCastManagerProvider, Provider<OnboardingListener> mOnboardingListenerProvider) {  
      return new BaseInjectActivity_MembersInjector(mApplicationTrackerProvider, mVideoCastManagerProvider, mOnboardingListenerProvider);
  }

  @Override
  public void injectMembers(BaseInjectActivity instance) {  
    // A null target is rejected before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are written in the order tracker, cast manager, onboarding listener, with one get per
    // provider per injection.
    instance.mApplicationTracker = mApplicationTrackerProvider.get();
    instance.mVideoCastManager = mVideoCastManagerProvider.get();
    instance.mOnboardingListener = mOnboardingListenerProvider.get();
  }

  /**
   * Sets only the tracker field, for callers that inject fields one at a time.
   */
  public static void injectMApplicationTracker(BaseInjectActivity instance, Provider<ApplicationTracker> mApplicationTrackerProvider) {
    instance.mApplicationTracker = mApplicationTrackerProvider.get();
  }

  public static void injectMVideoCastManager(BaseInjectActivity instance, Provider<VideoCastManager> mVideoCastManagerProvider) {
    instance.mVideoCastManager = mVideoCastManagerProvider.get();
  }

  public static void injectMOnboardingListener(BaseInjectActivity instance, Provider<OnboardingListener> mOnboardingListenerProvider) {
    instance.mOnboardingListener = mOnboardingListenerProvider.get();
  }
}
