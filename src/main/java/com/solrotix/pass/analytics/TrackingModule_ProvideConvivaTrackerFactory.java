/*
 * Dagger factory for ConvivaTracker. Each get() takes a Context from its provider and calls
 * TrackingModule.provideConvivaTracker, so every call builds a new tracker that runs its own
 * LivePass setup.
 */
package com.solrotix.pass.analytics;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TrackingModule_ProvideConvivaTrackerFactory implements Factory<ConvivaTracker> {
	private final TrackingModule module;
	private final Provider<Context> contextProvider;
	
	public TrackingModule_ProvideConvivaTrackerFactory(TrackingModule module, Provider<Context> contextProvider) {  
		assert module != null;
		this.module = module;
		assert contextProvider != null;
		this.contextProvider = contextProvider;
	}
	
	@Override
	public ConvivaTracker get() {    
	// A null result from the module method throws instead of being returned.
	return Preconditions.checkNotNull(
	        module.provideConvivaTracker(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
	}
	
	public static Factory<ConvivaTracker> create(TrackingModule module, Provider<Context> contextProvider) {    
	return new TrackingModule_ProvideConvivaTrackerFactory(module, contextProvider);  
	}
}
