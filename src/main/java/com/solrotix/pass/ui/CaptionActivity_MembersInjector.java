/*
 * Fills the three injected fields of a CaptionActivity from providers given once at construction
 * or through create. injectMembers asks each provider for one value and writes it into the target.
 */
package com.solrotix.pass.ui;

import com.solrotix.pass.analytics.ApplicationTracker;
import com.solrotix.pass.login.OnboardingListener;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CaptionActivity_MembersInjector implements MembersInjector<CaptionActivity> {
  private final Provider<ApplicationTracker> mApplicationTrackerProvider;
  private final Provider<VideoCastManager> mVideoCastManagerProvider;
  private final Provider<OnboardingListener> mOnboardingListenerProvider;

  public CaptionActivity_MembersInjector(Provider<ApplicationTracker> mApplicationTrackerProvider, Provider<VideoCastManager> mVideoCastManagerProvider, Provider<OnboardingListener> mOnboardingListenerProvider) {  
    // These checks run only when assertions are enabled. Otherwise a null provider is stored and
    // throws NullPointerException on its first get.
    assert mApplicationTrackerProvider != null;
    this.mApplicationTrackerProvider = mApplicationTrackerProvider;
    assert mVideoCastManagerProvider != null;
    this.mVideoCastManagerProvider = mVideoCastManagerProvider;
    assert mOnboardingListenerProvider != null;
    this.mOnboardingListenerProvider = mOnboardingListenerProvider;
  }

  public static MembersInjector<CaptionActivity> create(Provider<ApplicationTracker> mApplicationTrackerProvider, Provider<VideoCastManager> mVideoCastManagerProvider, Provider<OnboardingListener> mOnboardingListenerProvider) {  
      return new CaptionActivity_MembersInjector(mApplicationTrackerProvider, mVideoCastManagerProvider, mOnboardingListenerProvider);
  }

  @Override
  public void injectMembers(CaptionActivity instance) {  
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
}
