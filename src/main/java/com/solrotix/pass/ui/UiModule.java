/*
 * Declares how the UI layer builds its page builder and the carousel and content row views. The
 * page builder choice depends on the tablet boolean resource. The builder receives a Provider
 * rather than a single ContentRowView, so it can ask for rows as it needs them.
 */
package com.solrotix.pass.ui;

import android.content.Context;

import com.android.volley.toolbox.ImageLoader;
import com.solrotix.pass.R;
import com.solrotix.pass.fetcher.FiltersFetcher;
import com.solrotix.pass.ui.util.ContentManager;
import com.solrotix.pass.ui.util.HandsetPageUIBuilder;
import com.solrotix.pass.ui.util.PageUIBuilder;
import com.solrotix.pass.ui.util.TabletPageUIBuilder;
import com.solrotix.pass.utils.Aggregators.ContentAggregator;
import com.solrotix.pass.utils.Aggregators.FeaturedAggregator;
import com.solrotix.pass.views.CarouselView;
import com.solrotix.pass.views.ContentRowView;

import dagger.Module;
import dagger.Provides;

import javax.inject.Provider;

@Module
public class UiModule {
    @Provides
    public PageUIBuilder providePageUIBuilder(Context context,
            ContentManager contentManager,
            Provider<ContentRowView> contentRowView, CarouselView carouselView) {
        // When the resource is true the tablet builder is used and is not given the content
        // manager; otherwise the handset builder gets all four inputs.
        boolean isTablet = context.getResources().getBoolean(R.bool.tablet);
        return isTablet ?
                new TabletPageUIBuilder(context, carouselView, contentRowView) :
                new HandsetPageUIBuilder(context, contentManager, carouselView, contentRowView);
    }


    @Provides
    public CarouselView provideCarouselView(Context context, ImageLoader imageLoader, FeaturedAggregator featuredAggregator) {
        return new CarouselView(context, imageLoader, featuredAggregator);
    }

    /**
     * Not scoped, so each request builds a new row view.
     */
    @Provides
    public ContentRowView provideContentRowView(Context context, ImageLoader imageLoader, ContentAggregator contentAggregator, FiltersFetcher filtersFetcher) {
        return new ContentRowView(context, imageLoader, contentAggregator, filtersFetcher);
    }
}
