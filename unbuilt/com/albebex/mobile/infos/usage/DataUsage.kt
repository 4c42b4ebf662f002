/*
 * Collects device traffic counters, per-app mobile data totals and clock readings into the
 * inherited modelInfo map. Each value is wrapped in an Info that names the platform call it came
 * from. onInit must run first: it stores the Context and looks up the NetworkStatsManager and
 * TelephonyManager that the queries use, and until then the queries return fallback values.
 * getInfo drives the work by rebuilding the per-app map first and then filling every key. Most
 * queries catch exceptions and store the message instead of a number, so one failing query does
 * not stop the rest.
 */
package com.albebex.mobile.infos.usage

import android.Manifest
import android.app.usage.NetworkStats
import android.app.usage.NetworkStatsManager
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.TrafficStats
import android.os.Build
import android.os.SystemClock
import android.telephony.TelephonyManager
import com.albebex.logger.DLog
import com.albebex.mobile.infos.BaseModel
import com.albebex.mobile.infos.Info
import java.util.TimeZone

class DataUsage : BaseModel() {
  private companion object {
    const val TAG: String = "DataUsage"
  }

  private var networkStatsManager: NetworkStatsManager? = null
  private var telephonyManager: TelephonyManager? = null

  private var context: Context? = null
  /**
   * Keyed by app label, so packages that share a label overwrite each other. Nothing here clears
   * it, so entries from earlier getInfo calls remain.
   */
  private val apps = mutableMapOf<String, String>()
  /**
   * One instance is reused across calls; its method and value change only after a scan finishes,
   * so after a failure it keeps the previous contents.
   */
  private var appsDataUsage: Info = Info()

  override fun onInit(context: Context) {
    this.context = context
    this.networkStatsManager = context.getSystemService(Context.NETWORK_STATS_SERVICE) as? NetworkStatsManager
    this.telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
  }

  /**
   * The four TrafficStats readers report counters that run from device boot, not per app.
   */
  private fun getDeviceTotalInboundData(): Info {
    return Info("TrafficStats.getTotalRxBytes", TrafficStats.getTotalRxBytes())
  }

  private fun getDeviceTotalInboundMobileData(): Info {
    return Info("TrafficStats.getMobileRxBytes", TrafficStats.getMobileRxBytes())
  }

  private fun getDeviceTotalOutboundData(): Info {
    return Info("TrafficStats.getTotalTxBytes", TrafficStats.getTotalTxBytes())
  }

  private fun getDeviceTotalOutboundMobileData(): Info {
    return Info("TrafficStats.getMobileTxBytes", TrafficStats.getMobileTxBytes())
  }

  /**
   * Sums Wi-Fi traffic from the estimated boot instant to now. If there is no bucket, it uses the
   * mobile query: a missing mobile bucket gives 0 + -1 = -1, and a mobile exception leaves a
   * String value, which the safe cast turns into 0.
   */
  private fun getAppTotalInboundData(): Info {
    return try {
      val bucket = networkStatsManager?.querySummaryForDevice(
        ConnectivityManager.TYPE_WIFI,
        telephonyManager?.subscriberId, bootTime(), System.currentTimeMillis()
      )
      // Falls back to the mobile figure when no summary is available
      val rxBytes = bucket?.rxBytes ?: (0L + (getAppTotalInboundMobileData().value as? Long ?: 0L))
      Info("NetworkStatsManager.querySummaryForDevice", rxBytes)
    } catch (e: Exception) {
      e.printStackTrace()
      DLog.e(TAG, "get appTotalInboundData error: $e")
      Info("NetworkStatsManager.querySummaryForDevice", e.message)
    }
  }

  private fun getAppTotalInboundMobileData(): Info {
    return try {
      val bucket =
          networkStatsManager?.querySummaryForDevice(
              ConnectivityManager.TYPE_MOBILE,
              telephonyManager?.subscriberId, bootTime(), System.currentTimeMillis())
      // -1 means no manager or no summary bucket was available.
      val rxBytes = bucket?.rxBytes ?: -1L
      Info("NetworkStatsManager.querySummaryForDevice", rxBytes)
    } catch (e: Exception) {
      e.printStackTrace()
      DLog.e(TAG, "get appTotalInboundMobileData error: $e")
      Info("NetworkStatsManager.querySummaryForDevice", e.message)
    }
  }

  private fun getAppTotalOutboundData(): Info {
    return try {
      val bucket = networkStatsManager?.querySummaryForDevice(
        ConnectivityManager.TYPE_WIFI,
        telephonyManager?.subscriberId, bootTime(), System.currentTimeMillis()
      )
      // Falls back to the mobile figure when no summary is available
      val txBytes = bucket?.txBytes ?: (0L + (getAppTotalOutboundMobileData().value as? Long ?: 0L))
      Info("NetworkStatsManager.querySummaryForDevice", txBytes)
    } catch (e: Exception) {
      e.printStackTrace()
      DLog.e(TAG, "get appTotalOutboundData error: $e")
      Info("NetworkStatsManager.querySummaryForDevice", e.message)
    }
  }

  private fun getAppTotalOutboundMobileData(): Info {
    return try {
      val bucket =
          networkStatsManager?.querySummaryForDevice(
              ConnectivityManager.TYPE_MOBILE,
              telephonyManager?.subscriberId, bootTime(), System.currentTimeMillis())
      val txBytes = bucket?.txBytes ?: -1L
      Info("NetworkStatsManager.querySummaryForDevice", txBytes)
    } catch (e: Exception) {
      e.printStackTrace()
      DLog.e(TAG, "get appTotalOutboundMobileData error: $e")
      Info("NetworkStatsManager.querySummaryForDevice", e.message)
    }
  }

  /**
   * Integer division truncates, so 36 hours (129,600,000 ms) divided by 86,400,000 gives 1.
   */
  private fun getDaysSinceReboot(): Info {
    return Info("SystemClock.elapsedRealtime",
                        SystemClock.elapsedRealtime() / (24 * 60 * 60 * 1000))
  }

  private fun getTimeRealTime(): Info {
    return Info("SystemClock.elapsedRealtime", SystemClock.elapsedRealtime())
  }

  private fun getTimeUpTime(): Info {
    return Info("SystemClock.uptimeMillis", SystemClock.uptimeMillis())
  }

  private fun getTimeZone(): Info {
    return Info("TimeZone.displayName", TimeZone.getDefault().displayName)
  }

  /**
   * Wall-clock time minus time since boot gives an estimated boot instant, so a change to the
   * system clock moves the query window.
   */
  private fun bootTime(): Long {
    return System.currentTimeMillis() - SystemClock.elapsedRealtime()
  }

  /**
   * For every package that requests INTERNET, adds received and sent mobile bytes across all of
   * its uid's buckets since boot, then publishes the map through appsDataUsage.
   */
  fun getAppsMobileDataUsage() {
    try {
      val packageManager = context?.packageManager ?: return
      val packages = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        packageManager.getInstalledPackages(PackageManager.MATCH_UNINSTALLED_PACKAGES or PackageManager.GET_PERMISSIONS)
      } else {
        packageManager.getInstalledPackages(PackageManager.MATCH_UNINSTALLED_PACKAGES or PackageManager.GET_PERMISSIONS)
      }
      for (packageInfo in packages) {
        // Skips packages with no requested permissions, then those that do not list INTERNET.
        if (packageInfo.requestedPermissions.isNullOrEmpty()) {
          continue
        }
        if (packageInfo.requestedPermissions?.contains(Manifest.permission.INTERNET) != true) {
          continue
        }
        val appName = packageInfo.applicationInfo.loadLabel(packageManager).toString()
        val networkStats = networkStatsManager?.queryDetailsForUid(
          ConnectivityManager.TYPE_MOBILE,
          null,
          bootTime(),
          System.currentTimeMillis(),
          packageInfo.applicationInfo.uid
        )
        if (networkStats != null) {
          // A single Bucket is filled in place by each getNextBucket call.
          val bucket = NetworkStats.Bucket()
          var usage = 0L
          while (networkStats.hasNextBucket()) {
            networkStats.getNextBucket(bucket)
            usage += bucket.rxBytes.plus(bucket.txBytes)
          }
          // Apps with zero usage get no entry, but a value stored on an earlier call stays.
          if (usage != 0L) {
            apps[appName] = usage.toString()
          }

          networkStats.close()
        }
      }
      // Reached only when the whole loop completes, so a thrown exception leaves appsDataUsage
      // unchanged.
      appsDataUsage.method = "NetworkStatsManager.queryDetailsForUid"
      appsDataUsage.value = apps
    } catch (e: Exception) {
      e.printStackTrace()
      DLog.e(TAG, "getAppsMobileDataUsage error: $e")
    }
  }

  override fun getInfo(): HashMap<String, Info> {
    // Must run before the appsMobileUsageData key is written, so that key holds this call's scan.
    getAppsMobileDataUsage()
    modelInfo["deviceTotalInboundData"] = getDeviceTotalInboundData()
    modelInfo["deviceTotalInboundMobileData"] = getDeviceTotalInboundMobileData()
    modelInfo["deviceTotalOutboundData"] = getDeviceTotalOutboundData()
    modelInfo["deviceTotalOutboundMobileData"] = getDeviceTotalOutboundMobileData()
    modelInfo["appTotalInboundData"] = getAppTotalInboundData()
    modelInfo["appTotalInboundMobileData"] = getAppTotalInboundMobileData()
    modelInfo["appTotalOutboundData"] = getAppTotalOutboundData()
    modelInfo["appTotalOutboundMobileData"] = getAppTotalOutboundMobileData()
    modelInfo["appsMobileUsageData"] = appsDataUsage
    modelInfo["daysSinceReboot"] = getDaysSinceReboot()
    modelInfo["timeZone"] = getTimeZone()
    modelInfo["timeRealTime"] = getTimeRealTime()
    modelInfo["timeUpTime"] = getTimeUpTime()
    DLog.v(TAG, toString())
    return super.getInfo()
  }

  /**
   * After this, getAppsMobileDataUsage returns early and the stats queries hit their fallbacks
   * until onInit runs again.
   */
  override fun onDestroy() {
    networkStatsManager = null
    context = null
    super.onDestroy()
  }
}
