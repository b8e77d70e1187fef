/*
 * Fills the three @Inject fields of CastControllerActivity from Dagger Provider objects. create
 * builds it with one provider per field. injectMembers then asks each provider for a value and
 * writes it straight into the activity's package-visible field, and each static inject method does
 * the same for a single field.
 */
package com.solrotix.pass.ui;

import com.android.volley.toolbox.ImageLoader;
import com.solrotix.pass.login.OnboardingListener;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CastControllerActivity_MembersInjector implements MembersInjector<CastControllerActivity> {
  private final Provider<ImageLoader> mImageLoaderProvider;
  private final Provider<VideoCastManager> mVideoCastManagerProvider;
  private final Provider<OnboardingListener> mOnboardingListenerProvider;

  /**
   * The assert checks run only when Java assertions are enabled; otherwise null providers are
   * stored without complaint.
   */
  public CastControllerActivity_MembersInjector(Provider<ImageLoader> mImageLoaderProvider, Provider<VideoCastManager> mVideoCastManagerProvider, Provider<OnboardingListener> mOnboardingListenerProvider) {
    assert mImageLoaderProvider != null;
    this.mImageLoaderProvider = mImageLoaderProvider;
    assert mVideoCastManagerProvider != null;
    this.mVideoCastManagerProvider = mVideoCastManagerProvider;
    assert mOnboardingListenerProvider != null;
    this.mOnboardingListenerProvider = mOnboardingListenerProvider;
  }

  public static MembersInjector<CastControllerActivity> create(Provider<ImageLoader> mImageLoaderProvider, Provider<VideoCastManager> mVideoCastManagerProvider, Provider<OnboardingListener> mOnboardingListenerProvider) {
    return new CastControllerActivity_MembersInjector(mImageLoaderProvider, mVideoCastManagerProvider, mOnboardingListenerProvider);
  }

  @Override
  public void injectMembers(CastControllerActivity instance) {
    // A null activity is rejected with a NullPointerException carrying this message, before any
    // provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Every call asks each provider again, so whether two injections share an instance depends on
    // the provider's scope, not on this class.
    instance.mImageLoader = mImageLoaderProvider.get();
    instance.mVideoCastManager = mVideoCastManagerProvider.get();
    instance.mOnboardingListener = mOnboardingListenerProvider.get();
  }

  public static void injectMImageLoader(CastControllerActivity instance, Provider<ImageLoader> mImageLoaderProvider) {
    instance.mImageLoader = mImageLoaderProvider.get();
  }

  public static void injectMVideoCastManager(CastControllerActivity instance, Provider<VideoCastManager> mVideoCastManagerProvider) {
    instance.mVideoCastManager = mVideoCastManagerProvider.get();
  }

  public static void injectMOnboardingListener(CastControllerActivity instance, Provider<OnboardingListener> mOnboardingListenerProvider) {
    instance.mOnboardingListener = mOnboardingListenerProvider.get();
  }
}
