/*
 * Implements the cast library's media authorization service as a chain of fetches linked through
 * the default EventBus. start() requests a single sign-on token. The SingleSignOn event triggers
 * session creation, the CreateSession event requests an authorization token, and the
 * AuthorizationToken event runs authSuccess, which builds the MediaInfo and hands it to the
 * listener. A ContentDirectError or PassError event runs authFailure instead. The instance
 * registers on the bus in its constructor and unregisters on success, failure or abort, so it
 * receives any such event posted while registered. setOnResult must be called before a result
 * arrives, because both outcome paths dereference mListener.
 */
package com.solrotix.pass.utils;

import android.content.Context;
import android.util.Log;

import com.solrotix.pass.R;
import com.solrotix.pass.fetcher.ContentDirectFetcher;
import com.solrotix.pass.fetcher.InitializationFetcher;
import com.solrotix.pass.fetcher.PlaybackSessionFetcher;
import com.solrotix.pass.model.Listings;
import com.solrotix.pass.model.PassError;
import com.solrotix.pass.model.csg.ContentDirectError;
import com.solrotix.pass.model.csg.CreateSession;
import com.solrotix.pass.model.session.AuthorizationToken;
import com.solrotix.pass.model.ssoToken.SingleSignOn;
import com.google.android.gms.cast.MediaInfo;
import com.google.sample.castcompanionlibrary.cast.player.IMediaAuthListener;
import com.google.sample.castcompanionlibrary.cast.player.IMediaAuthService;
import com.google.sample.castcompanionlibrary.cast.player.MediaAuthStatus;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class CastAuthenticationService implements IMediaAuthService {

    private static final String TAG = LogUtils.makeLogTag(CastAuthenticationService.class);

    /**
     * Value returned by getTimeout.
     */
    private static final long TIMEOUT = 20000L;

    private static final String PENDING_MESSAGE = "Authorizing...";

    private final Listings.Listing mListing;

    private final Context mContext;
    private final int mPricingPlanId;

    private final ContentDirectFetcher mContentDirectFetcher;
    private final PlaybackSessionFetcher mPlaybackSessionFetcher;
    private final InitializationFetcher mInitializationFetcher;

    /**
     * Moves from NOT_STARTED to PENDING in start and to FINISHED on success or failure; abort
     * leaves it unchanged.
     */
    private MediaAuthStatus mStatus = MediaAuthStatus.NOT_STARTED;

    /**
     * Held weakly so this service does not keep the listener alive; a cleared reference only logs
     * a warning.
     */
    private WeakReference<IMediaAuthListener> mListener;

    private String mStartSessionUrl;
    private AuthorizationToken mAuthorizationToken;
    private String mCurrentSessionId;
    private String mSwid;

    private String mViewContentReference;

    public CastAuthenticationService(Listings.Listing listing,
                                     Context context,
                                     PlaybackSessionFetcher playbackSessionFetcher,
                                     InitializationFetcher initializationFetcher,
                                     ContentDirectFetcher contentDirectFetcher,
                                     int pricingPlanID) {

        // Registers only once, even if another path already registered this instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        mPricingPlanId = pricingPlanID;
        mContext = context;

        mListing = listing;

        mInitializationFetcher = initializationFetcher;
        mContentDirectFetcher = contentDirectFetcher;
        mPlaybackSessionFetcher = playbackSessionFetcher;

        // Read once; a null URL makes getMediaInfo return null and makes authSuccess report
        // failure.
        mStartSessionUrl = mListing.getDefaultStartSessionUrl();
    }

    @Override
    public void start() {
        LogUtils.LOGD(TAG, "AuthenticationService: Start");

        mStatus = MediaAuthStatus.PENDING;

        // The SWID is captured before the fetch chain starts, and authSuccess later puts it into
        // the cast custom data.
        mSwid = AccountUtils.getInstance(mContext).getEspnCredentialSwid();
        mInitializationFetcher.fetchSingleSignOnToken();
    }

    @Override
    public void setOnResult(IMediaAuthListener listener) {
        LogUtils.LOGD(TAG, "AuthenticationService: Set On Result");
        mListener = new WeakReference<>(listener);
    }

    @Override
    public MediaInfo getMediaInfo() {
        LogUtils.LOGD(TAG, "AuthenticationService: Get Media Info");

        MediaInfo mediaInfo;

        if (mStartSessionUrl == null) {
            LogUtils.LOGE(TAG, "Error Getting Start Session Url");

            mediaInfo = null;
        } else {
            JSONObject mediaInfoCustomData;
            // Before the token event arrives, custom data is built with empty token strings, and
            // the session id and content reference may still be null.
            if (mAuthorizationToken != null) {
                mediaInfoCustomData = CastUtils.buildMediaInfoCustomDataObj(
                        mListing,
                        mPricingPlanId,
                        mCurrentSessionId,
                        mContext.getResources().getInteger(R.integer.device_type_code),
                        mViewContentReference,
                        mAuthorizationToken.token,
                        mAuthorizationToken.tokenType);
            } else {
                mediaInfoCustomData = CastUtils.buildMediaInfoCustomDataObj(
                        mListing,
                        mPricingPlanId,
                        mCurrentSessionId,
                        mContext.getResources().getInteger(R.integer.device_type_code),
                        mViewContentReference,
                        "",
                        "");
            }
            mediaInfo = CastUtils.buildMediaInfo(mListing, mStartSessionUrl, mediaInfoCustomData);
        }

        return mediaInfo;
    }

    @Override
    public String getPendingMessage() {
        LogUtils.LOGD(TAG, "AuthenticationService: Get Pending Message");
        return PENDING_MESSAGE;
    }

    @Override
    public MediaAuthStatus getStatus() {
        LogUtils.LOGD(TAG, "AuthenticationService: Get Status");
        return mStatus;
    }

    @Override
    public long getTimeout() {
        LogUtils.LOGD(TAG, "AuthenticationService: Get Timeout");
        return TIMEOUT;
    }

    @Override
    public void abort(MediaAuthStatus abortReason) {
        LogUtils.LOGD(TAG, "AuthenticationService: Abort. Reason: " + abortReason);
        // Stops event delivery, so any fetch still in flight no longer advances the chain.
        EventBus.getDefault().unregister(this);
    }

    private void authSuccess() {
        LogUtils.LOGD(TAG, "Success");
        mStatus = MediaAuthStatus.FINISHED;

        // Dereferences mListener, so setOnResult must already have been called.
        IMediaAuthListener listener = mListener.get();

        if (listener != null) {
            LogUtils.LOGD(TAG, "Success: Got Listener");

            // A missing session URL is reported through onFailure instead of onResult.
            if (mStartSessionUrl == null) {
                LogUtils.LOGE(TAG, "Error Getting Video Url");

                listener.onFailure("Error Retrieving Event");
                EventBus.getDefault().unregister(this);
                return;
            } else {
                JSONObject customDataJson = CastUtils.buildCustomDataObj(mContext, mSwid);

                // Load requested media on cast device
                JSONObject mediaInfoCustomDataJson = CastUtils.buildMediaInfoCustomDataObj(
                        mListing,
                        mPricingPlanId,
                        mCurrentSessionId,
                        mContext.getResources().getInteger(R.integer.device_type_code),
                        mViewContentReference,
                        mAuthorizationToken.token,
                        mAuthorizationToken.tokenType);
                MediaInfo mediaInfo = CastUtils.buildMediaInfo(mListing, mStartSessionUrl, mediaInfoCustomDataJson);
                // Converts the listing's seek offset to milliseconds, e.g. 90 s becomes 90000,
                // then narrows it to int.
                int startPoint = (int) TimeUnit.MILLISECONDS.convert(mListing.getSeekInSeconds(), TimeUnit.SECONDS);

                // Call back to our starting point that we're ready to cast
                listener.onResult(
                        MediaAuthStatus.RESULT_AUTHORIZED,
                        mediaInfo,
                        null,
                        startPoint,
                        customDataJson);
            }
        } else {
            Log.w(TAG, "CastAuthenticationService: Auth Success: Could Not Get Listener");
        }

        // Checked because abort may already have unregistered this instance.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void authFailure() {
        LogUtils.LOGD(TAG, "CastAuthenticationService: Auth Failure");
        mStatus = MediaAuthStatus.FINISHED;

        IMediaAuthListener listener = mListener.get();
        if (listener != null) {
            LogUtils.LOGD(TAG, "CastAuthenticationService: Auth Failure: Got Listener");
            // Just Notify the Authorization Failure
            listener.onResult(MediaAuthStatus.RESULT_NOT_AUTHORIZED, null, null, 0, null);
        } else {
            Log.w(TAG, "CastAuthenticationService: Auth Failure: Could Not Get Listener");
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void onEventMainThread(SingleSignOn singleSignOn) {
        LogUtils.LOGD(TAG, "Received Single Sign On Token");

        // Second step: uses the sign-on token to create a session.
        mContentDirectFetcher.fetchCreateSession(singleSignOn.token);
    }

    public void onEventMainThread(CreateSession createSession) {
        LogUtils.LOGD(TAG, "Received Create Session");

        // The session id is saved for the media custom data, then a token is requested for the
        // listing's airing with that session.
        mCurrentSessionId = createSession.SessionId;

        mPlaybackSessionFetcher.fetchAuthorizationToken(mListing.getAiringId(),
                mPricingPlanId,
                createSession.SessionId);
    }

    public void onEventMainThread(AuthorizationToken authorizationToken) {
        LogUtils.LOGD(TAG, "Received Authorization Token");
        mAuthorizationToken = authorizationToken;
        // The token and its view content reference are stored before authSuccess reads them.
        mViewContentReference = mAuthorizationToken.viewContentReference;
        authSuccess();
    }

    public void onEventMainThread(ContentDirectError contentDirectError) {
        LogUtils.LOGE(TAG, "Received Content Direct Error: " + contentDirectError.getErrorReason());

        authFailure();
    }

    public void onEventMainThread(PassError error) {
        LogUtils.LOGE(TAG, "Received Pass Error: " + error.getErrorReason());

        // Removes the error if it was posted as sticky, so later subscribers do not receive the
        // same error again.
        EventBus.getDefault().removeStickyEvent(error);

        authFailure();
    }

}
