/*
 * Dagger factory for VideoPlayerTracker. Each get() pulls a Context and a TrackingManager from
 * their providers and passes them to TrackingModule.provideVideoPlayerTracker. The factory keeps
 * no instance of its own, so every get() calls the module method again.
 */
package com.solrotix.pass.analytics;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TrackingModule_ProvideVideoPlayerTrackerFactory implements Factory<VideoPlayerTracker> {
	private final TrackingModule module;
	private final Provider<Context> contextProvider;
	private final Provider<TrackingManager> trackingManagerProvider;
	
	/**
	 * The asserts check nothing unless Java assertions are enabled at run time.
	 */
	public TrackingModule_ProvideVideoPlayerTrackerFactory(TrackingModule module, Provider<Context> contextProvider, Provider<TrackingManager> trackingManagerProvider) {  
		assert module != null;
		this.module = module;
		assert contextProvider != null;
		this.contextProvider = contextProvider;
		assert trackingManagerProvider != null;
		this.trackingManagerProvider = trackingManagerProvider;
	}
	
	@Override
	public VideoPlayerTracker get() {    
	// A null from the module method raises an exception with this message instead of being
	// returned.
	return Preconditions.checkNotNull(
	        module.provideVideoPlayerTracker(contextProvider.get(), trackingManagerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
	}
	
	public static Factory<VideoPlayerTracker> create(TrackingModule module, Provider<Context> contextProvider, Provider<TrackingManager> trackingManagerProvider) {    
	return new TrackingModule_ProvideVideoPlayerTrackerFactory(module, contextProvider, trackingManagerProvider);  
	}
}
