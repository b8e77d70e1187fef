/*
 * Supplies ListingFetcher objects. It resolves a Context, an OkHttpClient and a Gson from their
 * providers on every get() and passes them to FetcherModule.provideListingFetcher. Nothing built
 * is kept in this class. A null result from the module is rejected with a NullPointerException.
 */
package com.solrotix.pass.fetcher;

import android.content.Context;

import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class FetcherModule_ProvideListingFetcherFactory implements Factory<ListingFetcher> {
  private final FetcherModule module;
  private final Provider<Context> contextProvider;
  private final Provider<OkHttpClient> okHttpClientProvider;
  private final Provider<Gson> gsonProvider;

  /**
   * The asserts only run with assertions enabled, so in a normal run a null provider is not caught
   * until get().
   */
  public FetcherModule_ProvideListingFetcherFactory(FetcherModule module, Provider<Context> contextProvider, Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider) {  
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
  public ListingFetcher get() {  
    // The module is called on every get(); reuse of one ListingFetcher, if any, has to happen
    // outside this class.
    return Preconditions.checkNotNull(
        module.provideListingFetcher(contextProvider.get(), okHttpClientProvider.get(), gsonProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ListingFetcher> create(FetcherModule module, Provider<Context> contextProvider, Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider) {  
    return new FetcherModule_ProvideListingFetcherFactory(module, contextProvider, okHttpClientProvider, gsonProvider);
  }
}
