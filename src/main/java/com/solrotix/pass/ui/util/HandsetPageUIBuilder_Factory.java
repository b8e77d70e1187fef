/*
 * Builds HandsetPageUIBuilder objects. Each get call resolves the context, ContentManager and
 * CarouselView providers to one instance each and keeps ContentRowView as a provider, so the
 * builder can make as many rows as it needs. It then constructs the builder and runs the members
 * injector on it. The static create method takes the same five arguments as the constructor and
 * simply calls it.
 */
package com.solrotix.pass.ui.util;

import android.content.Context;

import com.solrotix.pass.views.CarouselView;
import com.solrotix.pass.views.ContentRowView;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class HandsetPageUIBuilder_Factory implements Factory<HandsetPageUIBuilder> {
  private final MembersInjector<HandsetPageUIBuilder> handsetPageUIBuilderMembersInjector;
  private final Provider<Context> contextProvider;
  private final Provider<ContentManager> contentManagerProvider;
  private final Provider<CarouselView> carouselViewProvider;
  private final Provider<ContentRowView> contentRowViewProvider;

  public HandsetPageUIBuilder_Factory(
      MembersInjector<HandsetPageUIBuilder> handsetPageUIBuilderMembersInjector,
      Provider<Context> contextProvider,
      Provider<ContentManager> contentManagerProvider,
      Provider<CarouselView> carouselViewProvider,
      Provider<ContentRowView> contentRowViewProvider) {
    // These null checks apply only with assertions enabled; without them, a null argument shows up
    // only when get dereferences it.
    assert handsetPageUIBuilderMembersInjector != null;
    this.handsetPageUIBuilderMembersInjector = handsetPageUIBuilderMembersInjector;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert contentManagerProvider != null;
    this.contentManagerProvider = contentManagerProvider;
    assert carouselViewProvider != null;
    this.carouselViewProvider = carouselViewProvider;
    assert contentRowViewProvider != null;
    this.contentRowViewProvider = contentRowViewProvider;
  }

  @Override
  public HandsetPageUIBuilder get() {
    // The constructor runs before injectMembers, so any field-injected members are still unset
    // inside the constructor and usable only afterwards. The ContentManager comes from its
    // provider on every call, so sharing between builders depends on that provider's scope.
    return MembersInjectors.injectMembers(
        handsetPageUIBuilderMembersInjector,
        new HandsetPageUIBuilder(
            contextProvider.get(),
            contentManagerProvider.get(),
            carouselViewProvider.get(),
            contentRowViewProvider));
  }

  public static Factory<HandsetPageUIBuilder> create(
      MembersInjector<HandsetPageUIBuilder> handsetPageUIBuilderMembersInjector,
      Provider<Context> contextProvider,
      Provider<ContentManager> contentManagerProvider,
      Provider<CarouselView> carouselViewProvider,
      Provider<ContentRowView> contentRowViewProvider) {
    return new HandsetPageUIBuilder_Factory(
        handsetPageUIBuilderMembersInjector,
        contextProvider,
        contentManagerProvider,
        carouselViewProvider,
        contentRowViewProvider);
  }
}
