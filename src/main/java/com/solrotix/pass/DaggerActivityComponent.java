/*
 * Implements ActivityComponent by forwarding every binding to the VideoAppComponent held by its
 * Builder. Call builder(), then videoAppComponent(), then build(). The constructor runs initialize
 * once, which wraps each app component method in a Factory and hands those factories to one
 * MembersInjector per injectable class. After that, each inject call only runs the matching
 * injector on the object passed in. No Factory keeps what it returns, so every get() calls the app
 * component again. A null from that call throws NullPointerException when get() runs, not when the
 * component is built.
 */
package com.solrotix.pass;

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
import com.solrotix.pass.ui.CaptionActivity;
import com.solrotix.pass.ui.CaptionActivity_MembersInjector;
import com.solrotix.pass.ui.CastControllerActivity;
import com.solrotix.pass.ui.CastControllerActivity_MembersInjector;
import com.solrotix.pass.ui.GameActivity;
import com.solrotix.pass.ui.GameActivity_MembersInjector;
import com.solrotix.pass.ui.LoadingActivity;
import com.solrotix.pass.ui.LoadingActivity_MembersInjector;
import com.solrotix.pass.ui.PageActivity;
import com.solrotix.pass.ui.PageActivity_MembersInjector;
import com.solrotix.pass.ui.PlayerActivity;
import com.solrotix.pass.ui.PlayerActivity_MembersInjector;
import com.solrotix.pass.ui.PurchaseActivity;
import com.solrotix.pass.ui.PurchaseActivity_MembersInjector;
import com.solrotix.pass.ui.SelectGameLanguageActivity;
import com.solrotix.pass.ui.SelectGameLanguageActivity_MembersInjector;
import com.solrotix.pass.ui.SelectListingsFilterActivity;
import com.solrotix.pass.ui.SelectListingsFilterActivity_MembersInjector;
import com.solrotix.pass.ui.SettingsActivity;
import com.solrotix.pass.ui.SettingsActivity_MembersInjector;
import com.solrotix.pass.ui.WebViewActivity;
import com.solrotix.pass.ui.WebViewActivity_MembersInjector;
import com.solrotix.pass.ui.WelcomeActivity;
import com.solrotix.pass.ui.WelcomeActivity_MembersInjector;
import com.solrotix.pass.ui.fragments.GameEntitledFragment;
import com.solrotix.pass.ui.fragments.GameEntitledFragment_MembersInjector;
import com.solrotix.pass.ui.fragments.HandheldListFragment;
import com.solrotix.pass.ui.fragments.HandheldListFragment_MembersInjector;
import com.solrotix.pass.ui.fragments.WelcomeFragment;
import com.solrotix.pass.ui.fragments.WelcomeFragment_MembersInjector;
import com.solrotix.pass.ui.util.PageUIBuilder;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Fields hold one provider per app-component method used and one injector per inject overload.
 * They are written only in initialize and never reassigned afterwards.
 */
public final class DaggerActivityComponent implements ActivityComponent {

  /**
   * Injector fields are non-final. They are set before the constructor returns, so no inject
   * method sees them unset.
   */
  private MembersInjector<CaptionActivity> captionActivityMembersInjector;
  /**
   * The ApplicationTracker provider feeds ten injectors. CastControllerActivity, PlayerActivity
   * and the three fragment injectors do not take it.
   */
  private Provider<ApplicationTracker> provideApplicationTrackerProvider;
  /**
   * One shared instance of this provider goes to 13 of the 15 injectors. HandheldListFragment and
   * WelcomeFragment are the two that skip it.
   */
  private Provider<VideoCastManager> provideVideoCastManagerProvider;
  /**
   * Every one of the twelve activity injectors takes this provider, and no fragment injector does.
   */
  private Provider<OnboardingListener> provideOnboardingListenerProvider;
  private MembersInjector<CastControllerActivity> castControllerActivityMembersInjector;
  /**
   * Used by the CastController, Game and Page activity injectors. It is the only input of the
   * HandheldListFragment and WelcomeFragment injectors.
   */
  private Provider<ImageLoader> provideImageLoaderProvider;
  private Provider<ContentDirectFetcher> provideContentDirectFetcherProvider;
  private Provider<InitializationFetcher> provideInitializationFetcherProvider;
  private MembersInjector<GameActivity> gameActivityMembersInjector;
  private Provider<AppConfigFetcher> provideAppConfigFetcherProvider;
  private Provider<ListingFetcher> provideListingFetcherProvider;
  private MembersInjector<LoadingActivity> loadingActivityMembersInjector;
  private Provider<PageUIBuilder> providePageUIBuilderProvider;
  private Provider<PageFetcher> providePageFetcherProvider;
  private MembersInjector<PageActivity> pageActivityMembersInjector;
  /**
   * Only the PlayerActivity and GameEntitledFragment injectors receive the playback session
   * fetcher.
   */
  private Provider<PlaybackSessionFetcher> providePlaybackSessionFetcherProvider;
  /**
   * This and the three tracker providers below are passed to the PlayerActivity injector and to no
   * other.
   */
  private Provider<VideoPlayerTracker> provideVideoPlayerTrackerProvider;
  private Provider<ComScoreTracker> provideComScoreTrackerProvider;
  private Provider<ConvivaTracker> provideConvivaTrackerProvider;
  private Provider<FreeWheelTracker> provideFreeWheelTrackerProvider;
  private MembersInjector<PlayerActivity> playerActivityMembersInjector;
  private MembersInjector<PurchaseActivity> purchaseActivityMembersInjector;
  private MembersInjector<SelectGameLanguageActivity> selectGameLanguageActivityMembersInjector;
  private MembersInjector<SelectListingsFilterActivity>
      selectListingsFilterActivityMembersInjector;
  private MembersInjector<SettingsActivity> settingsActivityMembersInjector;
  private MembersInjector<WebViewActivity> webViewActivityMembersInjector;
  private MembersInjector<WelcomeActivity> welcomeActivityMembersInjector;
  private MembersInjector<GameEntitledFragment> gameEntitledFragmentMembersInjector;
  private MembersInjector<HandheldListFragment> handheldListFragmentMembersInjector;
  private MembersInjector<WelcomeFragment> welcomeFragmentMembersInjector;

  /**
   * Reached only through Builder.build, which has already rejected a missing app component. The
   * assert runs only when JVM assertions are enabled.
   */
  private DaggerActivityComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  /**
   * The Builder constructor is private, so this is the only way for callers to start building a
   * component.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Assignment order matters here. create receives each provider field's current value, so a field
   * still unassigned at that call would be passed as null. A new provider must therefore be
   * assigned above the first injector that uses it.
   */
  private void initialize(final Builder builder) {

    this.provideApplicationTrackerProvider =
        new Factory<ApplicationTracker>() {
          private final VideoAppComponent videoAppComponent;

          {
            // The app component is read from the Builder once, when this Factory is built. Setting
            // a different one on the Builder later does not reach this provider.
            this.videoAppComponent = builder.videoAppComponent;
          }

          @Override
          public ApplicationTracker get() {
            // Each get() calls the app component with no caching in between. A null return throws
            // NullPointerException with this message instead of letting null be injected.
            return Preconditions.checkNotNull(
                videoAppComponent.provideApplicationTracker(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    this.provideVideoCastManagerProvider =
        new Factory<VideoCastManager>() {
          private final VideoAppComponent videoAppComponent;

          {
            this.videoAppComponent = builder.videoAppComponent;
          }

          @Override
          public VideoCastManager get() {
            // This factory keeps nothing between calls. Whether repeated get() calls yield one
            // VideoCastManager depends entirely on what the app component returns.
            return Preconditions.checkNotNull(
                videoAppComponent.provideVideoCastManager(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    this.provideOnboardingListenerProvider =
        new Factory<OnboardingListener>() {
          private final VideoAppComponent videoAppComponent;

          {
            this.videoAppComponent = builder.videoAppComponent;
          }

          @Override
          public OnboardingListener get() {
            return Preconditions.checkNotNull(
                videoAppComponent.provideOnboardingListener(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    // Tracker, cast manager and onboarding listener, in that order, are the three providers that
    // ten of the twelve activity injectors start with.
    this.captionActivityMembersInjector =
        CaptionActivity_MembersInjector.create(
            provideApplicationTrackerProvider,
            provideVideoCastManagerProvider,
            provideOnboardingListenerProvider);

    // Placed after the CaptionActivity injector, which does not need it, but before the
    // CastControllerActivity injector, which does.
    this.provideImageLoaderProvider =
        new Factory<ImageLoader>() {
          private final VideoAppComponent videoAppComponent;

          {
            this.videoAppComponent = builder.videoAppComponent;
          }

          @Override
          public ImageLoader get() {
            return Preconditions.checkNotNull(
                videoAppComponent.provideImageLoader(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    // The image loader takes the tracker's first position. The other two arguments are the same
    // shared providers the CaptionActivity injector gets.
    this.castControllerActivityMembersInjector =
        CastControllerActivity_MembersInjector.create(
            provideImageLoaderProvider,
            provideVideoCastManagerProvider,
            provideOnboardingListenerProvider);

    // This provider reaches five injectors: Game, Player, Settings, Welcome and
    // GameEntitledFragment.
    this.provideContentDirectFetcherProvider =
        new Factory<ContentDirectFetcher>() {
          private final VideoAppComponent videoAppComponent;

          {
            this.videoAppComponent = builder.videoAppComponent;
          }

          @Override
          public ContentDirectFetcher get() {
            return Preconditions.checkNotNull(
                videoAppComponent.provideContentDirectFetcher(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    this.provideInitializationFetcherProvider =
        new Factory<InitializationFetcher>() {
          private final VideoAppComponent videoAppComponent;

          {
            this.videoAppComponent = builder.videoAppComponent;
          }

          @Override
          public InitializationFetcher get() {
            return Preconditions.checkNotNull(
                videoAppComponent.provideInitializationFetcher(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    // Arguments are matched by position. Every argument here has a distinct generic type, so
    // swapping two fails to compile rather than filling the wrong field.
    this.gameActivityMembersInjector =
        GameActivity_MembersInjector.create(
            provideApplicationTrackerProvider,
            provideVideoCastManagerProvider,
            provideOnboardingListenerProvider,
            provideImageLoaderProvider,
            provideContentDirectFetcherProvider,
            provideInitializationFetcherProvider);

    this.provideAppConfigFetcherProvider =
        new Factory<AppConfigFetcher>() {
          private final VideoAppComponent videoAppComponent;

          {
            this.videoAppComponent = builder.videoAppComponent;
          }

          @Override
          public AppConfigFetcher get() {
            return Preconditions.checkNotNull(
                videoAppComponent.provideAppConfigFetcher(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    this.provideListingFetcherProvider =
        new Factory<ListingFetcher>() {
          private final VideoAppComponent videoAppComponent;

          {
            this.videoAppComponent = builder.videoAppComponent;
          }

          @Override
          public ListingFetcher get() {
            return Preconditions.checkNotNull(
                videoAppComponent.provideListingFetcher(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    // The config and listing fetchers follow the shared three. The listing fetcher provider is
    // used again later by the GameEntitledFragment injector.
    this.loadingActivityMembersInjector =
        LoadingActivity_MembersInjector.create(
            provideApplicationTrackerProvider,
            provideVideoCastManagerProvider,
            provideOnboardingListenerProvider,
            provideAppConfigFetcherProvider,
            provideListingFetcherProvider);

    this.providePageUIBuilderProvider =
        new Factory<PageUIBuilder>() {
          private final VideoAppComponent videoAppComponent;

          {
            this.videoAppComponent = builder.videoAppComponent;
          }

          @Override
          public PageUIBuilder get() {
            return Preconditions.checkNotNull(
                videoAppComponent.providePageUIBuilder(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    this.providePageFetcherProvider =
        new Factory<PageFetcher>() {
          private final VideoAppComponent videoAppComponent;

          {
            this.videoAppComponent = builder.videoAppComponent;
          }

          @Override
          public PageFetcher get() {
            return Preconditions.checkNotNull(
                videoAppComponent.providePageFetcher(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    // The image loader comes last here, after the two page providers. In the GameActivity injector
    // it comes straight after the shared three.
    this.pageActivityMembersInjector =
        PageActivity_MembersInjector.create(
            provideApplicationTrackerProvider,
            provideVideoCastManagerProvider,
            provideOnboardingListenerProvider,
            providePageUIBuilderProvider,
            providePageFetcherProvider,
            provideImageLoaderProvider);

    this.providePlaybackSessionFetcherProvider =
        new Factory<PlaybackSessionFetcher>() {
          private final VideoAppComponent videoAppComponent;

          {
            this.videoAppComponent = builder.videoAppComponent;
          }

          @Override
          public PlaybackSessionFetcher get() {
            return Preconditions.checkNotNull(
                videoAppComponent.providePlaybackSessionFetcher(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    this.provideVideoPlayerTrackerProvider =
        new Factory<VideoPlayerTracker>() {
          private final VideoAppComponent videoAppComponent;

          {
            this.videoAppComponent = builder.videoAppComponent;
          }

          @Override
          public VideoPlayerTracker get() {
            return Preconditions.checkNotNull(
                videoAppComponent.provideVideoPlayerTracker(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    this.provideComScoreTrackerProvider =
        new Factory<ComScoreTracker>() {
          private final VideoAppComponent videoAppComponent;

          {
            this.videoAppComponent = builder.videoAppComponent;
          }

          @Override
          public ComScoreTracker get() {
            return Preconditions.checkNotNull(
                videoAppComponent.provideComScoreTracker(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    this.provideConvivaTrackerProvider =
        new Factory<ConvivaTracker>() {
          private final VideoAppComponent videoAppComponent;

          {
            this.videoAppComponent = builder.videoAppComponent;
          }

          @Override
          public ConvivaTracker get() {
            return Preconditions.checkNotNull(
                videoAppComponent.provideConvivaTracker(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    this.provideFreeWheelTrackerProvider =
        new Factory<FreeWheelTracker>() {
          private final VideoAppComponent videoAppComponent;

          {
            this.videoAppComponent = builder.videoAppComponent;
          }

          @Override
          public FreeWheelTracker get() {
            return Preconditions.checkNotNull(
                videoAppComponent.provideFreeWheelTracker(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    // The widest injector, with nine providers. It takes all four player trackers but not the
    // ApplicationTracker, and the shared cast manager and onboarding listener come last.
    this.playerActivityMembersInjector =
        PlayerActivity_MembersInjector.create(
            providePlaybackSessionFetcherProvider,
            provideContentDirectFetcherProvider,
            provideInitializationFetcherProvider,
            provideVideoPlayerTrackerProvider,
            provideComScoreTrackerProvider,
            provideConvivaTrackerProvider,
            provideFreeWheelTrackerProvider,
            provideVideoCastManagerProvider,
            provideOnboardingListenerProvider);

    // The Purchase, SelectGameLanguage, SelectListingsFilter and WebView activity injectors take
    // only the three shared providers.
    this.purchaseActivityMembersInjector =
        PurchaseActivity_MembersInjector.create(
            provideApplicationTrackerProvider,
            provideVideoCastManagerProvider,
            provideOnboardingListenerProvider);

    this.selectGameLanguageActivityMembersInjector =
        SelectGameLanguageActivity_MembersInjector.create(
            provideApplicationTrackerProvider,
            provideVideoCastManagerProvider,
            provideOnboardingListenerProvider);

    this.selectListingsFilterActivityMembersInjector =
        SelectListingsFilterActivity_MembersInjector.create(
            provideApplicationTrackerProvider,
            provideVideoCastManagerProvider,
            provideOnboardingListenerProvider);

    // Same shared three as above, plus the content-direct fetcher as a fourth argument.
    this.settingsActivityMembersInjector =
        SettingsActivity_MembersInjector.create(
            provideApplicationTrackerProvider,
            provideVideoCastManagerProvider,
            provideOnboardingListenerProvider,
            provideContentDirectFetcherProvider);

    this.webViewActivityMembersInjector =
        WebViewActivity_MembersInjector.create(
            provideApplicationTrackerProvider,
            provideVideoCastManagerProvider,
            provideOnboardingListenerProvider);

    // Adds the page, initialization and content-direct fetchers to the shared three, for six
    // providers in all.
    this.welcomeActivityMembersInjector =
        WelcomeActivity_MembersInjector.create(
            provideApplicationTrackerProvider,
            provideVideoCastManagerProvider,
            provideOnboardingListenerProvider,
            providePageFetcherProvider,
            provideInitializationFetcherProvider,
            provideContentDirectFetcherProvider);

    // The only fragment injector with fetchers. It receives the cast manager but neither the
    // ApplicationTracker nor the onboarding listener.
    this.gameEntitledFragmentMembersInjector =
        GameEntitledFragment_MembersInjector.create(
            provideListingFetcherProvider,
            provideVideoCastManagerProvider,
            providePlaybackSessionFetcherProvider,
            provideInitializationFetcherProvider,
            provideContentDirectFetcherProvider);

    // Like the WelcomeFragment injector below, this one depends on the image loader alone.
    this.handheldListFragmentMembersInjector =
        HandheldListFragment_MembersInjector.create(provideImageLoaderProvider);

    this.welcomeFragmentMembersInjector =
        WelcomeFragment_MembersInjector.create(provideImageLoaderProvider);
  }

  /**
   * Each inject overload only delegates to the injector built in initialize. The same injector and
   * providers are reused for every instance of that class.
   */
  @Override
  public void inject(CaptionActivity activity) {
    captionActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(CastControllerActivity activity) {
    castControllerActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(GameActivity activity) {
    gameActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(LoadingActivity activity) {
    loadingActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(PageActivity activity) {
    pageActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(PlayerActivity activity) {
    // The providers passed to this injector hold no values between calls. Injecting a second
    // PlayerActivity reaches the app component again rather than reusing what the first one got.
    playerActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(PurchaseActivity activity) {
    purchaseActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(SelectGameLanguageActivity activity) {
    selectGameLanguageActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(SelectListingsFilterActivity activity) {
    selectListingsFilterActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(SettingsActivity activity) {
    settingsActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(WebViewActivity activity) {
    webViewActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(WelcomeActivity activity) {
    welcomeActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(GameEntitledFragment entitledFragment) {
    // Fragment overloads follow the same delegation as the activity ones, using the fragment
    // injectors built at the end of initialize.
    gameEntitledFragmentMembersInjector.injectMembers(entitledFragment);
  }

  @Override
  public void inject(HandheldListFragment handheldListFragment) {
    handheldListFragmentMembersInjector.injectMembers(handheldListFragment);
  }

  @Override
  public void inject(WelcomeFragment welcomeFragment) {
    welcomeFragmentMembersInjector.injectMembers(welcomeFragment);
  }

  /**
   * Holds the single required input. build can be called more than once, and each call makes a new
   * component sharing the same app component.
   */
  public static final class Builder {
    private VideoAppComponent videoAppComponent;

    private Builder() {}

    public ActivityComponent build() {
      // Checked here because calling the setter is not enforced elsewhere. A missing app component
      // fails at build with the class's canonical name in the message, not later inside a Factory.
      if (videoAppComponent == null) {
        throw new IllegalStateException(
            VideoAppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerActivityComponent(this);
    }

    public Builder videoAppComponent(VideoAppComponent videoAppComponent) {
      // Null is rejected at once with NullPointerException, so the check in build only catches a
      // setter that was never called.
      this.videoAppComponent = Preconditions.checkNotNull(videoAppComponent);
      return this;
    }
  }
}
