/*
 * Sends subscriber requests to the ContentDirect REST API through a Retrofit service and reports
 * each outcome on the default EventBus. Every public fetch method wraps its call in a
 * FetcherWorker and hands it to submitRequest, so it returns at once. The worker later runs on the
 * shared thread pool, makes a blocking call, and posts either the typed response or an error
 * event. The Retrofit service is built lazily on first use from the base URL held by
 * AppConfigUtils, so the App Config must be set before any call can succeed. A shared interceptor
 * stamps system, channel, device and subscriber headers onto every request.
 */
package com.solrotix.pass.fetcher;

import static com.solrotix.pass.utils.LogUtils.LOGD;
import static com.solrotix.pass.utils.LogUtils.LOGE;

import android.content.Context;
import android.text.TextUtils;

import com.solrotix.pass.R;
import com.solrotix.pass.model.PassError;
import com.solrotix.pass.model.csg.ContentDirectError;
import com.solrotix.pass.model.csg.ContentDirectError.ErrorType;
import com.solrotix.pass.model.csg.CreateSession;
import com.solrotix.pass.model.csg.CreateSessionBody;
import com.solrotix.pass.model.csg.CreateSessionWithAuthKeyBody;
import com.solrotix.pass.model.csg.OrderableProductContextResponse;
import com.solrotix.pass.model.csg.ProductContextBody;
import com.solrotix.pass.model.csg.ProductContextIdBody;
import com.solrotix.pass.model.csg.ProductContextResponse;
import com.solrotix.pass.model.csg.RegisterDevice;
import com.solrotix.pass.model.csg.RegisterDeviceBody;
import com.solrotix.pass.model.csg.UnregisterDevice;
import com.solrotix.pass.model.csg.UnregisterDeviceBody;
import com.solrotix.pass.model.csg.UpdateContentProgress;
import com.solrotix.pass.model.csg.UpdateContentProgressBody;
import com.solrotix.pass.utils.AccountUtils;
import com.solrotix.pass.utils.AppConfigUtils;
import com.solrotix.pass.utils.LogUtils;
import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;

import de.greenrobot.event.EventBus;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.http.Body;
import retrofit.http.Header;
import retrofit.http.POST;

public class ContentDirectFetcher extends BaseFetcher {

    /**
     * Header pair added last by mRequestInterceptor; under standard HTTP semantics its value asks
     * that responses be neither stored nor reused without revalidation.
     */
    private static final String HEADER_CACHE_CONTROL = "Cache-Control";
    private static final String HEADER_VALUE_CACHE_CONTROL = "no-cache, no-store, must-revalidate";

    private static final String TAG = LogUtils.makeLogTag(ContentDirectFetcher.class);
    /**
     * Built lazily by getContentDirectService and then kept for the life of this instance. It
     * stays null until the App Config has been set, so early calls fail and a later call tries the
     * build again.
     */
    protected ContentDirectService mContentDirectService;

    /**
     * Retrofit runs this for each request, so every value is read fresh each time. A newly set App
     * Config or a change in the stored account shows up in the next request without rebuilding the
     * adapter.
     */
    private final RequestInterceptor mRequestInterceptor = new RequestInterceptor() {

        @Override
        public void intercept(RequestFacade requestFacade) {
            // System id and distribution channel are read from the stored App Config at request
            // time.
            requestFacade.addHeader(HEADER_CSG_SYSTEM_ID,
                    AppConfigUtils.getContentDirectSystemId());
            requestFacade.addHeader(HEADER_CSG_DISTRIBUTION_CHANNEL,
                    AppConfigUtils.getContentDirectDistributionChannel());
            // The device type code comes from an integer resource and is sent as its decimal text,
            // so a code of 5 would become the header value "5".
            requestFacade.addHeader(HEADER_CSG_DEVICE_TYPE,
                    String.valueOf(mContext.getResources().getInteger(R.integer.device_type_code)));

            // The subscriber reference header is added only when a SWID is stored; with a null or
            // empty SWID the request goes out without it.
            if (!TextUtils.isEmpty(
                    AccountUtils.getInstance(mContext).getEspnCredentialSwid())) {
                requestFacade.addHeader(HEADER_CSG_SUBSCRIBER_EXTERNAL_REFERENCE,
                        AccountUtils.getInstance(mContext).getEspnCredentialSwid());
            }

            // Provides the ContentDirect service with a header to not cache data retrieved during normal operation
            requestFacade.addHeader(HEADER_CACHE_CONTROL, HEADER_VALUE_CACHE_CONTROL);
        }
    };

    /**
     * Main constructor.
     *
     * @param context      Context to associate with this Fetcher.
     * @param okHttpClient The OkHttpClient to use with this Fetcher.
     * @param gson         The Gson instance to use with this Fetcher.
     */
    public ContentDirectFetcher(final Context context, final OkHttpClient okHttpClient,
            final Gson gson) {
        super(context, okHttpClient, gson);
    }

    /**
     * Gets a ContentDirectService instance.
     */
    private ContentDirectService getContentDirectService() {

        // Create Service if necessary.
        if (mContentDirectService == null) {

            // The unlocked null check keeps the common path free of locking once the service
            // exists. The check is repeated inside the lock so that a thread which waited here
            // does not build a second adapter after another thread has set the field. The lock is
            // on the class, so it is shared by all instances.
            synchronized (ContentDirectFetcher.class) {

                // Without a set App Config there is no base URL, so the field is left null for the
                // caller to handle, and the next call repeats the attempt.
                if (null == mContentDirectService && AppConfigUtils.isAppConfigSet()) {

                    // Build REST Adapter.
                    RestAdapter restAdapter = new RestAdapter.Builder()
                            .setEndpoint(AppConfigUtils.getContentDirectBaseUrl())
                            .setRequestInterceptor(mRequestInterceptor)
                            .setLogLevel(RestAdapter.LogLevel.NONE)
                            .build();

                    //Create Service
                    mContentDirectService = restAdapter.create(ContentDirectService.class);
                }
            }
        }

        // Null here means the App Config was not yet set; every fetch worker checks for this and
        // posts its own error reason.
        return mContentDirectService;
    }

    /**
     * Fetches a new Register Device call.
     */
    public void fetchRegisterDevice(final String sessionId) {

        // Runs asynchronously: the result arrives as a RegisterDevice event or as a
        // REGISTER_DEVICE PassError. With no network, submitRequest posts a NETWORK PassError and
        // this worker never runs.
        LOGD(TAG, "Fetch Register Device");

        submitRequest(new FetcherWorker() {

            @Override
            public void doWork() {
                // Any exception from the blocking call, including an HTTP or conversion failure
                // reported by Retrofit, lands in the catch below, so every failure path ends in
                // the same error event.
                try {

                    // Obtain Service.
                    ContentDirectService service = getContentDirectService();

                    if (service != null) {

                        // Prepare Params.
                        int deviceTypeCode = mContext.getResources()
                                .getInteger(R.integer.device_type_code);
                        // Both codes are read from integer resources; the device type code is the
                        // same value the interceptor sends as a header.
                        int physicalDeviceTypeCode = mContext.getResources()
                                .getInteger(R.integer.physical_device_type_code);

                        RegisterDeviceBody body =
                                new RegisterDeviceBody(deviceTypeCode, physicalDeviceTypeCode);
                        // The session id from an earlier Create Session is sent in the
                        // CD-SessionId header, not in the body.
                        RegisterDevice response = service.registerDevice(sessionId, body);

                        // Validate Response.
                        if (response.hasFault()) {

                            LOGE(TAG, "Error Fetching Register Device: Fault Code: "
                                    + response.getFaultCode());
                            LOGE(TAG, "Error Fetching Register Device: Fault Message: "
                                    + response.getFaultMessage());

                            // Unlike the other fetch methods, this method posts its errors sticky.
                            // EventBus keeps the event and delivers it to subscribers that
                            // register after it was posted, until it is removed or replaced by
                            // another sticky PassError.
                            EventBus.getDefault().postSticky(
                                    new PassError(PassError.ErrorReason.REGISTER_DEVICE));

                        }
                        else {
                            EventBus.getDefault().post(response);
                        }
                    }
                    else {

                        LOGE(TAG, "Fetch Register Device: Service is null");
                        EventBus.getDefault().postSticky(
                                new PassError(PassError.ErrorReason.REGISTER_DEVICE));

                    }

                }
                catch (Exception ex) {

                    // Request or Parsing Error.
                    LOGE(TAG, "Error Fetching Register Device", ex);
                    EventBus.getDefault().postSticky(
                            new PassError(PassError.ErrorReason.REGISTER_DEVICE));

                }
            }
        });
    }

    /**
     * Fetches a new Create Session call.
     */
    public void fetchCreateSession(final String ssoToken) {

        // Exchanges an SSO token for a session. On success the CreateSession response itself is
        // posted, and it carries the SessionId that session-scoped calls send as CD-SessionId.
        LOGD(TAG, "Fetch Create Session");

        submitRequest(new FetcherWorker() {

            @Override
            public void doWork() {
                try {

                    // Obtain Service.
                    ContentDirectService service = getContentDirectService();

                    if (service != null) {

                        // Prepare Params.
                        CreateSession response =
                                service.createSession(new CreateSessionBody(ssoToken));

                        // Validate Response.
                        if (response.hasFault()) {

                            LOGE(TAG, "Error Fetching Create Session: " + response.getFaultMessage());

                            EventBus.getDefault()
                                    .post(new PassError(PassError.ErrorReason.CREATE_SESSION));

                        }
                        else {
                            EventBus.getDefault().post(response);
                        }
                    }
                    else {

                        // Reached when the App Config was not set by the time this worker ran.
                        LOGE(TAG, "Fetch Create Session: Service is null");
                        EventBus.getDefault()
                                .post(new PassError(PassError.ErrorReason.CREATE_SESSION));
                    }

                }
                catch (Exception ex) {

                    // Request or Parsing Error.
                    LOGE(TAG, "Error Fetching Create Session", ex);
                    EventBus.getDefault().post(new PassError(PassError.ErrorReason.CREATE_SESSION));
                }
            }
        });
    }

    /**
     * Fetches a new Entitlement call.
     */
    public void fetchEntitlement(final String airingId) {

        // Looks up the product context for one airing id; any fault becomes a PRODUCT_CONTEXT
        // PassError.
        LOGD(TAG, "Fetch Entitlement");

        submitRequest(new FetcherWorker() {

            @Override
            public void doWork() {
                try {

                    // Obtain Service.
                    ContentDirectService service = getContentDirectService();

                    if (service != null) {

                        // Prepare Params.
                        ProductContextResponse response =
                                service.retrieveProductContext(new ProductContextBody(airingId));

                        // Validate Response.
                        if (response != null && response.hasFault()) {

                            LOGE(TAG,
                                    "Fault Fetching Entitlement: " + response.getFaultMessage());

                            EventBus.getDefault().post(
                                    new PassError(PassError.ErrorReason.PRODUCT_CONTEXT));

                        }
                        else {
                            // A null response fails the guard above and reaches this branch, so it
                            // is handed to post rather than reported as a fault.
                            EventBus.getDefault().post(response);
                        }
                    }
                    else {

                        LOGE(TAG, "Fetch Entitlement: Service is null");
                        EventBus.getDefault().post(
                                new PassError(PassError.ErrorReason.PRODUCT_CONTEXT));

                    }

                }
                catch (Exception ex) {

                    // Request or Parsing Error.
                    LOGE(TAG, "Error Fetching Entitlement", ex);
                    EventBus.getDefault().post(new PassError(PassError.ErrorReason.PRODUCT_CONTEXT));
                }
            }
        });
    }

    /**
     * Fetches a new Orderable Product Context call.
     */
    public void fetchOrderableProductContext(final int productId) {

        // Follows the same flow as fetchEntitlement but is keyed by a numeric product id. The
        // ProductContextIdBody overload returns an OrderableProductContextResponse, and failures
        // post PRODUCT_DATA instead.
        LOGD(TAG, "Fetch Orderable Product Context");

        submitRequest(new FetcherWorker() {

            @Override
            public void doWork() {
                try {

                    // Obtain Service.
                    ContentDirectService service = getContentDirectService();

                    if (service != null) {

                        // Prepare Params.
                        OrderableProductContextResponse response =
                                service.retrieveProductContext(new ProductContextIdBody(productId));

                        // Validate Response.
                        if (response != null && response.hasFault()) {

                            LOGE(TAG,
                                    "Fault Fetching Orderable Product Context: " + response.getFaultMessage());

                            EventBus.getDefault().post(
                                    new PassError(PassError.ErrorReason.PRODUCT_DATA));

                        }
                        else {
                            EventBus.getDefault().post(response);
                        }
                    }
                    else {

                        LOGE(TAG, "Orderable Product Context: Service is null");
                        EventBus.getDefault().post(new PassError(PassError.ErrorReason.PRODUCT_DATA));

                    }

                }
                catch (Exception ex) {

                    // Request or Parsing Error.
                    LOGE(TAG, "Error Fetching Orderable Product Context", ex);
                    EventBus.getDefault().post(new PassError(PassError.ErrorReason.PRODUCT_DATA));
                }
            }
        });
    }

    /**
     * Fetches a new Unregister Device call.
     */
    public void fetchUnregisterDevice(final String espnAuthKey, final String espnCredentialSwid) {

        // Makes two calls in order on the same worker thread: it creates a session from the auth
        // key and SWID, then uses that SessionId to unregister. It does not take a session id from
        // the caller, and a fault from either call posts UNREGISTER_DEVICE.
        LOGD(TAG, "Fetch Unregister Device");

        submitRequest(new FetcherWorker() {

            @Override
            public void doWork() {
                try {

                    ContentDirectService service = getContentDirectService();

                    if (service != null) {

                        // Create Session.
                        CreateSession createSessionResponse = service
                                .createSessionWithAuthKey(espnCredentialSwid,
                                        new CreateSessionWithAuthKeyBody(espnAuthKey));

                        // Without a session there is nothing to unregister with.
                        if (createSessionResponse.hasFault()) {
                            LOGE(TAG, "Error Fetching Unregister Device: Create Session: "
                                    + createSessionResponse.getFaultMessage());
                            EventBus.getDefault()
                                    .post(new PassError(PassError.ErrorReason.UNREGISTER_DEVICE));
                            return;
                        }

                        // Unregister Device.
                        UnregisterDeviceBody body = new UnregisterDeviceBody(espnAuthKey);
                        // The session id comes from the response just received, so this call runs
                        // only after the first one returned without a fault.
                        UnregisterDevice response = service
                                .unregisterDevice(createSessionResponse.SessionId, body);

                        // Validate Response.
                        if (response.hasFault()) {
                            LOGE(TAG, "Error Fetching Unregister Device: " + response.getFaultMessage());
                            EventBus.getDefault()
                                    .post(new PassError(PassError.ErrorReason.UNREGISTER_DEVICE));
                        }
                        else {
                            // On success the UnregisterDevice response itself is the event, so
                            // subscribers receive it by its type.
                            EventBus.getDefault().post(response);
                        }

                    }
                    else {

                        LOGE(TAG, "Fetch Unregister Device: Service is null");
                        EventBus.getDefault()
                                .post(new PassError(PassError.ErrorReason.UNREGISTER_DEVICE));

                    }

                }
                catch (Exception ex) {

                    // Request or Parsing Error.
                    LOGE(TAG, "Error Fetching Unregister Device", ex);
                    EventBus.getDefault().post(new PassError(PassError.ErrorReason.UNREGISTER_DEVICE));
                }
            }
        });
    }

    /**
     * Fetches a new Update Content Progress call.
     */
    public void fetchUpdateContentProgress(final String productExternalReference, final int pricingPlanId,
            final String viewContentReference, final String sessionId, final boolean viewingComplete) {

        // Reports viewing progress for a product under a pricing plan within an existing session,
        // with viewingComplete marking the end of viewing.
        LOGD(TAG, "Fetch Update Content Progress");

        submitRequest(new FetcherWorker() {

            @Override
            public void doWork() {
                try {

                    // Obtain Service.
                    ContentDirectService service = getContentDirectService();

                    if (service != null) {

                        // Prepare Params.
                        UpdateContentProgressBody body =
                                new UpdateContentProgressBody(productExternalReference, pricingPlanId,
                                        viewContentReference, viewingComplete);
                        UpdateContentProgress response =
                                service.updateContentProgress(sessionId, body);

                        // Validate Response.
                        if (response.hasFault()) {

                            LOGE(TAG, "Error Fetching Update Content Progress: Fault Code: "
                                    + response.getFaultCode());
                            LOGE(TAG, "Error Fetching Update Content Progress: Fault Message: "
                                    + response.getFaultMessage());

                            // The concurrency limit fault is posted as a ContentDirectError so
                            // that subscribers can tell it apart from ordinary failures. Every
                            // other fault code, such as a system status code, takes the generic
                            // UPDATE_CONTENT_PROGRESS path.
                            if (response.getFaultCode() ==
                                    ErrorType.CONCURRENCY_LIMIT_EXCEEDED.getErrorCode()) {
                                EventBus.getDefault().post(
                                        new ContentDirectError(ErrorType.CONCURRENCY_LIMIT_EXCEEDED));
                            }
                            else {
                                EventBus.getDefault().post(
                                        new PassError(PassError.ErrorReason.UPDATE_CONTENT_PROGRESS));
                            }
                        }
                        else {
                            EventBus.getDefault().post(response);
                        }
                    }
                    else {

                        LOGE(TAG, "Fetch Update Content Progress: Service is null");
                        EventBus.getDefault()
                                .post(new PassError(PassError.ErrorReason.UPDATE_CONTENT_PROGRESS));

                    }

                }
                catch (Exception ex) {

                    // Request or Parsing Error.
                    LOGE(TAG, "Error Fetching Update Content Progress", ex);
                    EventBus.getDefault()
                            .post(new PassError(PassError.ErrorReason.UPDATE_CONTENT_PROGRESS));
                }
            }
        });
    }

    /*
     * Convenience Method to check the System Status errors when occurred
     *
     * @param  faultCode
     *
     * @return true when faultCode belongs to System Status fault codes, else false
     */
    private boolean isCSGSystemFaultCode(long faultCode) {
        // The flag is set when the code equals any one of five ErrorType codes. A code equal to
        // SYSTEM_BUSY's gives true, and a code matching none of them gives false.
        boolean isCSGSystemIssue = false;

        if (faultCode == ErrorType.UNKNOWN_ERROR.getErrorCode()
                || faultCode == ErrorType.UNDER_MAINTENANCE.getErrorCode()
                || faultCode == ErrorType.TECHNICAL_ISSUE.getErrorCode()
                || faultCode == ErrorType.SYSTEM_BUSY.getErrorCode()
                || faultCode == ErrorType.SYSTEM_BUSY_SESSION_LIMIT.getErrorCode()) {
            isCSGSystemIssue = true;
        }

        return isCSGSystemIssue;
    }

    /**
     * An interface that represents the ContentDirect REST API.
     */
    public interface ContentDirectService {

        /**
         * Each method is a blocking POST to a path relative to the App Config base URL. The body
         * is serialized by Retrofit's default converter, and the interceptor's headers are added
         * on top.
         */
        @POST("/Subscriber/CreateSession")
        CreateSession createSession(@Body CreateSessionBody body);

        /**
         * Uses the same endpoint as createSession, but this variant also passes the subscriber
         * reference as an explicit header. fetchUnregisterDevice fills it with the SWID it is
         * given, not the stored one.
         */
        @POST("/Subscriber/CreateSession")
        CreateSession createSessionWithAuthKey(
                @Header("CD-SubscriberExternalReference") String cdSubscriberExternalRef,
                @Body CreateSessionWithAuthKeyBody body);

        /**
         * Two overloads share one endpoint. Java picks between them by body type at compile time,
         * and each maps the reply onto its own response class.
         */
        @POST("/Subscriber/RetrieveProductContext")
        ProductContextResponse retrieveProductContext(@Body ProductContextBody body);

        @POST("/Subscriber/RetrieveProductContext")
        OrderableProductContextResponse retrieveProductContext(@Body ProductContextIdBody body);

        /**
         * Session-scoped calls take the session id as a CD-SessionId header parameter.
         */
        @POST("/Subscriber/RegisterDevice")
        RegisterDevice registerDevice(@Header("CD-SessionId") String sessionId,
                @Body RegisterDeviceBody body);

        @POST("/Subscriber/UnregisterDevice")
        UnregisterDevice unregisterDevice(@Header("CD-SessionId") String sessionId,
                @Body UnregisterDeviceBody body);

        @POST("/Subscriber/UpdateContentProgress")
        UpdateContentProgress updateContentProgress(@Header("CD-SessionId") String sessionId,
                @Body UpdateContentProgressBody body);
    }
}
