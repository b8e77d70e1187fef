package com.solrotix.pass.fetcher;

import com.android.volley.toolbox.HurlStack;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Volley transport that opens its connections through the shared OkHttp client.
 */
public class OkHttpStack extends HurlStack {

    private final OkUrlFactory mUrlFactory;

    public OkHttpStack(OkHttpClient client) {
        mUrlFactory = new OkUrlFactory(client);
    }

    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        return mUrlFactory.open(url);
    }
}
