/*
 * Runs the startup requests: a single sign-on token lookup, a session creation that sends that
 * token, a product data lookup and two degradation checks. Each public fetch builds its URL or
 * body from AppConfigUtils and AccountUtils and gives a FetcherWorker to submitRequest. Each
 * worker runs its call synchronously with execute(), parses the body with the shared mGson, and
 * posts either the parsed object or a PassError on the default EventBus. Token and session errors
 * are posted sticky, so a subscriber that registers afterwards still gets them, while product and
 * degradation errors are plain posts. fetchInitialCreateSession needs the SSO token passed in by
 * its caller.
 */
package com.solrotix.pass.fetcher;

import android.content.Context;
import android.text.TextUtils;

import com.solrotix.pass.R;
import com.solrotix.pass.model.DegradationPingSessionResponse;
import com.solrotix.pass.model.DegradationResponse;
import com.solrotix.pass.model.PassError;
import com.solrotix.pass.model.ProductData;
import com.solrotix.pass.model.csg.CreateSession;
import com.solrotix.pass.model.csg.CreateSessionWithLoginBody;
import com.solrotix.pass.model.ssoToken.SingleSignOn;
import com.solrotix.pass.utils.AccountUtils;
import com.solrotix.pass.utils.AppConfigUtils;
import com.solrotix.pass.utils.LogUtils;
import com.google.gson.Gson;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;

import static com.solrotix.pass.utils.LogUtils.LOGD;
import static com.solrotix.pass.utils.LogUtils.LOGE;

public class InitializationFetcher extends BaseFetcher {
    private static final String TAG = LogUtils.makeLogTag(InitializationFetcher.class);

    /**
     * Query parameter names; HttpUrl.Builder percent-encodes the values added under them.
     */
    private static final String QUERY_PARAM_SWID = "swid";
    private static final String QUERY_PARAM_CLIENT_ID = "clientId";
    private static final String QUERY_PARAM_CATEGORIES = "categories";
    private static final String QUERY_PARAM_SUBCATEGORIES = "subcategories";

    public InitializationFetcher(Context context, OkHttpClient httpClient, Gson gson) {
        super(context, httpClient, gson);
    }

    /**
     * Sends nothing unless app config is set and the SWID, SSO URL and client id are all
     * non-empty; any miss posts a sticky SSO_TOKEN error at once, on the caller's thread.
     */
    public void fetchSingleSignOnToken() {
        LOGD(TAG, "Fetch Single Sign On Token");
        final String swid = AccountUtils.getInstance(mContext).getEspnCredentialSwid();
        final String configSsoUrl = AppConfigUtils.getSingleSignOnTokenServiceUrl();
        final String configSsoClientId = AppConfigUtils.getSingleSignOnTokenServiceClientId();

        if (!AppConfigUtils.isAppConfigSet() || TextUtils.isEmpty(swid) || TextUtils.isEmpty(configSsoUrl)
            || TextUtils.isEmpty(configSsoClientId)) {
            LOGE(TAG, "Fetch Single Sign On Token: SWID or SSO URL");
            EventBus.getDefault().postSticky(new PassError(PassError.ErrorReason.SSO_TOKEN));
        } else {
            // Appends to whatever query the config URL already has; for SWID s and client id c,
            // the URL gains swid=s&clientId=c, each value percent-encoded.
            final String ssoUrl = HttpUrl.parse(configSsoUrl).newBuilder()
                .addQueryParameter(QUERY_PARAM_SWID, swid)
                .addQueryParameter(QUERY_PARAM_CLIENT_ID, configSsoClientId).toString();
            LOGD(TAG, "Fetch Single Sign On Token: URL: " + ssoUrl);
            submitRequest(buildSingleSignOnWorker(ssoUrl));
        }
    }

    public void fetchInitialCreateSession(final String ssoToken) {
        LOGD(TAG, "Fetch Initial Create Session");
        // A fresh Gson serializes the body here, on the caller's thread, so settings on the shared
        // mGson do not apply, and the SWID is read now rather than when the worker runs.
        final String createSessionBody = new Gson().toJson(new CreateSessionWithLoginBody(ssoToken, false,
            AccountUtils.getInstance(mContext).getEspnCredentialSwid()), CreateSessionWithLoginBody.class);
        LOGD(TAG, "Fetch Initial Create Session: Create Session Body Built");
        submitRequest(buildInitialCreateSessionWorker(AppConfigUtils.getCreateSessionUrl(), createSessionBody));
    }

    /**
     * For categoryId 3 and subcategoryId 7, the product service URL gains
     * categories=3&subcategories=7.
     */
    public void fetchProductData(final int categoryId, final int subcategoryId) {
        LOGD(TAG, "Fetch Product Data");
        final String productDataUrl = HttpUrl.parse(AppConfigUtils.getProductServiceUrl()).newBuilder()
            .addQueryParameter(QUERY_PARAM_CATEGORIES, String.valueOf(categoryId))
            .addQueryParameter(QUERY_PARAM_SUBCATEGORIES, String.valueOf(subcategoryId)).toString();
        LOGD(TAG, "Fetch Product Data: Url: " + productDataUrl);
        submitRequest(buildProductDataWorker(productDataUrl));
    }

    /**
     * Both degradation fetches hit the same URL, read from config once for the log and again for
     * the worker; they differ only in the response class and the error reason posted.
     */
    public void fetchDegradationInfo() {
        LOGD(TAG, "Fetch Degradation Info: " + AppConfigUtils.getDegradationUrl());
        submitRequest(buildDegradationInfoWorker(AppConfigUtils.getDegradationUrl()));
    }

    public void fetchDegradationInfoForPingSession() {
        LOGD(TAG, "Fetch Degradation Info For Ping Session: " + AppConfigUtils.getDegradationUrl());
        submitRequest(buildDegradationInfoForPingSessionWorker(AppConfigUtils.getDegradationUrl()));
    }

    protected FetcherWorker buildSingleSignOnWorker(final String singleSignOnUrl) {
        return new FetcherWorker() {
            @Override
            public void doWork() {
                try {
                    final Call call = buildCall(singleSignOnUrl, buildAuthorizationTokenHeaders());
                    // execute() blocks the thread running doWork until the response arrives,
                    // unlike the enqueue used by the listing fetchers.
                    final Response response = call.execute();
                    // Gson returns null for an empty body, which takes the null branch; a
                    // malformed body throws and goes to the catch, which posts the same sticky
                    // error.
                    final SingleSignOn singleSignOn = mGson.fromJson(response.body().charStream(),
                        SingleSignOn.class);
                    response.body().close();
                    if (singleSignOn == null) {
                        LOGE(TAG, "Failed to Retrieve SSO Token");
                        EventBus.getDefault().postSticky(new PassError(PassError.ErrorReason.SSO_TOKEN));
                    } else {
                        LOGD(TAG, "SSO Token Received");
                        // The token is posted non-sticky while failures are sticky, so a
                        // subscriber that registers late sees an earlier error but never an
                        // earlier token.
                        EventBus.getDefault().post(singleSignOn);
                    }
                } catch (Exception e) {
                    LOGE(TAG, "Error Fetching SSO Token", e);
                    EventBus.getDefault().postSticky(new PassError(PassError.ErrorReason.SSO_TOKEN));
                }
            }
        };
    }

    /**
     * Sends the prebuilt JSON body with the content-direct headers and yields either a
     * CreateSession or a sticky CREATE_SESSION error.
     */
    protected FetcherWorker buildInitialCreateSessionWorker(final String initialCreateSessionUrl, final String createSessionBody) {
        return new FetcherWorker() {
            @Override
            public void doWork() {
                try {
                    // buildContentDirectHeaders runs inside the try, so a header failure also ends
                    // in the sticky CREATE_SESSION error.
                    final Call call = buildPostCall(initialCreateSessionUrl, buildContentDirectHeaders(), createSessionBody);
                    final Response response = call.execute();
                    final CreateSession createSession = mGson.fromJson(response.body().charStream(), CreateSession.class);
                    response.body().close();
                    if (createSession == null) {
                        LOGE(TAG, "Failed to Retrieve Initial Create Session");
                        EventBus.getDefault().postSticky(new PassError(PassError.ErrorReason.CREATE_SESSION));
                    } else {
                        LOGD(TAG, "Initial Create Session Received: " + createSession.SessionId);
                        EventBus.getDefault().post(createSession);
                    }
                } catch (Exception e) {
                    LOGE(TAG, "Error Fetching Initial Create Session", e);
                    EventBus.getDefault().postSticky(new PassError(PassError.ErrorReason.CREATE_SESSION));
                }
            }
        };
    }

    protected FetcherWorker buildProductDataWorker(final String productServiceUrl) {
        return new FetcherWorker() {
            @Override
            public void doWork() {
                try {
                    // The request body is the empty string; the category ids travel only in the
                    // query string built by fetchProductData.
                    final Call call = buildPostCall(productServiceUrl, buildHeaders(), "");
                    final Response response = call.execute();
                    final ProductData productData = mGson.fromJson(response.body().charStream(),
                        ProductData.class);
                    response.body().close();
                    // A ProductData that parses but reports getError() true is handled like a
                    // missing one.
                    if (productData == null || productData.getError()) {
                        LOGE(TAG, "Failed to Retrieve Product Data");
                        EventBus.getDefault().post(new PassError(PassError.ErrorReason.PRODUCT_DATA));
                    } else {
                        LOGD(TAG, "Product Response Data Received: " + productData.getContentDirectProductId());
                        EventBus.getDefault().post(productData);
                    }
                } catch (Exception e) {
                    LOGE(TAG, "Error Fetching Product Data", e);
                    EventBus.getDefault().post(new PassError(PassError.ErrorReason.PRODUCT_DATA));
                }
            }
        };
    }

    protected FetcherWorker buildDegradationInfoWorker(final String degradationUrl) {
        return new FetcherWorker() {
            @Override
            public void doWork() {
                try {
                    // Only the degradation checks use buildCachelessCall; the other requests here
                    // go through buildCall or buildPostCall.
                    final Call call = buildCachelessCall(degradationUrl, buildHeaders());
                    final Response response = call.execute();
                    final DegradationResponse resp = mGson.fromJson(response.body().charStream(),
                        DegradationResponse.class);
                    response.body().close();
                    if (resp == null) {
                        LOGE(TAG, "Failed to Retrieve Degradation Info: Null Response");
                        // Degradation failures are not sticky, so only subscribers registered at
                        // the time of posting receive them.
                        EventBus.getDefault().post(new PassError(PassError.ErrorReason.DEGRADATION));
                    } else {
                        LOGD(TAG, "Degradation Info Received: " + resp.degraded());
                        EventBus.getDefault().post(resp);
                    }
                } catch (Exception e) {
                    LOGE(TAG, "Error Fetching Degradation Info", e);
                    EventBus.getDefault().post(new PassError(PassError.ErrorReason.DEGRADATION));
                }
            }
        };
    }

    protected FetcherWorker buildDegradationInfoForPingSessionWorker(final String degradationUrl) {
        return new FetcherWorker() {
            @Override
            public void doWork() {
                try {
                    final Call call = buildCachelessCall(degradationUrl, buildHeaders());
                    final Response response = call.execute();
                    final DegradationPingSessionResponse resp = mGson.fromJson(response.body().charStream(),
                        DegradationPingSessionResponse.class);
                    response.body().close();
                    if (resp == null) {
                        LOGE(TAG, "Failed to Retrieve Degradation Info For Ping Session: Null Response");
                        // The ping-session variant posts DEGRADATION_PING_SESSION, so its
                        // subscribers can tell its errors from those of fetchDegradationInfo.
                        EventBus.getDefault().post(new PassError(PassError.ErrorReason.DEGRADATION_PING_SESSION));
                    } else {
                        LOGD(TAG, "Degradation Info Received For Ping Session: " + resp.degraded());
                        EventBus.getDefault().post(resp);
                    }
                } catch (Exception e) {
                    LOGE(TAG, "Error Fetching Degradation Info For Ping Session", e);
                    EventBus.getDefault().post(new PassError(PassError.ErrorReason.DEGRADATION_PING_SESSION));
                }
            }
        };
    }

    /**
     * Adds four CD- headers to the authorization token headers: system id and distribution channel
     * from app config, the device_type_code integer resource as a decimal string, and the SWID.
     * Headers.Builder.add throws on a null value, so a missing config value or SWID fails here;
     * inside the session worker, that becomes the sticky CREATE_SESSION error.
     */
    protected Headers buildContentDirectHeaders() throws UnsupportedEncodingException {
        return this.buildAuthorizationTokenHeaders().newBuilder()
            .add("CD-SystemId", AppConfigUtils.getContentDirectSystemId())
            .add("CD-DistributionChannel", AppConfigUtils.getContentDirectDistributionChannel())
            .add("CD-DeviceType", String.valueOf(
                mContext.getResources().getInteger(R.integer.device_type_code)))
            .add("CD-SubscriberExternalReference", AccountUtils.getInstance(mContext).getEspnCredentialSwid())
            .build();
    }

}
