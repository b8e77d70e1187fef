/*
 * Holds four login cookie values together as public string fields, so they can be passed as one
 * object.
 */
package com.solrotix.composer;

/**
 * The ESPN login cookies a caller hands to the composer APIs (for example EspnFanManager), which
 * store them in EspnDataModule before making their requests.
 */
public class EspnComposerCookies {
    public String authCookie;
    public String red;
    public String swid;
    public String espnAuth;
}
