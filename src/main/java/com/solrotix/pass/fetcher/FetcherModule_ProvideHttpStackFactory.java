/*
 * Supplies Volley's HttpStack by resolving the OkHttpClient provider and passing the client to
 * FetcherModule.provideHttpStack. The module wraps that client in an OkHttpStack. The provider is
 * resolved on each get(), and a null return is rejected with a NullPointerException.
 */
package com.solrotix.pass.fetcher;

import com.android.volley.toolbox.HttpStack;
import com.squareup.okhttp.OkHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class FetcherModule_ProvideHttpStackFactory implements Factory<HttpStack> {
  private final FetcherModule module;
  private final Provider<OkHttpClient> okHttpClientProvider;

  /**
   * The null checks are asserts and run only with assertions enabled.
   */
  public FetcherModule_ProvideHttpStackFactory(FetcherModule module, Provider<OkHttpClient> okHttpClientProvider) {  
    assert module != null;
    this.module = module;
    assert okHttpClientProvider != null;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override 
  public HttpStack get() {  
    // A new OkHttpStack is built per call here; only the client it wraps comes from the provider.
    return Preconditions.checkNotNull(
        module.provideHttpStack(okHttpClientProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<HttpStack> create(FetcherModule module, Provider<OkHttpClient> okHttpClientProvider) {  
    return new FetcherModule_ProvideHttpStackFactory(module, okHttpClientProvider);
  }
}
