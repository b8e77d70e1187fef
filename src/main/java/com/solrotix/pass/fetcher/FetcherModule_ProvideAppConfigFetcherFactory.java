/*
 * Supplies AppConfigFetcher objects through Dagger's Factory interface. get() pulls a Context, an
 * OkHttpClient and a Gson from their providers at call time, not at construction. It passes them
 * to FetcherModule.provideAppConfigFetcher. No instance is kept here, so every get() calls the
 * module again.
 */
package com.solrotix.pass.fetcher;

import android.content.Context;

import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class FetcherModule_ProvideAppConfigFetcherFactory implements Factory<AppConfigFetcher> {
  private final FetcherModule module;
  private final Provider<Context> contextProvider;
  private final Provider<OkHttpClient> okHttpClientProvider;
  private final Provider<Gson> gsonProvider;

  /**
   * The asserts run only when the JVM has assertions enabled; otherwise a null provider is stored
   * and fails later inside get().
   */
  public FetcherModule_ProvideAppConfigFetcherFactory(FetcherModule module, Provider<Context> contextProvider, Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider) {  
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
  public AppConfigFetcher get() {  
    // Dagger's Preconditions.checkNotNull throws a NullPointerException with this message if the
    // module method ever returns null.
    return Preconditions.checkNotNull(
        module.provideAppConfigFetcher(contextProvider.get(), okHttpClientProvider.get(), gsonProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static counterpart of the constructor that returns the object typed as Factory.
   */
  public static Factory<AppConfigFetcher> create(FetcherModule module, Provider<Context> contextProvider, Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider) {  
    return new FetcherModule_ProvideAppConfigFetcherFactory(module, contextProvider, okHttpClientProvider, gsonProvider);
  }
}
