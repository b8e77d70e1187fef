/*
 * Supplies FeaturedAggregator objects to Dagger. Each get call pulls a ListingsFetcher from the
 * provider, constructs a new aggregator with it, applies the members injector to that instance and
 * returns the same instance.
 */
package com.solrotix.pass.utils.Aggregators;

import com.solrotix.pass.fetcher.ListingsFetcher;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class FeaturedAggregator_Factory implements Factory<FeaturedAggregator> {
  private final MembersInjector<FeaturedAggregator> featuredAggregatorMembersInjector;
  private final Provider<ListingsFetcher> fetcherProvider;

  public FeaturedAggregator_Factory(
      MembersInjector<FeaturedAggregator> featuredAggregatorMembersInjector,
      Provider<ListingsFetcher> fetcherProvider) {
    assert featuredAggregatorMembersInjector != null;
    this.featuredAggregatorMembersInjector = featuredAggregatorMembersInjector;
    assert fetcherProvider != null;
    this.fetcherProvider = fetcherProvider;
  }

  @Override
  public FeaturedAggregator get() {
    return MembersInjectors.injectMembers(
        featuredAggregatorMembersInjector, new FeaturedAggregator(fetcherProvider.get()));
  }

  /**
   * This static entry point only wraps the two arguments in a new factory, so no provider is
   * queried until get is called.
   */
  public static Factory<FeaturedAggregator> create(
      MembersInjector<FeaturedAggregator> featuredAggregatorMembersInjector,
      Provider<ListingsFetcher> fetcherProvider) {
    return new FeaturedAggregator_Factory(featuredAggregatorMembersInjector, fetcherProvider);
  }
}
