// Stand-in for the Google IMA SDK 3.x, which no registry serves in this generation: only the members this app calls.
package com.google.ads.interactivemedia.v3.api;

/**
 * Settings for an ads loader. The app keeps the defaults.
 */
public class ImaSdkSettings {
}
