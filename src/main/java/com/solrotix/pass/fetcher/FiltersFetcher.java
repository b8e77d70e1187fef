/*
 * Requests the listings filters document and reports the outcome on the default EventBus.
 * fetchFilters hands a FetcherWorker to submitRequest; when the worker runs, it builds a call with
 * buildHeaders and enqueues it on OkHttp. The callback therefore fires later on an OkHttp thread
 * rather than the caller's. A parsed Listings.Listing is posted as a FiltersResponseEvent carrying
 * the caller's resultID, while each failure path posts a LISTING PassError whose result id is
 * ERROR_CODE, not the caller's id.
 */
package com.solrotix.pass.fetcher;

import android.content.Context;

import com.solrotix.pass.event.FiltersResponseEvent;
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

public class FiltersFetcher extends BaseFetcher {
    private static final String TAG = LogUtils.makeLogTag(FiltersFetcher.class);

    /**
     * Result id placed on every filters PassError: network failure, an empty or malformed body, or
     * a call that could not be built.
     */
    public static final int ERROR_CODE = -44;

    public FiltersFetcher(Context context, OkHttpClient httpClient, Gson gson) {
        super(context, httpClient, gson);
    }

    public void fetchFilters(String filtersUrl, final int resultID) {
        LOGD(TAG, "Fetching Listings Filters: URL: " + filtersUrl);
        submitRequest(buildFiltersWorker(filtersUrl, resultID));
    }

    /**
     * Building the headers and the call sits in the same try as enqueue, so an exception from
     * either posts the error event instead of leaving doWork.
     */
    protected FetcherWorker buildFiltersWorker(final String filtersUrl, final int resultID) {
        return new FetcherWorker() {
            @Override
            public void doWork() {
                final Callback callback = new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        LOGE(TAG, "Failed to Retrieve Filters Data", e);
                        postErrorEvent();
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        // The HTTP status is not checked; any body is parsed, and an empty or
                        // malformed one yields null.
                        Listings.Listing listing = null;
                        // The finally closes the body whether or not fromJson throws, and the null
                        // check that follows handles both failures.
                        try {
                            listing = mGson.fromJson(response.body().charStream(), Listings.Listing.class);
                        } catch (Exception e) {
                            LOGE(TAG, "Exception Parsing Filters Data", e);
                        } finally {
                            response.body().close();
                        }
                        if (listing == null) {
                            LOGE(TAG, "Failed to Retrieve Filters Data");
                            postErrorEvent();
                        } else {
                            LOGD(TAG, "Filter Data Received: " + listing.getFilterItems().size());
                            // The resultID travels in the event rather than on the Listing, so
                            // subscribers match on the event.
                            EventBus.getDefault().post(new FiltersResponseEvent(resultID, listing));
                        }
                    }
                };
                try {
                    final Call call = buildCall(filtersUrl, buildHeaders());
                    call.enqueue(callback);
                } catch (Exception e) {
                    LOGE(TAG, "Error Fetching Filters Data", e);
                    postErrorEvent();
                }
            }
        };
    }

    /**
     * ListingFetcher posts LISTING errors with the caller's resultID; filters failures are told
     * apart only by ERROR_CODE.
     */
    private void postErrorEvent() {
        final PassError error = new PassError(PassError.ErrorReason.LISTING);
        error.setResultId(ERROR_CODE);
        EventBus.getDefault().post(error);
    }


}
