/*
 * Rebuilds each request that passes through it with a single User-Agent header set to the value
 * given at construction, then passes that request on down the OkHttp chain.
 */
package com.solrotix.pass.fetcher;

import android.support.annotation.NonNull;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Interceptor that will set the given user agent value in the http(s) request.
 */
final class UserAgentInterceptor implements Interceptor {
    private static final String USER_AGENT_HEADER_NAME = "User-Agent";
    private final String mUserAgentHeaderValue;

    public UserAgentInterceptor(@NonNull String userAgent) {
        mUserAgentHeaderValue = userAgent;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        // removeHeader comes first because addHeader appends; without it, a request that already
        // had a User-Agent would go out with two.
        Request requestWithUserAgent = originalRequest.newBuilder()
            .removeHeader(USER_AGENT_HEADER_NAME)
            .addHeader(USER_AGENT_HEADER_NAME, mUserAgentHeaderValue)
            .build();
        return chain.proceed(requestWithUserAgent);
    }
}
