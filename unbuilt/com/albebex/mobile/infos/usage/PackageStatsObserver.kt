/*
 * Adapts the IPackageStatsObserver binder callback to a Kotlin lambda, and forwards stats whether
 * or not the query succeeded.
 */
package com.albebex.mobile.infos.usage

import android.content.pm.IPackageStatsObserver
import android.content.pm.PackageStats

class PackageStatsObserver(private val onPackageStatsGet: (PackageStats) -> Unit) :
  IPackageStatsObserver.Stub() {
  override fun onGetStatsCompleted(pStats: PackageStats, succeeded: Boolean) {
    onPackageStatsGet(pStats)
  }
}
