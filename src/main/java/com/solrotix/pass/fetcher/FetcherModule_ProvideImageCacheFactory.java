/*
 * Supplies ImageLoader.ImageCache objects. On each get() it resolves a Context and passes it to
 * FetcherModule.provideImageCache. That method builds an anonymous cache over a fresh
 * LruBitmapCache, so each call here means a separate bitmap store. A null return from the module
 * is rejected.
 */
package com.solrotix.pass.fetcher;

import android.content.Context;

import com.android.volley.toolbox.ImageLoader;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class FetcherModule_ProvideImageCacheFactory implements Factory<ImageLoader.ImageCache> {
  private final FetcherModule module;
  private final Provider<Context> contextProvider;

  /**
   * Assert-based checks, active only when assertions are enabled.
   */
  public FetcherModule_ProvideImageCacheFactory(FetcherModule module, Provider<Context> contextProvider) {  
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override 
  public ImageLoader.ImageCache get() {  
    // Throws a NullPointerException with this message if the module returns null.
    return Preconditions.checkNotNull(
        module.provideImageCache(contextProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ImageLoader.ImageCache> create(FetcherModule module, Provider<Context> contextProvider) {  
    return new FetcherModule_ProvideImageCacheFactory(module, contextProvider);
  }
}
