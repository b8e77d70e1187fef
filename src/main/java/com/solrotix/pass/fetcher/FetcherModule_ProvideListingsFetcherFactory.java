/*
 * Supplies ListingsFetcher objects, the same type both aggregator factories depend on. get()
 * resolves a Context, an OkHttpClient and a Gson from their providers and passes them to
 * FetcherModule.provideListingsFetcher. Providers are consulted at call time, not at construction.
 * A null return raises a NullPointerException.
 */
package com.solrotix.pass.fetcher;

import android.content.Context;

import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class FetcherModule_ProvideListingsFetcherFactory implements Factory<ListingsFetcher> {
  private final FetcherModule module;
  private final Provider<Context> contextProvider;
  private final Provider<OkHttpClient> okHttpClientProvider;
  private final Provider<Gson> gsonProvider;

  /**
   * Null checks are Java asserts and are skipped unless assertions are enabled.
   */
  public FetcherModule_ProvideListingsFetcherFactory(FetcherModule module, Provider<Context> contextProvider, Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider) {  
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
  public ListingsFetcher get() {  
    // No caching happens here: each call builds a new ListingsFetcher through the module.
    return Preconditions.checkNotNull(
        module.provideListingsFetcher(contextProvider.get(), okHttpClientProvider.get(), gsonProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ListingsFetcher> create(FetcherModule module, Provider<Context> contextProvider, Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider) {  
    return new FetcherModule_ProvideListingsFetcherFactory(module, contextProvider, okHttpClientProvider, gsonProvider);
  }
}
