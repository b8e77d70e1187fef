package com.solrotix.pass;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class VideoAppModule_ProvideContextFactory implements Factory<Context> {
  private final VideoAppModule module;

  public VideoAppModule_ProvideContextFactory(VideoAppModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public Context get() {  
    return Preconditions.checkNotNull(module.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Context> create(VideoAppModule module) {  
    return new VideoAppModule_ProvideContextFactory(module);
  }
}
