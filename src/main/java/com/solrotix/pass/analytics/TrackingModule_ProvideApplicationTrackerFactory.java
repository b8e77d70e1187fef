/*
 * Dagger factory for ApplicationTracker. Each get() pulls a Context and a TrackingManager from
 * their providers and hands them to TrackingModule.provideApplicationTracker. The factory keeps no
 * instance of its own, so every get() calls the module method again.
 */
package com.solrotix.pass.analytics;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TrackingModule_ProvideApplicationTrackerFactory implements Factory<ApplicationTracker> {
	private final TrackingModule module;
	private final Provider<Context> contextProvider;
	private final Provider<TrackingManager> trackingManagerProvider;
	
	/**
	 * The asserts check nothing unless Java assertions are enabled at run time.
	 */
	public TrackingModule_ProvideApplicationTrackerFactory(TrackingModule module, Provider<Context> contextProvider, Provider<TrackingManager> trackingManagerProvider) {  
		assert module != null;
		this.module = module;
		assert contextProvider != null;
		this.contextProvider = contextProvider;
		assert trackingManagerProvider != null;
		this.trackingManagerProvider = trackingManagerProvider;
	}
	
	@Override
	public ApplicationTracker get() {    
	// A null from the module method raises an exception with this message instead of being
	// returned.
	return Preconditions.checkNotNull(
	        module.provideApplicationTracker(contextProvider.get(), trackingManagerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
	}
	
	public static Factory<ApplicationTracker> create(TrackingModule module, Provider<Context> contextProvider, Provider<TrackingManager> trackingManagerProvider) {    
	return new TrackingModule_ProvideApplicationTrackerFactory(module, contextProvider, trackingManagerProvider);  
	}
}
