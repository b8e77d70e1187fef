package com.solrotix.pass.fetcher;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FetcherModule_ProvideGsonFactory implements Factory<Gson> {
  private final FetcherModule module;

  public FetcherModule_ProvideGsonFactory(FetcherModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Gson get() {  
    return Preconditions.checkNotNull(
        module.provideGson(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Gson> create(FetcherModule module) {  
    return new FetcherModule_ProvideGsonFactory(module);
  }
}
