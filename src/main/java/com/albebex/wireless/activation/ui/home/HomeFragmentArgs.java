/*
 * Holds the two string navigation arguments for the home screen, "packageSender" and
 * "broadcastSender", in a key-to-value map. Instances are read from a Bundle or a
 * SavedStateHandle, or put together with the nested Builder. They can be written back to either
 * form. Both read paths demand that both keys exist and are non-null, and throw
 * IllegalArgumentException otherwise. Equality and hashing are based on the two values.
 */
package com.albebex.wireless.activation.ui.home;

import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class HomeFragmentArgs implements NavArgs {
  /**
   * Raw map from argument name to value. Whether a key is present is checked separately from its
   * value by toBundle and equals.
   */
  @SuppressWarnings("unchecked")
  private final HashMap arguments = new HashMap();

  /**
   * Used by the read paths, which fill the map themselves.
   */
  @SuppressWarnings("unchecked")
  private HomeFragmentArgs() {
  }

  /**
   * Copies the entries, so later changes to the Builder's map do not reach the built instance.
   */
  @SuppressWarnings("unchecked")
  private HomeFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static HomeFragmentArgs fromBundle(@NonNull Bundle bundle) {
    HomeFragmentArgs __result = new HomeFragmentArgs();
    // Sets the class loader before any value is read from the bundle.
    bundle.setClassLoader(HomeFragmentArgs.class.getClassLoader());
    // A missing key and a null value are both rejected, each with its own message. packageSender
    // is checked first, so if both arguments are bad the error names packageSender.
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

  /**
   * Follows the same rules and check order as fromBundle, reading from a SavedStateHandle instead.
   */
  @NonNull
  @RequiresApi(api = Build.VERSION_CODES.M)
  @SuppressWarnings("unchecked")
  public static HomeFragmentArgs fromSavedStateHandle(@NonNull SavedStateHandle savedStateHandle) {
    HomeFragmentArgs __result = new HomeFragmentArgs();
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

  /**
   * Both getters cast whatever is stored under the key. The read paths and the Builder only ever
   * store non-null strings there.
   */
  @SuppressWarnings("unchecked")
  @NonNull
  public String getPackageSender() {
    return (String) arguments.get("packageSender");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getBroadcastSender() {
    return (String) arguments.get("broadcastSender");
  }

  /**
   * Writes only the keys present in the map, so the result mirrors the map's contents.
   */
  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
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

  /**
   * Mirrors toBundle but writes into a new SavedStateHandle, which fromSavedStateHandle can read
   * back.
   */
  @RequiresApi(api = Build.VERSION_CODES.M)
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
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    HomeFragmentArgs that = (HomeFragmentArgs) object;
    // For each argument, presence is compared first and then the value, with null-safe equality,
    // packageSender before broadcastSender.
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
    // Combines the two values as 31 * (31 * 1 + h1) + h2, which is 961 + 31*h1 + h2, where a null
    // value counts as 0. This matches equals, which compares the same two values.
    int result = 1;
    result = 31 * result + (getPackageSender() != null ? getPackageSender().hashCode() : 0);
    result = 31 * result + (getBroadcastSender() != null ? getBroadcastSender().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "HomeFragmentArgs{"
        + "packageSender=" + getPackageSender()
        + ", broadcastSender=" + getBroadcastSender()
        + "}";
  }

  /**
   * Mutable collector for the two arguments. build() hands a copy of its map to a new
   * HomeFragmentArgs.
   */
  public static final class Builder {
    @SuppressWarnings("unchecked")
    private final HashMap arguments = new HashMap();

    /**
     * Starts from an existing instance's values, so a single setter call is enough to change one
     * argument.
     */
    @SuppressWarnings("unchecked")
    public Builder(HomeFragmentArgs original) {
      this.arguments.putAll(original.arguments);
    }

    /**
     * Rejects a null argument with IllegalArgumentException, checking packageSender before
     * broadcastSender.
     */
    @SuppressWarnings("unchecked")
    public Builder(@NonNull String packageSender, @NonNull String broadcastSender) {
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
    public HomeFragmentArgs build() {
      HomeFragmentArgs result = new HomeFragmentArgs(arguments);
      return result;
    }

    /**
     * Both setters reject null and return this, so calls can be chained.
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setPackageSender(@NonNull String packageSender) {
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

    /**
     * Returns the value currently held by the builder.
     */
    @SuppressWarnings({"unchecked","GetterOnBuilder"})
    @NonNull
    public String getPackageSender() {
      return (String) arguments.get("packageSender");
    }

    @SuppressWarnings({"unchecked","GetterOnBuilder"})
    @NonNull
    public String getBroadcastSender() {
      return (String) arguments.get("broadcastSender");
    }
  }
}
