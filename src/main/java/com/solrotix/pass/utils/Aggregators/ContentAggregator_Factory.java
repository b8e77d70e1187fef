/*
 * Builds ContentAggregator instances for Dagger. Each get call asks the fetcher provider for a
 * ListingsFetcher, passes it to the constructor, runs the members injector over the new object and
 * returns that object, so every call yields a separate aggregator.
 */
package com.solrotix.pass.utils.Aggregators;

import com.solrotix.pass.fetcher.ListingsFetcher;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class ContentAggregator_Factory implements Factory<ContentAggregator> {
  private final MembersInjector<ContentAggregator> contentAggregatorMembersInjector;
  private final Provider<ListingsFetcher> fetcherProvider;

  public ContentAggregator_Factory(
      MembersInjector<ContentAggregator> contentAggregatorMembersInjector,
      Provider<ListingsFetcher> fetcherProvider) {
    // These null checks run only when the JVM has assertions enabled; otherwise a null argument is
    // stored and fails later inside get.
    assert contentAggregatorMembersInjector != null;
    this.contentAggregatorMembersInjector = contentAggregatorMembersInjector;
    assert fetcherProvider != null;
    this.fetcherProvider = fetcherProvider;
  }

  @Override
  public ContentAggregator get() {
    return MembersInjectors.injectMembers(
        contentAggregatorMembersInjector, new ContentAggregator(fetcherProvider.get()));
  }

  public static Factory<ContentAggregator> create(
      MembersInjector<ContentAggregator> contentAggregatorMembersInjector,
      Provider<ListingsFetcher> fetcherProvider) {
    return new ContentAggregator_Factory(contentAggregatorMembersInjector, fetcherProvider);
  }
}
