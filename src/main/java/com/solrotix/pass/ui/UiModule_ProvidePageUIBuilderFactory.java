/*
 * Dagger factory that builds a PageUIBuilder by calling the module's providePageUIBuilder with
 * values drawn from four providers. On each get() call, the context, content manager and carousel
 * view are resolved from their providers. The content row view provider is handed over unresolved,
 * so the module receives a provider rather than a single row view. A null result from the module
 * is rejected with an exception instead of being returned.
 */
package com.solrotix.pass.ui;

import android.content.Context;

import com.solrotix.pass.ui.util.ContentManager;
import com.solrotix.pass.ui.util.PageUIBuilder;
import com.solrotix.pass.views.CarouselView;
import com.solrotix.pass.views.ContentRowView;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UiModule_ProvidePageUIBuilderFactory implements Factory<PageUIBuilder> {
  private final UiModule module;
  private final Provider<Context> contextProvider;
  private final Provider<ContentManager> contentManagerProvider;
  private final Provider<ContentRowView> contentRowViewProvider;
  private final Provider<CarouselView> carouselViewProvider;

  public UiModule_ProvidePageUIBuilderFactory(
      UiModule module,
      Provider<Context> contextProvider,
      Provider<ContentManager> contentManagerProvider,
      Provider<ContentRowView> contentRowViewProvider,
      Provider<CarouselView> carouselViewProvider) {  
    // These asserts check for null only when the JVM runs with assertions enabled; otherwise a
    // null provider is stored as is and only fails when get() dereferences it.
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert contentManagerProvider != null;
    this.contentManagerProvider = contentManagerProvider;
    assert contentRowViewProvider != null;
    this.contentRowViewProvider = contentRowViewProvider;
    assert carouselViewProvider != null;
    this.carouselViewProvider = carouselViewProvider;
  }

  @Override
  public PageUIBuilder get() {  
    // Preconditions.checkNotNull throws with the given message if the module returns null, so
    // callers of get() never receive a null builder.
    return Preconditions.checkNotNull(
        module.providePageUIBuilder(
            contextProvider.get(), 
            contentManagerProvider.get(), 
            contentRowViewProvider, 
            carouselViewProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point that does the same as the constructor but returns the object typed as the
   * Factory interface.
   */
  public static Factory<PageUIBuilder> create(
      UiModule module,
      Provider<Context> contextProvider,
      Provider<ContentManager> contentManagerProvider,
      Provider<ContentRowView> contentRowViewProvider,
      Provider<CarouselView> carouselViewProvider) {  
    return new UiModule_ProvidePageUIBuilderFactory(
        module, contextProvider,contentManagerProvider,contentRowViewProvider, carouselViewProvider);
  }
}
