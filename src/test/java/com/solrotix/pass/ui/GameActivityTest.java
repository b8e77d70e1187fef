/*
 * Drives GameActivity end to end against the base class's server. Each test fetches a listing by
 * id, launches the screen through Device and clicks through it. It then checks three things: the
 * visible texts, the requests the server logged, and the intent handed to the next screen.
 * configure runs before every test so the app config is in place before any screen starts, and
 * closeScreens finishes every open activity afterwards. Only setEntitled calls make the server
 * grant the plan, so an unpaid user is the default state of every test.
 */
package com.solrotix.pass.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.solrotix.pass.R;
import com.solrotix.pass.fetcher.StandInServerTestBase;
import com.solrotix.pass.model.Listings;
import com.solrotix.pass.utils.AppConfigUtils;
import com.solrotix.pass.utils.DateTimeFormatUtils;
import com.solrotix.start.Device;
import com.solrotix.stub.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * GameActivity opened as a row of the home page opens it, signed in through its own sign-in
 * fragment (Disney ID stand-in), over the stand-in billing service (entitled only by each test's
 * own call), in the start command's graphics mode (Play opens the player when its reveal ends).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameActivityTest extends StandInServerTestBase {

    /**
     * Plan id the server grants in entitled tests; the player intent must carry this same value
     * back as extra_pricing_plan_id.
     */
    private static final int PLAN = 5501;

    private Device mDevice;

    @Before
    public void configure() throws Exception {
        // The fetch has to finish first, because the next call works from the config it leaves
        // behind.
        fetchAppConfig();
        // As LoadingActivity does with the config it fetched.
        AppConfigUtils.initAppConfig(mContext, mComponent.provideOnboardingListener());
        // A fresh Device per test, so activities and clicks tracked by one test never carry into
        // the next.
        mDevice = new Device();
    }

    /** Screens stay registered on the EventBus until they are closed. */
    @After
    public void closeScreens() {
        // Finishes every activity Device still tracks; settle then lets their teardown run, so
        // none stays subscribed while the next test runs.
        for (Activity activity : mDevice.activities()) {
            activity.finish();
        }
        mDevice.settle();
    }

    /**
     * Fetches through the app's own listing fetcher and blocks until the Listings event arrives,
     * taking its first entry, so the server must answer the id with at least one listing.
     */
    private Listings.Listing listing(int id) throws Exception {
        mComponent.provideListingFetcher().fetchListingData(id);
        return mEvents.await(Listings.class).getListings().get(0);
    }

    private void open(Listings.Listing listing) {
        // Uses GameActivity's own intent factory, so the extras are the ones the screen itself
        // defines for a listing.
        mDevice.launch(GameActivity.getIntent(mContext, listing));
    }

    /** Opens the game signed out and signs in from its sign-in fragment. */
    private void signInAndOpen(Listings.Listing listing) {
        open(listing);
        // Precondition: the game opens signed out, so the sign-in fragment with its visible "Sign
        // in" text is showing.
        mDevice.click("Sign in");
    }

    private boolean shown(String id) {
        // True only when the view exists and is shown; an absent id gives false instead of a null
        // dereference.
        return mDevice.find(id) != null && mDevice.find(id).isShown();
    }

    private List<String> texts() {
        // Only the top activity's window is read, which is why the network dialog below is read
        // through ShadowDialog.
        return Device.texts(mDevice.top().getWindow().getDecorView());
    }

    /** The bodies of the entitlement requests (by airing) the billing service received. */
    private List<String> entitlementRequests() {
        List<String> airings = new ArrayList<>();
        for (StandInServer.Received request : mServer.requests()) {
            // Only RetrieveProductContext calls whose body names an airingId are counted, so the
            // list size is the number of per-airing entitlement checks.
            if (request.path.equals("/cd/Subscriber/RetrieveProductContext") && request.body.contains("airingId")) {
                airings.add(request.body);
            }
        }
        return airings;
    }

    private Intent playerIntent() {
        // Play drops a tap that comes within 500 ms of the screen's last one.
        mDevice.waitFor(1000);
        mDevice.click("game_play_btn");
        // The circular reveal runs before the player opens.
        mDevice.waitFor(1000);
        // Fails the test if the reveal has not yet opened the player after the second wait.
        assertTrue(mDevice.top() instanceof PlayerActivity);
        return mDevice.top().getIntent();
    }

    @Test
    public void signedOut_signInFragment_thenSignInChecksEntitlementAndOffersThePass() throws Exception {
        open(listing(1001));

        assertTrue(texts().containsAll(Arrays.asList("Premier League", "ARS vs CHE", "Sign in")));
        // While signed out, no entitlement check has been sent yet.
        assertTrue(entitlementRequests().isEmpty());

        mDevice.click("Sign in");

        assertEquals(1, entitlementRequests().size());
        // Listing 1001's airing is 81001; the quotes make it match as a JSON string value, not as
        // part of a longer number.
        assertTrue(entitlementRequests().get(0).contains("\"81001\""));
        assertTrue(shown("game_upsell_buy_button"));
        assertFalse(texts().contains("Sign in"));
    }

    @Test
    public void upsell_buyOpensThePurchasePage_purchasedReturnsOkAndAsksAgain() throws Exception {
        signInAndOpen(listing(1001));

        mDevice.click("game_upsell_buy_button");

        assertTrue(mDevice.top() instanceof PurchaseActivity);
        // The purchase URL carries the product, the plan, the listing's category and subcategory,
        // and a return URL in the app's own scheme.
        assertEquals(mServer.getBaseUrl() + "/cd/purchase?productId=8801&pricingPlanId=5501&category=soccer"
                + "&subcategory=epl&returnUrl=espnpass://product-purchased", mDevice.top().getIntent().getDataString());
        // The page goes to the return URL, as the web store does after a purchase.
        WebView page = (WebView) mDevice.find("webview");
        // True means the app's WebViewClient takes the return URL instead of the page loading it;
        // settle then lets the purchase screen close and the game resume.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "espnpass://product-purchased"));
        mDevice.settle();

        assertTrue(mDevice.top() instanceof GameActivity);
        // One check on sign-in and one after the return; no plan was granted, so the upsell stays.
        assertEquals(2, entitlementRequests().size());
        assertTrue("still unpaid", shown("game_upsell_buy_button"));
    }

    @Test
    public void entitledLive_pickedAiringPlaysWithThePlan() throws Exception {
        // "all" grants PLAN for every airing, including the one picked below.
        mServer.setEntitled("all", PLAN);
        signInAndOpen(listing(1001));

        assertTrue(texts().containsAll(Arrays.asList("English", "Play")));
        mDevice.click("game_selected_language_text");
        assertTrue(mDevice.top() instanceof SelectGameLanguageActivity);
        assertTrue(texts().containsAll(Arrays.asList("English", "Spanish")));
        // A tap on the second row.
        ListView airings = (ListView) mDevice.find("select_single_item_list");
        // Position 1 is the second row, Spanish; the player later gets listing 1002, which shows
        // the picked airing's listing is the one played.
        airings.performItemClick(airings.getChildAt(1), 1, 1);
        mDevice.settle();

        assertTrue(mDevice.top() instanceof GameActivity);
        assertTrue(texts().contains("Spanish"));
        Intent player = playerIntent();
        // Default 0 so a missing extra cannot pass as PLAN.
        assertEquals(PLAN, player.getIntExtra("extra_pricing_plan_id", 0));
        assertEquals(1002, new Gson().fromJson(player.getStringExtra("extra_listing"), Listings.Listing.class).getId());
        // Default true so a missing extra would fail this check.
        assertFalse(player.getBooleanExtra("extra_degradation", true));
    }

    @Test
    public void entitled_upcomingShowsItsStartWithoutPlay_offlinePlayShowsTheNetworkMessage() throws Exception {
        mServer.setEntitled("all", PLAN);
        // Listing 1004 is upcoming: the entitled view shows its start time instead of Play.
        signInAndOpen(listing(1004));

        // 14:00 GMT, in the device's time zone.
        assertTrue(texts().toString().contains("Starts Apr. 12, 2030, "));
        assertFalse(shown("game_play_btn"));
        // The same when its view is made again (the fragment detached and attached, as the back stack does).
        FragmentManager fragments = ((GameActivity) mDevice.top()).getSupportFragmentManager();
        Fragment entitled = fragments.findFragmentById(R.id.activity_game_entitlement_fragment_container);
        // commitNow detaches and reattaches at once, destroying and rebuilding the fragment's
        // view, so the start text must come back from the fragment's kept state.
        fragments.beginTransaction().detach(entitled).commitNow();
        fragments.beginTransaction().attach(entitled).commitNow();
        mDevice.settle();
        assertTrue(texts().toString().contains("Starts Apr. 12, 2030, "));
        assertFalse(shown("game_play_btn"));

        // Closes the upcoming game; the next listing, 1003, is playable and still covered by the
        // "all" grant.
        mDevice.back();
        open(listing(1003));
        ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection; the wait clears the tap guard
        // before Play.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        mDevice.waitFor(1000);
        mDevice.click("game_play_btn");

        // Offline, Play stays on GameActivity and shows the network dialog instead of opening the
        // player.
        assertTrue(mDevice.top() instanceof GameActivity);
        assertTrue(Device.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(mContext.getString(R.string.error_network_unavailable_dialog_message)));
    }

    @Test
    public void upcomingTime_ofAStartNotYetSet_comesBackAsGiven() {
        // What the entitled game screen shows for an upcoming game's start.
        for (String start : new String[] {"", "TB"}) {
            // Both formatters hand back an empty or unparsable start unchanged rather than
            // failing.
            assertEquals(start, DateTimeFormatUtils.getShortDateWithYear(start));
            assertEquals(start, DateTimeFormatUtils.getShortTime(start));
        }
    }

    @Test
    public void entitlementFailure_degradedPlaysWithoutPlan_otherwiseError() throws Exception {
        // An airing the billing service does not know: its entitlement call fails.
        Listings.Listing unknown = new Gson().fromJson(
                new Gson().toJson(listing(1003)).replace("\"81003\"", "\"89999\""), Listings.Listing.class);
        mServer.setDegraded(true);
        signInAndOpen(unknown);

        Intent player = playerIntent();
        // A plan id of -1 with degradation set: the failed check still lets the player open,
        // without a plan.
        assertEquals(-1, player.getIntExtra("extra_pricing_plan_id", 0));
        assertTrue(player.getBooleanExtra("extra_degradation", false));

        mServer.setDegraded(false);
        // Finishes the degraded game before reopening; the @After run then closes whatever is open
        // at the end.
        closeScreens();
        open(unknown);

        // With degradation off, the same failed check shows the generic error and no Play button.
        assertTrue(texts().contains(mContext.getString(R.string.error_generic)));
        assertFalse(shown("game_play_btn"));
    }
}
