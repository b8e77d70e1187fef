/*
 * Runs the network steps of a playback session and reports each result as an event on the default
 * EventBus. fetchAuthorizationToken posts an AuthorizationToken, and fetchStartSession needs that
 * token as input. The start-session reply is posted as a StartSession; when ad insertion is
 * enabled it first passes through a second worker that appends a sync token to its default
 * playback URL. fetchMaintainSession sends a version and a token to a maintain-session URL and
 * posts a MaintainSession. Every failure becomes a PassError whose reason names the step, with
 * blackout and unrecoverable session errors reported separately.
 */
package com.solrotix.pass.fetcher;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.solrotix.pass.R;
import com.solrotix.pass.model.PassError;
import com.solrotix.pass.model.session.AuthorizationToken;
import com.solrotix.pass.model.session.MaintainSession;
import com.solrotix.pass.model.session.StartSession;
import com.solrotix.pass.utils.AccountUtils;
import com.solrotix.pass.utils.AppConfigUtils;
import com.solrotix.pass.utils.LogUtils;
import com.google.gson.Gson;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Random;

import static com.solrotix.pass.utils.LogUtils.LOGD;
import static com.solrotix.pass.utils.LogUtils.LOGE;
import static com.solrotix.pass.utils.LogUtils.LOGW;

public class PlaybackSessionFetcher extends BaseFetcher {
    private static final String TAG = LogUtils.makeLogTag(PlaybackSessionFetcher.class);

    /**
     * Parameter names for the authorization-token request; fetchAuthorizationToken appends them in
     * this order.
     */
    private static final String QUERY_PARAM_AIRING_ID = "airingId";
    private static final String QUERY_PARAM_PRICING_PLAN_ID = "pricingPlanId";
    private static final String QUERY_PARAM_SESSION_ID = "sessionId";
    private static final String QUERY_PARAM_AUTHENTICATION_KEY = "authenticationKey";
    private static final String QUERY_PARAM_DEVICE_ID = "deviceId";
    private static final String QUERY_PARAM_SWID = "swid";
    private static final String QUERY_PARAM_TTL_MS = "ttlMs";
    /**
     * Sent as ttlMs on every token request: 300000 ms is 300 seconds, or five minutes.
     */
    private static final String QUERY_PARAM_VALUE_TTL_MS = "300000";

    /**
     * Parameter names for the session requests; v and token are used by both start and maintain
     * session.
     */
    private static final String QUERY_PARAM_PARTNER = "partner";
    private static final String QUERY_PARAM_PLATFORM = "platform";
    private static final String QUERY_PARAM_VERSION = "v";
    private static final String QUERY_PARAM_TOKEN = "token";
    private static final String QUERY_PARAM_TOKEN_TYPE = "tokenType";

    /**
     * Name of the parameter that getUpdatedUrl adds to the default playback URL when ad insertion
     * is on.
     */
    private static final String QUERY_PARAM_FW_SYNC_TOKEN = "_fw_syncing_token";

    public PlaybackSessionFetcher(final Context context, final OkHttpClient client, final Gson gson) {
        super(context, client, gson);
    }

    public void fetchAuthorizationToken(final String airingId, final long pricingPlanId, final String sessionId) {
        LOGD(TAG, "Fetching Authorization Token");
        // appendQueryParameter encodes each value and keeps any query already present in the
        // configured service URL, adding these parameters after it.
        Uri authTokenUri = Uri.parse(AppConfigUtils.getAuthorizationTokenServiceUrl()).buildUpon()
            .appendQueryParameter(QUERY_PARAM_AIRING_ID, airingId)
            .appendQueryParameter(QUERY_PARAM_PRICING_PLAN_ID, String.valueOf(pricingPlanId))
            .appendQueryParameter(QUERY_PARAM_SESSION_ID, sessionId)
            .appendQueryParameter(QUERY_PARAM_AUTHENTICATION_KEY, AccountUtils.getInstance(mContext).getAuthenticationKey())
            .appendQueryParameter(QUERY_PARAM_DEVICE_ID, AppConfigUtils.getDeviceId())
            .appendQueryParameter(QUERY_PARAM_TTL_MS, QUERY_PARAM_VALUE_TTL_MS)
            .appendQueryParameter(QUERY_PARAM_SWID, AccountUtils.getInstance(mContext).getEspnCredentialSwid())
            .build();
        // clearQuery strips every parameter before logging, so the authentication key, device id
        // and swid stay out of the log while the full URL is still sent.
        LOGD(TAG, "Fetching Authorization Token: URI: " + getUrlFromUri(authTokenUri.buildUpon().clearQuery().build()));
        submitRequest(buildAuthorizationTokenFetcher(getUrlFromUri(authTokenUri)));
    }

    public void fetchStartSession(final String startSessionUrl, final AuthorizationToken authorizationToken) {
        LOGD(TAG, "Fetching Start Session");
        // Partner, platform and version are read from string resources on every call.
        final String partner = mContext.getString(R.string.video_start_session_partner);
        final String platform = mContext.getString(R.string.video_start_session_platform);
        final String version = mContext.getString(R.string.video_start_session_version);

        final Uri startSessionUri = Uri.parse(startSessionUrl).buildUpon()
                .appendQueryParameter(QUERY_PARAM_PARTNER, partner)
                .appendQueryParameter(QUERY_PARAM_PLATFORM, platform)
                .appendQueryParameter(QUERY_PARAM_VERSION, version)
                .appendQueryParameter(QUERY_PARAM_TOKEN, authorizationToken.token)
                .appendQueryParameter(QUERY_PARAM_TOKEN_TYPE, authorizationToken.tokenType)
                .build();
        LOGD(TAG, "Fetching Start Session: URI: " + getUrlFromUri(startSessionUri.buildUpon().clearQuery().build()));
        submitRequest(buildStartSessionFetcher(getUrlFromUri(startSessionUri)));
    }

    public void fetchMaintainSession(final String maintainSessionUrl, final String token) {
        LOGD(TAG, "Fetching Maintain Session");
        // Reuses the start-session version resource; only version and token are sent.
        final String version = mContext.getString(R.string.video_start_session_version);
        final Uri maintainSessionUri = Uri.parse(maintainSessionUrl).buildUpon()
                .appendQueryParameter(QUERY_PARAM_VERSION, version)
                .appendQueryParameter(QUERY_PARAM_TOKEN, token)
                .build();
        LOGD(TAG, "Fetching Maintain Session: URI: " + getUrlFromUri(maintainSessionUri.buildUpon().clearQuery().build()));
        submitRequest(buildMaintainSessionFetcher(getUrlFromUri(maintainSessionUri)));
    }

    protected FetcherWorker buildAuthorizationTokenFetcher(final String authTokenUrl) {
        return new FetcherWorker() {
            @Override
            public void doWork() {
                try {
                    // This step uses buildAuthorizationTokenHeaders, while both session steps use
                    // buildHeaders.
                    final Call call = buildCall(authTokenUrl, buildAuthorizationTokenHeaders());
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            LOGE(TAG, "Failed to Retrieve Authorization Token", e);
                            // Every AUTH_TOKEN error in this worker is built the same way, with no
                            // error data, whatever the cause.
                            EventBus.getDefault().post(new PassError(PassError.ErrorReason.AUTH_TOKEN));
                        }

                        @Override
                        public void onResponse(Response response) throws IOException {
                            // A non-success status posts AUTH_TOKEN without reading the body,
                            // which is closed unread.
                            if (response.isSuccessful()) {
                                AuthorizationToken authorizationToken = null;
                                // Parsing is guarded on its own so that malformed JSON ends as an
                                // AUTH_TOKEN error instead of an exception escaping the callback.
                                try {
                                    authorizationToken = mGson.fromJson(response.body().charStream(), AuthorizationToken.class);
                                } catch (Exception e) {
                                    LOGE(TAG, "Exception Parsing Authorization Token", e);
                                } finally {
                                    response.body().close();
                                }
                                // A null token, from an empty body or a caught parse exception, is
                                // reported the same way as a failed request.
                                if (authorizationToken == null) {
                                    LOGE(TAG, "Failed to Retrieve Authorization Token");
                                    EventBus.getDefault().post(new PassError(PassError.ErrorReason.AUTH_TOKEN));
                                } else {
                                    LOGD(TAG, "Authorization Token Received");
                                    EventBus.getDefault().post(authorizationToken);
                                }
                            } else {
                                LOGE(TAG, "Authorization Token Response Unsuccessful: " + response.code());
                                response.body().close();
                                EventBus.getDefault().post(new PassError(PassError.ErrorReason.AUTH_TOKEN));
                            }
                        }
                    });
                } catch (Exception e) {
                    LOGE(TAG, "Error Fetching Authorization Token", e);
                    EventBus.getDefault().post(new PassError(PassError.ErrorReason.AUTH_TOKEN));
                }
            }
        };
    }

    protected FetcherWorker buildStartSessionFetcher(final String startSessionUrl) {
        return new FetcherWorker() {
            @Override
            public void doWork() {
                try {
                    final Call call = buildCall(startSessionUrl, buildHeaders());
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            LOGE(TAG, "Failed to Retrieve Start Session", e);
                            EventBus.getDefault().post(new PassError(PassError.ErrorReason.START_SESSION));
                        }

                        @Override
                        public void onResponse(Response response) throws IOException {
                            // A successful status can still end three ways: an unparsable body, a
                            // session error reported inside the body, or a usable session.
                            if (response.isSuccessful()) {
                                StartSession startSession = null;
                                try {
                                    startSession = mGson.fromJson(response.body().charStream(), StartSession.class);
                                } catch (Exception e) {
                                    LOGE(TAG, "Exception Parsing Start Session", e);
                                }

                                // Gson gives null for an empty body, and a caught parse exception
                                // leaves the variable null; both report START_SESSION.
                                if (startSession == null) {
                                    LOGE(TAG, "Failed to Retrieve Start Session");
                                    EventBus.getDefault().post(new PassError(PassError.ErrorReason.START_SESSION));
                                } else {
                                    LOGD(TAG, "Start Session Received");
                                    // A session error inside a successful reply is split. Blackout
                                    // gets BLACKOUT, and any other error gets
                                    // START_SESSION_UNRECOVERABLE, which keeps both apart from the
                                    // transport and parse failures reported as START_SESSION.
                                    if (startSession.hasSessionError()) {
                                        if (startSession.isBlackedOut()) {
                                            LOGE(TAG, "Start Session Received: Error: Blackout");
                                            EventBus.getDefault().post(new PassError(PassError.ErrorReason.BLACKOUT));
                                        } else {
                                            LOGE(TAG, "Start Session Received: Error: " + startSession.message);
                                            EventBus.getDefault().post(new PassError(PassError.ErrorReason.START_SESSION_UNRECOVERABLE));
                                        }
                                    } else {
                                        // With ad insertion the StartSession is not posted here. A
                                        // second worker rewrites its default URL and posts it, so
                                        // subscribers receive it only after the rewrite, or
                                        // receive a START_SESSION error if that step throws.
                                        if (startSession.isAdInsertionEnabled()) {
                                            // Update the URL
                                            submitRequest(buildUpdateUrlFetcher(startSession));
                                        } else {
                                            EventBus.getDefault().post(startSession);
                                        }
                                    }
                                }

                            } else {
                                // On an error status the body is still parsed, so the server's
                                // message can travel as error data. If the body does not parse, or
                                // parses to null, the resulting exception posts a plain
                                // START_SESSION instead.
                                try {
                                    LOGE(TAG, "Start Session Response Unsuccessful: " + response.code());
                                    final StartSession startSession = mGson.fromJson(response.body().charStream(), StartSession.class);
                                    final PassError passError = new PassError(PassError.ErrorReason.START_SESSION);
                                    passError.setErrorData(startSession.message);
                                    EventBus.getDefault().post(passError);
                                } catch (Exception e) {
                                    LOGE(TAG, "Start Session Response Unsuccessful", e);
                                    EventBus.getDefault().post(new PassError(PassError.ErrorReason.START_SESSION));
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    // Only exceptions thrown while building or enqueueing the call reach this
                    // catch; the callbacks post their own errors.
                    LOGE(TAG, "Error Fetching Start Session", e);
                    EventBus.getDefault().post(new PassError(PassError.ErrorReason.START_SESSION));
                }
            }
        };
    }

    protected FetcherWorker buildMaintainSessionFetcher(final String maintainSessionUrl) {
        return new FetcherWorker() {
            @Override
            public void doWork() {
                try {
                    final Call call = buildCall(maintainSessionUrl, buildHeaders());
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            LOGE(TAG, "Failed to Retrieve Maintain Session", e);
                            EventBus.getDefault().post(new PassError(PassError.ErrorReason.MAINTAIN_SESSION));
                        }

                        @Override
                        public void onResponse(Response response) throws IOException {
                            if (response.isSuccessful()) {
                                // string() reads the whole body and closes it. The text is needed
                                // for both the log and the parse, and a response body can be
                                // consumed only once.
                                final String responseBodyStr = response.body().string();
                                LOGD(TAG, responseBodyStr);

                                MaintainSession maintainSession = null;
                                try {
                                    maintainSession = mGson.fromJson(responseBodyStr, MaintainSession.class);
                                } catch (Exception e) {
                                    LOGE(TAG, "Error Parsing Maintain Session", e);
                                }

                                if (maintainSession == null) {
                                    LOGE(TAG, "Failed to Retrieve Maintain Session");
                                    EventBus.getDefault().post(new PassError(PassError.ErrorReason.MAINTAIN_SESSION));
                                } else {
                                    LOGD(TAG, "Maintain Session Received");
                                    // Session errors are split as for start session, with
                                    // MAINTAIN_SESSION_UNRECOVERABLE for anything other than
                                    // blackout.
                                    if (maintainSession.hasSessionError()) {
                                        if (maintainSession.isBlackedOut()) {
                                            LOGE(TAG, "Maintain Session Received: Error: Blackout");
                                            EventBus.getDefault().post(new PassError(PassError.ErrorReason.BLACKOUT));
                                        } else {
                                            LOGE(TAG, "Maintain Session Received: Error: " + maintainSession.message);
                                            EventBus.getDefault().post(new PassError(PassError.ErrorReason.MAINTAIN_SESSION_UNRECOVERABLE));
                                        }
                                    } else {
                                        // Only a reply without a session error is posted as the
                                        // MaintainSession itself.
                                        EventBus.getDefault().post(maintainSession);
                                    }
                                }

                            } else {
                                try {
                                    LOGE(TAG, "Maintain Session Response Unsuccessful: " + response.code());
                                    // As with start session, the error body supplies the message.
                                    // An unparsable or empty body lands in the catch and posts
                                    // MAINTAIN_SESSION without data.
                                    final MaintainSession maintainSession = mGson.fromJson(response.body().charStream(), MaintainSession.class);
                                    final PassError passError = new PassError(PassError.ErrorReason.MAINTAIN_SESSION);
                                    passError.setErrorData(maintainSession.message);
                                    EventBus.getDefault().post(passError);
                                } catch (Exception e) {
                                    LOGE(TAG, "Maintain Session Response Unsuccessful", e);
                                    EventBus.getDefault().post(new PassError(PassError.ErrorReason.MAINTAIN_SESSION));
                                }

                            }
                        }
                    });
                } catch (Exception e) {
                    LOGE(TAG, "Error Fetching Maintain Session", e);
                    EventBus.getDefault().post(new PassError(PassError.ErrorReason.MAINTAIN_SESSION));
                }
            }
        };
    }

    /**
     * Runs as its own worker because getUpdatedUrl reads the sync-token URL through a blocking
     * URLConnection. The StartSession is changed in place and then posted. Any exception, for
     * example a null session or playbackUrls, becomes a START_SESSION error.
     */
    private FetcherWorker buildUpdateUrlFetcher(final StartSession startSession) {
        return new FetcherWorker() {
            @Override
            public void doWork() {
                try {
                    // Get an updated URL from the FW Sync URL and update the default URL.
                    startSession.session.playbackUrls.defaultUrl = getUpdatedUrl(startSession);
                    LOGD(TAG, "Update URL Fetcher: Updated Default URL: " + startSession.session.playbackUrls.defaultUrl);
                    EventBus.getDefault().post(startSession);
                } catch (Exception e) {
                    LOGE(TAG, "Error Fetching Update URL", e);
                    EventBus.getDefault().post(new PassError(PassError.ErrorReason.START_SESSION));
                }
            }
        };
    }

    /**
     * Returns the default playback URL with a _fw_syncing_token parameter. The token is the body
     * of fwSyncTokenUrl when that can be read, and a random number otherwise.
     */
    private String getUpdatedUrl(final StartSession startSession) {
        String fwSyncingToken = null;

        // Read the sync token from the FW sync token URL when ad insertion is enabled.
        if (startSession.session.adInsertionEnabled && !TextUtils.isEmpty(startSession.session.fwSyncTokenUrl)) {
            InputStream inputStream = null;
            try {
                URL url = new URL(startSession.session.fwSyncTokenUrl);
                URLConnection urlConnection = url.openConnection();
                inputStream = urlConnection.getInputStream();
                // InputStreamReader uses the platform default charset here.
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder sb = new StringBuilder();
                String inputLine;
                while ((inputLine = br.readLine()) != null) {
                    // Line breaks are dropped, so a body "abc\n" yields the token "abc" as the
                    // server issued it.
                    sb.append(inputLine);
                }
                // Assigned only after the loop ends, so an IOException partway through leaves the
                // token null and triggers the fallback. An empty body gives an empty token, which
                // is not null and therefore skips the fallback.
                fwSyncingToken = sb.toString();
            } catch (final IOException e) {
                LOGE(TAG, "Exception Getting Updated URL", e);
            } finally {
                // The finally block runs on success and on IOException alike; a failure to close
                // is only logged.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (final IOException e) {
                        LOGE(TAG, "Exception Closing Input Stream", e);
                    }
                }
            }
        }

        // If no token could be read, fall back to a random number
        if (fwSyncingToken == null) {
            LOGW(TAG, "Could Not Get FW Token");
            // Math.round on the float gives an int from 0 to 10000000; for example, nextFloat 0.25
            // gives 2500000, sent as the string "2500000".
            fwSyncingToken =
                    Integer.toString(Math.round(10000000 * (new Random()).nextFloat()));
        }

        // Add the token to the _fw_syncing_token query parameter.
        Uri updatedUri = Uri.parse(startSession.session.playbackUrls.defaultUrl).buildUpon()
                .appendQueryParameter(QUERY_PARAM_FW_SYNC_TOKEN, fwSyncingToken)
                .build();
        // The URL's existing query is kept and the encoded token is added after it, so a URL
        // ending in ?a=1 ends in ?a=1&_fw_syncing_token= followed by the token.
        return updatedUri.toString();
    }

    private static String getUrlFromUri(Uri uri) {
        return uri.toString();
    }
}
