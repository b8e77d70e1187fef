/*
 * Exercises the page, listings, listing, filters and aggregation fetchers against the test server.
 * The app config is loaded before every test. Each test starts a fetch and waits on mEvents for
 * the posted result or PassError, and several feed URLs taken from a fetched home page into later
 * fetches, so the home page's buckets and their references drive the later requests. Error cases
 * check that the result id the caller passed comes back on the PassError.
 */
package com.solrotix.pass.fetcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.solrotix.pass.event.FiltersResponseEvent;
import com.solrotix.pass.model.AggregateEventsResult;
import com.solrotix.pass.model.Event;
import com.solrotix.pass.model.Listings;
import com.solrotix.pass.model.Page;
import com.solrotix.pass.model.PassError;
import com.solrotix.pass.utils.Aggregators.ContentAggregator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PageAndListingsFetcherTest extends StandInServerTestBase {

    /**
     * Fills AppConfigUtils before any fetcher in the test runs.
     */
    @Before
    public void fetchConfig() throws Exception {
        fetchAppConfig();
    }

    /**
     * Requests the page with id "home" and returns the next Page posted. A PassError posted first
     * fails the test instead.
     */
    private Page fetchHomePage() throws InterruptedException {
        mComponent.providePageFetcher().fetchPageData("home");
        return mEvents.await(Page.class);
    }

    /**
     * Linear search by bucket name. If names repeat, the first match wins; a missing name fails
     * the test with an AssertionError.
     */
    private Page.PageItem.Bucket bucket(Page page, String name) {
        for (Page.PageItem.Bucket bucket : page.getBuckets()) {
            if (bucket.getName().equals(name)) {
                return bucket;
            }
        }
        throw new AssertionError("No bucket " + name);
    }

    @Test
    public void pages_homeWelcomeAndProduct() throws Exception {
        Page home = fetchHomePage();
        assertEquals("home", home.getPageName());
        assertEquals(2, home.getFeatured().size());
        assertEquals(4, home.getBuckets().size());
        // The most recent request shows that the id "home" was fetched from the phone pages path.
        assertEquals("/pages/phone/home.json", mServer.requests().get(mServer.requests().size() - 1).path);

        mComponent.providePageFetcher().fetchWelcomePageData();
        Page welcome = mEvents.await(Page.class);
        assertEquals("Welcome", welcome.getPageName());
        assertEquals(2, welcome.getPromotions().size());
        assertNotNull(welcome.getPromotions().get(0).getTextBlocks().getLink().getUrl());

        // A product page is opened from a navigation item of the home page.
        Page.PageItem.Bucket.ContentReference soccer = bucket(home, "Browse").getContentReferences().get(0);
        // The first reference in the Browse bucket leads to the Soccer product page, which carries
        // category 11.
        mComponent.providePageFetcher().fetchProductPageData(soccer);
        Page product = mEvents.await(Page.class);
        assertEquals("Soccer", product.getPageName());
        assertEquals("11", product.getCategory());
    }

    @Test
    public void pages_unknownPage_postsPageErrorWithItsId() throws Exception {
        // For an unknown page id, the error's data holds the requested id.
        mComponent.providePageFetcher().fetchPageData("nowhere");

        assertEquals("nowhere", mEvents.awaitError(PassError.ErrorReason.PAGE).getErrorData());
    }

    @Test
    public void listings_fromBucketReferencesAndAggregated() throws Exception {
        Page home = fetchHomePage();
        ListingsFetcher listingsFetcher = buildListingsFetcher();

        // Fetches from the URL of the first Live reference. The 7 is a caller-chosen result id
        // that comes back on the Listings as resultID.
        listingsFetcher.fetchListingsData(bucket(home, "Live").getContentReferences().get(0).getUrl(), 7);
        Listings live = mEvents.await(Listings.class);
        assertEquals(7, live.resultID);
        assertEquals(3, live.getNumberOfListings());
        assertEquals("live", live.getListings().get(0).getType());

        // The content rows join the bucket's references through the aggregator.
        Page.PageItem.Bucket upcomingAndReplays = bucket(home, "Upcoming and Replays");
        // The aggregator is built around the same ListingsFetcher and posts one
        // AggregateEventsResult for the bucket, tagged with the 102 passed in.
        new FetcherModule().provideContentAggregator(listingsFetcher).fetchAggregateContentData(upcomingAndReplays, 102);
        AggregateEventsResult result = mEvents.await(AggregateEventsResult.class);
        assertEquals(102, result.id);
        assertEquals(2, result.aggregateEvents.size());

        // A path the server does not serve yields a LISTING error carrying result id 8.
        listingsFetcher.fetchListingsData(mServer.getBaseUrl() + "/api/nothing", 8);
        assertEquals(8, mEvents.awaitError(PassError.ErrorReason.LISTING).getResultId());

        // An error page instead of JSON.
        listingsFetcher.fetchListingsData(mServer.getBaseUrl() + "/web/error", 9);
        assertEquals(9, mEvents.awaitError(PassError.ErrorReason.LISTING).getResultId());
    }

    @Test
    public void listings_withoutEventIdOrShortName() throws Exception {
        // Parses JSON directly with the fetcher's Gson, without any request. The second listing
        // has neither eventId nor shortName.
        Listings listings = mComponent.provideListingFetcher().mGson.fromJson("{\"listings\":["
                + "{\"id\":1,\"eventId\":\"501\",\"name\":\"Arsenal vs. Chelsea\",\"shortName\":\"ARS vs CHE\"},"
                + "{\"id\":2,\"name\":\"England vs. France\"}]}", Listings.class);

        // Both listings must yield events even without an eventId. With no shortName, the display
        // name falls back to the full name.
        assertEquals(2, Event.CreateEventsFromListings(listings).size());
        assertEquals("England vs. France", listings.getListings().get(1).getDisplayName());
    }

    @Test
    public void buckets_localIdsGivenInOneLoopDiffer() throws Exception {
        // A set collapses equal ids, so four entries for four buckets shows that each
        // generateLocalId call in one loop gave a different value.
        Set<Integer> ids = new HashSet<>();
        for (Page.PageItem.Bucket bucket : fetchHomePage().getBuckets()) {
            bucket.generateLocalId();
            ids.add(bucket.getId());
        }
        assertEquals(4, ids.size());
    }

    @Test
    public void listingAndEvent_byIdAndEventId() throws Exception {
        ListingFetcher listingFetcher = mComponent.provideListingFetcher();

        // fetchListingData takes no result id, and the Listings it posts carries -1 as resultID.
        listingFetcher.fetchListingData(1003);
        Listings listing = mEvents.await(Listings.class);
        assertEquals(-1, listing.resultID);
        assertEquals(1, listing.getNumberOfListings());
        assertEquals("England vs. France", listing.getListings().get(0).getName());

        // Fetching by event id 501 returns both listings of that event, tagged with result id 5.
        listingFetcher.fetchEventData("501", 5);
        Listings event = mEvents.await(Listings.class);
        assertEquals(5, event.resultID);
        assertEquals(2, event.getNumberOfListings());
        assertEquals("501", event.getListings().get(1).getEventId());
    }

    @Test
    public void filters_valuesThenFilteredListings() throws Exception {
        // The filter of the Upcoming and Replays bucket supplies both the URL of its values and
        // the data references to be filtered.
        Page.PageItem.Bucket.Filter filter = bucket(fetchHomePage(), "Upcoming and Replays").getFilter();

        buildFiltersFetcher().fetchFilters(filter.getValueReferences().get(0).getUrl(), 102);
        FiltersResponseEvent filters = mEvents.await(FiltersResponseEvent.class);
        assertEquals(102, filters.resultId);
        assertEquals(2, filters.listing.getFilterItems().size());
        Listings.Listing.FilterItem rugby = filters.listing.getFilterItems().get(1);
        assertEquals("Rugby", rugby.getName());

        // getFilterUrl combines the first data reference with the chosen item's id, and the first
        // listing returned then belongs to the Rugby category.
        buildListingsFetcher().fetchListingsData(filter.getFilterUrl(filter.getDataReferences().get(0), rugby.getId()), 102);
        Listings listings = mEvents.await(Listings.class);
        assertEquals(2, listings.getNumberOfListings());
        assertEquals("Rugby", listings.getListings().get(0).getCategoryName());

        buildFiltersFetcher().fetchFilters(mServer.getBaseUrl() + "/api/nothing", 102);
        // FiltersFetcher posts its errors with its own ERROR_CODE as the result id, not the 102
        // passed in.
        assertEquals(FiltersFetcher.ERROR_CODE, mEvents.awaitError(PassError.ErrorReason.LISTING).getResultId());
    }
}
