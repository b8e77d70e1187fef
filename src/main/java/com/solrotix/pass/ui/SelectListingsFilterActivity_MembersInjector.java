/*
 * Fills the three injected fields of the list-filter activity, which it inherits from its base
 * activity class, from providers given at construction. A component gets an injector through
 * create and then calls injectMembers for each activity, which asks every provider for a value at
 * that moment.
 */
package com.solrotix.pass.ui;

import com.solrotix.pass.analytics.ApplicationTracker;
import com.solrotix.pass.login.OnboardingListener;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SelectListingsFilterActivity_MembersInjector implements MembersInjector<SelectListingsFilterActivity> {
  private final Provider<ApplicationTracker> mApplicationTrackerProvider;
  private final Provider<VideoCastManager> mVideoCastManagerProvider;
  private final Provider<OnboardingListener> mOnboardingListenerProvider;

  public SelectListingsFilterActivity_MembersInjector(Provider<ApplicationTracker> mApplicationTrackerProvider, Provider<VideoCastManager> mVideoCastManagerProvider, Provider<OnboardingListener> mOnboardingListenerProvider) {  
    // These checks run only when Java assertions are enabled; otherwise a null provider goes
    // unnoticed until injectMembers calls get on it.
    assert mApplicationTrackerProvider != null;
    this.mApplicationTrackerProvider = mApplicationTrackerProvider;
    assert mVideoCastManagerProvider != null;
    this.mVideoCastManagerProvider = mVideoCastManagerProvider;
    assert mOnboardingListenerProvider != null;
    this.mOnboardingListenerProvider = mOnboardingListenerProvider;
  }

  public static MembersInjector<SelectListingsFilterActivity> create(Provider<ApplicationTracker> mApplicationTrackerProvider, Provider<VideoCastManager> mVideoCastManagerProvider, Provider<OnboardingListener> mOnboardingListenerProvider) {  
      return new SelectListingsFilterActivity_MembersInjector(mApplicationTrackerProvider, mVideoCastManagerProvider, mOnboardingListenerProvider);
  }

  @Override
  public void injectMembers(SelectListingsFilterActivity instance) {  
    // Rejects a null activity up front rather than failing on the first field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mApplicationTracker = mApplicationTrackerProvider.get();
    instance.mVideoCastManager = mVideoCastManagerProvider.get();
    instance.mOnboardingListener = mOnboardingListenerProvider.get();
  }
}
