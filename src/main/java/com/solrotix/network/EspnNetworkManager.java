package com.solrotix.network;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Runs the HTTP requests of the shared components with HttpURLConnection, off the main thread,
 * and hands the results back on the main thread.
 */
public class EspnNetworkManager {

    private static final String TAG = EspnNetworkManager.class.getSimpleName();

    private static final String CONTENT_TYPE_JSON = "application/json; charset=utf-8";
    private static final String CHARSET = "UTF-8";

    private static EspnNetworkManager sInstance;

    /**
     * Told about a reply that is not 2xx before the request is given up. Returning true means the
     * cause has been dealt with (for example, a missing resource was created), and the request is
     * sent once more.
     */
    public interface UnsuccessfulResponseListener {
        boolean onEvent(int statusCode);
    }

    public static synchronized EspnNetworkManager getInstance() {
        if (sInstance == null) {
            sInstance = new EspnNetworkManager();
        }
        return sInstance;
    }

    private EspnNetworkManager() {
    }

    /**
     * Sends the request on a pool thread. When it is done, mSuccess and mResponse are set and the
     * request's listener is called on the main thread; a failed request gets mSuccess false and a
     * null response.
     *
     * @param useCaches whether the HTTP response cache may answer the request
     * @param unsuccessfulResponseListener told about a reply that is not 2xx; may be null
     */
    public void makeRequest(Context context, final EspnNetRequest request, final boolean useCaches,
                            final UnsuccessfulResponseListener unsuccessfulResponseListener) {
        final Context appContext = context.getApplicationContext();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    request.mResponse = getStringFromUrl(appContext, request.mUrl, request.mHeaders,
                            request.mHttpRequestType, request.mIsJsonContentType, request.mStringJson,
                            useCaches, unsuccessfulResponseListener);
                    request.mSuccess = true;
                } catch (IOException e) {
                    Log.w(TAG, request.mHttpRequestType + " " + request.mUrl + " failed: " + e.getMessage());
                    request.mResponse = null;
                    request.mSuccess = false;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void nothing) {
                if (request.mListener != null) {
                    request.mListener.onNetworkResponse(request);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Makes the request on the calling thread, which must not be the main thread, and returns the
     * response body of a 2xx reply. Any other reply is offered to unsuccessfulResponseListener
     * (may be null); if it returns true the request is sent once more, otherwise an IOException
     * naming the status is thrown.
     *
     * @param method "GET", "POST", "PUT" or "DELETE"
     * @param isJson whether body is sent as application/json
     * @param body the request body; sent only when not empty
     * @param useCaches whether the HTTP response cache may answer the request
     */
    public static String getStringFromUrl(Context context, String url, Map<String, String> headers,
                                          String method, boolean isJson, String body, boolean useCaches,
                                          UnsuccessfulResponseListener unsuccessfulResponseListener)
            throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        int statusCode;
        try {
            connection.setRequestMethod(method);
            connection.setUseCaches(useCaches);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (isJson) {
                connection.setRequestProperty("Content-Type", CONTENT_TYPE_JSON);
            }
            if (!TextUtils.isEmpty(body)) {
                byte[] bytes = body.getBytes(CHARSET);
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            }

            statusCode = connection.getResponseCode();
            if (statusCode >= 200 && statusCode < 300) {
                return readString(connection.getInputStream());
            }
        } finally {
            connection.disconnect();
        }

        if (unsuccessfulResponseListener != null && unsuccessfulResponseListener.onEvent(statusCode)) {
            return getStringFromUrl(context, url, headers, method, isJson, body, useCaches, null);
        }
        throw new IOException("HTTP " + statusCode + " for " + method + " " + url);
    }

    private static String readString(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString(CHARSET);
        } finally {
            in.close();
        }
    }
}
