/*
 * Supplies FeaturedAggregator objects by resolving the ListingsFetcher provider and passing the
 * result to FetcherModule.provideFeaturedAggregator on each get(). The structure matches the
 * content-aggregator factory. A null from the module raises a NullPointerException.
 */
package com.solrotix.pass.fetcher;

import com.solrotix.pass.utils.Aggregators.FeaturedAggregator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class FetcherModule_ProvideFeaturedAggregatorFactory implements Factory<FeaturedAggregator> {
  private final FetcherModule module;
  private final Provider<ListingsFetcher> fetcherProvider;

  /**
   * Both asserts depend on the JVM running with assertions enabled; otherwise no null check
   * happens here.
   */
  public FetcherModule_ProvideFeaturedAggregatorFactory(FetcherModule module, Provider<ListingsFetcher> fetcherProvider) {  
    assert module != null;
    this.module = module;
    assert fetcherProvider != null;
    this.fetcherProvider = fetcherProvider;
  }

  @Override 
  public FeaturedAggregator get() {  
    // The provider is resolved anew on each call, so this factory adds no caching of its own.
    return Preconditions.checkNotNull(
        module.provideFeaturedAggregator(fetcherProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<FeaturedAggregator> create(FetcherModule module, Provider<ListingsFetcher> fetcherProvider) {  
    return new FetcherModule_ProvideFeaturedAggregatorFactory(module, fetcherProvider);
  }
}
