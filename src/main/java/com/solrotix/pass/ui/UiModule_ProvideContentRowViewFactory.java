/*
 * Supplies a ContentRowView to the dependency graph by pulling a context, image loader, content
 * aggregator and filters fetcher from their providers and handing them to the module's
 * provideContentRowView on every get. Nothing here caches the result, so a page builder holding
 * such a provider gets a new row view from each call.
 */
package com.solrotix.pass.ui;

import android.content.Context;

import com.android.volley.toolbox.ImageLoader;
import com.solrotix.pass.fetcher.FiltersFetcher;
import com.solrotix.pass.utils.Aggregators.ContentAggregator;
import com.solrotix.pass.views.ContentRowView;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UiModule_ProvideContentRowViewFactory implements Factory<ContentRowView> {
  private final UiModule module;
  private final Provider<Context> contextProvider;
  private final Provider<ImageLoader> imageLoaderProvider;
  private final Provider<ContentAggregator> contentAggregatorProvider;
  private final Provider<FiltersFetcher> filtersFetcherProvider;

  public UiModule_ProvideContentRowViewFactory(UiModule module, Provider<Context> contextProvider, Provider<ImageLoader> imageLoaderProvider, Provider<ContentAggregator> contentAggregatorProvider, Provider<FiltersFetcher> filtersFetcherProvider) {  
    // Assertions run only when enabled, so a null argument here may go unnoticed until get
    // dereferences it.
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert imageLoaderProvider != null;
    this.imageLoaderProvider = imageLoaderProvider;
    assert contentAggregatorProvider != null;
    this.contentAggregatorProvider = contentAggregatorProvider;
    assert filtersFetcherProvider != null;
    this.filtersFetcherProvider = filtersFetcherProvider;
  }

  @Override 
  public ContentRowView get() {  
    // Inputs are requested in the order of the module method's parameters; a null view from the
    // module throws a NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.provideContentRowView(contextProvider.get(), imageLoaderProvider.get(), contentAggregatorProvider.get(), filtersFetcherProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ContentRowView> create(UiModule module, Provider<Context> contextProvider, Provider<ImageLoader> imageLoaderProvider, Provider<ContentAggregator> contentAggregatorProvider, Provider<FiltersFetcher> filtersFetcherProvider) {  
    return new UiModule_ProvideContentRowViewFactory(module, contextProvider, imageLoaderProvider, contentAggregatorProvider, filtersFetcherProvider);
  }
}
