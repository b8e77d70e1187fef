/*
 * Supplies a PlaybackSessionFetcher to Dagger by calling
 * FetcherModule.providePlaybackSessionFetcher with a Context, OkHttpClient and Gson drawn from its
 * providers. Every get() asks the providers again and calls the module again, so the factory
 * caches nothing and returns whatever the module makes on each call. create() builds the factory.
 */
package com.solrotix.pass.fetcher;

import android.content.Context;

import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class FetcherModule_ProvidePlaybackSessionFetcherFactory implements Factory<PlaybackSessionFetcher> {
  private final FetcherModule module;
  private final Provider<Context> contextProvider;
  private final Provider<OkHttpClient> okHttpClientProvider;
  private final Provider<Gson> gsonProvider;

  public FetcherModule_ProvidePlaybackSessionFetcherFactory(FetcherModule module,
      Provider<Context> contextProvider, Provider<OkHttpClient> okHttpClientProvider,
      Provider<Gson> gsonProvider) {
    // Null checks here take effect only with assertions enabled; without them, a null provider
    // surfaces as a NullPointerException when get() runs.
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert okHttpClientProvider != null;
    this.okHttpClientProvider = okHttpClientProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public PlaybackSessionFetcher get() {  
    // Rejects a null module result with a NullPointerException instead of returning it.
    return Preconditions.checkNotNull(
        module.providePlaybackSessionFetcher(contextProvider.get(), okHttpClientProvider.get(), gsonProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PlaybackSessionFetcher> create(FetcherModule module,
      Provider<Context> contextProvider, Provider<OkHttpClient> okHttpClientProvider,
      Provider<Gson> gsonProvider) {  
    return new FetcherModule_ProvidePlaybackSessionFetcherFactory(module, contextProvider, okHttpClientProvider, gsonProvider);
  }
}
