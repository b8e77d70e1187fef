/*
 * Dagger members injector that fills three injected fields of a WebViewActivity from three
 * providers. The static create method and the constructor only store the providers. injectMembers
 * then reads each provider once per call and assigns the result straight to the matching field on
 * the given instance. Whether each call yields a new or a shared object depends on each provider's
 * scope.
 */
package com.solrotix.pass.ui;

import com.solrotix.pass.analytics.ApplicationTracker;
import com.solrotix.pass.login.OnboardingListener;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WebViewActivity_MembersInjector implements MembersInjector<WebViewActivity> {
  private final Provider<ApplicationTracker> mApplicationTrackerProvider;
  private final Provider<VideoCastManager> mVideoCastManagerProvider;
  private final Provider<OnboardingListener> mOnboardingListenerProvider;

  public WebViewActivity_MembersInjector(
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

  public static MembersInjector<WebViewActivity> create(
      Provider<ApplicationTracker> mApplicationTrackerProvider,
      Provider<VideoCastManager> mVideoCastManagerProvider,
      Provider<OnboardingListener> mOnboardingListenerProvider) {  
    return new WebViewActivity_MembersInjector(
        mApplicationTrackerProvider,
        mVideoCastManagerProvider,
        mOnboardingListenerProvider);
  }

  @Override
  public void injectMembers(WebViewActivity instance) {  
    // A null target is rejected with an explicit exception before any provider is consulted.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are assigned directly, so they must be accessible from this package and cannot be
    // private; the assignments follow declaration order.
    instance.mApplicationTracker = mApplicationTrackerProvider.get();
    instance.mVideoCastManager = mVideoCastManagerProvider.get();
    instance.mOnboardingListener = mOnboardingListenerProvider.get();
  }
}
