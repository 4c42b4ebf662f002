/*
 * Builds a BgReportTriggerManager on demand for the dependency graph. The constructor or create
 * stores the module and five dependency providers. Each get() resolves every provider, passes the
 * values to the static providesBGReportTriggerManager helper, and that helper calls the module's
 * own providesBGReportTriggerManager and rejects a null result. Nothing is cached in this class,
 * so any sharing of the manager has to come from outside it.
 */
package com.dranenor.speedtest.sdk.other.dagger;

import OKL.BgReportServiceStarter;
import OKL.PermissionsChecker;
import OKL.SignificantMotionMonitor;

import com.dranenor.speedtestengine.reporting.BgReportTriggerManager;
import com.dranenor.speedtestengine.reporting.PassiveLocationMonitor;
import com.dranenor.speedtestengine.reporting.bgreports.BgReportManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SDKModuleCommon_ProvidesBGReportTriggerManagerFactory implements Factory<BgReportTriggerManager> {
  /**
   * get() calls a method on this module, so a null module only fails when get() is first called,
   * not at construction.
   */
  private final SDKModuleCommon module;

  private final Provider<BgReportManager> bgReportManagerProvider;

  private final Provider<BgReportServiceStarter> bgReportServiceStarterProvider;

  private final Provider<PermissionsChecker> permissionsCheckerProvider;

  private final Provider<SignificantMotionMonitor> significantMotionMonitorProvider;

  private final Provider<PassiveLocationMonitor> passiveLocationMonitorProvider;

  public SDKModuleCommon_ProvidesBGReportTriggerManagerFactory(SDKModuleCommon module,
      Provider<BgReportManager> bgReportManagerProvider,
      Provider<BgReportServiceStarter> bgReportServiceStarterProvider,
      Provider<PermissionsChecker> permissionsCheckerProvider,
      Provider<SignificantMotionMonitor> significantMotionMonitorProvider,
      Provider<PassiveLocationMonitor> passiveLocationMonitorProvider) {
    this.module = module;
    this.bgReportManagerProvider = bgReportManagerProvider;
    this.bgReportServiceStarterProvider = bgReportServiceStarterProvider;
    this.permissionsCheckerProvider = permissionsCheckerProvider;
    this.significantMotionMonitorProvider = significantMotionMonitorProvider;
    this.passiveLocationMonitorProvider = passiveLocationMonitorProvider;
  }

  /**
   * Does the same as the constructor and performs no argument checks, so null providers are only
   * discovered when get() runs.
   */
  public static SDKModuleCommon_ProvidesBGReportTriggerManagerFactory create(SDKModuleCommon module,
      Provider<BgReportManager> bgReportManagerProvider,
      Provider<BgReportServiceStarter> bgReportServiceStarterProvider,
      Provider<PermissionsChecker> permissionsCheckerProvider,
      Provider<SignificantMotionMonitor> significantMotionMonitorProvider,
      Provider<PassiveLocationMonitor> passiveLocationMonitorProvider) {
    return new SDKModuleCommon_ProvidesBGReportTriggerManagerFactory(module, bgReportManagerProvider, bgReportServiceStarterProvider, permissionsCheckerProvider, significantMotionMonitorProvider, passiveLocationMonitorProvider);
  }

  /**
   * Usable without a factory instance when the dependencies are already in hand.
   * checkNotNullFromProvides throws if the module method returns null, so a bad provides method
   * fails here rather than later in a caller.
   */
  public static BgReportTriggerManager providesBGReportTriggerManager(SDKModuleCommon instance,
      BgReportManager bgReportManager, BgReportServiceStarter bgReportServiceStarter,
      PermissionsChecker permissionsChecker, SignificantMotionMonitor significantMotionMonitor,
      PassiveLocationMonitor passiveLocationMonitor) {
    return Preconditions.checkNotNullFromProvides(instance.providesBGReportTriggerManager(bgReportManager, bgReportServiceStarter, permissionsChecker, significantMotionMonitor, passiveLocationMonitor));
  }

  @Override
  public BgReportTriggerManager get() {
    // All five providers are resolved in argument order on every call, so each get() may yield a
    // new manager built from freshly provided dependencies.
    return providesBGReportTriggerManager(module, bgReportManagerProvider.get(), bgReportServiceStarterProvider.get(), permissionsCheckerProvider.get(), significantMotionMonitorProvider.get(), passiveLocationMonitorProvider.get());
  }
}
