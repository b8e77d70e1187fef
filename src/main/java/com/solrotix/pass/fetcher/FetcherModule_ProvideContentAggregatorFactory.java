/*
 * Supplies ContentAggregator objects. get() asks the ListingsFetcher provider for its instance and
 * passes it to FetcherModule.provideContentAggregator. The provider is resolved on each call, and
 * a null result from the module is rejected with a NullPointerException.
 */
package com.solrotix.pass.fetcher;

import com.solrotix.pass.utils.Aggregators.ContentAggregator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class FetcherModule_ProvideContentAggregatorFactory implements Factory<ContentAggregator> {
  private final FetcherModule module;
  private final Provider<ListingsFetcher> fetcherProvider;

  /**
   * Null checks here are plain Java asserts, so they are skipped unless assertions are enabled.
   */
  public FetcherModule_ProvideContentAggregatorFactory(FetcherModule module, Provider<ListingsFetcher> fetcherProvider) {  
    assert module != null;
    this.module = module;
    assert fetcherProvider != null;
    this.fetcherProvider = fetcherProvider;
  }

  @Override 
  public ContentAggregator get() {  
    // A new aggregator comes back on every call because neither this class nor the module method
    // holds one.
    return Preconditions.checkNotNull(
        module.provideContentAggregator(fetcherProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ContentAggregator> create(FetcherModule module, Provider<ListingsFetcher> fetcherProvider) {  
    return new FetcherModule_ProvideContentAggregatorFactory(module, fetcherProvider);
  }
}
