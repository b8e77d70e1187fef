/*
 * Supplies ContentDirectFetcher objects. get() fetches a Context, OkHttpClient and Gson from the
 * three providers on every call and passes them to FetcherModule.provideContentDirectFetcher. A
 * null return from the module is turned into a NullPointerException. The factory stores only the
 * module and providers, never a built fetcher.
 */
package com.solrotix.pass.fetcher;

import android.content.Context;

import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class FetcherModule_ProvideContentDirectFetcherFactory implements Factory<ContentDirectFetcher> {
  private final FetcherModule module;
  private final Provider<Context> contextProvider;
  private final Provider<OkHttpClient> okHttpClientProvider;
  private final Provider<Gson> gsonProvider;

  /**
   * Each assert guards one argument but only when assertions are enabled at run time; without them
   * nulls are accepted here.
   */
  public FetcherModule_ProvideContentDirectFetcherFactory(FetcherModule module, Provider<Context> contextProvider, Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider) {  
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
  public ContentDirectFetcher get() {  
    // The providers are resolved in argument order: context, then client, then Gson. A null result
    // fails with the message given.
    return Preconditions.checkNotNull(
        module.provideContentDirectFetcher(contextProvider.get(), okHttpClientProvider.get(), gsonProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Equivalent to calling the constructor, exposed as a static method returning the Factory type.
   */
  public static Factory<ContentDirectFetcher> create(FetcherModule module, Provider<Context> contextProvider, Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider) {  
    return new FetcherModule_ProvideContentDirectFetcherFactory(module, contextProvider, okHttpClientProvider, gsonProvider);
  }
}
