/*
 * Shows one content page, either the home page or a product page, in a page container built by
 * PageUIBuilder, with a nav drawer of product pages and a quick-return toolbar that follows
 * scrolling. onStart registers this activity and the builder on the default EventBus and starts a
 * fetch, results arrive as Page or PassError events on the main thread, and onStop unregisters
 * both. Each built page fades in and schedules a refetch two minutes later, which window focus
 * loss cancels and focus gain reschedules. Item clicks open GameActivity; on a handset, carousel
 * clicks first run a cover animation that onResume reverses.
 */
package com.solrotix.pass.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.android.volley.toolbox.ImageLoader;
import com.solrotix.pass.DaggerActivityComponent;
import com.solrotix.pass.R;
import com.solrotix.pass.VideoApp;
import com.solrotix.pass.event.HandsetRowAnimationComplete;
import com.solrotix.pass.event.NavDrawerProductSelectedEvent;
import com.solrotix.pass.fetcher.PageFetcher;
import com.solrotix.pass.model.Listings;
import com.solrotix.pass.model.Page;
import com.solrotix.pass.model.PassError;
import com.solrotix.pass.ui.util.HandsetPageUIBuilder;
import com.solrotix.pass.ui.util.PageUIBuilder;
import com.solrotix.pass.utils.AppConfigUtils;
import com.solrotix.pass.utils.LogUtils;
import com.solrotix.pass.utils.ResourceUtils;
import com.solrotix.pass.views.CarouselView;
import com.solrotix.pass.views.ContentRowView;
import com.solrotix.pass.views.ObservableScrollView;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import static com.solrotix.pass.utils.LogUtils.LOGD;
import static com.solrotix.pass.utils.LogUtils.LOGE;

public class PageActivity extends BaseInjectActivity implements ObservableScrollView.Callbacks {

    private static final String TAG = LogUtils.makeLogTag(PageActivity.class);

    /**
     * Intent extra naming the page to show; when it is missing or empty, the configured home page
     * id is used instead.
     */
    public static final String EXTRA_PAGE_ID = "extra_page_id";
    /**
     * Intent extra with a product page query; any non-empty value makes this launch a deep link.
     */
    public static final String EXTRA_QUERY_PARAMS = "extra_query_params";
    /**
     * Matched case-insensitively against page names, and sent to GameActivity as the page name for
     * any casing of the home page.
     */
    public static final String HOME_PAGE = "home";

    /**
     * Type of the bucket, matched case-insensitively, whose content references become the drawer's
     * product rows.
     */
    private static final String NAV_BUCKET = "nav";
    /**
     * Milliseconds of the page fade-in, and also the shortest time a hidden page stays hidden
     * before it fades back in.
     */
    private static final int PAGE_ALPHA_ANIMATION_TIME = 500;

    /**
     * 120000 ms, so the current page is refetched every two minutes while the window has focus.
     */
    private static final int FEATURED_PAGE_REFRESH_INTERVAL = 120000;

    @Inject PageFetcher mPageFetcher;
    @Inject ImageLoader mImageLoader;
    @Inject PageUIBuilder mPageUIBuilder;

    @Bind(R.id.page_container) LinearLayout mPageContainer;
    @Bind(R.id.drawer_layout) DrawerLayout mDrawerLayout;
    @Bind(R.id.list_drawer) ListView mNavDrawerListView;
    @Nullable @Bind(R.id.activity_page_scroll_container) ObservableScrollView mScrollView;
    @Nullable @Bind(R.id.toolbar_placeholder) View mToolbarPlaceholder;
    @Nullable @Bind(R.id.toolbar_container) View mToolbarContainer;
    @Nullable @Bind(R.id.page_drawer_cover_transparent) View mPageDrawerCoverTransparent;
    @Nullable @Bind(R.id.page_drawer_cover) View mPageDrawerCover;

    /**
     * Waits until scroll positions stop changing, then snaps a half-shown toolbar fully in or out.
     */
    private ScrollSettleHandler mScrollSettleHandler = new ScrollSettleHandler();
    /**
     * Created in onCreate; the page refresh is posted on it and removed from it.
     */
    private Handler mRefreshHandler;

    private String mPageId;
    private String mQueryParams;
    /**
     * True from onCreate until the first page event of a deep link, which triggers the product
     * fetch and clears it.
     */
    private boolean mDeepLink;

    /**
     * While paused, error events and item clicks are ignored.
     */
    private boolean mIsPaused;

    /**
     * Largest valid scroll position, the scroll range minus the view height, cached on each layout
     * pass.
     */
    private int mMaxScrollY;
    private int mQuickReturnHeight;
    /**
     * Lowest raw toolbar position seen while offscreen; a returning toolbar is measured from it.
     */
    private int mMinRawY = 0;

    private static final int STATE_OFFSCREEN = 1;
    private static final int STATE_ONSCREEN = 0;
    private static final int STATE_RETURNING= 2;
    private int mState = STATE_ONSCREEN;

    /**
     * Drawer row: 0 is the page from the intent, and k is mDrawerNavigationItems.get(k - 1).
     */
    private int mNavItemSelectedIndex = 0;
    /**
     * Filled from the nav bucket of a home page and null until one arrives; the drawer click and
     * deep-link code read it.
     */
    private List<Page.PageItem.Bucket.ContentReference> mDrawerNavigationItems;
    private Page mPage;

    private boolean mWaitingForFocus = false;

    /**
     * Time of the last hidePageContainer in ms, where 0 means no hide is waiting for a fade-in.
     */
    private long mPageHideTime = 0L;
    /**
     * Whether the next page event is reported to the tracker; it is set on pause, on a drawer pick
     * and after the deep-link hop, and cleared by each page event.
     */
    private boolean mTrackPage = true;
    /**
     * Passed as true only to the first home-page tracking call of this activity instance.
     */
    private boolean mAppLaunch = true;

    @Override void configureComponent() {
        // Builds the activity component on top of the application's component and fills the
        // @Inject fields.
        DaggerActivityComponent.builder()
                .videoAppComponent(((VideoApp) getApplication()).videoAppComponent())
                .build()
                .inject(this);
    }

    @Override int getLayoutId() {
        return R.layout.activity_page;
    }

    @Override boolean trackLifecycleExit() {
        return true;
    }

    @Override boolean trackLifecycleEnter() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setSupportActionBar(mToolBar);
        setToolBarTitle(R.string.app_title);
        setSupportActionBar(mToolBar);

        mRefreshHandler = new Handler();

        // The page id is read once here, so a later intent does not change it for this instance.
        String pageId = getIntent().getStringExtra(EXTRA_PAGE_ID);

        if (TextUtils.isEmpty(pageId)) {
            pageId = AppConfigUtils.getHomePageId();
        }
        mPageId = pageId;
        mQueryParams = getIntent().getStringExtra(EXTRA_QUERY_PARAMS);

        if (!TextUtils.isEmpty(mQueryParams)) {
            mDeepLink = true;
        }

        // Does nothing when the layout has no scroll view.
        setUpQuickReturnToolbar();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        // The builder receives bus events too; onStop unregisters both to balance these calls.
        EventBus.getDefault().register(mPageUIBuilder);

        // Refetches on every start, so returning from another activity reloads the current
        // selection.
        fetchData();
        // The first focus gain after a start skips rescheduling the refresh; the page event from
        // this fetch schedules it.
        mWaitingForFocus = true;
    }

    @Override
    protected void onResume() {
        // Reverses a finished carousel cover before the page is shown again.
        hideCarouselTransitionViews();
        if (mPageUIBuilder != null) {
            mPageUIBuilder.displayCarouselText();
            mPageUIBuilder.startCarouselScrolling();
        }
        super.onResume();
        mIsPaused = false;
        // Restores the checked drawer row, which may have changed through a drawer pick or a deep
        // link.
        mNavDrawerListView.setItemChecked(mNavItemSelectedIndex, true);
    }

    @Override
    protected void onPause() {
        LOGD(TAG, "On Pause");
        mIsPaused = true;
        // Makes the first page received after coming back count as a new view for tracking.
        mTrackPage = true;
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().unregister(mPageUIBuilder);
        if (mPageUIBuilder != null) {
            mPageUIBuilder.stopCarouselScrolling();
        }
    }

    /**
     * During a deep link the home page is fetched first for its nav items; otherwise the drawer
     * row selects the page, for example row 2 fetches the product page for
     * mDrawerNavigationItems.get(1).
     */
    private void fetchData() {
        if (mDeepLink) {
            mPageFetcher.fetchPageData(AppConfigUtils.getHomePageId());
        } else {
            if (mNavItemSelectedIndex == 0) {
                mPageFetcher.fetchPageData(mPageId);
            } else {
                mPageFetcher.fetchProductPageData(mDrawerNavigationItems.get(mNavItemSelectedIndex - 1));
            }
        }
    }

    public void onEventMainThread(Page page) {
        // The default bus is shared, so the welcome page's Page events reach this method too and
        // are ignored.
        if (!page.getPageName().equals(WelcomeActivity.PAGE_NAME)) {
            LOGD(TAG, "Page Event Received");
            mPage = page;

            if (mPage.getPageName().equalsIgnoreCase(HOME_PAGE)) {
                // Only home pages refresh the drawer items; product pages keep the list from the
                // last home page.
                storeNavigationItems();
                setToolBarTitle(R.string.app_title);

                if (mTrackPage) {
                    // The home page of a deep link is not tracked, because it only supplies nav
                    // items.
                    if (!mDeepLink) {
                        mApplicationTracker.trackHomePage(mAppLaunch);
                        mAppLaunch = false;
                    }
                }
            } else {
                setToolBarTitle(mPage.getPageName());

                if (mTrackPage) {
                    mApplicationTracker.trackProductPage(mPage.getPageName());
                }
            }

            mTrackPage = false;
            hideError();

            // The home page of a deep link only gives the navigation items and is not built: its
            // rows' results, keyed by row index, would land in the product page's rows. The
            // product fetch replaces it and is tracked.
            if (mDeepLink) {
                mPageFetcher.fetchProductPageData(mQueryParams);
                mDeepLink = false;
                mTrackPage = true;
            } else {
                mPageUIBuilder.buildPage(this, page, mImageLoader);
                displayPageContainer();
                // Any pending refresh is removed first, so each page event leaves exactly one
                // refresh queued.
                mRefreshHandler.removeCallbacks(mRefreshRunnable);
                mRefreshHandler.postDelayed(mRefreshRunnable, FEATURED_PAGE_REFRESH_INTERVAL);
                // Non-empty query params here mean the product page of a deep link just arrived,
                // so the drawer selection follows it once and the params are then cleared.
                if (!TextUtils.isEmpty(mQueryParams)) {
                    setNavItemFromDeepLink();
                }
            }
        }
    }

    /**
     * LISTING and UPDATE_CONTENT_PROGRESS errors leave the page visible; every other reason hides
     * the page and shows a message, the network message for NETWORK and the generic one for the
     * rest.
     */
    public void onEventMainThread(PassError passError) {
        if (!mIsPaused) {
            LOGE(TAG, "Received Error: " + passError.getErrorReason());
            if (passError.getErrorReason() != PassError.ErrorReason.LISTING
                    && passError.getErrorReason() != PassError.ErrorReason.UPDATE_CONTENT_PROGRESS) {
                hidePageContainer();

                if (passError.getErrorReason() == PassError.ErrorReason.NETWORK) {
                    showError(R.string.error_network_unavailable);
                } else if (passError.getErrorReason() == PassError.ErrorReason.APP_CONFIG) {
                    showError(R.string.error_generic);
                } else if (passError.getErrorReason() == PassError.ErrorReason.PAGE) {
                    showError(R.string.error_generic);
                } else {
                    showError(R.string.error_generic);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Fast repeat taps are reported as handled without doing anything.
        boolean isHandled = true;

        if (isNotAFastClick()) {
            super.onOptionsItemSelected(item);

            // The builder gets the first chance at the item; only items it leaves unhandled reach
            // the settings check.
            if (!mPageUIBuilder.onOptionsItemSelected(item)) {
                switch (item.getItemId()) {
                    case R.id.settings_menu_item:
                        LOGD(TAG, "Settings Pressed");
                        Intent settingsIntent = new Intent(this, SettingsActivity.class);
                        startActivity(settingsIntent);
                        break;
                    default:
                        isHandled = false;
                        break;
                }
            }
        }

        return isHandled;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_menu, menu);
        return true;
    }

    @OnClick(R.id.toolbar_title) public void onToolbarTitleClicked() {
        // Consumes title clicks; no action taken
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        mPageUIBuilder.onConfigurationChanged(configuration);
    }

    public void onEvent(CarouselView.CarouselItemClicked carouselItemClicked) {
        handleItemClick(carouselItemClicked.itemClicked, carouselItemClicked.touchPoint, true);
    }

    public void onEvent(ContentRowView.ContentRowItemClicked contentRowItemClicked) {
        handleItemClick(contentRowItemClicked.itemClicked, contentRowItemClicked.touchPoint, false);
    }

    /**
     * The row's own animation has already played, so the game opens with a plain fade.
     */
    public void onEvent(HandsetRowAnimationComplete handsetRowAnimationComplete) {
        startGameActivity(handsetRowAnimationComplete.listing, null);
    }

    /**
     * On tablets every click animates from the touch point; on handsets carousel clicks run the
     * cover animation and row clicks open the game directly.
     */
    private void handleItemClick(final Listings.Listing listing, Point touchPoint, boolean isCarouselClick) {
        if (isNotAFastClick() && !mIsPaused) {
            if (ResourceUtils.isDeviceTablet(this)) {
                startGameActivity(listing, touchPoint);
            } else {
                if (isCarouselClick) {
                    startCarouselTransition(listing);
                } else {
                    startGameActivity(listing, null);
                }
            }
        }
    }

    /**
     * A null touch point picks the plain intent and fade transition; otherwise the tablet intent
     * is used, which animates itself.
     */
    private void startGameActivity(Listings.Listing listing, Point touchPoint) {
        Intent intent;
        if (touchPoint == null) {
            intent = GameActivity.getIntent(this, listing);
        } else {
            intent = GameActivity.getTabletAnimIntent(this, listing, touchPoint);
        }
        // A page named "Home" in any casing is sent as "home"; other names are sent unchanged.
        intent.putExtra(GameActivity.EXTRA_PAGE_NAME, mPage.getPageName().equalsIgnoreCase(HOME_PAGE)
                ? HOME_PAGE
                : mPage.getPageName());
        startActivity(intent);
        if (touchPoint == null) {
            overridePendingTransition(R.anim.quick_fade_in, R.anim.quick_delay);
        } else {
            // No need for pending transition here since tablet has custom shared view animation
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Stops the refresh so the page does not reload mid-animation, grows the cover from scaleY 0
     * to 1 over 400 ms, then shows the transparent cover and opens the game.
     */
    private void startCarouselTransition(final Listings.Listing listing) {
        mRefreshHandler.removeCallbacks(mRefreshRunnable);
        mPageDrawerCover.setScaleY(0.0f);
        mPageDrawerCover.setVisibility(View.VISIBLE);
        mPageDrawerCover.animate().scaleY(1.0f).setDuration(400).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The visible transparent cover also makes isGameActivityOpening true, which
                // blocks back presses until onResume fades it out.
                mPageDrawerCoverTransparent.setVisibility(View.VISIBLE);
                mPageDrawerCoverTransparent.setAlpha(1.0f);
                startGameActivity(listing, null);
            }
        });
        mPageUIBuilder.animateAwayCarouselText();
    }

    /**
     * A cover at scaleY 1 means a carousel transition finished, so it shrinks over 400 ms and the
     * transparent cover fades out over 200 ms; otherwise both are reset at once.
     */
    private void hideCarouselTransitionViews() {
        if (mPageDrawerCover != null) {
            // Check to see if the carousel cover is visible.  If it's not, hide and return
            if (mPageDrawerCover.getScaleY() == 1.0f) {
                if (mPageDrawerCoverTransparent != null) {
                    mPageDrawerCoverTransparent.setVisibility(View.VISIBLE);
                }
                mPageDrawerCover.animate().scaleY(0.0f).setDuration(400).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mPageDrawerCoverTransparent.setAlpha(1.0f);
                        mPageDrawerCoverTransparent.animate().alpha(0.0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mPageDrawerCoverTransparent.setVisibility(View.GONE);
                            }
                        });
                    }
                });
                mPageUIBuilder.animateInCarouselText();
            } else {
                if (mPageDrawerCoverTransparent != null) {
                    mPageDrawerCoverTransparent.setVisibility(View.GONE);
                }
                mPageDrawerCover.setScaleY(0.0f);
            }
        }
    }

    /**
     * With n drawer items, row 0 is the intent's page, rows 1 to n are products, row n + 1 opens
     * settings, and other rows do nothing. Repeated taps and reselecting the current row are
     * ignored, but the drawer always closes. This needs a home page to have set
     * mDrawerNavigationItems.
     */
    @OnItemClick(R.id.list_drawer) public void onNavDrawerItemClicked(int position) {
        if (isNotAFastClick() && mNavItemSelectedIndex != position) {
            if (position ==  mDrawerNavigationItems.size() + 1) {
                Intent settingsIntent = new Intent(this, SettingsActivity.class);
                startActivity(settingsIntent);
            } else if (position <= mDrawerNavigationItems.size()) {
                mTrackPage = true;
                EventBus.getDefault().post(new NavDrawerProductSelectedEvent());
                mNavItemSelectedIndex = position;
                // Hides the old content right away and records the time that displayPageContainer
                // measures from.
                hidePageContainer();
                fetchData();
            }
        }
        mDrawerLayout.closeDrawers();
    }

    @OnClick(R.id.view_error_retry) public void onRetryClicked() {
        if (isNotAFastClick()) {
            LOGD(TAG, "Retrying...");
            fetchData();
        }
    }

    /**
     * Keeps a hidden page hidden for at least 500 ms. For example, a page hidden 200 ms ago fades
     * in after 300 ms more, and only if no error view appeared meanwhile.
     */
    private void displayPageContainer() {
        if (mPageHideTime != 0L) {
            long currentTime  = System.currentTimeMillis();
            long timePageHidden = currentTime - mPageHideTime;

            if (timePageHidden < PAGE_ALPHA_ANIMATION_TIME) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Only fade the page in if the error view isn't showing
                        if (mErrorView.getVisibility() != View.VISIBLE) {
                            fadeInPage();
                        }
                    }
                }, PAGE_ALPHA_ANIMATION_TIME - timePageHidden);
            } else {
                fadeInPage();
            }
            mPageHideTime = 0L;
        } else {
            fadeInPage();
        }
    }

    private void hidePageContainer() {
        // Cancels a running fade-in so the alpha stays at 0.
        mPageContainer.animate().cancel();
        mPageContainer.setAlpha(0f);
        mPageHideTime = System.currentTimeMillis();
    }

    private void fadeInPage() {
        mPageContainer.animate()
                .alpha(1.f)
                .setDuration(PAGE_ALPHA_ANIMATION_TIME)
                .start();
    }

    /**
     * Uses the first nav bucket only; if a page has none, the previous list is kept.
     */
    private void storeNavigationItems() {
        for (Page.PageItem.Bucket bucket : mPage.getBuckets()) {
            if (bucket.getType().equalsIgnoreCase(NAV_BUCKET)) {
                mDrawerNavigationItems = bucket.getContentReferences();
                break;
            }
        }
    }

    private void setUpQuickReturnToolbar() {
        if (mScrollView != null) {
            mScrollView.setCallbacks(this);
            ViewTreeObserver vto = mScrollView.getViewTreeObserver();
            // The listener is never removed, so it runs after every layout pass and the cached
            // bounds follow content changes.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Sync the toolbar with the current scroll position and cache the scroll bounds
                    PageActivity.this.onScrollChanged(mScrollView.getScrollY());

                    mMaxScrollY = mScrollView.computeVerticalScrollRange()
                            - mScrollView.getHeight();
                    mQuickReturnHeight = mToolbarContainer.getHeight();
                }
            });
        }
    }

    /**
     * rawY is where the toolbar would be if it scrolled with the content. Adding scrollY turns the
     * screen offset into a translation inside the scrolled content. Example with height 100 and
     * minimum -1000: scrolling back up 30 px gives rawY -970 and offset -70, showing 30 px of
     * toolbar, which is pinned once fully shown.
     */
    @Override
    public void onScrollChanged(int scrollY) {
        // Clamps overscroll past the bottom so bouncing does not move the toolbar.
        scrollY = Math.min(mMaxScrollY, scrollY);

        mScrollSettleHandler.onScroll(scrollY);

        int rawY = mToolbarPlaceholder.getTop() - scrollY;
        int translationY = 0;

        switch (mState) {
            case STATE_OFFSCREEN:
                if (rawY <= mMinRawY) {
                    mMinRawY = rawY;
                } else {
                    mState = STATE_RETURNING;
                }
                translationY = rawY;
                break;

            case STATE_ONSCREEN:
                if (rawY < -mQuickReturnHeight) {
                    mState = STATE_OFFSCREEN;
                    mMinRawY = rawY;
                }
                translationY = rawY;
                break;

            case STATE_RETURNING:
                translationY = (rawY - mMinRawY) - mQuickReturnHeight;
                if (translationY > 0) {
                    translationY = 0;
                    mMinRawY = rawY - mQuickReturnHeight;
                }

                if (rawY > 0) {
                    mState = STATE_ONSCREEN;
                    translationY = rawY;
                }

                if (translationY < -mQuickReturnHeight) {
                    mState = STATE_OFFSCREEN;
                    mMinRawY = rawY;
                }
                break;
        }

        // Cancels any settle animation so the position set here wins.
        mToolbarContainer.animate().cancel();
        mToolbarContainer.setTranslationY(translationY + scrollY);
    }

    @Override
    public void onDownMotionEvent() {
        mScrollSettleHandler.setSettleEnabled(false);
    }

    /**
     * Re-enables settling and sends the current position, so a snap can happen 100 ms after the
     * finger lifts even without further scrolling.
     */
    @Override
    public void onUpOrCancelMotionEvent() {
        mScrollSettleHandler.setSettleEnabled(true);
        mScrollSettleHandler.onScroll(mScrollView.getScrollY());
    }

    /**
     * Each new scroll position restarts a 100 ms timer; when it fires, only a returning toolbar is
     * snapped.
     */
    private class ScrollSettleHandler extends Handler {
        private static final int SETTLE_DELAY_MILLIS = 100;

        /**
         * Integer.MIN_VALUE means no position is pending, so the first scroll always restarts the
         * timer.
         */
        private int mSettledScrollY = Integer.MIN_VALUE;
        private boolean mSettleEnabled;

        public void onScroll(int scrollY) {
            if (mSettledScrollY != scrollY) {
                // Clear any pending messages and post delayed
                removeMessages(0);
                sendEmptyMessageDelayed(0, SETTLE_DELAY_MILLIS);
                mSettledScrollY = scrollY;
            }
        }

        public void setSettleEnabled(boolean settleEnabled) {
            mSettleEnabled = settleEnabled;
        }

        @Override
        public void handleMessage(Message msg) {
            // Handle the scroll settle.
            if (STATE_RETURNING == mState && mSettleEnabled) {
                int destTranslationY;
                // The hidden part of the toolbar is scroll position minus translation. For
                // example, with height 100 and scroll 1000, a translation of 960 hides 40, which
                // snaps fully in, while a translation of 930 hides 70, which snaps out.
                if (mSettledScrollY - mToolbarContainer.getTranslationY() > mQuickReturnHeight / 2) {
                    mState = STATE_OFFSCREEN;
                    destTranslationY = Math.max(
                            mSettledScrollY - mQuickReturnHeight, mToolbarPlaceholder.getTop());
                } else {
                    destTranslationY = mSettledScrollY;
                }

                // Recomputes the minimum to match the snapped position, so the next scroll event
                // continues from it.
                mMinRawY = mToolbarPlaceholder.getTop() - mQuickReturnHeight - destTranslationY;
                mToolbarContainer.animate().translationY(destTranslationY);
            }
            // Clears the pending position, so a later scroll to the same position still restarts
            // the timer.
            mSettledScrollY = Integer.MIN_VALUE; // reset
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the builder's drawer, and it is ignored while a game activity is
        // opening.
        if (mPageUIBuilder.isDrawerOpen()) {
            mPageUIBuilder.closeDrawer();
        } else if (!isGameActivityOpening()) {
            super.onBackPressed();
        }
    }

    private boolean isCarouselItemAnimating() {
        return mPageDrawerCoverTransparent != null && mPageDrawerCoverTransparent.getVisibility() == View.VISIBLE;
    }

    private boolean isGameActivityOpening() {
        return isCarouselItemAnimating() ||
                (mPageUIBuilder instanceof HandsetPageUIBuilder &&
                        ((HandsetPageUIBuilder) mPageUIBuilder).isHandsetListItemAnimating());
    }

    /**
     * Refetches whatever the drawer currently selects, through fetchData.
     */
    private Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            LOGD(TAG, "Refreshing Page Data");
            fetchData();
        }
    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            onFocused();
        } else {
            // Losing focus, for example behind a dialog or another activity, stops the refresh.
            mRefreshHandler.removeCallbacks(mRefreshRunnable);
        }
    }

    private void onFocused() {
        if (mWaitingForFocus) {
            mWaitingForFocus = false;
        } else {
            mRefreshHandler.removeCallbacks(mRefreshRunnable);
            mRefreshHandler.postDelayed(mRefreshRunnable, FEATURED_PAGE_REFRESH_INTERVAL);
        }
    }

    /**
     * Matches the deep-link query against each nav item's product URL by requiring the same number
     * of parameter names and equal first values per name, in any order. For example, a=1&b=2
     * matches b=2&a=1 at list index 2, which selects row 3. With no match, row 0 is unchecked.
     */
    private void setNavItemFromDeepLink() {
        // Parse query
        Uri queryUri = Uri.parse(AppConfigUtils.buildProductPageUrl(mQueryParams));
        Set<String> queryParams = queryUri.getQueryParameterNames();

        // Iterate all of the nav item products
        for (Page.PageItem.Bucket.ContentReference navItem : mDrawerNavigationItems) {
            boolean isNavItemSelected = true;

            // Parse nav item product query
            Uri navItemUri = Uri.parse(AppConfigUtils.buildProductPageUrl(navItem));
            Set<String> navItemParams = navItemUri.getQueryParameterNames();

            // Check to see if they have the same number of query params
            if (queryParams.size() != navItemParams.size()) {
                continue;
            }

            // Check if the query params match the nav product params
            for (String queryParam : queryParams) {
                if (!navItemParams.contains(queryParam) || !TextUtils.equals(queryUri.getQueryParameter(queryParam), navItemUri.getQueryParameter(queryParam))) {
                    isNavItemSelected = false;
                    break;
                }
            }

            if (isNavItemSelected) {
                mNavItemSelectedIndex = mDrawerNavigationItems.indexOf(navItem) + 1;
                mNavDrawerListView.setItemChecked(mNavItemSelectedIndex, true);
                break;
            }
        }

        // If no nav item was selected, uncheck the home page nav item
        if (mNavItemSelectedIndex == 0) {
            mNavDrawerListView.setItemChecked(mNavItemSelectedIndex, false);
        }
        // Clearing the params stops later page events from redoing this match.
        mQueryParams = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // UI state is saved and restored only through the builder.
        mPageUIBuilder.saveUIState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle outState) {
        super.onRestoreInstanceState(outState);
        mPageUIBuilder.restoreUIState(outState);
    }
}
