/*
 * Builds ContentManager objects for the dependency graph: the constructor stores two providers,
 * and each get call makes a new ContentManager. The FiltersFetcher provider is resolved at that
 * moment, while the ContentAggregator provider is handed over as is.
 */
package com.solrotix.pass.ui.util;

import com.solrotix.pass.fetcher.FiltersFetcher;
import com.solrotix.pass.utils.Aggregators.ContentAggregator;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ContentManager_Factory implements Factory<ContentManager> {
  private final Provider<ContentAggregator> contentAggregatorProvider;
  private final Provider<FiltersFetcher> filtersFetcherProvider;

  public ContentManager_Factory(
      Provider<ContentAggregator> contentAggregatorProvider,
      Provider<FiltersFetcher> filtersFetcherProvider) {
    // These asserts run only when JVM assertions are enabled; otherwise a null provider goes
    // unnoticed until get or ContentManager.loadData calls it.
    assert contentAggregatorProvider != null;
    this.contentAggregatorProvider = contentAggregatorProvider;
    assert filtersFetcherProvider != null;
    this.filtersFetcherProvider = filtersFetcherProvider;
  }

  @Override
  public ContentManager get() {
    // The aggregator provider stays unresolved so loadData can draw one aggregator per bucket.
    return new ContentManager(
        contentAggregatorProvider,
        filtersFetcherProvider.get());
  }

  public static Factory<ContentManager> create(
      Provider<ContentAggregator> contentAggregatorProvider,
      Provider<FiltersFetcher> filtersFetcherProvider) {
    return new ContentManager_Factory(
        contentAggregatorProvider,
        filtersFetcherProvider);
  }
}
