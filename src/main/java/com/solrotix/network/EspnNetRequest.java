package com.solrotix.network;

import android.content.Context;

import java.util.Map;

/**
 * One HTTP request for EspnNetworkManager and, once it has run, its result. Callers fill in the
 * public fields before sending it. Equality is identity, so a request can key a map of the
 * callers waiting for it.
 */
public class EspnNetRequest {

    public final Context mContext;
    public final EspnNetListener mListener;
    public final String mUrl;

    /**
     * Whether a failure may be shown to the user in a dialog. The manager shows none, so this is
     * only carried for the caller.
     */
    public boolean mAllowDialogs = true;
    /**
     * Free value for the caller, handed back untouched with the reply.
     */
    public int mExtra;
    /**
     * Request body; sent only when not empty.
     */
    public String mStringJson;
    /**
     * Sends the body as application/json.
     */
    public boolean mIsJsonContentType;
    public Map<String, String> mHeaders;
    /**
     * "GET", "POST", "PUT" or "DELETE".
     */
    public String mHttpRequestType = "GET";

    /**
     * Filled in by the manager: the response body, or null when the request failed.
     */
    public String mResponse;
    /**
     * Filled in by the manager: true for a 2xx reply.
     */
    public boolean mSuccess;

    public EspnNetRequest(Context context, EspnNetListener listener, String url) {
        mContext = context;
        mListener = listener;
        mUrl = url;
    }
}
