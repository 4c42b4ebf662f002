/*
 * Bundles the settings for a Speedtest instance into a serializable value whose defaults are no
 * foreground service, default location updates and the SYSTEM permission override, and maps that
 * override onto the LocationPermission type.
 */
package com.dranenor.speedtest.sdk

import OKL.AppProcessState
import OKL.DeniedPermission
import OKL.FineBackgroundPermission
import OKL.LocationPermission
import OKL.PermissionName
import kotlinx.serialization.Serializable

/**
 * APIs for customizing Speedtest instances.
 *
 * @see ForegroundServiceOption
 * @see LocationUpdateOption
 * @see LocationPermissionOverride
 */
@Serializable
data class SpeedtestOptions(
  val foregroundServiceOption: ForegroundServiceOption = ForegroundServiceOption(false),
  val locationUpdateOption: LocationUpdateOption = LocationUpdateOption(),
  val locationPermissionOverride: LocationPermissionOverride = LocationPermissionOverride.SYSTEM
)

// Conversion helpers

fun LocationPermissionOverride.equivalentLocationPermission(): LocationPermission = when (this) {
  /**
   * SYSTEM is treated as fine-grained location permission with the app in the background process
   * state.
   */
  LocationPermissionOverride.SYSTEM -> FineBackgroundPermission(
    PermissionName.FINE,
    AppProcessState.BACKGROUND
  )
  /**
   * DENIED maps to the single shared DeniedPermission instance.
   */
  LocationPermissionOverride.DENIED -> DeniedPermission.INSTANCE
}

/**
 * Delegates entirely to equivalentLocationPermission, so the result depends only on
 * locationPermissionOverride.
 */
internal fun SpeedtestOptions.nonSystemLocationPermission(): LocationPermission {
  return this.locationPermissionOverride.equivalentLocationPermission()
}
