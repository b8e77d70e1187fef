/*
 * Supplies a PageFetcher to Dagger: each get() pulls a Context, an OkHttpClient and a Gson from
 * the three providers and passes them to FetcherModule.providePageFetcher. The factory keeps no
 * instance, so any scoping belongs to whatever wraps it. create() is the static way to build one.
 */
package com.solrotix.pass.fetcher;

import android.content.Context;

import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class FetcherModule_ProvidePageFetcherFactory implements Factory<PageFetcher> {
  private final FetcherModule module;
  private final Provider<Context> contextProvider;
  private final Provider<OkHttpClient> okHttpClientProvider;
  private final Provider<Gson> gsonProvider;

  public FetcherModule_ProvidePageFetcherFactory(FetcherModule module,
      Provider<Context> contextProvider, Provider<OkHttpClient> okHttpClientProvider,
      Provider<Gson> gsonProvider) {
    // These asserts are checked only when Java assertions are enabled; otherwise a null argument
    // is stored and fails later, in get().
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
  public PageFetcher get() {  
    // A null from the module method is turned into a NullPointerException carrying this message
    // rather than returned.
    return Preconditions.checkNotNull(
        module.providePageFetcher(contextProvider.get(), okHttpClientProvider.get(), gsonProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PageFetcher> create(FetcherModule module,
      Provider<Context> contextProvider, Provider<OkHttpClient> okHttpClientProvider,
      Provider<Gson> gsonProvider) {  
    return new FetcherModule_ProvidePageFetcherFactory(module, contextProvider, okHttpClientProvider, gsonProvider);
  }
}
