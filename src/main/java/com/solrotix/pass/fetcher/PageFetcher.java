/*
 * Fetches page documents by building a page URL and running a FetcherWorker through the inherited
 * submitRequest. Ordinary, home and welcome pages fill the configured page URL template with a
 * page id. Product pages get their URL from AppConfigUtils.buildProductPageUrl, with a query
 * string that also serves as the page's id. Unlike a callback-based fetcher, this worker runs the
 * call synchronously inside doWork and parses the body there. A parsed Page is posted on the
 * default EventBus, and any failure posts a PAGE PassError whose error data is the id the caller
 * used.
 */
package com.solrotix.pass.fetcher;

import android.content.Context;

import com.solrotix.pass.model.Page;
import com.solrotix.pass.model.PassError;
import com.solrotix.pass.utils.AppConfigUtils;
import com.solrotix.pass.utils.LogUtils;
import com.google.gson.Gson;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import static com.solrotix.pass.utils.LogUtils.LOGD;
import static com.solrotix.pass.utils.LogUtils.LOGE;

public class PageFetcher extends BaseFetcher {
    private static final String TAG = LogUtils.makeLogTag(PageFetcher.class);

    public PageFetcher(final Context context, final OkHttpClient client, final Gson gson) {
        super(context, client, gson);
    }

    public void fetchPageData(final String pageId) {
        LOGD(TAG, "Fetching Page Data: " + pageId);
        // String.format inserts the id into the template as given; it is not URL-encoded.
        final String pageUrl = String.format(AppConfigUtils.getBasePageTemplateUrl(mContext), pageId);
        submitRequest(buildPageWorker(pageUrl, pageId));
    }

    /**
     * Fetches the home page data.
     */
    public void fetchHomePageData() {
        LOGD(TAG, "Fetching Home Page Data");
        final String pageUrl = String.format(AppConfigUtils.getBasePageTemplateUrl(mContext), AppConfigUtils.getHomePageId());
        submitRequest(buildPageWorker(pageUrl, AppConfigUtils.getHomePageId()));
    }

    /**
     * Fetches the welcome page data.
     */
    public void fetchWelcomePageData() {
        LOGD(TAG, "Fetching Welcome Page Data");
        final String pageUrl = String.format(AppConfigUtils.getBasePageTemplateUrl(mContext), AppConfigUtils.getWelcomePageID());
        submitRequest(buildPageWorker(pageUrl, AppConfigUtils.getWelcomePageID()));
    }

    public void fetchProductPageData(final Page.PageItem.Bucket.ContentReference contentReference) {
        // The content reference is reduced to its raw product-page query string, which then serves
        // as both the URL input and the error id.
        fetchProductPageData(AppConfigUtils.getRawProductPageParameters(contentReference));
    }

    public void fetchProductPageData(final String queryParams) {
        LOGD(TAG, "Fetching Product Page Data: " + queryParams);
        final String pageUrl = AppConfigUtils.buildProductPageUrl(queryParams);
        submitRequest(buildPageWorker(pageUrl, queryParams));
    }

    protected FetcherWorker buildPageWorker(final String pageUrl, final String pageId) {
        return new FetcherWorker() {
            @Override
            public void doWork() {
                try {
                    LOGD(TAG, "Page Url: " + pageUrl);
                    Call call = buildCall(pageUrl, buildHeaders());
                    // execute blocks the thread running doWork until the reply arrives, and its
                    // IOException falls to the catch below.
                    Response response = call.execute();
                    // The status code is not checked, so an error response body is parsed as a
                    // Page too.
                    Page page = mGson.fromJson(response.body().charStream(), Page.class);
                    response.body().close();
                    // A null result, from an empty body, is reported like any other failure rather
                    // than posted.
                    if (page == null) {
                        LOGE(TAG, "Failed to Retrieve Page: " + pageUrl);
                        postErrorEvent();
                        return;
                    }
                    LOGD(TAG, "Page Data Received");
                    EventBus.getDefault().post(page);
                } catch (Exception e) {
                    LOGE(TAG, "Error Fetching Data", e);
                    postErrorEvent();
                }
            }

            private void postErrorEvent() {
                final PassError error = new PassError(PassError.ErrorReason.PAGE);
                // For product pages this is the query string, not a page id.
                error.setErrorData(pageId);
                EventBus.getDefault().post(error);
            }
        };
    }
}
