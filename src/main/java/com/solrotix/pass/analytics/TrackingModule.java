/*
 * Dagger module that supplies the analytics trackers. TrackingManager, ApplicationTracker and
 * VideoPlayerTracker are marked @Singleton, and the latter two are built with the same manager.
 * The ComScore, Conviva and FreeWheel trackers have no scope, so each injection gets a new
 * instance with its own session state.
 */
package com.solrotix.pass.analytics;

import android.content.Context;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class TrackingModule {

    @Provides
    @Singleton
    public TrackingManager provideTrackingManager() {
        return new TrackingManager();
    }

    @Provides
    @Singleton
    public ApplicationTracker provideApplicationTracker(Context context, TrackingManager trackingManager) {
        return new ApplicationTracker(context, trackingManager);
    }

    @Provides
    @Singleton
    public VideoPlayerTracker provideVideoPlayerTracker(Context context, TrackingManager trackingManager) {
        return new VideoPlayerTracker(context, trackingManager);
    }

    @Provides
    public ComScoreTracker provideComScoreTracker(TrackingManager trackingManager) {
        return new ComScoreTracker(trackingManager);
    }

    @Provides
    public ConvivaTracker provideConvivaTracker(Context context) {
        return new ConvivaTracker(context);
    }

    @Provides
    public FreeWheelTracker provideFreeWheelTracker(Context context) {
        return new FreeWheelTracker(context);
    }
}
