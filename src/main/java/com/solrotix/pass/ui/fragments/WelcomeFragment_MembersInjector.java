/*
 * Gives a WelcomeFragment its image loader from a Provider, either through an injector built by
 * create or through the static injectMImageLoader. The provider is asked on each call.
 */
package com.solrotix.pass.ui.fragments;

import com.android.volley.toolbox.ImageLoader;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WelcomeFragment_MembersInjector implements MembersInjector<WelcomeFragment> {
    private final Provider<ImageLoader> mImageLoaderProvider;

    public WelcomeFragment_MembersInjector(Provider<ImageLoader> mImageLoaderProvider) {  
        // The assert checks only when assertions are enabled. Without it, a null provider shows up
        // as a NullPointerException at the first injection.
        assert mImageLoaderProvider != null;
        this.mImageLoaderProvider = mImageLoaderProvider;
    }

    public static MembersInjector<WelcomeFragment> create(Provider<ImageLoader> mImageLoaderProvider) {  
        return new WelcomeFragment_MembersInjector(mImageLoaderProvider);
    }

    @Override
    public void injectMembers(WelcomeFragment instance) {  
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.mImageLoader = mImageLoaderProvider.get();
    }

    public static void injectMImageLoader(WelcomeFragment instance, Provider<ImageLoader> mImageLoaderProvider) {
        instance.mImageLoader = mImageLoaderProvider.get();
    }
}
