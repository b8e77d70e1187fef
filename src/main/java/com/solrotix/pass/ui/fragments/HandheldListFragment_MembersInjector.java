/*
 * Gives a HandheldListFragment its image loader from a Provider, either through an injector built
 * by create or through the static injectMImageLoader. The provider is asked again on every call,
 * so whether fragments share one loader depends on that provider.
 */
package com.solrotix.pass.ui.fragments;

import com.android.volley.toolbox.ImageLoader;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HandheldListFragment_MembersInjector implements MembersInjector<HandheldListFragment> {
    private final Provider<ImageLoader> mImageLoaderProvider;

    public HandheldListFragment_MembersInjector(Provider<ImageLoader> mImageLoaderProvider) {  
        assert mImageLoaderProvider != null;
        this.mImageLoaderProvider = mImageLoaderProvider;
    }

    public static MembersInjector<HandheldListFragment> create(Provider<ImageLoader> mImageLoaderProvider) {  
        return new HandheldListFragment_MembersInjector(mImageLoaderProvider);
    }

    @Override
    public void injectMembers(HandheldListFragment instance) {  
        // A null fragment is rejected here, before the provider is asked for anything.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.mImageLoader = mImageLoaderProvider.get();
    }

    public static void injectMImageLoader(HandheldListFragment instance, Provider<ImageLoader> mImageLoaderProvider) {
        instance.mImageLoader = mImageLoaderProvider.get();
    }
}
