/*
 * Component interface listing the objects the app can pull from the dependency graph: context and
 * cast manager, page UI pieces, analytics trackers, network fetchers, the image loader and the
 * onboarding listener. Only VideoAppModule is named here, and it includes the tracking, fetcher
 * and UI modules, so their bindings are available too.
 */
package com.solrotix.pass;

import android.content.Context;

import com.android.volley.toolbox.ImageLoader;
import com.solrotix.pass.analytics.ApplicationTracker;
import com.solrotix.pass.analytics.ComScoreTracker;
import com.solrotix.pass.analytics.ConvivaTracker;
import com.solrotix.pass.analytics.FreeWheelTracker;
import com.solrotix.pass.analytics.VideoPlayerTracker;
import com.solrotix.pass.fetcher.AppConfigFetcher;
import com.solrotix.pass.fetcher.ContentDirectFetcher;
import com.solrotix.pass.fetcher.InitializationFetcher;
import com.solrotix.pass.fetcher.ListingFetcher;
import com.solrotix.pass.fetcher.PageFetcher;
import com.solrotix.pass.fetcher.PlaybackSessionFetcher;
import com.solrotix.pass.login.OnboardingListener;
import com.solrotix.pass.ui.util.PageUIBuilder;
import com.solrotix.pass.views.CarouselView;
import com.solrotix.pass.views.ContentRowView;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(
        modules = {
                VideoAppModule.class
        }
)
public interface VideoAppComponent {

    public Context provideContext();
    public VideoCastManager provideVideoCastManager();

    public PageUIBuilder providePageUIBuilder();
    public CarouselView provideCarouselView();
    public ContentRowView provideContentRowView();

    public ApplicationTracker provideApplicationTracker();
    public VideoPlayerTracker provideVideoPlayerTracker();
    public ComScoreTracker provideComScoreTracker();
    public ConvivaTracker provideConvivaTracker();
    public FreeWheelTracker provideFreeWheelTracker();

    public ContentDirectFetcher provideContentDirectFetcher();
    public InitializationFetcher provideInitializationFetcher();
    public AppConfigFetcher provideAppConfigFetcher();
    public ListingFetcher provideListingFetcher();
    public PageFetcher providePageFetcher();
    public PlaybackSessionFetcher providePlaybackSessionFetcher();

    public ImageLoader provideImageLoader();

    public OnboardingListener provideOnboardingListener();

}
