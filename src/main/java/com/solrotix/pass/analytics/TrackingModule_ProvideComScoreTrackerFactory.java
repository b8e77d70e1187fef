/*
 * Dagger factory for ComScoreTracker. Each get() takes a TrackingManager from its provider and
 * passes it to TrackingModule.provideComScoreTracker, calling the module method every time.
 */
package com.solrotix.pass.analytics;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TrackingModule_ProvideComScoreTrackerFactory implements Factory<ComScoreTracker> {
	private final TrackingModule module;
	private final Provider<TrackingManager> trackingManagerProvider;
	
	public TrackingModule_ProvideComScoreTrackerFactory(TrackingModule module, Provider<TrackingManager> trackingManagerProvider) {  
		assert module != null;
		this.module = module;
		assert trackingManagerProvider != null;
		this.trackingManagerProvider = trackingManagerProvider;
	}
	
	@Override
	public ComScoreTracker get() {    
	// A null result from the module method throws instead of being returned.
	return Preconditions.checkNotNull(
	        module.provideComScoreTracker(trackingManagerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
	}
	
	public static Factory<ComScoreTracker> create(TrackingModule module, Provider<TrackingManager> trackingManagerProvider) {    
	return new TrackingModule_ProvideComScoreTrackerFactory(module, trackingManagerProvider);  
	}
}
