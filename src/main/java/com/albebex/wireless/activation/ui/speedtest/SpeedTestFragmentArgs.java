/*
 * Holds the two required string arguments for the speed test screen, packageSender and
 * broadcastSender, in a private map keyed by those same names. Instances come from fromBundle or
 * fromSavedStateHandle, which reject a missing or null value, or from the Builder, which rejects
 * null. toBundle and toSavedStateHandle write the map back under the same keys, so a round trip
 * restores an equal object. Every path that yields an instance stores both keys with non-null
 * values, so the getters of such an instance never return null.
 */
package com.albebex.wireless.activation.ui.speedtest;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class SpeedTestFragmentArgs implements NavArgs {
  /**
   * Keyed by argument name. The same string keys are used for bundle, saved state and equality
   * checks, so renaming one key means renaming it in every method.
   */
  private final HashMap arguments = new HashMap();

  /**
   * Used only by the static factories, which fill the map or throw before returning.
   */
  private SpeedTestFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  private SpeedTestFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static SpeedTestFragmentArgs fromBundle(@NonNull Bundle bundle) {
    SpeedTestFragmentArgs __result = new SpeedTestFragmentArgs();
    // Sets the class loader before any lookup, so unparcelling the bundle's contents uses this
    // class's loader.
    bundle.setClassLoader(SpeedTestFragmentArgs.class.getClassLoader());
    // Both arguments are checked in turn. The first one that is missing or null aborts with
    // IllegalArgumentException, and no instance is returned.
    if (bundle.containsKey("packageSender")) {
      String packageSender;
      packageSender = bundle.getString("packageSender");
      if (packageSender == null) {
        throw new IllegalArgumentException("Argument \"packageSender\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("packageSender", packageSender);
    } else {
      throw new IllegalArgumentException("Required argument \"packageSender\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("broadcastSender")) {
      String broadcastSender;
      broadcastSender = bundle.getString("broadcastSender");
      if (broadcastSender == null) {
        throw new IllegalArgumentException("Argument \"broadcastSender\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("broadcastSender", broadcastSender);
    } else {
      throw new IllegalArgumentException("Required argument \"broadcastSender\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static SpeedTestFragmentArgs fromSavedStateHandle(
      @NonNull SavedStateHandle savedStateHandle) {
    SpeedTestFragmentArgs __result = new SpeedTestFragmentArgs();
    // Applies the same checks as fromBundle but reads from saved state instead, so no class loader
    // is set.
    if (savedStateHandle.contains("packageSender")) {
      String packageSender;
      packageSender = savedStateHandle.get("packageSender");
      if (packageSender == null) {
        throw new IllegalArgumentException("Argument \"packageSender\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("packageSender", packageSender);
    } else {
      throw new IllegalArgumentException("Required argument \"packageSender\" is missing and does not have an android:defaultValue");
    }
    if (savedStateHandle.contains("broadcastSender")) {
      String broadcastSender;
      broadcastSender = savedStateHandle.get("broadcastSender");
      if (broadcastSender == null) {
        throw new IllegalArgumentException("Argument \"broadcastSender\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("broadcastSender", broadcastSender);
    } else {
      throw new IllegalArgumentException("Required argument \"broadcastSender\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getPackageSender() {
    // The unchecked cast holds because every write to this key stores a String.
    return (String) arguments.get("packageSender");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getBroadcastSender() {
    return (String) arguments.get("broadcastSender");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    // Each key is written only when present. For instances made by the factories or the Builder,
    // both keys are present.
    if (arguments.containsKey("packageSender")) {
      String packageSender = (String) arguments.get("packageSender");
      __result.putString("packageSender", packageSender);
    }
    if (arguments.containsKey("broadcastSender")) {
      String broadcastSender = (String) arguments.get("broadcastSender");
      __result.putString("broadcastSender", broadcastSender);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public SavedStateHandle toSavedStateHandle() {
    SavedStateHandle __result = new SavedStateHandle();
    if (arguments.containsKey("packageSender")) {
      String packageSender = (String) arguments.get("packageSender");
      __result.set("packageSender", packageSender);
    }
    if (arguments.containsKey("broadcastSender")) {
      String broadcastSender = (String) arguments.get("broadcastSender");
      __result.set("broadcastSender", broadcastSender);
    }
    return __result;
  }

  @Override
  @SuppressWarnings("unchecked")
  public boolean equals(Object object) {
    // Two instances are equal when each key is present in both or in neither and the values match
    // by String.equals. The null branches make two null values compare equal.
    if (this == object) {
      return true;
    }
    if (object == null || getClass() != object.getClass()) {
      return false;
    }
    SpeedTestFragmentArgs that = (SpeedTestFragmentArgs) object;
    if (arguments.containsKey("packageSender") != that.arguments.containsKey("packageSender")) {
      return false;
    }
    if (getPackageSender() != null ? !getPackageSender().equals(that.getPackageSender()) : that.getPackageSender() != null) {
      return false;
    }
    if (arguments.containsKey("broadcastSender") != that.arguments.containsKey("broadcastSender")) {
      return false;
    }
    if (getBroadcastSender() != null ? !getBroadcastSender().equals(that.getBroadcastSender()) : that.getBroadcastSender() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Folds the two hash codes with multiplier 31. For string hash codes h1 and h2 the result is
    // 961 + 31*h1 + h2, wrapping on int overflow; for example, h1 = 1 and h2 = 2 give 961 + 31 + 2
    // = 994.
    int result = 1;
    result = 31 * result + (getPackageSender() != null ? getPackageSender().hashCode() : 0);
    result = 31 * result + (getBroadcastSender() != null ? getBroadcastSender().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "SpeedTestFragmentArgs{"
        + "packageSender=" + getPackageSender()
        + ", broadcastSender=" + getBroadcastSender()
        + "}";
  }

  /**
   * A mutable builder with its own map. Setters replace values and return the builder for
   * chaining, and build() may be called repeatedly, each time yielding an independent instance.
   */
  public static final class Builder {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    public Builder(SpeedTestFragmentArgs original) {
      this.arguments.putAll(original.arguments);
    }

    @SuppressWarnings("unchecked")
    public Builder(@NonNull String packageSender, @NonNull String broadcastSender) {
      // Checks and stores packageSender first, then broadcastSender. A null in either throws, so
      // no builder is returned.
      if (packageSender == null) {
        throw new IllegalArgumentException("Argument \"packageSender\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("packageSender", packageSender);
      if (broadcastSender == null) {
        throw new IllegalArgumentException("Argument \"broadcastSender\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("broadcastSender", broadcastSender);
    }

    @NonNull
    public SpeedTestFragmentArgs build() {
      SpeedTestFragmentArgs result = new SpeedTestFragmentArgs(arguments);
      return result;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setPackageSender(@NonNull String packageSender) {
      // Keeps the non-null rule of the constructor. Without this check, build() could produce an
      // instance whose getter returns null despite @NonNull.
      if (packageSender == null) {
        throw new IllegalArgumentException("Argument \"packageSender\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("packageSender", packageSender);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setBroadcastSender(@NonNull String broadcastSender) {
      if (broadcastSender == null) {
        throw new IllegalArgumentException("Argument \"broadcastSender\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("broadcastSender", broadcastSender);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getPackageSender() {
      // Reads the builder's current value, which reflects any setter calls made since
      // construction.
      return (String) arguments.get("packageSender");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getBroadcastSender() {
      return (String) arguments.get("broadcastSender");
    }
  }
}
