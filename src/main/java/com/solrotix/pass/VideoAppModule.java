/*
 * Root module that exposes the VideoApp as Context and Application, sets up the cast manager and
 * builds the onboarding listener, while pulling in the tracking, fetcher and UI modules.
 */
package com.solrotix.pass;

import android.app.Application;
import android.content.Context;

import com.solrotix.pass.analytics.ApplicationTracker;
import com.solrotix.pass.analytics.TrackingModule;
import com.solrotix.pass.fetcher.FetcherModule;
import com.solrotix.pass.login.OnboardingListener;
import com.solrotix.pass.ui.CastControllerActivity;
import com.solrotix.pass.ui.UiModule;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module(
        includes = {
                TrackingModule.class,
                FetcherModule.class,
                UiModule.class
        }
)
public class VideoAppModule {

    // Set once by the constructor; every provider method here reads from it.
    private VideoApp mApplication;

    public VideoAppModule(VideoApp mApplication) {
        this.mApplication = mApplication;
    }

    @Provides @Singleton
    public Context provideContext() {
        return mApplication.getApplicationContext();
    }

    @Provides @Singleton
    public Application provideApplication() {
        return mApplication;
    }

    // Singleton, so VideoCastManager.initialize runs once per component, with the receiver app id
    // from resources, CastControllerActivity as the controller and a custom message namespace.
    @Provides @Singleton
    public VideoCastManager provideVideoCastManager(Context context) {
        VideoCastManager castManager = VideoCastManager.initialize(
                context,
                context.getString(R.string.cast_app_id),
                CastControllerActivity.class,
                "urn:x-cast:com.solrotix.cast"
        );

        // bitmask of cast feature flags
        castManager.enableFeatures(31);

        return castManager;
    }

    // Takes the application tracker bound in TrackingModule.
    @Provides
    @Singleton
    public OnboardingListener provideOnboardingListener(ApplicationTracker tracker) {
        return new OnboardingListener(tracker);
    }

}
