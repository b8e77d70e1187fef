/*
 * Holds one Volley RequestQueue, built on the application context with the caller's HttpStack, and
 * forwards add() calls to it.
 */
package com.solrotix.pass.fetcher;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.Volley;

public class FetcherRequestQueue {
    protected RequestQueue mRequestQueue;

    /**
     * Leaves mRequestQueue null, so add() throws NullPointerException unless a subclass sets the
     * protected field.
     */
    public FetcherRequestQueue() {
    }

    public FetcherRequestQueue(Context context, HttpStack httpStack) {
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext(), httpStack);
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public void add(Request request) {
        mRequestQueue.add(request);
    }
}
