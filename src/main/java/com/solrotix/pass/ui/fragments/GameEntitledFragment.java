/*
 * Shows a game the user can watch. It fetches listings by listing ID or event ID, waits for a
 * matching Listings on the EventBus, then shows either an upcoming-event notice or the play
 * controls with a language choice. onStart registers for sticky events and starts the fetch.
 * onEventMainThread keeps the first matching Listings, stores it with a selected listing and
 * unregisters. The language picker gets the listings as a sticky SelectableLanguages event and
 * returns the chosen airing id to onActivityResult. Play either hands off to a cast session or
 * opens the local player, with a circular reveal on Lollipop and later.
 */
package com.solrotix.pass.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solrotix.pass.DaggerActivityComponent;
import com.solrotix.pass.R;
import com.solrotix.pass.VideoApp;
import com.solrotix.pass.event.HideProgressBarEvent;
import com.solrotix.pass.fetcher.ContentDirectFetcher;
import com.solrotix.pass.fetcher.InitializationFetcher;
import com.solrotix.pass.fetcher.ListingFetcher;
import com.solrotix.pass.fetcher.PlaybackSessionFetcher;
import com.solrotix.pass.model.Listings;
import com.solrotix.pass.ui.GameActivity;
import com.solrotix.pass.ui.PlayerActivity;
import com.solrotix.pass.ui.SelectGameLanguageActivity;
import com.solrotix.pass.utils.AccountUtils;
import com.solrotix.pass.utils.CastAuthenticationService;
import com.solrotix.pass.utils.CastUtils;
import com.solrotix.pass.utils.DateTimeFormatUtils;
import com.solrotix.pass.utils.EventType;
import com.solrotix.pass.utils.ListingsUtils;
import com.solrotix.pass.utils.NetworkUtils;
import com.solrotix.pass.utils.ResourceUtils;
import com.google.android.gms.cast.MediaInfo;
import com.google.gson.Gson;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.json.JSONObject;

public class GameEntitledFragment extends BaseInjectFragment {

    /**
     * Request code that onActivityResult uses to recognise the language picker's answer.
     */
    private static final int REQUEST_SELECT_LANGUAGE = 123;
    private static final String PAGE_NAME = "page_name";

    private static final String PRICING_PLAN_ID = "pricing_plan_id";
    private static final String LISTING_ID = "listing_id";
    private static final String LISTING_EVENT_ID = "listing_event_id";
    private static final String DEGRADATION = "degradate";

    /**
     * Null until a matching Listings event arrives. onCreateView checks for null before use; the
     * click handlers, onActivityResult and updateSelectedOption assume it is already set.
     */
    private Listings mListings;
    private SelectableLanguages mSelectableLanguages;
    /**
     * The airing now chosen. It is first set from ListingsUtils.getFirstListing, then replaced by
     * the picker's result, and it drives the upcoming notice, the player and casting.
     */
    private Listings.Listing mSelectedListing;
    /**
     * Start listing ID can be an airing ID or a listing ID
     */
    private int mListingId;
    private String mListingEventId;

    /**
     * Raw screen coordinates of the latest touch on the play button, used as the centre of the
     * circular reveal.
     */
    private int mPlayButtonTouchX, mPlayButtonTouchY;

    /**
     * Passed unchanged to the player and to the cast controller.
     */
    private boolean mDegradation;

    @Inject
    ListingFetcher mListingFetcher;

    @Inject
    VideoCastManager mVideoCastManager;

    @Inject
    PlaybackSessionFetcher mPlaybackSessionFetcher;

    @Inject
    InitializationFetcher mInitializationFetcher;

    @Inject
    ContentDirectFetcher mContentDirectFetcher;

    @Bind(R.id.game_selected_language_text)
    TextView mSelectedOptionTextView;

    @Bind(R.id.container_entitlement)
    View mEntitlementContainer;

    @Bind(R.id.container_upcoming)
    View mUpcomingContainer;

    @Bind(R.id.game_upcoming_text)
    TextView mUpcomingTextView;

    @Bind(R.id.game_play_btn)
    Button mPlayButton;

    private int mPricingPlanId;

    /**
     * Injects the fetchers and cast manager through a component built on the application's
     * component, so getActivity() must be non-null when this runs.
     */
    @Override
    void configureComponent() {
        DaggerActivityComponent.builder()
                .videoAppComponent(((VideoApp) getActivity().getApplication()).videoAppComponent())
                .build()
                .inject(this);
    }

    /**
     * EventBus calls this on the main thread for each posted Listings, including a sticky one
     * delivered when onStart registers. A Listings is accepted only while none is stored, and only
     * if it is non-empty and its first listing matches. It matches when the event ID is empty and
     * that listing's id equals mListingId, or when that listing's event ID equals mListingEventId.
     * Example: with no event ID and mListingId 42, a Listings starting with id 42 is taken and one
     * starting with 43 is ignored.
     */
    public void onEventMainThread(Listings listings) {
        if (mListings == null && listings != null && listings.getNumberOfListings() > 0) {

            Listings.Listing firstListing = listings.getListings().get(0);

            if ((TextUtils.isEmpty(mListingEventId) && firstListing.getId() == mListingId) || firstListing.getEventId().equals(mListingEventId)) {
                mListings = listings;

                // The match above checks only index 0, but the selected listing is picked by
                // ListingsUtils from the whole list.
                mSelectedListing = ListingsUtils.getFirstListing(listings.getListings());

                EventBus.getDefault().post(new HideProgressBarEvent());
                // The type check ignores case. An upcoming event shows only its start date and
                // time; any other type shows the play controls and, through updateSelectedOption,
                // the language text.
                if (mSelectedListing.getType().equalsIgnoreCase(EventType.UPCOMING.getEventStr())) {
                    mUpcomingTextView.setText(getString(R.string.upcoming_event,
                            DateTimeFormatUtils.getShortDateWithYear(mSelectedListing.getStartTime()) + ", " +
                                    DateTimeFormatUtils.getShortTime(mSelectedListing.getStartTime())));
                    mUpcomingContainer.setVisibility(View.VISIBLE);
                } else {
                    updateSelectedOption();
                    mEntitlementContainer.setVisibility(View.VISIBLE);
                }

                // Unregistering stops later events from reaching this handler. After a restart
                // onStart registers and fetches again, but the null check at the top then drops
                // each arrival.
                EventBus.getDefault().unregister(this);
            }
        }
    }

    /**
     * Listing event has priority over listing id to check how to present the UI.
     * If event ID is empty, then the listing should match the listing ID
     */
    public static GameEntitledFragment newInstance(int pricingPlanId, int listingId, String listingEventId, String pageName, boolean degradation) {
        // Every value goes into the arguments Bundle so the system can rebuild the fragment with
        // the empty constructor and the same values.
        GameEntitledFragment fragment = new GameEntitledFragment();
        Bundle args = new Bundle();
        args.putInt(PRICING_PLAN_ID, pricingPlanId);
        args.putInt(LISTING_ID, listingId);
        args.putString(LISTING_EVENT_ID, listingEventId);
        args.putString(PAGE_NAME, pageName);
        args.putBoolean(DEGRADATION, degradation);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Empty constructor is required by the system.
     */
    public GameEntitledFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null, so the fragment has to come from newInstance or carry
        // the same keys. A missing listing ID reads as 0 and a missing DEGRADATION reads as false.
        mPricingPlanId = getArguments().getInt(PRICING_PLAN_ID);
        mListingId = getArguments().getInt(LISTING_ID);
        mListingEventId = getArguments().getString(LISTING_EVENT_ID);
        mDegradation = getArguments().getBoolean(DEGRADATION, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here; the fragment manager adds it to the container.
        View view = inflater.inflate(R.layout.fragment_game_entitled, container, false);
        // Binding has to come before any use of the view fields below; onDestroyView undoes it.
        ButterKnife.bind(this, view);

        // When the view is re-created after a match, the stored listings are shown right away, the
        // upcoming notice or the controls as in the event handler. It ignores them from now on, so
        // nothing else would show them.
        if (mListings != null) {
            // Unlike the event handler, this path refreshes the language text for upcoming
            // listings too.
            updateSelectedOption();
            EventBus.getDefault().post(new HideProgressBarEvent());
            if (mSelectedListing.getType().equalsIgnoreCase(EventType.UPCOMING.getEventStr())) {
                mUpcomingTextView.setText(getString(R.string.upcoming_event,
                        DateTimeFormatUtils.getShortDateWithYear(mSelectedListing.getStartTime()) + ", " +
                                DateTimeFormatUtils.getShortTime(mSelectedListing.getStartTime())));
                mUpcomingContainer.setVisibility(View.VISIBLE);
            } else {
                mEntitlementContainer.setVisibility(View.VISIBLE);
            }
        }

        // The coordinates are recorded on every touch event and false is returned, so the press
        // still reaches the button. Its click handler then sees the position of the last touch.
        mPlayButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mPlayButtonTouchX = (int) event.getRawX();
                mPlayButtonTouchY = (int) event.getRawY();

                return false;
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // registerSticky delivers the latest sticky Listings at once, so a result posted before
        // this point is still seen. The choice of fetch follows the same rule as the match in
        // onEventMainThread: by event ID when there is one, else by listing ID.
        EventBus.getDefault().registerSticky(this);
        if (TextUtils.isEmpty(mListingEventId)) {
            mListingFetcher.fetchListingData(mListingId, mListingId);
        } else {
            mListingFetcher.fetchEventData(mListingEventId, mListingId);
        }
    }

    @Override
    public void onStop() {
        // Unregistering here keeps events from reaching the fragment while it is stopped.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields, so nothing that runs later may touch them.
        ButterKnife.unbind(this);
    }

    @OnClick(R.id.game_selected_language_text)
    public void startPickLanguageActivity() {
        // The listings reach the picker as a sticky event, not in the Intent. onActivityResult
        // removes that sticky event when the picker returns, whatever the result code.
        mSelectableLanguages = new SelectableLanguages(mListings);
        EventBus.getDefault().postSticky(mSelectableLanguages);
        Intent pickLanguageIntent = new Intent(getActivity(), SelectGameLanguageActivity.class);
        // The current airing's id goes out under the same key that the chosen id comes back under.
        pickLanguageIntent.putExtra(SelectGameLanguageActivity.KEY_SELECTED_AIRING, mSelectedListing.getId());
        startActivityForResult(pickLanguageIntent, REQUEST_SELECT_LANGUAGE);

        // Phones slide the picker in from the right; tablets fade it in.
        if (!ResourceUtils.isDeviceTablet(getActivity())) {
            getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.pull_back);
        } else {
            getActivity().overridePendingTransition(R.anim.fade_in, 0);
        }
    }

    @OnClick(R.id.game_play_btn)
    public void startPlayer(View playButton) {
        // Presses that the activity counts as too fast are dropped. The activity must be a
        // GameActivity, or the cast fails with a ClassCastException.
        if (((GameActivity) getActivity()).isNotAFastClick()) {

            if (NetworkUtils.hasInternet(getActivity())) {
                // A cast session that is connected or still connecting takes priority over local
                // playback.
                if (mVideoCastManager.isConnected() || mVideoCastManager.isConnecting()) {

                    try {
                        // If the remote media carries the same airing as the selected one, the
                        // cast controller opens on that media. Otherwise the selected airing is
                        // cast anew. Any failure while reading the remote media, such as missing
                        // custom data or no extra_listing entry, also falls back to casting.
                        MediaInfo mediaInfo = mVideoCastManager.getRemoteMediaInformation();
                        JSONObject customData = mediaInfo.getCustomData();
                        Listings.Listing listing = new Gson().fromJson(customData.getString("extra_listing"), Listings.Listing.class);

                        if (listing.getAiringId().equals(mSelectedListing.getAiringId())) {
                            CastUtils.startCastControllerActivity(getActivity(), mediaInfo, false, 0, true, customData, mDegradation);
                        } else {
                            startCasting();
                        }

                    } catch (Exception e) {
                        startCasting();
                    }

                } else {
                    // createCircularReveal needs API 21, so older devices open the player
                    // directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        startRevealAnimation();
                    } else {
                        startPlayerActivity();
                    }
                }
            } else {
                // Offline, a dialog explains that the network is unavailable and playback is not
                // started.
                ErrorMessageDialogFragment.newInstance(getString(R.string.error_network_unavailable_dialog_message), getString(R.string.error_network_unavailable_dialog_title)).show(getFragmentManager(), "");
            }
        }
    }

    protected void startCasting() {
        // The auth service gets the selected listing, the three fetchers and the pricing plan, so
        // it must be set before the controller starts.
        mVideoCastManager.setMediaAuthService(new CastAuthenticationService(mSelectedListing, getActivity(), mPlaybackSessionFetcher, mInitializationFetcher, mContentDirectFetcher, mPricingPlanId));
        JSONObject customDataObj = CastUtils.buildCustomDataObj(getActivity(), AccountUtils.getInstance(getActivity()).getEspnCredentialSwid());
        JSONObject mediaInfoCustomDataObj = CastUtils.buildMediaInfoCustomDataObj(mSelectedListing, mPricingPlanId, "", getActivity().getResources().getInteger(R.integer.device_type_code), "", "", "");
        MediaInfo mediaInfo = CastUtils.buildMediaInfo(mSelectedListing, "", mediaInfoCustomDataObj);

        Utils.saveBooleanToPreference(getActivity(), "ccl-start-cast-activity", true);
        // Converts the listing's seek offset to milliseconds: 90 seconds gives a startPoint of
        // 90000.
        int startPoint = (int) TimeUnit.MILLISECONDS.convert(mSelectedListing.getSeekInSeconds(), TimeUnit.SECONDS);
        CastUtils.startCastControllerActivity(getActivity(), mediaInfo, true, startPoint, true, customDataObj, mDegradation);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startRevealAnimation() {
        // The placeholder view comes from GameActivity and is the surface the reveal draws on.
        View revealAnimPlaceholder = ((GameActivity) getActivity()).getRevealAnimPlaceholder();

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point point = new Point();

        display.getSize(point);

        // The end radius is the larger screen side: on a 1080x1920 display the circle grows from
        // 90 px around the last touch point to 1920 px.
        int radius = Math.max(point.x, point.y);
        float startRadius = 90.0f;

        Animator anim = ViewAnimationUtils.createCircularReveal(
                revealAnimPlaceholder, mPlayButtonTouchX, mPlayButtonTouchY, startRadius, radius);

        // The placeholder is made visible before the animation starts so the reveal has something
        // to show.
        revealAnimPlaceholder.setVisibility(View.VISIBLE);

        // The player opens only when the animation ends, 600 ms after it starts.
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                startPlayerActivity();
            }
        });
        anim.setDuration(600);

        View decorView = getActivity().getWindow().getDecorView();
        // The navigation and status bars are hidden while the reveal runs, before the player
        // opens.
        int uioptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uioptions);

        anim.start();
    }

    private void startPlayerActivity() {
        Intent playerIntent = new Intent(getActivity(), PlayerActivity.class);
        playerIntent.putExtra(PlayerActivity.EXTRA_PRICING_PLAN_ID, mPricingPlanId);
        // The listing travels to the player as a Gson JSON string.
        playerIntent.putExtra(PlayerActivity.EXTRA_LISTING, new Gson().toJson(mSelectedListing));
        playerIntent.putExtra(PlayerActivity.EXTRA_DEGRADATION, mDegradation);
        startActivity(playerIntent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SELECT_LANGUAGE) {
            if (resultCode == Activity.RESULT_OK) {
                // A missing extra gives -1. If no listing has the returned id, the loop leaves
                // mSelectedListing as it was, and the text is refreshed anyway.
                int selectedAiring = data.getIntExtra(SelectGameLanguageActivity.KEY_SELECTED_AIRING, -1);
                for (Listings.Listing listing : mListings.getListings()) {
                    if (listing.getId() == selectedAiring) {
                        mSelectedListing = listing;
                        break;
                    }
                }
                updateSelectedOption();
            }
            EventBus.getDefault().removeStickyEvent(mSelectableLanguages);
        }
    }

    /**
     * With more than one listing the chosen airing's name is shown. With one it is INVISIBLE, not
     * GONE, so it still takes its layout space.
     */
    private void updateSelectedOption() {
        if (mListings.getNumberOfListings() > 1) {
            mSelectedOptionTextView.setText(mSelectedListing.getAiringName());
            mSelectedOptionTextView.setVisibility(View.VISIBLE);
        } else {
            mSelectedOptionTextView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Holder posted as a sticky event so the language picker can get the listings by this type.
     */
    public static class SelectableLanguages {
        public Listings listings;

        public SelectableLanguages(Listings listings) {
            this.listings = listings;
        }
    }

}
