/*
 * Dagger factory for FreeWheelTracker. Each get() takes a Context from its provider and calls
 * TrackingModule.provideFreeWheelTracker, so every call yields a tracker with no helper or
 * scheduler started.
 */
package com.solrotix.pass.analytics;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TrackingModule_ProvideFreeWheelTrackerFactory implements Factory<FreeWheelTracker> {
	private final TrackingModule module;
	private final Provider<Context> contextProvider;
	
	public TrackingModule_ProvideFreeWheelTrackerFactory(TrackingModule module, Provider<Context> contextProvider) {  
		assert module != null;
		this.module = module;
		assert contextProvider != null;
		this.contextProvider = contextProvider;
	}
	
	@Override
	public FreeWheelTracker get() {    
	// A null result from the module method throws instead of being returned.
	return Preconditions.checkNotNull(
	        module.provideFreeWheelTracker(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
	}
	
	public static Factory<FreeWheelTracker> create(TrackingModule module, Provider<Context> contextProvider) {    
	return new TrackingModule_ProvideFreeWheelTrackerFactory(module, contextProvider);  
	}
}
