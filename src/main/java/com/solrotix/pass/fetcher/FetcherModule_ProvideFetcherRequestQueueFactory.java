/*
 * Supplies FetcherRequestQueue objects. get() resolves the Context and HttpStack providers and
 * passes them to FetcherModule.provideFetcherRequestQueue. The HttpStack provider in turn leads
 * back to the shared OkHttpClient, so the queue built here sends its traffic through that client's
 * stack. A null result is rejected.
 */
package com.solrotix.pass.fetcher;

import android.content.Context;

import com.android.volley.toolbox.HttpStack;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class FetcherModule_ProvideFetcherRequestQueueFactory implements Factory<FetcherRequestQueue> {
  private final FetcherModule module;
  private final Provider<Context> contextProvider;
  private final Provider<HttpStack> httpStackProvider;

  /**
   * Asserts guard the arguments only when assertions are enabled.
   */
  public FetcherModule_ProvideFetcherRequestQueueFactory(FetcherModule module, Provider<Context> contextProvider, Provider<HttpStack> httpStackProvider) {  
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert httpStackProvider != null;
    this.httpStackProvider = httpStackProvider;
  }

  @Override 
  public FetcherRequestQueue get() {  
    // Both providers are resolved at call time, context first. The module is called again on every
    // get(), and a null return throws a NullPointerException.
    return Preconditions.checkNotNull(
        module.provideFetcherRequestQueue(contextProvider.get(), httpStackProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<FetcherRequestQueue> create(FetcherModule module, Provider<Context> contextProvider, Provider<HttpStack> httpStackProvider) {  
    return new FetcherModule_ProvideFetcherRequestQueueFactory(module, contextProvider, httpStackProvider);
  }
}
