/*
 * Shared shape of session responses: a status envelope with code and message, plus a nested
 * Session that carries playback URLs, a token, maintain and program change URLs, and analytics.
 * The helper methods sort responses by their status string and treat a missing or empty status as
 * no error.
 */
package com.solrotix.pass.model.session;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public abstract class BaseSession {

    private static final String STATUS_SUCCESS = "success";
    private static final String STATUS_ERROR = "error";
    private static final String STATUS_BLACKOUT = "blackout";

    public String abbreviation;
    public String message;
    public String status;
    public String timestamp;
    public String type;
    public int code;

    public Session session;

    public static class Session {

        public String authorizationCookieName;

        public long ttl;
        public PlaybackUrls playbackUrls;
        public String token;
        public String programChangeUrl;
        public String maintainUrl;
        public String channel;
        public boolean adInsertionEnabled;
        public String fwSyncTokenUrl;

        public Analytics analytics;
        public Event event;

        public static class Event {
            public String airingId;
            public String id;
        }

        public static class Analytics {
            public Conviva conviva;

            public static class Conviva {
                public String cdn;
                public String resource;
            }
        }

        public static class PlaybackUrls {
            /**
             * The JSON key is "default", a Java keyword, so Gson maps it onto defaultUrl.
             */
            @SerializedName("default")
            public String defaultUrl;
            public String alternate;
        }
    }

    /**
     * Throws NullPointerException when the response has no session object.
     */
    public boolean isAdInsertionEnabled() {
        return session.adInsertionEnabled;
    }

    public boolean hasSessionError() {
        // Any non-empty status other than "success" counts as an error, so "error", "blackout" or
        // an unknown string all return true, while null or an empty string return false.
        return !TextUtils.isEmpty(status) && !TextUtils.equals(status, STATUS_SUCCESS);
    }

    public boolean isBlackedOut() {
        return hasSessionError() && TextUtils.equals(status, STATUS_BLACKOUT);
    }
}
