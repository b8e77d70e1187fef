/*
 * Shows one listing's game page and decides, for the current user, whether to show the entitled
 * view, an upsell or a login screen. The listing arrives as JSON in the launch intent and fills
 * the header views. Each resume re-checks sign-in state and either hosts the onboarding fragment
 * or starts an entitlement fetch. Results come back as EventBus events chained through product
 * data and orderable pricing, or, on a product-context error, degradation info, until one fragment
 * fills the entitlement container under a single tag. A sign-in runs a second chain, token to
 * session to device registration, before forcing a fresh check.
 */
package com.solrotix.pass.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.solrotix.onboarding.espnonboarding.EspnOnboarding;
import com.solrotix.onboarding.espnonboarding.EspnOnboardingFragment;
import com.solrotix.onboarding.espnonboarding.EspnUserManager;
import com.solrotix.pass.DaggerActivityComponent;
import com.solrotix.pass.R;
import com.solrotix.pass.VideoApp;
import com.solrotix.pass.event.HideProgressBarEvent;
import com.solrotix.pass.fetcher.ContentDirectFetcher;
import com.solrotix.pass.fetcher.InitializationFetcher;
import com.solrotix.pass.login.OnboardingListener;
import com.solrotix.pass.model.DegradationResponse;
import com.solrotix.pass.model.Listings;
import com.solrotix.pass.model.PassError;
import com.solrotix.pass.model.ProductData;
import com.solrotix.pass.model.csg.CreateSession;
import com.solrotix.pass.model.csg.OrderableProductContextResponse;
import com.solrotix.pass.model.csg.ProductContextResponse;
import com.solrotix.pass.model.csg.RegisterDevice;
import com.solrotix.pass.model.ssoToken.SingleSignOn;
import com.solrotix.pass.ui.fragments.ErrorMessageDialogFragment;
import com.solrotix.pass.ui.fragments.GameEntitledFragment;
import com.solrotix.pass.ui.fragments.GameUpsellFragment;
import com.solrotix.pass.utils.AccountUtils;
import com.solrotix.pass.utils.ConversionUtils;
import com.solrotix.pass.utils.LogUtils;
import com.solrotix.pass.utils.ResourceUtils;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

import static com.solrotix.pass.utils.LogUtils.LOGD;
import static com.solrotix.pass.utils.LogUtils.LOGE;

public class GameActivity extends BaseInjectActivity implements OnboardingListener.OnboardingEventListener,
        ErrorMessageDialogFragment.ErrorMessageDialogListener {
    /**
     * Read in onCreate for page tracking and passed on to the entitled fragment; neither factory
     * method here sets it, so callers add it themselves.
     */
    public static final String EXTRA_PAGE_NAME = "extra_page_name";
    private final static String TAG = LogUtils.makeLogTag(GameActivity.class);
    private static final String EXTRA_TOUCH_POINT = "extra_touch_point";
    private static final String EXTRA_LISTING = "extra_listing";
    private static final String FRAGMENT_TAG = "onboarding_fragment";
    /**
     * Set by onLoginStarted and cleared on every onResume; while it is true both lifecycle
     * tracking hooks return false.
     */
    private volatile boolean mSigninStarted;
    /**
     * Set once per sign-in by onSigninComplete to drop repeated callbacks and to make non-forced
     * auth updates skip their work; cleared in onPause.
     */
    private volatile boolean mSigninCompleted;
    /**
     * True only after a degraded DegradationResponse and reset by each ProductContextResponse; it
     * is handed to the entitled fragment.
     */
    private volatile boolean mDegradation;
    @Inject
    InitializationFetcher mInitializationFetcher;
    @Inject
    ContentDirectFetcher mContentDirectFetcher;

    @Inject
    ImageLoader mImageLoader;
    @Inject
    OnboardingListener mOnboardingListener;

    @Bind(R.id.activity_game_header_image)
    NetworkImageView mHeaderImageView;
    @Bind(R.id.activity_game_category_title)
    TextView mCategoryTextView;
    @Bind(R.id.activity_game_title)
    TextView mTitleTextView;
    @Bind(R.id.activity_game_description)
    TextView mDescriptionTextView;
    @Bind(R.id.progress_indicator)
    ProgressBar mProgressBar;
    @Bind(R.id.game_reveal_anim_placeholder)
    View mRevealAnimationPlaceholder;

    /**
     * Null when the layout lacks this view. onCreate checks for null, while initUi and the two
     * modal animations use it only on tablet paths.
     */
    @Nullable
    @Bind(R.id.game_modal_container)
    View mGameModalContainer;

    /**
     * Non-null only while the login fragment is shown; updateUiForAuthState clears it once the
     * user is logged in, and the onboarding callbacks check it before use.
     */
    private EspnOnboardingFragment mOnboardingFragment;
    private Listings.Listing mListing;
    private String mPageName;
    /**
     * Recorded from ProductData and handed to the upsell fragment. It is set before any
     * OrderableProductContextResponse arrives, because that fetch is started by the same handler.
     */
    private int mOrderableProductId;
    /**
     * Subtracted from the touch point's y when the tablet modal is placed at or returned to the
     * tapped spot.
     */
    private int mStatusBarHeight;

    /**
     * The listing travels as a Gson JSON string and is parsed back in onCreate;
     * onSaveInstanceState reuses the same key.
     */
    public static Intent getIntent(Context context, Listings.Listing listing) {
        Intent intent = new Intent(context, GameActivity.class);
        intent.putExtra(EXTRA_LISTING, new Gson().toJson(listing));

        return intent;
    }

    /**
     * The added Point makes the tablet modal grow from and shrink back to that spot instead of its
     * own center.
     */
    public static Intent getTabletAnimIntent(Context context, Listings.Listing listing, Point touchPoint) {
        Intent intent = getIntent(context, listing);

        intent.putExtra(EXTRA_TOUCH_POINT, touchPoint);

        return intent;
    }

    /**
     * Reruns the entitlement fetch, but only when isNotAFastClick passes, so rapid repeated taps
     * do not queue several fetches.
     */
    @OnClick(R.id.view_error_retry)
    public void onRetryClicked() {
        if (isNotAFastClick()) {
            LOGD(TAG, "Retrying...");

            fetchEntitlement();
        }
    }

    /**
     * Tapping outside the modal leaves the page the same way back does on a tablet: exit animation
     * first, then finish.
     */
    @Nullable
    @OnClick(R.id.game_modal_background)
    public void onModalBackgroundClicked() {
        exitActivity();
    }

    @Override
    void configureComponent() {
        DaggerActivityComponent.builder()
                .videoAppComponent(((VideoApp) getApplication()).videoAppComponent())
                .build()
                .inject(this);
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_game;
    }

    /**
     * Between onLoginStarted and the next onResume, both hooks return false, so a trip out to the
     * login screen and back is not tracked as leaving or entering the page.
     */
    @Override
    boolean trackLifecycleExit() {
        return !mSigninStarted;
    }

    @Override
    boolean trackLifecycleEnter() {
        return !mSigninStarted;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LOGD(TAG, "onCreate");

        // Read before super.onCreate. Only the modal animations use it later.
        mStatusBarHeight = ResourceUtils.getStatusBarHeight(this);

        // The bound views and injected fields are first read after this call, so nothing below can
        // move above it.
        super.onCreate(savedInstanceState);

        // With a touch point, the real modal content stays invisible until the entry animation
        // ends and reveals it.
        if (getIntent().hasExtra(EXTRA_TOUCH_POINT) && mGameModalContainer != null) {
            mGameModalContainer.setVisibility(View.INVISIBLE);
        }

        mPageName = getIntent().getStringExtra(EXTRA_PAGE_NAME);

        mOnboardingListener.setOnboardingEventListener(this);

        initToolbar();
        initUi();

        // The intent extra wins over saved state. On recreation the same intent usually still
        // carries it, so the saved copy is used only when the intent lacks the listing.
        if (getIntent().hasExtra(EXTRA_LISTING)) {
            Listings.Listing listing = new Gson().fromJson(getIntent().getStringExtra(EXTRA_LISTING), Listings.Listing.class);

            displayGameInfo(listing);

            mApplicationTracker.trackGamePage(mPageName, listing);
        } else if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_LISTING)) {
            Listings.Listing listing = new Gson().fromJson(savedInstanceState.getString(EXTRA_LISTING), Listings.Listing.class);

            displayGameInfo(listing);

            mApplicationTracker.trackGamePage(mPageName, listing);
        }
    }

    @Override
    protected void onResume() {
        LOGD(TAG, "onResume");

        // registerSticky delivers the last sticky event of each subscribed type right away, so a
        // sticky result posted while the page was paused is still handled.
        EventBus.getDefault().registerSticky(this);

        super.onResume();

        // Returning here ends the login window that suppresses lifecycle tracking.
        mSigninStarted = false;

        // The reveal placeholder is hidden on every return, whoever made it visible.
        if (mRevealAnimationPlaceholder.getVisibility() == View.VISIBLE) {
            mRevealAnimationPlaceholder.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPostResume() {
        LOGD(TAG, "onPostResume");

        super.onPostResume();

        // Runs on every resume, so the auth state is re-checked after returning from login or from
        // the background; an entitlement result already shown stays.
        updateUiForAuthState(false);
    }

    @Override
    protected void onPause() {
        LOGD(TAG, "onPause");

        // Pairs with the registration in onResume; non-sticky events posted while paused are not
        // delivered to this page.
        EventBus.getDefault().unregister(this);

        // Clearing the flag lets the next onPostResume run its non-forced auth update instead of
        // skipping it.
        mSigninCompleted = false;

        super.onPause();
    }

    @Override
    protected void onStop() {
        LOGD(TAG, "onStop");

        super.onStop();

        // A login that never reached device registration is undone when the page stops, so a
        // half-finished sign-in is not kept.
        if (EspnUserManager.getInstance(this).isLoggedIn() && !EspnUserManager.getInstance(this).deviceRegistered()) {
            EspnOnboarding.getInstance().logout(this, mOnboardingListener);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LOGD(TAG, "onActivityResult");

        // While the login fragment exists, every result is forwarded to it before the page's own
        // check.
        if (mOnboardingFragment != null) {
            LOGD(TAG, "onActivityResult: Sending to Frag");
            mOnboardingFragment.onActivityResult(requestCode, resultCode, data);
        }

        // Only the low 16 bits are compared because the support activity packs a fragment index
        // into the upper bits of codes started from a hosted fragment. On RESULT_OK the
        // entitlement is fetched again; any other result leaves the screen unchanged.
        if ((requestCode & 0xFFFF) == 0x4321) {
            if (resultCode == RESULT_OK) {
                fetchEntitlement();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Nothing is saved before a listing has been shown, and the restore path in onCreate then
        // finds no key.
        if (mListing != null) {
            outState.putString(EXTRA_LISTING, new Gson().toJson(mListing));
        }
    }

    @Override
    public void onBackPressed() {
        // On a tablet, back plays the modal exit animation. On a phone it behaves as usual but
        // with no window transition.
        if (ResourceUtils.isDeviceTablet(this)) {
            exitActivity();
        } else {
            super.onBackPressed();
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void finish() {
        // Every finish, including the one at the end of the exit animation, runs without a window
        // transition.
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Sets mListing, which every later fetch and fragment reads, and hides each text view whose
     * text is empty.
     */
    private void displayGameInfo(Listings.Listing listing) {
        setToolBarTitle(listing.getDisplayName().trim());

        mListing = listing;

        // The placeholder image set in initUi shows until this URL loads through the shared
        // ImageLoader.
        mHeaderImageView.setImageUrl(listing.getLargeImageUrl(), mImageLoader);

        if (!TextUtils.isEmpty(listing.getDisplayName())) {
            mTitleTextView.setText(listing.getDisplayName().trim());
        } else {
            mTitleTextView.setVisibility(View.GONE);
        }

        // A non-empty description gets one trailing space, so "Live final" becomes "Live final ".
        // A null or empty description hides the view instead. Views hidden here are never shown
        // again.
        String description = listing.getDescription();
        StringBuilder text = new StringBuilder();

        if (description != null && !description.isEmpty()) {
            text.append(description);
            text.append(" ");
        }

        if (!text.toString().isEmpty()) {
            mDescriptionTextView.setText(text.toString());
        } else {
            mDescriptionTextView.setVisibility(View.GONE);
        }

        String subcategory = listing.getSubCategoryName();

        if (!TextUtils.isEmpty(subcategory)) {
            mCategoryTextView.setText(subcategory);
        } else {
            mCategoryTextView.setVisibility(View.GONE);
        }
    }

    /**
     * The navigation arrow calls finish directly, so on a tablet it skips the exit animation that
     * back and the modal background use.
     */
    private void initToolbar() {
        if (mToolBar != null) {
            setSupportActionBar(mToolBar);
            mToolBar.setNavigationIcon(R.drawable.ic_back_arrow);
            mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * Sizes the header before any image loads. On tablets it also waits for the first layout
     * before animating.
     */
    private void initUi() {
        setHeaderImageDimensions();

        mHeaderImageView.setDefaultImageResId(R.drawable.placeholder_img);

        if (ResourceUtils.isDeviceTablet(this)) {
            // The listener removes itself on its first callback, so the entry animation runs once,
            // after the modal has real width and height. API levels below Jelly Bean only have the
            // older removal method.
            mGameModalContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        mGameModalContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        mGameModalContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    performEntryAnimation();
                }
            });
        }
    }

    /**
     * Animates a transition view from scale 0 to full size while the background fades from 0 to 1,
     * both over 300 ms. The real container is revealed only when the scale animation ends.
     */
    private void performEntryAnimation() {
        final Point touchPoint = getIntent().getParcelableExtra(EXTRA_TOUCH_POINT);
        final View gameModalTransition = findViewById(R.id.game_modal_transition);
        // The resting position is captured before the view is moved so the animation can return to
        // it.
        float originalX = gameModalTransition.getX();
        float originalY = gameModalTransition.getY();
        View modalBg = findViewById(R.id.game_modal_background);

        modalBg.setAlpha(0.0f);
        gameModalTransition.setScaleX(0.0f);
        gameModalTransition.setScaleY(0.0f);

        // Without a touch point, the view grows in place from its own center.
        if (touchPoint == null) {
            gameModalTransition.setPivotX(gameModalTransition.getWidth() / 2);
            gameModalTransition.setPivotY(gameModalTransition.getHeight() / 2);

            gameModalTransition.setVisibility(View.VISIBLE);
            gameModalTransition.animate().scaleX(1.0f).scaleY(1.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mGameModalContainer.setVisibility(View.VISIBLE);
                    gameModalTransition.setVisibility(View.GONE);
                }
            });
        } else {
            // With a bottom-left pivot, the view grows out of the tapped point. For a touch at y
            // 900, view height 400 and status bar 48, the start y is 900 − 400 − 48 = 452, so the
            // bottom edge sits at the touch point once the status bar offset is removed.
            gameModalTransition.setPivotX(0);
            gameModalTransition.setPivotY(gameModalTransition.getHeight());
            gameModalTransition.setX(touchPoint.x);
            gameModalTransition.setY(touchPoint.y - gameModalTransition.getHeight() - mStatusBarHeight);

            gameModalTransition.setVisibility(View.VISIBLE);
            gameModalTransition.animate().x(originalX).y(originalY).scaleX(1.0f).scaleY(1.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mGameModalContainer.setVisibility(View.VISIBLE);
                    gameModalTransition.setVisibility(View.GONE);
                }
            });
        }

        modalBg.animate().alpha(1.0f).setDuration(300);
    }

    /**
     * Mirrors the entry: the real content is hidden and the transition view shrinks to its center
     * or back to the touch point while the background fades out, and finish runs when the shrink
     * ends.
     */
    private void performExitAnimation() {
        final Point touchPoint = getIntent().getParcelableExtra(EXTRA_TOUCH_POINT);
        final View gameModalTransition = findViewById(R.id.game_modal_transition);
        View modalBg = findViewById(R.id.game_modal_background);

        mGameModalContainer.setVisibility(View.INVISIBLE);
        gameModalTransition.setVisibility(View.VISIBLE);

        if (touchPoint == null) {
            gameModalTransition.setPivotX(gameModalTransition.getWidth() / 2);
            gameModalTransition.setPivotY(gameModalTransition.getHeight() / 2);

            gameModalTransition.animate().scaleX(0.0f).scaleY(0.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    finish();
                }
            });
        } else {
            gameModalTransition.setPivotX(0);
            gameModalTransition.setPivotY(gameModalTransition.getHeight());

            // Targets the same corner position that the entry animation started from.
            gameModalTransition.animate().x(touchPoint.x).y(touchPoint.y - gameModalTransition.getHeight() - mStatusBarHeight).scaleX(0.0f).scaleY(0.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    finish();
                }
            });
        }

        modalBg.animate().alpha(0.0f).setDuration(300);
    }

    /**
     * Shared exit for the modal background and tablet back; phones finish at once.
     */
    private void exitActivity() {
        if (ResourceUtils.isDeviceTablet(this)) {
            performExitAnimation();
        } else {
            finish();
        }
    }

    private void updateUiForAuthState(boolean forceUpdate) {
        try {
            // forceUpdate comes from device registration and sign-out. Without it the check is
            // skipped while a completed sign-in is still being processed.
            if (!mSigninCompleted || forceUpdate) {
                // Logged in: fetch entitlement; otherwise show the onboarding (login) fragment
                if (EspnUserManager.getInstance(this).isLoggedIn()) {
                    mOnboardingFragment = null;

                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);

                    // A result already shown stays, with its airing choice; a purchase asks again
                    // in onActivityResult.
                    if (!forceUpdate && (fragment instanceof GameEntitledFragment || fragment instanceof GameUpsellFragment)) {
                        return;
                    }

                    if (fragment != null) {
                        // commitAllowingStateLoss keeps this from throwing when it runs after the
                        // activity's state has been saved.
                        getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                    }

                    // Applies the removal now so the container is empty before the fetch result
                    // adds a new fragment under the same tag.
                    getSupportFragmentManager().executePendingTransactions();

                    fetchEntitlement();
                } else {
                    mProgressBar.setVisibility(View.GONE);

                    // The library's login fragment reports back through mOnboardingListener, which
                    // onCreate pointed at this activity.
                    mOnboardingFragment = EspnOnboarding.getInstance().getOnboardingFragment(mOnboardingListener);

                    mOnboardingFragment.setUseSupport(true);

                    getSupportFragmentManager().beginTransaction().replace(R.id.activity_game_entitlement_fragment_container,
                            mOnboardingFragment, FRAGMENT_TAG).commitAllowingStateLoss();
                }
            }
        } catch (Exception e) {
            // Any failure is logged and swallowed, leaving the screen as it was.
            LOGD(TAG, "updateUiForAuthState: Error", e);
        }
    }

    /**
     * Clears any error and shows the spinner. The answer returns as a ProductContextResponse or a
     * PassError event. mListing must already be set.
     */
    private void fetchEntitlement() {
        LOGD(TAG, "fetchEntitlement");

        hideError();

        mProgressBar.setVisibility(View.VISIBLE);

        mContentDirectFetcher.fetchEntitlement(mListing.getAiringId());
    }

    public void onEventMainThread(ProductContextResponse productContextResponse) {
        LOGD(TAG, "onEvent: ProductContextResponse");

        // Each fresh product-context answer ends any earlier degraded mode.
        mDegradation = false;

        if (productContextResponse.isEntitled()) {
            LOGD(TAG, "onEvent: ProductContextResponse: Is Entitled");

            displayGameEntitledFragment(productContextResponse.getPricingPlanId());
        } else {
            LOGD(TAG, "onEvent: ProductContextResponse: Is Not Entitled");

            // When not entitled, the product for the listing's category and subcategory is looked
            // up, and the answer arrives as ProductData.
            mInitializationFetcher.fetchProductData(mListing.getCategoryId(), mListing.getSubcategoryId());
        }
    }

    /**
     * Plain onEvent runs on the posting thread, so this handler only records the id and starts the
     * next fetch without touching views.
     */
    public void onEvent(ProductData productData) {
        LOGD(TAG, "onEvent: ProductData: " + productData.getContentDirectProductId());

        mOrderableProductId = productData.getContentDirectProductId();

        mContentDirectFetcher.fetchOrderableProductContext(productData.getContentDirectProductId());
    }

    public void onEventMainThread(OrderableProductContextResponse orderableProductContextResponse) {
        LOGD(TAG, "onEvent: OrderableProductContextResponse: " + orderableProductContextResponse.getOrderablePricingPlanId());
        if (orderableProductContextResponse.getOrderablePricingPlanId() == -1) {
            // -1 means no orderable pricing plan was returned
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showError(R.string.error_generic);
                }
            });
        } else {
            displayUpsellFragment(orderableProductContextResponse.getOrderablePricingPlanId());
        }
    }

    public void onEventMainThread(PassError passError) {
        LOGE(TAG, "Received Pass Error: " + passError.getErrorReason());

        // A product-context failure falls back to the degradation check. Other errors go first to
        // the onboarding listener, and only unhandled ones show a network or a generic message.
        switch (passError.getErrorReason()) {
            case PRODUCT_CONTEXT:
                mInitializationFetcher.fetchDegradationInfo();
                break;
            default:
                if (!mOnboardingListener.handlePassError(passError, this)) {
                    if (passError.getErrorReason() == PassError.ErrorReason.NETWORK) {
                        showError(R.string.error_network_unavailable);
                    } else {
                        showError(R.string.error_generic);
                    }
                }

                break;
        }
    }

    /**
     * Delivered on the posting thread, so hideProgressBar posts the change to the UI thread.
     */
    public void onEvent(HideProgressBarEvent hideProgressBarEvent) {
        LOGD(TAG, "Received Hide Progress Bar Event");

        hideProgressBar();
    }

    public void onEventMainThread(DegradationResponse degradationResponse) {
        LOGD(TAG, "Received Degradation Response: " + degradationResponse.degraded());

        // In degraded mode the entitled fragment is shown anyway, with pricing plan −1 and the
        // degradation flag set.
        if (degradationResponse.degraded()) {
            mDegradation = true;

            displayGameEntitledFragment(-1);
        } else {
            showError(R.string.error_generic);
        }
    }

    /**
     * First step after sign-in: the single sign-on token opens a session.
     */
    public void onEvent(SingleSignOn singleSignOn) {
        LOGD(TAG, "Received Single Sign On Token");

        mInitializationFetcher.fetchInitialCreateSession(singleSignOn.token);
    }

    /**
     * The session id is used to register this device.
     */
    public void onEvent(CreateSession createSession) {
        LOGD(TAG, "Received Create Session");

        mContentDirectFetcher.fetchRegisterDevice(createSession.SessionId);
    }

    /**
     * Last sign-in step: the key is stored and the device marked registered, so onStop no longer
     * logs out. The forced update then replaces the login fragment and fetches entitlement.
     */
    public void onEventMainThread(RegisterDevice registerDevice) {
        LOGD(TAG, "Received Register Device");

        AccountUtils.getInstance(this).setAuthenticationKey(registerDevice.PhysicalDevice.AuthenticationKey);

        EspnUserManager.getInstance(this).registerDevice(true);

        updateUiForAuthState(true);
    }

    /**
     * Errors show only for a logged-in user. Otherwise nothing is shown and the spinner is left as
     * is.
     */
    @Override
    protected void showError(int msgResId) {
        if (EspnUserManager.getInstance(this).isLoggedIn()) {
            mProgressBar.setVisibility(View.GONE);

            super.showError(msgResId);
        }
    }

    /**
     * Hides the spinner and puts the upsell fragment under FRAGMENT_TAG. Executing at once lets a
     * later findFragmentByTag see it.
     */
    private void displayUpsellFragment(int orderablePricingPlanId) {
        LOGD(TAG, "displayUpsellFragment");

        hideProgressBar();

        Fragment fragment = GameUpsellFragment.newInstance(mListing, mOrderableProductId, orderablePricingPlanId);

        getSupportFragmentManager().beginTransaction().replace(R.id.activity_game_entitlement_fragment_container,
                fragment, FRAGMENT_TAG).commit();

        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Pricing plan −1 comes from the degraded path. The spinner is not hidden here.
     */
    private void displayGameEntitledFragment(int pricingPlanID) {
        LOGD(TAG, "displayGameEntitledFragment");

        Fragment fragment = GameEntitledFragment.newInstance(pricingPlanID, mListing.getId(),
                mListing.getEventId(), mPageName, mDegradation);

        getSupportFragmentManager().beginTransaction().replace(R.id.activity_game_entitlement_fragment_container,
                fragment, FRAGMENT_TAG).commit();

        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Posted to the UI thread because some callers run on the posting thread.
     */
    private void hideProgressBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Width and the 16:9-derived height are written into the layout params before the first layout
     * pass uses them.
     */
    private void setHeaderImageDimensions() {
        int width = getUIWidth();
        int height = ConversionUtils.getHeightFromWidthAspectRatio16By9(getUIWidth(), 0);

        mHeaderImageView.getLayoutParams().height = height;
        mHeaderImageView.getLayoutParams().width = width;
    }

    /**
     * Tablets use the fixed modal width dimension; phones use the full display width in pixels.
     */
    private int getUIWidth() {
        boolean isTablet = getResources().getBoolean(R.bool.tablet);
        int width;

        if (isTablet) {
            width = getResources().getDimensionPixelSize(R.dimen.game_modal_width);
        } else {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            width = dm.widthPixels;
        }

        return width;
    }

    // Onboarding Callbacks
    @Override
    public void onSigninComplete() {
        LOGD(TAG, "onSigninComplete");

        // Repeated completion callbacks are ignored until onPause clears the flag.
        if (mSigninCompleted) {
            LOGD(TAG, "onSigninComplete: Already Received Sign In Complete Message");
        } else {
            mSigninCompleted = true;

            // Hide the finishing container and the login buttons
            if (mOnboardingFragment != null) {
                mOnboardingFragment.hideFinishingContainer();
                mOnboardingFragment.hideLoginButtons();
            }

            mProgressBar.setVisibility(View.VISIBLE);

            // Starts the chain that ends in onEventMainThread(RegisterDevice).
            mInitializationFetcher.fetchSingleSignOnToken();
        }
    }

    @Override
    public void onSigninCancelled() {
        LOGD(TAG, "onSigninCancelled");

        if (mOnboardingFragment != null) {
            // The login has been cancelled, hide the finishing container and show the login buttons
            mOnboardingFragment.hideFinishingContainer();
            mOnboardingFragment.showLoginButtons();
        }
    }

    @Override
    public void onNetworkError() {
        LOGD(TAG, "onNetworkError");

        if (mOnboardingFragment != null) {
            // The error is network error, hide the finishing container and show the login buttons
            mOnboardingFragment.hideFinishingContainer();
            mOnboardingFragment.showLoginButtons();
        }

        // The toast shows even when no login fragment is present.
        Toast.makeText(GameActivity.this, getString(R.string.login_network_error_toast), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError() {
        LOGD(TAG, "onError");

        if (mOnboardingFragment != null) {
            // The error is not network error, hide the finishing container and show the login buttons
            mOnboardingFragment.hideFinishingContainer();
            mOnboardingFragment.showLoginButtons();
        }

        Toast.makeText(GameActivity.this, getString(R.string.login_error_toast), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoginStarted() {
        LOGD(TAG, "onLoginStarted");

        // Opens the window in which lifecycle tracking is suppressed until the next onResume.
        mSigninStarted = true;
    }

    @Override
    public void onSignoutComplete() {
        LOGD(TAG, "onSignoutComplete");

        // Forced so the sign-in guard cannot skip it; a logged-out user gets the login fragment
        // back.
        updateUiForAuthState(true);
    }

    @Override
    public void onErrorMessageDialogResponse() {

    }

    /**
     * Lets callers reach the placeholder view; onResume hides it again whenever it is visible.
     */
    public View getRevealAnimPlaceholder() {
        return mRevealAnimationPlaceholder;
    }
}
