/*
 * Supplies a CarouselView to the dependency graph by pulling a context, image loader and featured
 * aggregator from their providers and passing them to the module's provideCarouselView on every
 * get. Components build it through create and hold it as a Factory.
 */
package com.solrotix.pass.ui;

import android.content.Context;

import com.android.volley.toolbox.ImageLoader;
import com.solrotix.pass.utils.Aggregators.FeaturedAggregator;
import com.solrotix.pass.views.CarouselView;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UiModule_ProvideCarouselViewFactory implements Factory<CarouselView> {
  private final UiModule module;
  private final Provider<Context> contextProvider;
  private final Provider<ImageLoader> imageLoaderProvider;
  private final Provider<FeaturedAggregator> featuredAggregatorProvider;

  public UiModule_ProvideCarouselViewFactory(UiModule module, Provider<Context> contextProvider, Provider<ImageLoader> imageLoaderProvider, Provider<FeaturedAggregator> featuredAggregatorProvider) {  
    // Assertions run only when enabled, so these checks may not execute in a normal app build.
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert imageLoaderProvider != null;
    this.imageLoaderProvider = imageLoaderProvider;
    assert featuredAggregatorProvider != null;
    this.featuredAggregatorProvider = featuredAggregatorProvider;
  }

  @Override 
  public CarouselView get() {  
    // Each get fetches fresh inputs and builds a new view; a null result throws a
    // NullPointerException carrying the message below.
    return Preconditions.checkNotNull(
        module.provideCarouselView(contextProvider.get(), imageLoaderProvider.get(), featuredAggregatorProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CarouselView> create(UiModule module, Provider<Context> contextProvider, Provider<ImageLoader> imageLoaderProvider, Provider<FeaturedAggregator> featuredAggregatorProvider) {  
    return new UiModule_ProvideCarouselViewFactory(module, contextProvider, imageLoaderProvider, featuredAggregatorProvider);
  }
}
