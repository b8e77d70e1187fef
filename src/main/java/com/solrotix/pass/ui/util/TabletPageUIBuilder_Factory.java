/*
 * Creates TabletPageUIBuilder instances for Dagger. Each get() takes a fresh Context and
 * CarouselView from their providers and passes the ContentRowView provider itself, so rows can be
 * obtained on demand. It then runs the members injector on the new instance. create only wraps the
 * constructor.
 */
package com.solrotix.pass.ui.util;

import android.content.Context;

import com.solrotix.pass.views.CarouselView;
import com.solrotix.pass.views.ContentRowView;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class TabletPageUIBuilder_Factory implements Factory<TabletPageUIBuilder> {
  private final MembersInjector<TabletPageUIBuilder> tabletPageUIBuilderMembersInjector;
  private final Provider<Context> contextProvider;
  private final Provider<CarouselView> carouselViewProvider;
  private final Provider<ContentRowView> contentRowViewProvider;

  public TabletPageUIBuilder_Factory(MembersInjector<TabletPageUIBuilder> tabletPageUIBuilderMembersInjector, Provider<Context> contextProvider, Provider<CarouselView> carouselViewProvider, Provider<ContentRowView> contentRowViewProvider) {
    // These checks reject null dependencies only when Java assertions are enabled; otherwise a
    // null is stored and fails later in get().
    assert tabletPageUIBuilderMembersInjector != null;
    this.tabletPageUIBuilderMembersInjector = tabletPageUIBuilderMembersInjector;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert carouselViewProvider != null;
    this.carouselViewProvider = carouselViewProvider;
    assert contentRowViewProvider != null;
    this.contentRowViewProvider = contentRowViewProvider;
  }

  @Override
  public TabletPageUIBuilder get() {
    // injectMembers returns the instance it was given, after injecting it.
    return MembersInjectors.injectMembers(
        tabletPageUIBuilderMembersInjector,
        new TabletPageUIBuilder(contextProvider.get(), carouselViewProvider.get(), contentRowViewProvider));
  }

  public static Factory<TabletPageUIBuilder> create(MembersInjector<TabletPageUIBuilder> tabletPageUIBuilderMembersInjector, Provider<Context> contextProvider, Provider<CarouselView> carouselViewProvider, Provider<ContentRowView> contentRowViewProvider) {
    return new TabletPageUIBuilder_Factory(tabletPageUIBuilderMembersInjector, contextProvider, carouselViewProvider, contentRowViewProvider);
  }
}
