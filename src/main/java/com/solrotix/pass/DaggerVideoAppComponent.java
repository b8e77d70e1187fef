/*
 * Dagger component implementation that builds and hands out the application's shared objects.
 * initialize creates one Provider per binding and passes earlier providers into later factories,
 * so the graph is a chain of providers and nothing is constructed until some accessor calls get().
 * Bindings wrapped in ScopedProvider are built on the first request and cached for the life of
 * this component; the others call their module method again on every request. Instances come only
 * from Builder, which demands a VideoAppModule and supplies default fetcher, UI and tracking
 * modules.
 */
package com.solrotix.pass;

import android.content.Context;

import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.ImageLoader;
import com.solrotix.pass.analytics.ApplicationTracker;
import com.solrotix.pass.analytics.ComScoreTracker;
import com.solrotix.pass.analytics.ConvivaTracker;
import com.solrotix.pass.analytics.FreeWheelTracker;
import com.solrotix.pass.analytics.TrackingModule;
import com.solrotix.pass.analytics.TrackingModule_ProvideApplicationTrackerFactory;
import com.solrotix.pass.analytics.TrackingModule_ProvideComScoreTrackerFactory;
import com.solrotix.pass.analytics.TrackingModule_ProvideConvivaTrackerFactory;
import com.solrotix.pass.analytics.TrackingModule_ProvideFreeWheelTrackerFactory;
import com.solrotix.pass.analytics.TrackingModule_ProvideTrackingManagerFactory;
import com.solrotix.pass.analytics.TrackingModule_ProvideVideoPlayerTrackerFactory;
import com.solrotix.pass.analytics.VideoPlayerTracker;
import com.solrotix.pass.fetcher.AppConfigFetcher;
import com.solrotix.pass.fetcher.ContentDirectFetcher;
import com.solrotix.pass.fetcher.FetcherModule;
import com.solrotix.pass.fetcher.FetcherModule_ProvideAppConfigFetcherFactory;
import com.solrotix.pass.fetcher.FetcherModule_ProvideContentAggregatorFactory;
import com.solrotix.pass.fetcher.FetcherModule_ProvideContentDirectFetcherFactory;
import com.solrotix.pass.fetcher.FetcherModule_ProvideFeaturedAggregatorFactory;
import com.solrotix.pass.fetcher.FetcherModule_ProvideFetcherRequestQueueFactory;
import com.solrotix.pass.fetcher.FetcherModule_ProvideFiltersFetcherFactory;
import com.solrotix.pass.fetcher.FetcherModule_ProvideGsonFactory;
import com.solrotix.pass.fetcher.FetcherModule_ProvideHttpStackFactory;
import com.solrotix.pass.fetcher.FetcherModule_ProvideImageCacheFactory;
import com.solrotix.pass.fetcher.FetcherModule_ProvideImageLoaderFactory;
import com.solrotix.pass.fetcher.FetcherModule_ProvideInitializationFetcherFactory;
import com.solrotix.pass.fetcher.FetcherModule_ProvideListingFetcherFactory;
import com.solrotix.pass.fetcher.FetcherModule_ProvideListingsFetcherFactory;
import com.solrotix.pass.fetcher.FetcherModule_ProvideOkHttpClientFactory;
import com.solrotix.pass.fetcher.FetcherModule_ProvidePageFetcherFactory;
import com.solrotix.pass.fetcher.FetcherModule_ProvidePlaybackSessionFetcherFactory;
import com.solrotix.pass.fetcher.FetcherRequestQueue;
import com.solrotix.pass.fetcher.FiltersFetcher;
import com.solrotix.pass.fetcher.InitializationFetcher;
import com.solrotix.pass.fetcher.ListingFetcher;
import com.solrotix.pass.fetcher.ListingsFetcher;
import com.solrotix.pass.fetcher.PageFetcher;
import com.solrotix.pass.fetcher.PlaybackSessionFetcher;
import com.solrotix.pass.login.OnboardingListener;
import com.solrotix.pass.ui.UiModule;
import com.solrotix.pass.ui.UiModule_ProvideCarouselViewFactory;
import com.solrotix.pass.ui.UiModule_ProvideContentRowViewFactory;
import com.solrotix.pass.ui.UiModule_ProvidePageUIBuilderFactory;
import com.solrotix.pass.ui.util.ContentManager;
import com.solrotix.pass.ui.util.ContentManager_Factory;
import com.solrotix.pass.ui.util.PageUIBuilder;
import com.solrotix.pass.utils.Aggregators.ContentAggregator;
import com.solrotix.pass.utils.Aggregators.FeaturedAggregator;
import com.solrotix.pass.views.CarouselView;
import com.solrotix.pass.views.ContentRowView;
import com.google.gson.Gson;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.squareup.okhttp.OkHttpClient;

import dagger.internal.Preconditions;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

public final class DaggerVideoAppComponent implements VideoAppComponent {
  /**
   * Each field is assigned once in initialize and read either by the matching accessor below or by
   * later factories in initialize; fields used only as dependencies (Gson, OkHttpClient,
   * aggregators, filters fetcher, HTTP stack, request queue, image cache, tracking manager) have
   * no public accessor.
   */
  private Provider<Context> provideContextProvider;
  private Provider<VideoCastManager> provideVideoCastManagerProvider;
  private Provider<OkHttpClient> provideOkHttpClientProvider;
  private Provider<Gson> provideGsonProvider;
  private Provider<ListingsFetcher> provideListingsFetcherProvider;
  private Provider<ContentAggregator> provideContentAggregatorProvider;
  private Provider<FiltersFetcher> provideFiltersFetcherProvider;
  private Provider<ContentManager> contentManagerProvider;
  private Provider<HttpStack> provideHttpStackProvider;
  private Provider<FetcherRequestQueue> provideFetcherRequestQueueProvider;
  private Provider<ImageLoader.ImageCache> provideImageCacheProvider;
  private Provider<ImageLoader> provideImageLoaderProvider;
  private Provider<ContentRowView> provideContentRowViewProvider;
  private Provider<FeaturedAggregator> provideFeaturedAggregatorProvider;
  private Provider<CarouselView> provideCarouselViewProvider;
  private Provider<PageUIBuilder> providePageUIBuilderProvider;
  /**
   * Raw Provider for the tracking manager; it is scoped, so the application tracker, video player
   * tracker and comScore tracker factories all receive the same manager instance.
   */
  private Provider provideTrackingManagerProvider;
  private Provider<ApplicationTracker> provideApplicationTrackerProvider;
  private Provider<VideoPlayerTracker> provideVideoPlayerTrackerProvider;
  private Provider<ComScoreTracker> provideComScoreTrackerProvider;
  private Provider<ConvivaTracker> provideConvivaTrackerProvider;
  private Provider<FreeWheelTracker> provideFreeWheelTrackerProvider;
  private Provider<ContentDirectFetcher> provideContentDirectFetcherProvider;
  private Provider<InitializationFetcher> provideInitializationFetcherProvider;
  private Provider<AppConfigFetcher> provideAppConfigFetcherProvider;
  private Provider<ListingFetcher> provideListingFetcherProvider;
  private Provider<PageFetcher> providePageFetcherProvider;
  private Provider<PlaybackSessionFetcher> providePlaybackSessionFetcherProvider;
  private Provider<OnboardingListener> provideOnboardingListenerProvider;

  /**
   * Private so that instances come only from Builder.build, which has already filled every module
   * field; initialize reads those fields directly.
   */
  private DaggerVideoAppComponent(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  /**
   * Order matters: each factory receives the provider objects it depends on when it is created, so
   * a provider must be assigned before any line that passes it on. Moving the OkHttpClient line
   * below the fetcher lines, for example, would hand those factories a null field.
   */
  private void initialize(final Builder builder) {  
    // Context is the root dependency; scoping it means every consumer below shares the single
    // application context from VideoAppModule.provideContext.
    this.provideContextProvider = ScopedProvider.create(VideoAppModule_ProvideContextFactory.create(builder.videoAppModule));
    this.provideVideoCastManagerProvider = ScopedProvider.create(VideoAppModule_ProvideVideoCastManagerFactory.create(builder.videoAppModule, provideContextProvider));
    // Scoped OkHttpClient shared by all the fetchers and, through HttpStack, by the request queue.
    this.provideOkHttpClientProvider = ScopedProvider.create(FetcherModule_ProvideOkHttpClientFactory.create(builder.fetcherModule, provideContextProvider));
    this.provideGsonProvider = ScopedProvider.create(FetcherModule_ProvideGsonFactory.create(builder.fetcherModule));
    this.provideListingsFetcherProvider = ScopedProvider.create(FetcherModule_ProvideListingsFetcherFactory.create(builder.fetcherModule, provideContextProvider, provideOkHttpClientProvider, provideGsonProvider));
    // Unscoped: each get() asks FetcherModule for a ContentAggregator again, while the listings
    // fetcher passed to it is the shared scoped one.
    this.provideContentAggregatorProvider = FetcherModule_ProvideContentAggregatorFactory.create(builder.fetcherModule, provideListingsFetcherProvider);
    this.provideFiltersFetcherProvider = ScopedProvider.create(FetcherModule_ProvideFiltersFetcherFactory.create(builder.fetcherModule, provideContextProvider, provideOkHttpClientProvider, provideGsonProvider));
    // ContentManager comes from its own factory rather than a module method; it is unscoped and
    // takes the aggregator and filters fetcher providers.
    this.contentManagerProvider = ContentManager_Factory.create(provideContentAggregatorProvider, provideFiltersFetcherProvider);
    this.provideHttpStackProvider = ScopedProvider.create(FetcherModule_ProvideHttpStackFactory.create(builder.fetcherModule, provideOkHttpClientProvider));
    this.provideFetcherRequestQueueProvider = ScopedProvider.create(FetcherModule_ProvideFetcherRequestQueueFactory.create(builder.fetcherModule, provideContextProvider, provideHttpStackProvider));
    this.provideImageCacheProvider = ScopedProvider.create(FetcherModule_ProvideImageCacheFactory.create(builder.fetcherModule, provideContextProvider));
    // Trace of the first provideImageLoader call: this scoped provider needs the request queue,
    // which needs Context and HttpStack, which in turn needs OkHttpClient; the image cache needs
    // Context. Each of those is built once and cached, so a second call returns the same
    // ImageLoader without running any factory.
    this.provideImageLoaderProvider = ScopedProvider.create(FetcherModule_ProvideImageLoaderFactory.create(builder.fetcherModule, provideFetcherRequestQueueProvider, provideImageCacheProvider));
    // The content row view, carousel view and page UI builder providers are unscoped, so each
    // request for one of them calls UiModule again.
    this.provideContentRowViewProvider = UiModule_ProvideContentRowViewFactory.create(builder.uiModule, provideContextProvider, provideImageLoaderProvider, provideContentAggregatorProvider, provideFiltersFetcherProvider);
    this.provideFeaturedAggregatorProvider = FetcherModule_ProvideFeaturedAggregatorFactory.create(builder.fetcherModule, provideListingsFetcherProvider);
    this.provideCarouselViewProvider = UiModule_ProvideCarouselViewFactory.create(builder.uiModule, provideContextProvider, provideImageLoaderProvider, provideFeaturedAggregatorProvider);
    this.providePageUIBuilderProvider = UiModule_ProvidePageUIBuilderFactory.create(builder.uiModule, provideContextProvider, contentManagerProvider, provideContentRowViewProvider, provideCarouselViewProvider);
    this.provideTrackingManagerProvider = ScopedProvider.create(TrackingModule_ProvideTrackingManagerFactory.create(builder.trackingModule));
    this.provideApplicationTrackerProvider = ScopedProvider.create(TrackingModule_ProvideApplicationTrackerFactory.create(builder.trackingModule, provideContextProvider, provideTrackingManagerProvider));
    this.provideVideoPlayerTrackerProvider = ScopedProvider.create(TrackingModule_ProvideVideoPlayerTrackerFactory.create(builder.trackingModule, provideContextProvider, provideTrackingManagerProvider));
    // The comScore, Conviva and FreeWheel trackers are unscoped, unlike the application and video
    // player trackers above; of the three, only comScore depends on the shared tracking manager.
    this.provideComScoreTrackerProvider = TrackingModule_ProvideComScoreTrackerFactory.create(builder.trackingModule, provideTrackingManagerProvider);
    this.provideConvivaTrackerProvider = TrackingModule_ProvideConvivaTrackerFactory.create(builder.trackingModule, provideContextProvider);
    this.provideFreeWheelTrackerProvider = TrackingModule_ProvideFreeWheelTrackerFactory.create(builder.trackingModule, provideContextProvider);
    this.provideContentDirectFetcherProvider = ScopedProvider.create(FetcherModule_ProvideContentDirectFetcherFactory.create(builder.fetcherModule, provideContextProvider, provideOkHttpClientProvider, provideGsonProvider));
    this.provideInitializationFetcherProvider = ScopedProvider.create(FetcherModule_ProvideInitializationFetcherFactory.create(builder.fetcherModule, provideContextProvider, provideOkHttpClientProvider, provideGsonProvider));
    this.provideAppConfigFetcherProvider = ScopedProvider.create(FetcherModule_ProvideAppConfigFetcherFactory.create(builder.fetcherModule, provideContextProvider, provideOkHttpClientProvider, provideGsonProvider));
    this.provideListingFetcherProvider = ScopedProvider.create(FetcherModule_ProvideListingFetcherFactory.create(builder.fetcherModule, provideContextProvider, provideOkHttpClientProvider, provideGsonProvider));
    // PageFetcher is the only fetcher left unscoped, so providePageFetcher returns a fresh module
    // result per call while every other fetcher is built once per component.
    this.providePageFetcherProvider = FetcherModule_ProvidePageFetcherFactory.create(builder.fetcherModule, provideContextProvider, provideOkHttpClientProvider, provideGsonProvider);
    this.providePlaybackSessionFetcherProvider = ScopedProvider.create(FetcherModule_ProvidePlaybackSessionFetcherFactory.create(builder.fetcherModule, provideContextProvider, provideOkHttpClientProvider, provideGsonProvider));
    // Scoped listener whose factory pulls the scoped application tracker, so the listener and its
    // tracker are each created once.
    this.provideOnboardingListenerProvider = ScopedProvider.create(VideoAppModule_ProvideOnboardingListenerFactory.create(builder.videoAppModule, provideApplicationTrackerProvider));
  }

  /**
   * The accessors below only delegate to get(); whether a call returns a shared or a new object
   * depends on whether that field was wrapped in ScopedProvider in initialize.
   */
  @Override
  public Context provideContext() {
    return provideContextProvider.get();
  }

  @Override
  public VideoCastManager provideVideoCastManager() {
    return provideVideoCastManagerProvider.get();
  }

  /**
   * Returns a new module result on every call, since this provider is unscoped.
   */
  @Override
  public PageUIBuilder providePageUIBuilder() {
    return providePageUIBuilderProvider.get();
  }

  @Override
  public CarouselView provideCarouselView() {
    return provideCarouselViewProvider.get();
  }

  @Override
  public ContentRowView provideContentRowView() {
    return provideContentRowViewProvider.get();
  }

  @Override
  public ApplicationTracker provideApplicationTracker() {
    return provideApplicationTrackerProvider.get();
  }

  @Override
  public VideoPlayerTracker provideVideoPlayerTracker() {
    return provideVideoPlayerTrackerProvider.get();
  }

  @Override
  public ComScoreTracker provideComScoreTracker() {
    return provideComScoreTrackerProvider.get();
  }

  @Override
  public ConvivaTracker provideConvivaTracker() {
    return provideConvivaTrackerProvider.get();
  }

  @Override
  public FreeWheelTracker provideFreeWheelTracker() {
    return provideFreeWheelTrackerProvider.get();
  }

  @Override
  public ContentDirectFetcher provideContentDirectFetcher() {
    return provideContentDirectFetcherProvider.get();
  }

  @Override
  public InitializationFetcher provideInitializationFetcher() {
    return provideInitializationFetcherProvider.get();
  }

  @Override
  public AppConfigFetcher provideAppConfigFetcher() {
    return provideAppConfigFetcherProvider.get();
  }

  @Override
  public ListingFetcher provideListingFetcher() {
    return provideListingFetcherProvider.get();
  }

  @Override
  public PageFetcher providePageFetcher() {
    return providePageFetcherProvider.get();
  }

  @Override
  public PlaybackSessionFetcher providePlaybackSessionFetcher() {
    return providePlaybackSessionFetcherProvider.get();
  }

  @Override
  public ImageLoader provideImageLoader() {
    return provideImageLoaderProvider.get();
  }

  @Override
  public OnboardingListener provideOnboardingListener() {
    return provideOnboardingListenerProvider.get();
  }

  /**
   * Collects module instances before building. VideoAppModule has no default because it needs the
   * VideoApp, while the other three are created with no-argument constructors when left unset.
   */
  public static final class Builder {
    private VideoAppModule videoAppModule;
    private TrackingModule trackingModule;
    private FetcherModule fetcherModule;
    private UiModule uiModule;
    
    private Builder() {  
    }
    
    /**
     * Throws IllegalStateException if videoAppModule was never set; unset modules get default
     * instances, and a module set explicitly is kept as given.
     */
    public VideoAppComponent build() {  
      if (videoAppModule == null) {
        throw new IllegalStateException(VideoAppModule.class.getCanonicalName() + " must be set");
      }
      if (fetcherModule == null) {
        this.fetcherModule = new FetcherModule();
      }
      if (uiModule == null) {
        this.uiModule = new UiModule();
      }
      if (trackingModule == null) {
        this.trackingModule = new TrackingModule();
      }
      return new DaggerVideoAppComponent(this);
    }
    
    /**
     * Setters reject null through Preconditions.checkNotNull, so an explicit null fails at the
     * call instead of falling back to a default in build; each returns this for chaining.
     */
    public Builder videoAppModule(VideoAppModule videoAppModule) {  
      this.videoAppModule = Preconditions.checkNotNull(videoAppModule);
      return this;
    }
    
    public Builder trackingModule(TrackingModule trackingModule) {  
      this.trackingModule = Preconditions.checkNotNull(trackingModule);
      return this;
    }
    
    public Builder fetcherModule(FetcherModule fetcherModule) {  
      this.fetcherModule = Preconditions.checkNotNull(fetcherModule);
      return this;
    }
    
    public Builder uiModule(UiModule uiModule) {  
      this.uiModule = Preconditions.checkNotNull(uiModule);
      return this;
    }
  }
}
