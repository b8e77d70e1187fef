package com.solrotix.pass.fetcher;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.solrotix.pass.model.PassError;
import com.solrotix.pass.utils.AccountUtils;
import com.solrotix.pass.utils.NetworkUtils;
import com.google.gson.Gson;
import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared base for fetchers. It builds OkHttp calls, runs workers on one background pool, and
 * reports a missing connection as a PassError on the default EventBus.
 */
public abstract class BaseFetcher {

    // Header Data.
    protected static final String HEADER_COOKIE = "Cookie";
    protected static final String HEADER_CSG_DEVICE_TYPE = "CD-DeviceType";
    protected static final String HEADER_CSG_DISTRIBUTION_CHANNEL = "CD-DistributionChannel";
    protected static final String HEADER_CSG_SESSION_ID = "CD-SessionId";
    protected static final String HEADER_CSG_SUBSCRIBER_EXTERNAL_REFERENCE =
            "CD-SubscriberExternalReference";
    protected static final String HEADER_CSG_SYSTEM_ID = "CD-SystemId";

    private static final String HEADER_KEY_ACCEPT = "Accept";
    private static final String HEADER_VALUE_ACCEPT_JSON = "application/json";

    /**
     * POST bodies are always sent as UTF-8 plain text, whatever the raw data holds.
     */
    private static final MediaType MEDIA_TYPE_PLAIN = MediaType.parse("text/plain; charset=utf-8");

    // ExecutorService used to run tasks.
    protected static ExecutorService sExecutorService = Executors.newCachedThreadPool();

    // Required Member Variables.
    protected final Context mContext;
    protected final OkHttpClient mOkHttpClient;
    protected final Gson mGson;
    /**
     * Main constructor.
     *
     * @param context      Context to associate with this Fetcher.
     * @param okHttpClient The OkHttpClient to use with this Fetcher.
     * @param gson         The Gson instance to use with this Fetcher.
     */
    public BaseFetcher(final Context context, final OkHttpClient okHttpClient, final Gson gson) {

        mContext = context;
        mOkHttpClient = okHttpClient;
        mGson = gson;
    }

    /**
     * Builds a new Call without any request-specific headers.
     *
     * @param endpoint The URL to load.
     *
     * @return The Call built from the request.
     */
    protected Call buildCall(final String endpoint) {

        // Build request.
        Request request = new Request.Builder()
                .url(endpoint)
                .get()
                .build();

        return mOkHttpClient.newCall(request);
    }

    /**
     * Builds a new Call with request-specific headers.
     *
     * @param endpoint The URL to load.
     * @param headers  A collection of request headers.
     *
     * @return The Call built from the request.
     */
    protected Call buildCall(final String endpoint, Headers headers) {

        // Build request.
        Request request = new Request.Builder()
                .url(endpoint)
                .headers(headers)
                .get()
                .build();

        return mOkHttpClient.newCall(request);
    }

    /**
     * Builds a new Call with request-specific headers that always goes to the network.
     *
     * @param endpoint The URL to load.
     * @param headers  A collection of request headers.
     *
     * @return The Call built from the request.
     */
    protected Call buildCachelessCall(final String endpoint, Headers headers) {

        // Build request.
        Request request = new Request.Builder()
                .url(endpoint)
                .headers(headers)
                .cacheControl(CacheControl.FORCE_NETWORK)
                .get()
                .build();

        return mOkHttpClient.newCall(request);
    }

    /**
     * Builds a new Post Call with request-specific headers.
     *
     * @param endpoint The URL to load.
     * @param headers  A collection of request headers.
     * @param rawData  A String representing the raw data to submit with this request.
     *
     * @return The Call built from the request.
     */
    protected Call buildPostCall(final String endpoint, Headers headers, final String rawData) {

        // Build request.
        Request request = new Request.Builder()
                .url(endpoint)
                .headers(headers)
                .post(RequestBody.create(MEDIA_TYPE_PLAIN, rawData))
                .build();

        return mOkHttpClient.newCall(request);
    }

    /**
     * Submits a FetcherWorker instance to be executed via the ExecutorService.
     *
     * @param worker The FetcherWorker instance to execute.
     */
    protected void submitRequest(FetcherWorker worker) {

        // Connectivity is checked on the caller's thread before anything is queued. When offline,
        // no worker runs and only a NETWORK error is posted, so the worker's own failure event
        // never fires.
        if (NetworkUtils.hasInternet(mContext)) {
            // The pool is static, so all fetcher instances and subclasses share it. A cached pool
            // creates threads as needed with no upper bound.
            sExecutorService.submit(new FetcherRunnable(worker));
        } else {
            EventBus.getDefault().post(new PassError(PassError.ErrorReason.NETWORK));
        }
    }

    /**
     * Builds the Default Headers for this Fetcher.
     *
     * @return A Collection of Headers.
     */
    protected Headers buildHeaders() {

        // Prepare Request Headers.
        return new Headers.Builder()
                .add(HEADER_KEY_ACCEPT, HEADER_VALUE_ACCEPT_JSON).build();
    }

    /**
     * Builds the Default Headers including Authorization Token values for this Fetcher.
     *
     * @return A Collection of Headers.
     */
    protected Headers buildAuthorizationTokenHeaders() throws UnsupportedEncodingException {
        // Keeps the default Accept: application/json header and adds one Cookie header on top of
        // it.
        return buildHeaders().newBuilder().add(HEADER_COOKIE, buildCookieString()).build();
    }

    /**
     * Builds the Authorization Token values for this Fetcher.
     *
     * @return The Cookie header value.
     */
    protected String buildCookieString() throws UnsupportedEncodingException {

        // Prepare Authorization Token(s).
        String authCookie = "Domain=.go.com; Path=/";
        // SWID and espn_s2 are always appended. String concatenation writes a null value as the
        // text "null".
        authCookie =
                authCookie + "; SWID=" + AccountUtils.getInstance(mContext).getEspnCredentialSwid();

        authCookie = authCookie + "; espn_s2=" + AccountUtils.getInstance(mContext).getS2Cookie();

        // espnAuth and RED are appended only when non-empty, and TextUtils.isEmpty treats null as
        // empty. With all four set the value reads "Domain=.go.com; Path=/; SWID=…; espn_s2=…;
        // espnAuth=…; RED=…".
        if (!TextUtils.isEmpty(AccountUtils.getInstance(mContext).getEspnAuthCredential())) {
            authCookie = authCookie + "; espnAuth=" + AccountUtils.getInstance(mContext)
                    .getEspnAuthCredential();
        }

        if (!TextUtils.isEmpty(AccountUtils.getInstance(mContext).getEspnCredentialRed())) {
            authCookie =
                    authCookie + "; RED=" + AccountUtils.getInstance(mContext).getEspnCredentialRed();
        }

        return authCookie;
    }

    /**
     * Basic interface defining a Fetcher worker.
     */
    public interface FetcherWorker {

        /**
         * Runs on a pool thread. The implementations shown report their outcome through EventBus
         * rather than a return value.
         */
        void doWork();
    }

    /**
     * Basic wrapper around a FetcherWorker that can be utilized in the Executor service.
     */
    protected static class FetcherRunnable implements Runnable {

        private final FetcherWorker mFetcherWorker;

        /**
         * Main Constructor.
         *
         * @param fetcherWorker The FetcherWorker instance to execute.
         */
        public FetcherRunnable(FetcherWorker fetcherWorker) {

            // Retain Worker.
            mFetcherWorker = fetcherWorker;
        }

        /**
         * The priority is set on every run because pool threads are reused. Background priority
         * keeps fetches from competing with the UI thread.
         */
        @Override
        public void run() {

            // Set Priority.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            // Execute Worker.
            mFetcherWorker.doWork();
        }
    }
}
