/*
 * Supplies InitializationFetcher objects. get() pulls a Context, an OkHttpClient and a Gson from
 * their providers at call time and passes them to FetcherModule.provideInitializationFetcher. The
 * factory holds no built fetcher, so each call reaches the module again. A null return from the
 * module becomes a NullPointerException carrying the message shown.
 */
package com.solrotix.pass.fetcher;

import android.content.Context;

import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class FetcherModule_ProvideInitializationFetcherFactory implements Factory<InitializationFetcher> {
  private final FetcherModule module;
  private final Provider<Context> contextProvider;
  private final Provider<OkHttpClient> okHttpClientProvider;
  private final Provider<Gson> gsonProvider;

  /**
   * Assertions guard against null arguments only when the JVM enables them; otherwise nulls are
   * stored unchecked.
   */
  public FetcherModule_ProvideInitializationFetcherFactory(FetcherModule module, Provider<Context> contextProvider, Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider) {  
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
  public InitializationFetcher get() {  
    // Provider lookups happen in argument order, context, client, then Gson, before the module
    // method runs.
    return Preconditions.checkNotNull(
        module.provideInitializationFetcher(contextProvider.get(), okHttpClientProvider.get(), gsonProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static factory that just forwards to the constructor and exposes the result as a Factory.
   */
  public static Factory<InitializationFetcher> create(FetcherModule module, Provider<Context> contextProvider, Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider) {  
    return new FetcherModule_ProvideInitializationFetcherFactory(module, contextProvider, okHttpClientProvider, gsonProvider);
  }
}
