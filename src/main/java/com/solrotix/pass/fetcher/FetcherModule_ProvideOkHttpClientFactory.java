package com.solrotix.pass.fetcher;

import android.content.Context;

import com.squareup.okhttp.OkHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class FetcherModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final FetcherModule module;
  private final Provider<Context> contextProvider;

  public FetcherModule_ProvideOkHttpClientFactory(FetcherModule module, Provider<Context> contextProvider) {  
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override 
  public OkHttpClient get() {  
    return Preconditions.checkNotNull(
        module.provideOkHttpClient(contextProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<OkHttpClient> create(FetcherModule module, Provider<Context> contextProvider) {  
    return new FetcherModule_ProvideOkHttpClientFactory(module, contextProvider);
  }
}
