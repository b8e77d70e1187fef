/*
 * Supplies a VideoCastManager to the dependency graph: each get call takes a fresh Context from
 * the provider, passes it to the module's provideVideoCastManager, and rejects a null result.
 */
package com.solrotix.pass;

import android.content.Context;

import com.google.sample.castcompanionlibrary.cast.VideoCastManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class VideoAppModule_ProvideVideoCastManagerFactory implements Factory<VideoCastManager> {
  private final VideoAppModule module;
  private final Provider<Context> contextProvider;

  /**
   * The asserts run only when assertions are enabled, so otherwise a null module or provider shows
   * up later as an exception in get.
   */
  public VideoAppModule_ProvideVideoCastManagerFactory(VideoAppModule module, Provider<Context> contextProvider) {  
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public VideoCastManager get() {  
    // A null from the module throws a NullPointerException carrying this message instead of
    // handing null to the injection site.
    return Preconditions.checkNotNull(
        module.provideVideoCastManager(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<VideoCastManager> create(VideoAppModule module, Provider<Context> contextProvider) {  
    return new VideoAppModule_ProvideVideoCastManagerFactory(module, contextProvider);
  }
}
