/*
 * Fetches listing data by listing id or by event id, turning each into a URL through
 * AppConfigUtils and running both through one worker. The one-argument forms forward
 * DEFAULT_RESULT_ID, and the two-argument forms forward the caller's id. The worker enqueues an
 * OkHttp call, so results arrive later, from an OkHttp thread, on the default EventBus, with the
 * resultID written into the posted Listings or PassError.
 */
package com.solrotix.pass.fetcher;

import android.content.Context;

import com.solrotix.pass.model.Listings;
import com.solrotix.pass.model.PassError;
import com.solrotix.pass.utils.AppConfigUtils;
import com.solrotix.pass.utils.LogUtils;
import com.google.gson.Gson;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import static com.solrotix.pass.utils.LogUtils.LOGD;
import static com.solrotix.pass.utils.LogUtils.LOGE;

public class ListingFetcher extends BaseFetcher {
    private static final String TAG = LogUtils.makeLogTag(ListingFetcher.class);

    /**
     * Id given to responses when the caller supplies none, so every such response carries -1 and
     * they cannot be told apart by id.
     */
    private static final int DEFAULT_RESULT_ID = -1;

    public ListingFetcher(Context context, OkHttpClient httpClient, Gson gson) {
        super(context, httpClient, gson);
    }

    public void fetchListingData(final int listingId, final int resultID) {
        String listingsUrl = AppConfigUtils.getListingUrl(listingId);
        LOGD(TAG, "Fetching Listing Data: " + listingsUrl);
        submitRequest(buildListingWorker(listingsUrl, resultID));
    }

    public void fetchListingData(final int listingId) {
        fetchListingData(listingId, DEFAULT_RESULT_ID);
    }

    public void fetchEventData(final String eventId, final int resultID) {
        String eventUrl = AppConfigUtils.getEventUrl(eventId);
        LOGD(TAG, "Fetching Listing Data for Event: " + eventUrl);
         submitRequest(buildListingWorker(eventUrl, resultID));
    }

    public void fetchEventData(final String eventId) {
        fetchEventData(eventId, DEFAULT_RESULT_ID);
    }

    /**
     * Shared by listing and event fetches; both post a Listings, or a LISTING PassError, tagged
     * with the caller's resultID, which subscribers use to match responses.
     */
    protected FetcherWorker buildListingWorker(final String listingUrl, final int resultID) {
        return new FetcherWorker() {
            @Override
            public void doWork() {
                final Callback callback = new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        LOGE(TAG, "Failed to Retrieve Listings Data", e);
                        postErrorEvent();
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        Listings listings = null;
                        // The finally closes the body whether or not fromJson throws; a parse
                        // exception leaves listings null, as does an empty body, so both take the
                        // error branch.
                        try {
                            listings = mGson.fromJson(response.body().charStream(), Listings.class);
                        } catch (Exception e) {
                            LOGE(TAG, "Exception Parsing Listings Data", e);
                        } finally {
                            response.body().close();
                        }
                        if (listings == null) {
                            LOGE(TAG, "Failed to Retrieve Listings data for: " + resultID);
                            postErrorEvent();
                        } else {
                            LOGD(TAG, "Listings Data Received: " + listings.getNumberOfListings());
                            // The id comes from the caller, not the response, and is set on the
                            // parsed object before posting so subscribers can match it to their
                            // request.
                            listings.resultID = resultID;
                            EventBus.getDefault().post(listings);
                        }
                    }
                };
                // Header and call building share the try with enqueue, so a failure there posts
                // the same LISTING error instead of escaping doWork.
                try {
                    final Call call = buildCall(listingUrl, buildHeaders());
                    call.enqueue(callback);
                } catch (Exception e) {
                    LOGE(TAG, "Error Fetching Listings Data", e);
                    postErrorEvent();
                }
            }

            // Unlike FiltersFetcher, which uses a fixed error code, this error carries the
            // caller's resultID, so failures match requests just as successes do.
            private void postErrorEvent() {
                final PassError error = new PassError(PassError.ErrorReason.LISTING);
                error.setResultId(resultID);
                EventBus.getDefault().post(error);
            }
        };
    }

}
