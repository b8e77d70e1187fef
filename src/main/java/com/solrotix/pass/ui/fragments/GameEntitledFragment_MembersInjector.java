/*
 * Fills the entitled-game fragment's five injected fields from Providers. The constructor, reached
 * through create, stores one Provider per field. injectMembers then asks each Provider for a value
 * and assigns it to the matching field. The static inject methods set one field at a time from a
 * Provider passed in, without building an injector.
 */
package com.solrotix.pass.ui.fragments;

import com.solrotix.pass.fetcher.ContentDirectFetcher;
import com.solrotix.pass.fetcher.InitializationFetcher;
import com.solrotix.pass.fetcher.ListingFetcher;
import com.solrotix.pass.fetcher.PlaybackSessionFetcher;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GameEntitledFragment_MembersInjector implements MembersInjector<GameEntitledFragment> {
  private final Provider<ListingFetcher> mListingFetcherProvider;
  private final Provider<VideoCastManager> mVideoCastManagerProvider;
  private final Provider<PlaybackSessionFetcher> mPlaybackSessionFetcherProvider;
  private final Provider<InitializationFetcher> mInitializationFetcherProvider;
  private final Provider<ContentDirectFetcher> mContentDirectFetcherProvider;

  public GameEntitledFragment_MembersInjector(
      Provider<ListingFetcher> mListingFetcherProvider,
      Provider<VideoCastManager> mVideoCastManagerProvider,
      Provider<PlaybackSessionFetcher> mPlaybackSessionFetcherProvider,
      Provider<InitializationFetcher> mInitializationFetcherProvider,
      Provider<ContentDirectFetcher> mContentDirectFetcherProvider) {  
    // These asserts run only when assertions are enabled. Without them a null Provider is still
    // stored and fails later, with a NullPointerException, when injectMembers calls get on it.
    assert mListingFetcherProvider != null;
    this.mListingFetcherProvider = mListingFetcherProvider;
    assert mVideoCastManagerProvider != null;
    this.mVideoCastManagerProvider = mVideoCastManagerProvider;
    assert mPlaybackSessionFetcherProvider != null;
    this.mPlaybackSessionFetcherProvider = mPlaybackSessionFetcherProvider;
    assert mInitializationFetcherProvider != null;
    this.mInitializationFetcherProvider = mInitializationFetcherProvider;
    assert mContentDirectFetcherProvider != null;
    this.mContentDirectFetcherProvider = mContentDirectFetcherProvider;
  }

  public static MembersInjector<GameEntitledFragment> create(
      Provider<ListingFetcher> mListingFetcherProvider,
      Provider<VideoCastManager> mVideoCastManagerProvider,
      Provider<PlaybackSessionFetcher> mPlaybackSessionFetcherProvider,
      Provider<InitializationFetcher> mInitializationFetcherProvider,
      Provider<ContentDirectFetcher> mContentDirectFetcherProvider) {  
      // Factory that only forwards the five Providers to the constructor, in the same order.
      return new GameEntitledFragment_MembersInjector(mListingFetcherProvider, mVideoCastManagerProvider, mPlaybackSessionFetcherProvider, mInitializationFetcherProvider, mContentDirectFetcherProvider);
  }

  @Override
  public void injectMembers(GameEntitledFragment instance) {
    // A null fragment is rejected with an explicit message before any field is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get is called once per field on every injection, so whether two fragments share an instance
    // depends on each Provider.
    instance.mListingFetcher = mListingFetcherProvider.get();
    instance.mVideoCastManager = mVideoCastManagerProvider.get();
    instance.mPlaybackSessionFetcher = mPlaybackSessionFetcherProvider.get();
    instance.mInitializationFetcher = mInitializationFetcherProvider.get();
    instance.mContentDirectFetcher = mContentDirectFetcherProvider.get();
  }

  /**
   * Each static helper sets one field from the given Provider and leaves the other four as they
   * are.
   */
  public static void injectMListingFetcher(GameEntitledFragment instance, Provider<ListingFetcher> mListingFetcherProvider) {
    instance.mListingFetcher = mListingFetcherProvider.get();
  }

  public static void injectMVideoCastManager(GameEntitledFragment instance, Provider<VideoCastManager> mVideoCastManagerProvider) {
    instance.mVideoCastManager = mVideoCastManagerProvider.get();
  }

  public static void injectMPlaybackSessionFetcher(GameEntitledFragment instance, Provider<PlaybackSessionFetcher> mPlaybackSessionFetcherProvider) {
    instance.mPlaybackSessionFetcher = mPlaybackSessionFetcherProvider.get();
  }

  public static void injectMInitializationFetcher(GameEntitledFragment instance, Provider<InitializationFetcher> mInitializationFetcherProvider) {
    instance.mInitializationFetcher = mInitializationFetcherProvider.get();
  }

  public static void injectMContentDirectFetcher(GameEntitledFragment instance, Provider<ContentDirectFetcher> mContentDirectFetcherProvider) {
    instance.mContentDirectFetcher = mContentDirectFetcherProvider.get();
  }
}
