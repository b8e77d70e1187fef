/*
 * Checks the purchase and upsell fetches against the test server, with a signed-in user and
 * listing 1001. Entitlement goes through the content-direct fetcher. The upsell path fetches
 * product data for the listing's category, then the orderable pricing plan for that product, and
 * then builds the purchase URL from listing, product and plan through AppConfigUtils. Unknown
 * airings, categories and products must post the matching PassError.
 */
package com.solrotix.pass.fetcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solrotix.pass.model.Listings;
import com.solrotix.pass.model.PassError;
import com.solrotix.pass.model.ProductData;
import com.solrotix.pass.model.csg.OrderableProductContextResponse;
import com.solrotix.pass.model.csg.ProductContextResponse;
import com.solrotix.pass.utils.AppConfigUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseFetcherTest extends StandInServerTestBase {

    private Listings.Listing mListing;

    @Before
    public void fetchConfigAndListing() throws Exception {
        fetchAppConfig();
        setSignedIn();
        mComponent.provideListingFetcher().fetchListingData(1001);
        mListing = mEvents.await(Listings.class).getListings().get(0);
    }

    @Test
    public void entitlement_unpaidUnlessTheBillingServiceEntitles() throws Exception {
        ContentDirectFetcher contentDirectFetcher = mComponent.provideContentDirectFetcher();

        // Before setEntitled, the server treats the airing as not entitled, so isEntitled is
        // false.
        contentDirectFetcher.fetchEntitlement(mListing.getAiringId());
        assertFalse(mEvents.await(ProductContextResponse.class).isEntitled());

        // Entitling with plan 5501 makes the response entitled and carry that plan id.
        mServer.setEntitled(mListing.getAiringId(), 5501);
        contentDirectFetcher.fetchEntitlement(mListing.getAiringId());
        ProductContextResponse entitled = mEvents.await(ProductContextResponse.class);
        assertTrue(entitled.isEntitled());
        assertEquals(5501, entitled.getPricingPlanId());

        // An unknown airing id posts a PRODUCT_CONTEXT error rather than a not-entitled response.
        contentDirectFetcher.fetchEntitlement("no-such-airing");
        mEvents.awaitError(PassError.ErrorReason.PRODUCT_CONTEXT);
    }

    @Test
    public void upsell_productDataThenOrderablePlanThenPurchaseUrl() throws Exception {
        // The listing's category and subcategory ids select the product, and the product id then
        // selects the orderable plan, so the steps must run in this order.
        mComponent.provideInitializationFetcher().fetchProductData(mListing.getCategoryId(), mListing.getSubcategoryId());
        int productId = mEvents.await(ProductData.class).getContentDirectProductId();
        assertEquals(8801, productId);

        mComponent.provideContentDirectFetcher().fetchOrderableProductContext(productId);
        int planId = mEvents.await(OrderableProductContextResponse.class).getOrderablePricingPlanId();
        assertEquals(5501, planId);

        // The purchase URL carries the product and plan ids, the listing's category and
        // subcategory names and a return URL as query parameters; here they are product 8801 and
        // plan 5501.
        assertEquals(mServer.getBaseUrl() + "/cd/purchase?productId=8801&pricingPlanId=5501&category=soccer"
                        + "&subcategory=epl&returnUrl=espnpass://product-purchased",
                AppConfigUtils.getPurchaseUrl(mListing, productId, planId));
    }

    @Test
    public void upsell_unknownCategory_postsProductDataError() throws Exception {
        // Category 99 is unknown to the server and gives PRODUCT_DATA. An unknown product id in
        // the orderable plan fetch also posts PRODUCT_DATA.
        mComponent.provideInitializationFetcher().fetchProductData(99, 1);
        mEvents.awaitError(PassError.ErrorReason.PRODUCT_DATA);

        mComponent.provideContentDirectFetcher().fetchOrderableProductContext(1);
        mEvents.awaitError(PassError.ErrorReason.PRODUCT_DATA);
    }
}
