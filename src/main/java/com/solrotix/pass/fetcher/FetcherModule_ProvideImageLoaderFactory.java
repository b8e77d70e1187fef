/*
 * Supplies Volley ImageLoader objects. get() resolves a FetcherRequestQueue and an ImageCache from
 * their providers and passes both to FetcherModule.provideImageLoader. That method unwraps the
 * queue's RequestQueue for the loader. Both providers are consulted on every call, and a null
 * result raises a NullPointerException.
 */
package com.solrotix.pass.fetcher;

import com.android.volley.toolbox.ImageLoader;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class FetcherModule_ProvideImageLoaderFactory implements Factory<ImageLoader> {
  private final FetcherModule module;
  private final Provider<FetcherRequestQueue> fetcherRequestQueueProvider;
  private final Provider<ImageLoader.ImageCache> imageCacheProvider;

  /**
   * Arguments are checked with asserts, which are no-ops unless assertions are enabled.
   */
  public FetcherModule_ProvideImageLoaderFactory(FetcherModule module, Provider<FetcherRequestQueue> fetcherRequestQueueProvider, Provider<ImageLoader.ImageCache> imageCacheProvider) {  
    assert module != null;
    this.module = module;
    assert fetcherRequestQueueProvider != null;
    this.fetcherRequestQueueProvider = fetcherRequestQueueProvider;
    assert imageCacheProvider != null;
    this.imageCacheProvider = imageCacheProvider;
  }

  @Override 
  public ImageLoader get() {  
    // The queue provider is resolved before the cache provider. The module is invoked each time,
    // so this class keeps no loader.
    return Preconditions.checkNotNull(
        module.provideImageLoader(fetcherRequestQueueProvider.get(), imageCacheProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ImageLoader> create(FetcherModule module, Provider<FetcherRequestQueue> fetcherRequestQueueProvider, Provider<ImageLoader.ImageCache> imageCacheProvider) {  
    return new FetcherModule_ProvideImageLoaderFactory(module, fetcherRequestQueueProvider, imageCacheProvider);
  }
}
