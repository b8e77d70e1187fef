package com.solrotix.pass.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solrotix.pass.R;
import com.solrotix.pass.event.HideCarouselEvent;
import com.solrotix.pass.fetcher.EventRecorder;
import com.solrotix.pass.fetcher.FetcherModule;
import com.solrotix.pass.fetcher.StandInServerTestBase;
import com.solrotix.pass.model.AggregateEventsResult;
import com.solrotix.pass.model.DrawerItem;
import com.solrotix.pass.model.Page;
import com.solrotix.pass.model.PassError;
import com.solrotix.pass.ui.util.DrawerUIBuilder;
import com.solrotix.pass.utils.Aggregators.FeaturedAggregator;
import com.solrotix.pass.views.CarouselView;
import com.solrotix.start.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The pages a user browses, started as the start command starts the app. */
@RunWith(RobolectricTestRunner.class)
public class BrowsePageTest extends StandInServerTestBase {

    /**
     * Robolectric qualifiers for a landscape screen at least 720dp wide, 1280 by 800 dp; tests
     * annotated with them get the tablet layout.
     */
    private static final String TABLET = "sw720dp-w1280dp-h800dp-land";

    private final Device mDevice = new Device();

    @After
    public void closeScreens() {
        // Goes back until no screen is left, so the next test starts with none open.
        while (mDevice.top() != null) {
            mDevice.back();
        }
    }

    /** From the launcher to the home page, passing the welcome screen. */
    private Activity home() {
        mDevice.launch(new Intent(RuntimeEnvironment.getApplication(), LoadingActivity.class));
        // The log-in-later text leaves the welcome screen without signing in, which leads on to
        // the page.
        mDevice.click("welcome_log_in_later_text");
        assertTrue(mDevice.top() instanceof PageActivity);
        return mDevice.top();
    }

    private static List<String> texts(Activity activity, int id) {
        return Device.texts(activity.findViewById(id));
    }

    private int requests(String path) {
        // Same tally as in AppScreenTestBase: exact path match, query ignored.
        int count = 0;
        for (com.solrotix.stub.StandInServer.Received request : mServer.requests()) {
            count += request.path.equals(path) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void homePage_phone_carouselAndOneTabPerBucket() {
        Activity page = home();

        assertEquals("Pass", ((TextView) page.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(Arrays.asList("LIVE", "ENG vs FRA", "Six Nations - 4:45PM"), texts(page, R.id.view_carousel_event_detail_container));
        assertEquals(Arrays.asList("Live", "Upcoming and Replays", "Teams"), texts(page, R.id.featured_handheld_tab_layout));
        // Position 1 is the second tab, "Upcoming and Replays"; instantiateItem gives its
        // fragment, whose view is then read.
        ViewPager pager = page.findViewById(R.id.featuredhandheld_pager);
        View upcoming = ((android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView();
        assertEquals(Arrays.asList("All Sports", "LIV vs EVE", "Apr. 12, 2030 - 2:00PM"), Device.texts(upcoming));
        RecyclerView list = upcoming.findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        // The list draws a divider between its rows.
        assertEquals(1, ((List<?>) ReflectionHelpers.getField(list, "mItemDecorations")).size());
    }

    @Test
    public void homePage_phone_tabRecreatedOrRefreshedWithoutItsView_showsItsList() {
        Activity page = home();
        ViewPager pager = page.findViewById(R.id.featuredhandheld_pager);
        Fragment upcoming = (Fragment) pager.getAdapter().instantiateItem(pager, 1);
        FragmentManager fragments = ((FragmentActivity) page).getSupportFragmentManager();

        // The tab's view is destroyed and made again (as a pager or the back stack does).
        fragments.beginTransaction().detach(upcoming).commitNow();
        // commitNow applies each transaction at once, so the view is destroyed and rebuilt before
        // the list is read.
        fragments.beginTransaction().attach(upcoming).commitNow();
        RecyclerView list = upcoming.getView().findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());

        // The page refreshes while the tab has no view.
        fragments.beginTransaction().detach(upcoming).commitNow();
        // The refresh falls while the tab is detached, so it must keep the data until the tab gets
        // a view again.
        mDevice.waitFor(120000);
        fragments.beginTransaction().attach(upcoming).commitNow();
        // Two fetches: the first load and one refresh.
        assertEquals(2, requests("/pages/phone/home.json"));
        // The list is looked up again because reattaching built a new view.
        list = upcoming.getView().findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void carousel_cancelledTouchOpensNothing_detachedStopsTurning() {
        Activity page = home();
        CarouselView carousel = (CarouselView) ((ViewGroup) page.findViewById(R.id.page_container)).getChildAt(0);
        ViewPager featured = carousel.findViewById(R.id.view_carousel_viewpager);

        // A list above takes a vertical scroll that began on the carousel: the carousel gets a cancel.
        mDevice.waitFor(1000);
        long now = SystemClock.uptimeMillis();
        // DOWN then CANCEL at one point and time, with no UP. The page must stay on top and the
        // loading indicator stay GONE, so a cancelled gesture counts as no tap.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL}) {
            featured.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100, 100, 0));
        }
        mDevice.waitFor(1000);
        assertTrue(mDevice.top() == page);
        assertEquals(View.GONE, carousel.findViewById(R.id.loadingIndicator).getVisibility());

        ((ViewGroup) carousel.getParent()).removeView(carousel);
        int item = featured.getCurrentItem();
        mDevice.waitFor(12000);
        assertEquals(item, featured.getCurrentItem());
    }

    @Test
    @Config(qualifiers = TABLET)
    public void homePage_tablet_rowsAndQuickReturnToolbar() {
        Activity page = home();

        ViewGroup container = page.findViewById(R.id.page_container);
        // Four rows: child 2 is the Upcoming and Replays row, child 3 a horizontal list of four
        // items.
        assertEquals(4, container.getChildCount());
        assertEquals(Arrays.asList("Upcoming and Replays", "All Sports", "LIV vs EVE", "April 12, 2030 - 2:00PM",
                "FRA vs ENG", "Aired February 1"), Device.texts(container.getChildAt(2)));
        RecyclerView row = container.getChildAt(3).findViewById(R.id.recycler_view);
        assertEquals(LinearLayoutManager.HORIZONTAL, ((LinearLayoutManager) row.getLayoutManager()).getOrientation());
        assertEquals(4, row.getAdapter().getItemCount());

        // Scrolling down hides the toolbar; scrolling back up brings it back.
        View scroll = page.findViewById(R.id.activity_page_scroll_container);
        View toolbar = page.findViewById(R.id.toolbar_container);
        // The check takes the translation minus the scroll and requires it to be at most minus the
        // toolbar's height. At 500, and still at 400 after a small scroll back, the toolbar counts
        // as hidden; at 300 the translation must equal the scroll exactly, a net shift of zero.
        for (int y : new int[] {500, 400}) {
            scroll.scrollTo(0, y);
            assertTrue(toolbar.getTranslationY() - y <= -toolbar.getHeight());
        }
        scroll.scrollTo(0, 300);
        assertEquals(0, toolbar.getTranslationY() - 300, 0);
    }

    @Test
    @Config(qualifiers = TABLET)
    public void filter_tablet_spinnerRefillsTheRow() {
        Activity page = home();
        View row = ((ViewGroup) page.findViewById(R.id.page_container)).getChildAt(2);

        // On a tablet the filter opens a popup window listing the sports; the phone test below
        // gets a separate screen instead.
        mDevice.click("All Sports");
        assertEquals(Arrays.asList("All Sports", "Soccer", "Rugby"),
                Device.texts(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()));
        mDevice.click("Rugby");

        assertEquals(Arrays.asList("Upcoming and Replays", "Rugby", "LIVE", "ENG vs FRA", "4:45PM", "FRA vs ENG",
                "Aired February 1"), Device.texts(row));
        // The refill is the last request the server saw, and its query carries the chosen
        // category.
        assertEquals("category=12", mServer.requests().get(mServer.requests().size() - 1).query);
    }

    @Test
    public void filter_phone_pickerRefillsTheList() {
        Activity page = home();

        mDevice.click("All Sports");
        assertTrue(mDevice.top() instanceof SelectListingsFilterActivity);
        assertEquals(Arrays.asList("Sport", "All Sports", "Soccer", "Rugby"), texts(mDevice.top(), android.R.id.content));
        mDevice.click("Rugby");

        assertTrue(mDevice.top() == page);
        ViewPager pager = page.findViewById(R.id.featuredhandheld_pager);
        View upcoming = ((android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView();
        assertEquals(Arrays.asList("Rugby", "LIVE", "ENG vs FRA", "4:45PM"), Device.texts(upcoming));
        assertEquals(2, ((RecyclerView) upcoming.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        // The row's two references share the one filter URL, fetched once.
        int filtered = 0;
        for (com.solrotix.stub.StandInServer.Received request : mServer.requests()) {
            filtered += "category=12".equals(request.query) ? 1 : 0;
        }
        assertEquals(1, filtered);
    }

    @Test
    public void openGame_fromCarouselAndFromRow() {
        home();

        // Clicks are found by view id name or by text; the wait lets GameActivity open before it
        // is checked.
        mDevice.click("view_carousel_viewpager");
        mDevice.waitFor(1000);
        assertTrue(mDevice.top() instanceof GameActivity);
        assertTrue(texts(mDevice.top(), android.R.id.content).contains("England vs. France from the stand-in schedule. "));
        // Back returns to the page so the row can be clicked next.
        mDevice.back();

        mDevice.click("ARS vs CHE");
        mDevice.waitFor(1000);
        assertTrue(mDevice.top() instanceof GameActivity);
        assertTrue(texts(mDevice.top(), android.R.id.content).contains("Arsenal vs. Chelsea from the stand-in schedule. "));
    }

    @Test
    public void refresh_after120s_reloadsWithoutDoubling() {
        Activity page = home();

        mDevice.waitFor(120000);

        // Two fetches after the wait, the first load and one refresh. One carousel child, three
        // tabs and three pages show that the refresh replaced the content rather than adding to
        // it.
        assertEquals(2, requests("/pages/phone/home.json"));
        ViewGroup carousel = (ViewGroup) ((ViewGroup) page.findViewById(R.id.page_container)).getChildAt(0);
        assertTrue(carousel instanceof CarouselView);
        assertEquals(1, carousel.getChildCount());
        assertEquals(Arrays.asList("Live", "Upcoming and Replays", "Teams"), texts(page, R.id.featured_handheld_tab_layout));
        assertEquals(3, ((ViewPager) page.findViewById(R.id.featuredhandheld_pager)).getAdapter().getCount());
    }

    /** A dialog-style screen of another app: it covers the page without stopping it. */
    public static class DialogScreen extends Activity {
        @Override
        protected void onCreate(android.os.Bundle savedInstanceState) {
            // The theme is set before super.onCreate so the window is built translucent.
            setTheme(android.R.style.Theme_Translucent_NoTitleBar);
            super.onCreate(savedInstanceState);
        }
    }

    @Test
    public void refresh_goesOnAfterADialogScreenOverThePage() {
        Activity page = home();
        // The page gets focus first, so the later loss and return of focus are real changes.
        page.onWindowFocusChanged(true);

        // The dialog screen takes the window's focus and pauses the page; closing it gives both back.
        page.onWindowFocusChanged(false);
        mDevice.launch(new Intent(page, DialogScreen.class));
        mDevice.back();
        page.onWindowFocusChanged(true);
        mDevice.waitFor(120000);

        // Still exactly one refresh after the pause and focus loss: the timer kept running and did
        // not double.
        assertEquals(2, requests("/pages/phone/home.json"));
    }

    @Test
    public void productLink_phone_showsOnlyTheProductsRows() {
        // The link starts LoadingActivity directly; the path and sport parameter pick the product
        // page, and no welcome screen is clicked.
        mDevice.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("espnpass://x/showProduct?sport=rugby"))
                .setClass(RuntimeEnvironment.getApplication(), LoadingActivity.class));
        Activity page = mDevice.top();

        // Only the product's one tab is shown.
        assertEquals(Arrays.asList("Rugby"), texts(page, R.id.featured_handheld_tab_layout));
        assertEquals(Arrays.asList("LIVE", "ENG vs FRA", "4:45PM", "FRA vs ENG", "Aired February 1"),
                texts(page, R.id.featuredhandheld_pager));
        // The carousel turns to the replay and tells its viewing options.
        mDevice.waitFor(6000);
        assertEquals(Arrays.asList("Feb. 1 - FRA vs ENG", "Six Nations - 1 viewing option"),
                texts(page, R.id.view_carousel_event_detail_container));
    }

    @Test
    public void drawerBuilder_homeNavProductsAndSettings() throws Exception {
        Activity page = home();
        EventRecorder events = new EventRecorder();
        // A separate recorder, unregistered at once, fetches the home page to get bucket 3 as the
        // navigation data.
        mComponent.providePageFetcher().fetchPageData("home");
        Page.PageItem.Bucket nav = events.await(Page.class).getBuckets().get(3);
        events.unregister();

        DrawerUIBuilder.NavigationDrawer drawer = new DrawerUIBuilder().setupNavDrawer(
                (PageActivity) page, page.getWindow().getDecorView(), nav);

        ListView list = page.findViewById(R.id.list_drawer);
        List<String> names = new ArrayList<>();
        // The loop stops one short of the count: the last row, position 3, is the settings row,
        // read through its view instead.
        for (int i = 0; i < list.getCount() - 1; i++) {
            names.add(((DrawerItem) list.getItemAtPosition(i)).getName());
        }
        assertEquals(Arrays.asList("Home", "Soccer", "Rugby"), names);
        assertEquals(Arrays.asList("Settings"), Device.texts(list.getAdapter().getView(3, null, list)));
        // This flavour keeps the drawer off: locked closed.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.drawerLayout.getDrawerLockMode(Gravity.START));

        // A drawer set up before its list is laid out still takes a tap on a row.
        ViewGroup content = page.findViewById(android.R.id.content);
        // Inflated without attaching, so setupNavDrawer runs before the view is in the window or
        // laid out.
        View fresh = LayoutInflater.from(page).inflate(R.layout.activity_page, content, false);
        new DrawerUIBuilder().setupNavDrawer((PageActivity) page, fresh, nav);
        content.addView(fresh);
        // The short wait lets the layout pass run, so the rows have positions to tap.
        mDevice.waitFor(100);
        ListView freshList = fresh.findViewById(R.id.list_drawer);
        List<Integer> clicked = new ArrayList<>();
        freshList.setOnItemClickListener((parent, view, position, id) -> clicked.add(position));
        View row = freshList.getChildAt(1);
        long now = SystemClock.uptimeMillis();
        // DOWN then UP at x 40 and the vertical middle of row 1; the listener must receive exactly
        // position 1.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            freshList.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 40, row.getTop() + row.getHeight() / 2f, 0));
        }
        mDevice.waitFor(1000);
        assertEquals(Arrays.asList(1), clicked);
    }

    @Test
    public void featuredAggregator_skipsProductsAndFailedItems_hidesCarouselWhenNothingLoads() throws Exception {
        fetchAppConfig();
        // Built outside the component from FetcherModule; the app config is fetched first, as for
        // the other fetchers.
        FeaturedAggregator aggregator = new FetcherModule().provideFeaturedAggregator(buildListingsFetcher());
        String base = mServer.getBaseUrl() + "/api/";

        // Four items: a product item, a listings URL that fails, and two working listings URLs.
        aggregator.fetchAggregateListingsData(new ArrayList<>(Arrays.asList(item("listings", base + "listings?type=live"),
                item("product", base + "product"), item("listings", base + "nothing"),
                item("listings", base + "listings?type=upcoming"))), CarouselView.DATA_RESULT_ID);
        // The failure is reported with result id -1, not the caller's id, while the aggregate
        // result keeps DATA_RESULT_ID and holds three events.
        assertEquals(-1, mEvents.awaitError(PassError.ErrorReason.LISTING).getResultId());
        AggregateEventsResult result = mEvents.await(AggregateEventsResult.class);
        assertEquals(CarouselView.DATA_RESULT_ID, result.id);
        assertEquals(3, result.aggregateEvents.size());

        // When the only item fails, both a LISTING error and a HideCarouselEvent must be posted.
        aggregator.fetchAggregateListingsData(new ArrayList<>(Arrays.asList(item("listings", base + "nothing"))),
                CarouselView.DATA_RESULT_ID);
        mEvents.awaitError(PassError.ErrorReason.LISTING);
        mEvents.await(HideCarouselEvent.class);
    }

    private static Page.PageItem.BaseItem item(String type, String href) {
        // Gson fills the item's fields by name from this JSON; only type and href vary between
        // calls.
        return new Gson().fromJson("{\"type\":\"" + type + "\",\"name\":\"n\",\"imageHref\":\"i\",\"href\":\"" + href + "\"}",
                Page.PageItem.BaseItem.class);
    }
}
