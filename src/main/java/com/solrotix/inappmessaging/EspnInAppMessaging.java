package com.solrotix.inappmessaging;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the in-app messaging service for the message of this app (by its app key) and shows it on
 * the given activity: a plain message, or, when ratings are enabled, a prompt to rate the app.
 * The service answers {"type":"message"|"rating","title":..,"body":..,"buttonText":..,"url":..};
 * an empty answer (or an error) shows nothing.
 */
public class EspnInAppMessaging {

    private static final String TAG = "EspnInAppMessaging";

    public interface EspnInAppMessagingRetriever {
        String getInAppMessageBaseUrl();

        String getInAppMesageAppKey();
    }

    private final Activity mActivity;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public EspnInAppMessaging(Activity activity) {
        mActivity = activity;
    }

    public void handleInAppMessaging(final EspnInAppMessagingRetriever retriever, final boolean ratingsEnabled) {
        final String baseUrl = retriever.getInAppMessageBaseUrl();
        final String appKey = retriever.getInAppMesageAppKey();
        if (TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(appKey)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String separator = baseUrl.contains("?") ? "&" : "?";
                    final JSONObject message = new JSONObject(get(baseUrl + separator + "appKey=" + URLEncoder.encode(appKey, "UTF-8")));
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            show(message, ratingsEnabled);
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "Could not get the in-app message", e);
                }
            }
        }).start();
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private void show(JSONObject message, boolean ratingsEnabled) {
        boolean rating = "rating".equals(message.optString("type"));
        if (mActivity.isFinishing() || (rating && !ratingsEnabled) || TextUtils.isEmpty(message.optString("body"))) {
            return;
        }
        String url = rating ? "market://details?id=" + mActivity.getPackageName() : message.optString("url");
        final Uri link = TextUtils.isEmpty(url) ? null : Uri.parse(url);
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                .setTitle(message.optString("title"))
                .setMessage(message.optString("body"))
                .setNegativeButton(android.R.string.cancel, null);
        if (link != null) {
            builder.setPositiveButton(message.optString("buttonText", mActivity.getString(android.R.string.ok)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, link));
                }
            });
        }
        builder.show();
    }
}
