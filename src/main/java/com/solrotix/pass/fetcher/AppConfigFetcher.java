package com.solrotix.pass.fetcher;

import static com.solrotix.pass.utils.LogUtils.LOGD;
import static com.solrotix.pass.utils.LogUtils.LOGE;

import android.content.Context;
import android.provider.Settings;

import com.solrotix.pass.model.AppConfig;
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

/**
 * Fetches the app config JSON and posts the outcome on the default EventBus: either the parsed
 * AppConfig or a PassError with reason APP_CONFIG.
 */
public class AppConfigFetcher extends BaseFetcher {

    private static final String TAG = LogUtils.makeLogTag(AppConfigFetcher.class);

    // URL.
    protected final String mAppConfigUrl;

    /**
     * Main constructor.
     *
     * @param context      Context to associate with this Fetcher.
     * @param okHttpClient The OkHttpClient to use with this Fetcher.
     * @param gson         The Gson instance to use with this Fetcher.
     * @param appConfigUrl The URL to load the App Config from.
     */
    public AppConfigFetcher(final Context context, final OkHttpClient okHttpClient, final Gson gson,
                            final String appConfigUrl) {
        super(context, okHttpClient, gson);

        mAppConfigUrl = appConfigUrl;
    }

    /**
     * Fetches a new App Config.
     */
    public void fetchAppConfig() {

        LOGD(TAG, "Fetching App Config");

        // Validate Network Availability.
        submitRequest(buildAppConfigWorker());
    }

    /**
     * Builds a Worker to fetch the App Config.
     *
     * @return The FetcherWorker to use.
     */
    protected FetcherWorker buildAppConfigWorker() {
        return new FetcherWorker() {

            // doWork only builds and enqueues the call, and OkHttp runs the callbacks below on its
            // own threads. The catch here covers only failures while building or enqueuing, not
            // failures inside the callbacks.
            @Override
            public void doWork() {
                try {

                    // Build Request.
                    LOGD(TAG, "Fetching: " + mAppConfigUrl);
                    // FORCE_NETWORK keeps a cached copy from standing in for the config, so every
                    // fetch reaches the server.
                    Call call = buildCachelessCall(mAppConfigUrl, buildHeaders());

                    // Execute Request.
                    call.enqueue(new Callback() {

                        @Override
                        public void onFailure(final Request request, final IOException e) {
                            LOGE(TAG, "Failed to Retrieve App Config", e);
                            EventBus.getDefault().post(new PassError(PassError.ErrorReason.APP_CONFIG));
                        }

                        @Override
                        public void onResponse(final Response response) throws IOException {

                            // Parse Data. Malformed JSON, such as an error page, leaves the
                            // config null, so it ends as an APP_CONFIG error instead of an
                            // exception escaping the callback.
                            AppConfig appConfig = null;
                            try {
                                appConfig = mGson.fromJson(response.body().charStream(),
                                        AppConfig.class);
                            } catch (Exception e) {
                                LOGE(TAG, "Exception Parsing App Config", e);
                            } finally {
                                response.body().close();
                            }

                            // Create and Post Event.
                            if (appConfig == null) {
                                LOGE(TAG, "Failed to Retrieve App Config");
                                EventBus.getDefault().post(new PassError(PassError.ErrorReason.APP_CONFIG));
                            }
                            else {
                                LOGD(TAG, "App Config Received");
                                // The device id is filled in before the config is stored and
                                // posted, so both AppConfigUtils and subscribers see the same
                                // populated object.
                                appConfig.deviceId = Settings.Secure.getString(mContext.getContentResolver(),
                                        Settings.Secure.ANDROID_ID);
                                // The config is stored before the event goes out, so subscribers
                                // reacting to it can already read it through AppConfigUtils.
                                // ContentDirectFetcher builds its service only once a config is
                                // set.
                                AppConfigUtils.setAppConfig(appConfig);
                                EventBus.getDefault().post(appConfig);
                            }
                        }
                    });

                }
                catch (Exception ex) {

                    // Request Error.
                    LOGE(TAG, "Error Fetching Data", ex);
                    EventBus.getDefault().post(new PassError(PassError.ErrorReason.APP_CONFIG));
                }
            }
        };
    }
}
