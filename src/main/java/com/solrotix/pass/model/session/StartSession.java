/*
 * Session response with getters that reach into the nested session; each one throws
 * NullPointerException if any object on its path is null.
 */
package com.solrotix.pass.model.session;

public class StartSession extends BaseSession {

    public String getConvivaCdn() {
        return session.analytics.conviva.cdn;
    }

    public String getConvivaResource() {
        return session.analytics.conviva.resource;
    }

    public String getPlaybackUrl() {
        return session.playbackUrls.defaultUrl;
    }
}
