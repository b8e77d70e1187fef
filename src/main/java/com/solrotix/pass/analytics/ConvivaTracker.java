/*
 * Reports video playback sessions to the Conviva LivePass library, one session at a time. The
 * constructor decides once whether reporting is enabled and initialises LivePass. createSession
 * builds content metadata from a listing and start-session data and stores the session id it gets
 * back. reportError and stopSession act on that id only while it differs from the -1 sentinel. An
 * exception in the constructor or createSession turns reporting off for the rest of the tracker's
 * life; failures in the other two methods are only logged.
 */
package com.solrotix.pass.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.conviva.ConvivaContentInfo;
import com.conviva.LivePass;
import com.solrotix.pass.model.Listings;
import com.solrotix.pass.model.session.StartSession;
import com.solrotix.pass.utils.AccountUtils;
import com.solrotix.pass.utils.AppConfigUtils;
import com.solrotix.pass.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import static com.solrotix.pass.utils.LogUtils.LOGD;
import static com.solrotix.pass.utils.LogUtils.LOGE;
import static com.solrotix.pass.utils.LogUtils.makeLogTag;

public class ConvivaTracker {

    private static final String TAG = makeLogTag(ConvivaTracker.class);
    /**
     * Sentinel meaning no live session. stopSession resets the id to it, so later reportError or
     * stopSession calls skip LivePass until createSession runs again.
     */
    private static final int DEFAULT_SESSION_ID = -1;
    private static final String CDN_AKAMAI = "AKAMAI";
    private static final String ERROR_MESSAGE = "VO PLayer Error";
    private final Context mContext;
    private int mSessionId = DEFAULT_SESSION_ID;
    private boolean mIsEnabled;

    public ConvivaTracker(Context context) {
        mContext = context;
        try {
            final String customerKey = AppConfigUtils.getConvivaCustomerKey();
            final String playerName = AppConfigUtils.getConvivaPlayerName();
            // Enabled only when both config strings are non-empty and the config flag is on. For
            // example, an empty player name leaves LivePass uninitialised, and the other methods
            // then skip every LivePass call.
            mIsEnabled = !TextUtils.isEmpty(customerKey) && !TextUtils.isEmpty(playerName) && AppConfigUtils.isConvivaEnabled();
            if (mIsEnabled) {
                LivePass.init(customerKey, context.getApplicationContext());
                LivePass.toggleTraces(false);
            }
        } catch (Exception e) {
            LOGE(TAG, "CTOR", e);
            // Covers failures from the config reads or from LivePass.init and leaves the tracker
            // disabled.
            mIsEnabled = false;
        }
    }

    /**
     * Builds "name - id", or just the id when the name is empty; for example, name "Final" with id
     * 42 gives "Final - 42".
     */
    private String generateAssetName(Listings.Listing listing) {
        String assetName = "";
        if (!TextUtils.isEmpty(listing.getName())) {
            assetName += listing.getName() + " - ";
        }
        assetName += listing.getId();
        return assetName;
    }

    public void createSession(Listings.Listing listing, String playerVersion, StartSession startSession, Object videoPlayer) {
        LOGD(TAG, "Create Session");
        try {
            if (mIsEnabled) {
                //Assembling Metadata.
                final Map<String, String> convivaValues = new HashMap<>();
                if (!TextUtils.isEmpty(listing.getEventIdOrId())) {
                    convivaValues.put("eventId", listing.getEventIdOrId());
                }
                if (!TextUtils.isEmpty(listing.getName())) {
                    convivaValues.put("eventName", listing.getName());
                }
                if (!TextUtils.isEmpty(listing.getType())) {
                    convivaValues.put("eventType", listing.getType());
                }
                if (!TextUtils.isEmpty(listing.getSubCategoryName())) {
                    convivaValues.put("sport", listing.getSubCategoryName());
                }
                if (!TextUtils.isEmpty(listing.getCategoryName())) {
                    convivaValues.put("league", listing.getCategoryName());
                }
                // The connection type is read twice, once for the check and once for the stored
                // value.
                if (!TextUtils.isEmpty(NetworkUtils.getConntectionType(mContext))) {
                    convivaValues.put("connectionType", NetworkUtils.getConntectionType(mContext));
                }
                if (!TextUtils.isEmpty(playerVersion)) {
                    convivaValues.put("playerVersion", playerVersion);
                }
                if (!TextUtils.isEmpty(listing.getNetworkName())) {
                    convivaValues.put("network", listing.getNetworkName());
                }

                // Fixed values sent with every session whatever the listing holds.
                convivaValues.put("streamType", "hls");
                convivaValues.put("affiliate", "espn");
                convivaValues.put("partner", "espnpass");

                //Defining the content.
                ConvivaContentInfo convivaContentInfo = new ConvivaContentInfo(generateAssetName(listing), convivaValues);

                // The match ignores case, so a lower-case value from the server still selects the
                // constant's CDN name. Any other value, null included, falls back to the fixed
                // alternative name.
                if (CDN_AKAMAI.equalsIgnoreCase(startSession.getConvivaCdn())) {
                    convivaContentInfo.defaultReportingCdnName = CDN_AKAMAI;
                } else {
                    convivaContentInfo.defaultReportingCdnName = "LEVEL3";
                }
                convivaContentInfo.defaultReportingResource = startSession.getConvivaResource();
                convivaContentInfo.viewerId = AccountUtils.getInstance(mContext).getEspnCredentialSwid();
                convivaContentInfo.streamUrl = startSession.getPlaybackUrl();
                convivaContentInfo.playerName = AppConfigUtils.getConvivaPlayerName();
                convivaContentInfo.isLive = listing.isLive();

                //Creating the Session.
                mSessionId = LivePass.createSession(videoPlayer, convivaContentInfo);
            }
        } catch (Exception e) {
            LOGE(TAG, "Error Create Live Pass Session", e);
            // A failure here disables reporting but leaves any earlier session id stored.
            mIsEnabled = false;
        }
    }

    public void reportError() {
        LOGE(TAG, "Report Error: Session ID: " + mSessionId);
        try {
            // Reached only between a createSession that succeeded and the next stopSession.
            if (mIsEnabled && mSessionId != DEFAULT_SESSION_ID) {
                LivePass.reportError(mSessionId, ERROR_MESSAGE, 1);
            }
        } catch (Exception e) {
            LOGE(TAG, "Report Error: Session ID: " + mSessionId, e);
        }
    }

    public void stopSession() {
        LOGD(TAG, "Stop Session: Session ID: " + mSessionId);
        try {
            if (mIsEnabled && mSessionId != DEFAULT_SESSION_ID) {
                LivePass.cleanupSession(mSessionId);
            }
        } catch (Exception e) {
            LOGE(TAG, "Stop Session: Session ID: " + mSessionId, e);
        }
        // The reset sits outside the try, so the id is cleared even when cleanup throws.
        mSessionId = DEFAULT_SESSION_ID;
    }
}
