/*
 * Fetches a listings document from a URL the caller gives and reports the outcome on the default
 * EventBus instead of returning it. fetchListingsData wraps the request in a FetcherWorker and
 * passes it to the inherited submitRequest. The worker's doWork only enqueues an OkHttp call, so
 * the network read and the JSON parse happen later, in OkHttp's callback. Each path ends in one
 * posted event, either a Listings or a LISTING PassError. Both carry the caller's resultID, so a
 * subscriber can match the event to its request.
 */
package com.solrotix.pass.fetcher;

import android.content.Context;

import com.solrotix.pass.model.Listings;
import com.solrotix.pass.model.PassError;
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

public class ListingsFetcher extends BaseFetcher {
    private static final String TAG = LogUtils.makeLogTag(ListingsFetcher.class);

    public ListingsFetcher(final Context context, final OkHttpClient client, final Gson gson) {
        super(context, client, gson);
    }


    /**
     * resultID is never sent to the server; it only travels with the worker and is stamped onto
     * whichever event the request ends in.
     */
    public void fetchListingsData(final String listingsUrl, final int resultID) {
        LOGD(TAG, "Fetching Listings Data: URL: " + listingsUrl);
        submitRequest(buildListingsWorker(listingsUrl, resultID));
    }

    protected FetcherWorker buildListingsWorker(final String listingsUrl, final int resultID) {
        return new FetcherWorker() {
            @Override
            public void doWork() {
                try {
                    // enqueue returns at once; the Callback below runs when the call completes or
                    // fails.
                    final Call call = buildCall(listingsUrl, buildHeaders());
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Request request, IOException exception) {
                            // Transport failures end here with no Response, and they are reported
                            // with the same LISTING error as an empty or unparsable body.
                            LOGE(TAG, "Failed to Retrieve Listings Data", exception);
                            postErrorEvent();
                        }

                        @Override
                        public void onResponse(Response response) throws IOException {
                            // The body is parsed whatever the status code; a null result, which
                            // Gson gives for an empty body or leaves for a malformed one, is
                            // reported as an error.
                            Listings listings = null;
                            try {
                                listings = mGson.fromJson(response.body().charStream(), Listings.class);
                            } catch (Exception e) {
                                LOGE(TAG, "Exception Parsing Listings Data", e);
                            } finally {
                                // Closing in finally releases the body even when parsing throws,
                                // so a malformed reply does not leave it open.
                                response.body().close();
                            }
                            if (listings == null) {
                                LOGE(TAG, "Failed to Retrieve Listings Data for: " + resultID);
                                postErrorEvent();
                            } else {
                                LOGD(TAG, "Listings Data Received: " + listings.getNumberOfListings());
                                // Set after parsing, overwriting anything Gson may have filled in,
                                // so the posted Listings always carries the id of this request.
                                listings.resultID = resultID;
                                EventBus.getDefault().post(listings);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Only errors raised while building or enqueueing the call arrive here.
                    LOGE(TAG, "Error Fetching Listings Data", e);
                    postErrorEvent();
                }
            }

            // Declared inside the worker so it can capture resultID; the three failure paths above
            // all call it, giving them one error shape.
            private void postErrorEvent() {
                final PassError error = new PassError(PassError.ErrorReason.LISTING);
                error.setResultId(resultID);
                EventBus.getDefault().post(error);
            }
        };
    }
}
