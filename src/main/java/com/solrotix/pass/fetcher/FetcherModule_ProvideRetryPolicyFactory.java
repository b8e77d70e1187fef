/*
 * Supplies the Volley RetryPolicy from FetcherModule.provideRetryPolicy on each get(), needing
 * nothing but the module and caching nothing.
 */
package com.solrotix.pass.fetcher;

import com.android.volley.RetryPolicy;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FetcherModule_ProvideRetryPolicyFactory implements Factory<RetryPolicy> {
  private final FetcherModule module;

  public FetcherModule_ProvideRetryPolicyFactory(FetcherModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public RetryPolicy get() {  
    // A null policy throws a NullPointerException with this message rather than being handed out.
    return Preconditions.checkNotNull(
        module.provideRetryPolicy(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RetryPolicy> create(FetcherModule module) {  
    return new FetcherModule_ProvideRetryPolicyFactory(module);
  }
}
