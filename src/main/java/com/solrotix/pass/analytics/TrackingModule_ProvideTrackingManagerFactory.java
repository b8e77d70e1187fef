/*
 * Dagger factory for TrackingManager. Each get() calls TrackingModule.provideTrackingManager with
 * no dependencies and rejects a null result.
 */
package com.solrotix.pass.analytics;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TrackingModule_ProvideTrackingManagerFactory implements Factory<TrackingManager> {
	private final TrackingModule module;
	
	public TrackingModule_ProvideTrackingManagerFactory(TrackingModule module) {  
		assert module != null;
		this.module = module;
	}
	
	@Override
	public TrackingManager get() {    
	// A null result throws with this message instead of being returned.
	return Preconditions.checkNotNull(
	        module.provideTrackingManager(), "Cannot return null from a non-@Nullable @Provides method");
	}
	
	public static Factory<TrackingManager> create(TrackingModule module) {    
	return new TrackingModule_ProvideTrackingManagerFactory(module);  
	}
}
