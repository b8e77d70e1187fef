/*
 * Holds the app configuration as a tree of plain public fields that Gson fills by matching field
 * names to JSON keys, with nested static classes mirroring nested JSON objects. Keys absent from
 * the JSON leave their fields at Java defaults: null for objects and lists, false for booleans and
 * 0 for numbers. Readers must therefore check nested sections such as plugins or authentication
 * for null before reaching into them.
 */
package com.solrotix.pass.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class AppConfig {

    public Api api;
    public Authentication authentication;
    public OnBoarding onboarding;
    public Config config;
    public List<Setting> settings;
    public ContentDirect contentDirect;
    public Plugins plugins;
    public String deviceId;

    public static class Plugins
    {
        public Conviva conviva;
        public NewRelic newrelic;
        public Omniture omniture;
        public Crashlytics crashlytics;
        public InappMessaging inappMessaging;
        public Chromecast chromecast;

        public static class Conviva
        {
            public boolean enabled;
            public String playerName;
            public String customerKey;
        }

        public static class NewRelic
        {
            public boolean enabled;
            public float limit;
        }

        public static class Omniture
        {
            public boolean enabled;
        }

        public static class Crashlytics
        {
            public boolean enabled;
        }

        public static class InappMessaging
        {
            public boolean enabled;
            public boolean ratingsEnabled;
            public InappMessaging.Config config;

            public static class Config
            {
                public String appKey;
                public String url;
            }
        }

        public static class Chromecast
        {
            public boolean enabled;
        }
    }

    public static class ContentDirect
    {
        public String baseUrl;
        public String purchaseUrl;
        public String systemId;
        public String distributionChannel;
    }

    public static class Setting
    {
        public String label;
        public String subLabel;
        public String url;
        /**
         * Each settings entry carries its own enabled flag, which defaults to false when the key
         * is absent.
         */
        public boolean enabled;
    }

    public static class Api {

        public String base;
        public String key;
        public Paths paths;

        public SubtypeMappings subtypeMappings;

        public static class SubtypeMappings
        {
            /**
             * default is a Java keyword, so the annotation binds the JSON key default to
             * defaultName.
             */
            @SerializedName("default")
            public String defaultName;
            /**
             * Maps a subtype code to its display name; a Map lookup for an unknown code returns
             * null.
             */
            public Map<String, String> mappings;

        }

        public static class Paths {

            public String listing;
            public String event;
            public String id;

        }

    }

    public static class Authentication {

        /**
         * Only the token service is its own object, with url and clientId; the other services are
         * plain URL strings.
         */
        public Authentication.SingleSignOn ssoTokenService;
        public String authorizationTokenServiceUrl;
        public String createSessionServiceUrl;
        public String productServiceUrl;
        public String degradationUrl;

        public static class SingleSignOn {

            public String url;
            public String clientId;

        }

    }

    public static class OnBoarding
    {
        public String facebookConnectUrl;
        public String loginUrl;
        public String registerUrl;
        /**
         * A plain flag read from the onboarding section; false when the key is missing.
         */
        public boolean disneyId;
    }

    public static class Config
    {
        public String pageBaseUrl;
        public String tabletTemplateUrl;
        public String phoneTemplateUrl;
        /**
         * Page ids for the home and welcome pages, kept as strings.
         */
        public Config.Ids ids;

        public static class Ids
        {
            public String home;
            public String welcome;
        }
    }
}
