/*
 * Supplies FiltersFetcher objects. On each get() it pulls a Context, an OkHttpClient and a Gson
 * from its providers and hands them to FetcherModule.provideFiltersFetcher. The factory keeps only
 * those references and the module, never a built fetcher. A null return from the module ends in a
 * NullPointerException with the message shown.
 */
package com.solrotix.pass.fetcher;

import android.content.Context;

import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class FetcherModule_ProvideFiltersFetcherFactory implements Factory<FiltersFetcher> {
  private final FetcherModule module;
  private final Provider<Context> contextProvider;
  private final Provider<OkHttpClient> okHttpClientProvider;
  private final Provider<Gson> gsonProvider;

  /**
   * Asserts check each argument only when the JVM has assertions enabled.
   */
  public FetcherModule_ProvideFiltersFetcherFactory(FetcherModule module, Provider<Context> contextProvider, Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider) {  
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
  public FiltersFetcher get() {  
    // Every call goes back to the module, so any sharing of one FiltersFetcher has to happen
    // outside this class.
    return Preconditions.checkNotNull(
        module.provideFiltersFetcher(contextProvider.get(), okHttpClientProvider.get(), gsonProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<FiltersFetcher> create(FetcherModule module, Provider<Context> contextProvider, Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider) {  
    return new FetcherModule_ProvideFiltersFetcherFactory(module, contextProvider, okHttpClientProvider, gsonProvider);
  }
}
