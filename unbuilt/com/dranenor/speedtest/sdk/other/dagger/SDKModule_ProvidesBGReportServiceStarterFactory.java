/*
 * Supplies a BgReportServiceStarter by taking a Context from its provider and passing it to the
 * module's providesBGReportServiceStarter. The static helper rejects a null result, and get()
 * repeats the whole lookup on every call because nothing is cached.
 */
package com.dranenor.speedtest.sdk.other.dagger;

import OKL.BgReportServiceStarter;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SDKModule_ProvidesBGReportServiceStarterFactory implements Factory<BgReportServiceStarter> {
  private final SDKModule module;

  private final Provider<Context> contextProvider;

  public SDKModule_ProvidesBGReportServiceStarterFactory(SDKModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static SDKModule_ProvidesBGReportServiceStarterFactory create(SDKModule module,
      Provider<Context> contextProvider) {
    return new SDKModule_ProvidesBGReportServiceStarterFactory(module, contextProvider);
  }

  public static BgReportServiceStarter providesBGReportServiceStarter(SDKModule instance,
      Context context) {
    // checkNotNullFromProvides throws when the module returns null instead of letting null reach
    // the caller.
    return Preconditions.checkNotNullFromProvides(instance.providesBGReportServiceStarter(context));
  }

  @Override
  public BgReportServiceStarter get() {
    return providesBGReportServiceStarter(module, contextProvider.get());
  }
}
