/*
 * Wires the networking layer for dependency injection. One OkHttpClient is built with a disk
 * response cache and a user-agent interceptor, alongside one Gson. From these the fetchers, a
 * Volley HttpStack and request queue, and an image loader with an in-memory bitmap cache are
 * built. Every fetcher provider takes the same Context, client and Gson. The two aggregators are
 * built over the ListingsFetcher. Providers here that lack @Singleton create a new object each
 * time they are called.
 */
package com.solrotix.pass.fetcher;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.ImageLoader;
import com.solrotix.pass.R;
import com.solrotix.pass.utils.Aggregators.ContentAggregator;
import com.solrotix.pass.utils.Aggregators.FeaturedAggregator;
import com.google.gson.Gson;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.logging.HttpLoggingInterceptor;

import dagger.Provides;

import java.io.File;

import javax.inject.Singleton;

@dagger.Module
public class FetcherModule {

    /**
     * Upper bound for the on-disk HTTP response cache: 10 * 1024 * 1024 = 10,485,760 bytes, i.e.
     * 10 MiB.
     */
    private static final long CACHE_SIZE = 10 * 1024 * 1024;

    /**
     * Unscoped on purpose: a Volley DefaultRetryPolicy tracks its own retry count and current
     * timeout. Handing one instance to several requests would make them share that state, so each
     * injection gets a fresh policy with the library defaults.
     */
    @Provides
    public RetryPolicy provideRetryPolicy() {
        return new DefaultRetryPolicy();
    }

    @Provides
    @Singleton
    Gson provideGson() {
        return new Gson();
    }

    /**
     * This single client is passed to every fetcher and to OkHttpStack, so its interceptors and
     * cache settings reach all of them; changing it here changes network behaviour app-wide.
     */
    @Provides
    @Singleton
    OkHttpClient provideOkHttpClient(Context context) {
        OkHttpClient client = new OkHttpClient();

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // Level NONE keeps the interceptor in the network chain but logs nothing; raising the
        // level is enough to see traffic, with no other wiring needed.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        client.networkInterceptors().add(loggingInterceptor);
        // Added as an application interceptor rather than a network one, so it runs once per call.
        // The agent text comes from the http.agent system property, which is null when that
        // property is unset.
        client.interceptors().add(new UserAgentInterceptor(System.getProperty("http.agent")));

        // Any exception while locating the cache directory or building the cache is caught, so
        // injection of the client and of everything depending on it never fails because of the
        // cache.
        try {
            File cacheDirectory = context.getCacheDir();
            Cache cache = new Cache(cacheDirectory, CACHE_SIZE);
            client.setCache(cache);
        } catch (Exception e) {
            // the client works without a response cache
        }

        return client;
    }

    @Provides
    @Singleton
    AppConfigFetcher provideAppConfigFetcher(Context context, OkHttpClient client, Gson gson) {
        // Unlike the other fetchers, this one also receives the app_config string resource, read
        // from the Context once when this provider runs.
        return new AppConfigFetcher(context, client, gson, context.getString(R.string.app_config));
    }

    @Provides
    PageFetcher providePageFetcher(Context context, OkHttpClient client, Gson gson) {
        return new PageFetcher(context, client, gson);
    }

    @Provides
    @Singleton
    ListingsFetcher provideListingsFetcher(Context context, OkHttpClient client, Gson gson) {
        return new ListingsFetcher(context, client, gson);
    }

    @Provides
    @Singleton
    ListingFetcher provideListingFetcher(Context context, OkHttpClient client, Gson gson) {
        return new ListingFetcher(context, client, gson);
    }

    @Provides
    @Singleton
    ContentDirectFetcher provideContentDirectFetcher(Context context, OkHttpClient client, Gson gson) {
        return new ContentDirectFetcher(context, client, gson);
    }

    @Provides
    @Singleton
    PlaybackSessionFetcher providePlaybackSessionFetcher(Context context, OkHttpClient client, Gson gson) {
        return new PlaybackSessionFetcher(context, client, gson);
    }

    @Provides
    @Singleton
    InitializationFetcher provideInitializationFetcher(Context context, OkHttpClient client, Gson gson) {
        return new InitializationFetcher(context, client, gson);
    }

    @Provides
    @Singleton
    FiltersFetcher provideFiltersFetcher(Context context, OkHttpClient client, Gson gson) {
        return new FiltersFetcher(context, client, gson);
    }

    @Provides
    @Singleton
    HttpStack provideHttpStack(OkHttpClient client) {
        // Volley's transport is built over the same OkHttpClient the fetchers use rather than over
        // a separate HTTP stack.
        return new OkHttpStack(client);
    }

    @Provides
    @Singleton
    FetcherRequestQueue provideFetcherRequestQueue(Context context, HttpStack httpStack) {
        return new FetcherRequestQueue(context, httpStack);
    }

    @Provides
    @Singleton
    ImageLoader provideImageLoader(FetcherRequestQueue fetcherRequestQueue, ImageLoader.ImageCache imageCache) {
        return new ImageLoader(fetcherRequestQueue.getRequestQueue(), imageCache);
    }

    @Provides
    @Singleton
    ImageLoader.ImageCache provideImageCache(final Context context) {
        return new ImageLoader.ImageCache() {

            private final LruBitmapCache cache = new LruBitmapCache(context);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.getBitmap(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.putBitmap(url, bitmap);
            }

        };
    }

    @Provides
    public FeaturedAggregator provideFeaturedAggregator(ListingsFetcher fetcher) {
        return new FeaturedAggregator(fetcher);
    }

    @Provides
    public ContentAggregator provideContentAggregator(ListingsFetcher fetcher) {
        return new ContentAggregator(fetcher);
    }

}
