/*
 * Sends video playback and ad analytics actions through the shared TrackingManager. Each public
 * track method builds a context-data map in one of three ways (listing-based video data, a bare
 * named action, or an ad payload), wraps it with buildActionTrackingWorker from the base class,
 * and submits the result. The milestone, completion and stop actions are sent only when their
 * time-spent value passes isValidTimeSpent. Every track method catches and logs any exception, so
 * a bad listing or time value drops that one event instead of failing the caller.
 */
package com.solrotix.pass.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.solrotix.pass.model.Listings.Listing;
import com.solrotix.pass.utils.AppConfigUtils;
import com.solrotix.pass.utils.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import static com.solrotix.pass.utils.LogUtils.LOGD;
import static com.solrotix.pass.utils.LogUtils.LOGE;

/**
 * Adds player-specific keys and actions on top of the keys, values and builders inherited from
 * BaseTracker.
 */
public class VideoPlayerTracker extends BaseTracker {


    private static final String TAG = LogUtils.makeLogTag(VideoPlayerTracker.class);

    /**
     * Listing types "over" and "upcoming" are both reported to analytics as "live" by
     * getListingType.
     */
    private static final String VARIABLE_LIVE_UPCOMING = "upcoming";
    private static final String VARIABLE_LIVE_OVER = "over";
    private static final String VARIABLE_VALUE_LIVE = "live";

    /**
     * Keys of the context-data map; each value is either fixed below or taken from the listing or
     * the caller.
     */
    private static final String VARIABLE_NAME_PROGRAM_ID = "ProgramID";
    private static final String VARIABLE_NAME_PROGRAM_NAME = "ProgramName";
    private static final String VARIABLE_NAME_TIME_SPENT = "TimeSpent";
    private static final String VARIABLE_NAME_NAME = "Name";
    private static final String VARIABLE_NAME_PROGRAM_CODE = "ProgramCode";
    private static final String VARIABLE_NAME_SPORT_CODE = "SportCode";
    private static final String VARIABLE_NAME_LIVE_REPLAY = "LiveReplay";
    private static final String VARIABLE_NAME_AIR_DATE = "AirDate";
    private static final String VARIABLE_NAME_AIR_TIME = "AirTime";
    private static final String VARIABLE_NAME_SUBSCRIPTION = "Subscription";
    private static final String VARIABLE_NAME_PLAY_LOCATION = "PlayLocation";
    private static final String VARIABLE_NAME_PLAYER_NAME = "PlayerName";
    private static final String VARIABLE_NAME_BIT_RATE = "BitRate";
    private static final String VARIABLE_NAME_SEGMENT = "Segment";
    private static final String VARIABLE_NAME_AIRING_ID = "AiringID";
    private static final String VARIABLE_NAME_AIRPLAY = "Airplay";
    private static final String VARIABLE_NAME_AD_ID = "AdID";
    /**
     * Action names, used both as the submitted action and as the Name entry of the map.
     */
    private static final String VARIABLE_VALUE_NAME_VIDEO_START = "Video Start";
    private static final String VARIABLE_VALUE_NAME_5_MIN_MILESTONE = "5 Minute Milestone";
    private static final String VARIABLE_VALUE_NAME_SHOW_COMPLETE = "Show Complete";
    private static final String VARIABLE_VALUE_NAME_EVENT_STOP = "Event Stop";
    private static final String VARIABLE_VALUE_NAME_VIDEO_PAUSE = "Video Pause";
    private static final String VARIABLE_VALUE_NAME_VIDEO_SCRUB = "Video Scrub";
    private static final String VARIABLE_VALUE_NAME_VIDEO_PLAY = "Video Play";
    private static final String VARIABLE_VALUE_NAME_VIDEO_MUTE_UNMUTE = "Video Mute/Video Unmute";
    private static final String VARIABLE_VALUE_NAME_AD_START = "adStart";
    private static final String VARIABLE_VALUE_NAME_AD_COMPLETE = "adComplete";
    private static final String VARIABLE_VALUE_PLAYER_NAME = "espnpass";
    private static final String VARIABLE_VALUE_PLAY_LOCATION = "event playback";
    private static final String VARIABLE_VALUE_CONTENT_TYPE_VIDEO = "Video";
    private static final String VARIABLE_VALUE_SUBSCRIPTION = "entitled:yes";

    // Upper bound for time spent values that get reported.
    private static final double VALID_TIME_SPENT_THRESHOLD = 6;

    /**
     * Listing start times are parsed with sEventTimeFormat and shown again as a two-digit-year air
     * date and a 12-hour air time; Locale.US keeps digits and AM/PM markers the same whatever the
     * device locale is.
     */
    protected static final SimpleDateFormat sEventTimeFormat;
    protected static final SimpleDateFormat sAirDateFormat;
    protected static final SimpleDateFormat sAirTimeFormat;

    static {
        sEventTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz", Locale.US);
        sAirDateFormat = new SimpleDateFormat("MM/dd/yy", Locale.US);
        sAirTimeFormat = new SimpleDateFormat("h:mm:ss a", Locale.US);
    }

    public VideoPlayerTracker(Context context, TrackingManager trackingManager) {
        super(context, trackingManager);
    }

    /**
     * A start event always reports a time spent of "0" and skips the time-spent check that the
     * later playback events apply.
     */
    public void trackVideoStart(Listing listing, int bitRate, String segment) {
        LOGD(TAG, "Track Video Start");
        try {
            Map<String, Object> contextData = buildCommonVideoTimeContextData(listing, VARIABLE_VALUE_NAME_VIDEO_START, bitRate, segment, String.valueOf(0));
            mTrackingManager.submitWorker(buildActionTrackingWorker(VARIABLE_VALUE_NAME_VIDEO_START, contextData));
        } catch (Exception e) {
            LOGE(TAG, "Track Video Start", e);
        }
    }

    /**
     * The milestone is sent only when timeSpent parses to a number no higher than the threshold:
     * "5" is sent and "7.5" is skipped; text that is not a number throws inside the try and is
     * only logged.
     */
    public void trackFiveMinMilestone(Listing listing, int bitRate, String segment, String timeSpent) {
        LOGD(TAG, "Track 5 Minute Milestone");
        try {
            if (isValidTimeSpent(timeSpent)) {
                Map<String, Object> contextData = buildCommonVideoTimeContextData(listing, VARIABLE_VALUE_NAME_5_MIN_MILESTONE, bitRate, segment, timeSpent);
                mTrackingManager.submitWorker(buildActionTrackingWorker(VARIABLE_VALUE_NAME_5_MIN_MILESTONE, contextData));
            }
        } catch (Exception e) {
            LOGE(TAG, "Track 5 Minute Milestone", e);
        }
    }

    /**
     * Same gate and payload as the milestone; only the action name differs.
     */
    public void trackShowComplete(Listing listing, int bitRate, String segment, String timeSpent) {
        LOGD(TAG, "Track Show Complete");
        try {
            if (isValidTimeSpent(timeSpent)) {
                Map<String, Object> contextData = buildCommonVideoTimeContextData(listing, VARIABLE_VALUE_NAME_SHOW_COMPLETE, bitRate, segment, timeSpent);
                mTrackingManager.submitWorker(buildActionTrackingWorker(VARIABLE_VALUE_NAME_SHOW_COMPLETE, contextData));
            }
        } catch (Exception e) {
            LOGE(TAG, "Track Show Complete", e);
        }
    }

    /**
     * Same gate and payload as the milestone, under the Event Stop name.
     */
    public void trackEventStop(Listing listing, int bitRate, String segment, String timeSpent) {
        LOGD(TAG, "Track Event Stop");
        try {
            if (isValidTimeSpent(timeSpent)) {
                Map<String, Object> contextData = buildCommonVideoTimeContextData(listing, VARIABLE_VALUE_NAME_EVENT_STOP, bitRate, segment, timeSpent);
                mTrackingManager.submitWorker(buildActionTrackingWorker(VARIABLE_VALUE_NAME_EVENT_STOP, contextData));
            }
        } catch (Exception e) {
            LOGE(TAG, "Track Event Stop", e);
        }
    }

    /**
     * Pause, scrub, play and mute actions carry only the base common data plus Name, with no
     * listing, bit rate or time fields.
     */
    public void trackVideoPause() {
        LOGD(TAG, "Track Video Pause");
        try {
            Map<String, Object> contextData = buildCommonContextData(VARIABLE_VALUE_NAME_VIDEO_PAUSE);
            mTrackingManager.submitWorker(buildActionTrackingWorker(VARIABLE_VALUE_NAME_VIDEO_PAUSE, contextData));
        } catch (Exception e) {
            LOGE(TAG, "Track Video Pause", e);
        }
    }

    public void trackVideoScrub() {
        LOGD(TAG, "Track Video Scrub");
        try {
            Map<String, Object> contextData = buildCommonContextData(VARIABLE_VALUE_NAME_VIDEO_SCRUB);
            mTrackingManager.submitWorker(buildActionTrackingWorker(VARIABLE_VALUE_NAME_VIDEO_SCRUB, contextData));
        } catch (Exception e) {
            LOGE(TAG, "Track Video Scrub", e);
        }
    }

    public void trackVideoPlay() {
        LOGD(TAG, "Track Video Play");
        try {
            Map<String, Object> contextData = buildCommonContextData(VARIABLE_VALUE_NAME_VIDEO_PLAY);
            mTrackingManager.submitWorker(buildActionTrackingWorker(VARIABLE_VALUE_NAME_VIDEO_PLAY, contextData));
        } catch (Exception e) {
            LOGE(TAG, "Track Video Play", e);
        }
    }

    public void trackVideoMuteUnmute() {
        LOGD(TAG, "Track Video Mute/Unmute");
        try {
            Map<String, Object> contextData = buildCommonContextData(VARIABLE_VALUE_NAME_VIDEO_MUTE_UNMUTE);
            mTrackingManager.submitWorker(buildActionTrackingWorker(VARIABLE_VALUE_NAME_VIDEO_MUTE_UNMUTE, contextData));
        } catch (Exception e) {
            LOGE(TAG, "Track Video Mute/Unmute", e);
        }
    }

    /**
     * Ad events use their own minimal map with the ad id; they do not go through the common
     * builders.
     */
    public void trackAdStart(String adId) {
        LOGD(TAG, "Track Ad Start");
        try {
            Map<String, Object> adContextData = buildAdContextData(VARIABLE_VALUE_NAME_AD_START, adId);
            mTrackingManager.submitWorker(buildActionTrackingWorker(VARIABLE_VALUE_NAME_AD_START, adContextData));
        } catch (Exception e) {
            LOGE(TAG, "Track Ad Start", e);
        }
    }

    public void trackAdComplete(String adId) {
        LOGD(TAG, "Track Ad Complete");
        try {
            Map<String, Object> adContextData = buildAdContextData(VARIABLE_VALUE_NAME_AD_COMPLETE, adId);
            mTrackingManager.submitWorker(buildActionTrackingWorker(VARIABLE_VALUE_NAME_AD_COMPLETE, adContextData));
        } catch (Exception e) {
            LOGE(TAG, "Track Ad Complete", e);
        }
    }

    /**
     * Takes the map from the base class's no-argument builder and adds the action Name to it, so
     * every non-ad event carries its action name as well as the common fields.
     */
    protected Map<String, Object> buildCommonContextData(String name) {
        Map<String, Object> contextData = super.buildCommonContextData();
        contextData.put(VARIABLE_NAME_NAME, name);
        return contextData;
    }

    /**
     * TextUtils.equals accepts null, so a listing with a null type reaches the else branch and
     * null is returned; any type other than the two live ones is passed through unchanged.
     */
    private String getListingType(Listing listing) {
        if (TextUtils.equals(listing.getType(), VARIABLE_LIVE_OVER) || TextUtils.equals(listing.getType(), VARIABLE_LIVE_UPCOMING)) {
            return VARIABLE_VALUE_LIVE;
        } else {
            return listing.getType();
        }
    }

    /**
     * Starts from the common map, so any key also set by the base builder is overwritten by the
     * later put calls here. A null category, sub-category or sport code makes toLowerCase throw,
     * and the calling track method logs the error and drops the event.
     */
    private Map<String, Object> buildCommonVideoTimeContextData(Listing listing, String name, int bitRate, String segment, String timeSpent) {
        Map<String, Object> contextData = buildCommonContextData(name);

        contextData.put(VARIABLE_NAME_PROGRAM_ID, listing.getId());
        // The short name is used when the full name is null or empty.
        String programName = !TextUtils.isEmpty(listing.getName()) ? listing.getName() : listing.getShortName();
        contextData.put(VARIABLE_NAME_PROGRAM_NAME, programName);
        contextData.put(VARIABLE_NAME_CONTENT_TYPE, VARIABLE_VALUE_CONTENT_TYPE_VIDEO);
        contextData.put(VARIABLE_NAME_ORIENTATION, genOrientationVariableValue());
        contextData.put(VARIABLE_NAME_TIME_SPENT, timeSpent);
        contextData.put(VARIABLE_NAME_LIVE_REPLAY, getListingType(listing));
        contextData.put(VARIABLE_NAME_LANGUAGE, VARIABLE_VALUE_LANGUAGE);
        contextData.put(VARIABLE_NAME_PLAYER_NAME, VARIABLE_VALUE_PLAYER_NAME);
        contextData.put(VARIABLE_NAME_SPORT, listing.getCategoryName().toLowerCase());
        contextData.put(VARIABLE_NAME_LEAGUE, listing.getSubCategoryName().toLowerCase());
        contextData.put(VARIABLE_NAME_PLAY_LOCATION, VARIABLE_VALUE_PLAY_LOCATION);
        contextData.put(VARIABLE_NAME_BIT_RATE, String.valueOf(bitRate));
        contextData.put(VARIABLE_NAME_SEGMENT, segment);
        contextData.put(VARIABLE_NAME_USER_AGENT, VARIABLE_VALUE_USER_AGENT);
        // Program code and program category code are joined directly, with no separator.
        contextData.put(VARIABLE_NAME_PROGRAM_CODE, listing.getProgramCode() + listing.getProgramCategoryCode());
        // A start time that fails to parse is only logged: AirDate and AirTime are then left out,
        // and the rest of the map is still filled and returned.
        try {
            // Both output fields come from this one parsed Date, so the air date and air time
            // always refer to the same instant.
            Date startDate = sEventTimeFormat.parse(listing.getStartTime());
            contextData.put(VARIABLE_NAME_AIR_DATE, sAirDateFormat.format(startDate));
            contextData.put(VARIABLE_NAME_AIR_TIME, sAirTimeFormat.format(startDate));
        } catch (ParseException e) {
            LOGE(TAG, "Error Parsing Date", e);
        }
        contextData.put(VARIABLE_NAME_SPORT_CODE, listing.getSportCode().toLowerCase());
        contextData.put(VARIABLE_NAME_SUBSCRIPTION, VARIABLE_VALUE_SUBSCRIPTION);
        contextData.put(VARIABLE_NAME_AIRING_ID, listing.getSimulcastAiringId());
        // Airplay is always reported as "no".
        contextData.put(VARIABLE_NAME_AIRPLAY, "no");
        return contextData;
    }

    /**
     * Builds a new HashMap with only the app name, the device id as visitor id, the action Name
     * and the ad id.
     */
    private Map<String, Object> buildAdContextData(String name, String adId) {
        Map<String, Object> contextData = new HashMap<>();
        contextData.put(VARIABLE_NAME_APP_NAME, VARIABLE_VALUE_APP_NAME);
        contextData.put(VARIABLE_NAME_VISITOR_ID, AppConfigUtils.getDeviceId());
        contextData.put(VARIABLE_NAME_NAME, name);
        contextData.put(VARIABLE_NAME_AD_ID, adId);
        return contextData;
    }

    /**
     * Inclusive bound: "6" passes, while "6.01" and "60" fail. A null string makes parseDouble
     * throw NullPointerException and non-numeric text makes it throw NumberFormatException; both
     * reach the caller's catch, so nothing is sent.
     */
    private boolean isValidTimeSpent(String timeSpent) {
        return Double.parseDouble(timeSpent) <= VALID_TIME_SPENT_THRESHOLD;
    }

}
