/*
 * Routes the speed test screen to the global home action by passing both sender strings unchanged
 * to NavGraphDirections.actionGlobalHomeFragment and returning its result.
 */
package com.albebex.wireless.activation.ui.speedtest;

import androidx.annotation.NonNull;

import com.albebex.wireless.activation.NavGraphDirections;

public class SpeedTestFragmentDirections {
  private SpeedTestFragmentDirections() {
  }

  @NonNull
  public static NavGraphDirections.ActionGlobalHomeFragment actionGlobalHomeFragment(@NonNull String packageSender,
      @NonNull String broadcastSender) {
    return NavGraphDirections.actionGlobalHomeFragment(packageSender, broadcastSender);
  }
}
