/*
 * Factory that produces an OnboardingListener by asking the module for one with the current
 * ApplicationTracker. The component wraps it in ScopedProvider, so get() runs once per component.
 */
package com.solrotix.pass;

import com.solrotix.pass.analytics.ApplicationTracker;
import com.solrotix.pass.login.OnboardingListener;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class VideoAppModule_ProvideOnboardingListenerFactory implements Factory<OnboardingListener> {
  private final VideoAppModule module;
  private final Provider<ApplicationTracker> applicationTrackerProvider;
  
  public VideoAppModule_ProvideOnboardingListenerFactory(VideoAppModule module, Provider<ApplicationTracker> applicationTrackerProvider) {  
    assert module != null;
    this.module = module;
    assert applicationTrackerProvider != null;
    this.applicationTrackerProvider = applicationTrackerProvider;
  }

  @Override
  public OnboardingListener get() {  
    // Each call fetches the tracker and calls the module again; a null result throws
    // NullPointerException with this message.
    return Preconditions.checkNotNull(module.provideOnboardingListener(applicationTrackerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point used by the component's initialize.
   */
  public static Factory<OnboardingListener> create(VideoAppModule module, Provider<ApplicationTracker> applicationTrackerProvider) {  
    return new VideoAppModule_ProvideOnboardingListenerFactory(module, applicationTrackerProvider);
  }
}
