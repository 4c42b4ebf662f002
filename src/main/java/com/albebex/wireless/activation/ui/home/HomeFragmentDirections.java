/*
 * Defines the navigation actions available from the home screen. One action goes to the speed test
 * screen and carries the same two string arguments, packageSender and broadcastSender. The other
 * delegates to the graph-wide action back to the home screen. The speed test action keeps its
 * arguments in a map, turns them into a Bundle for navigation, and bases equality and hashing on
 * the arguments plus the action id.
 */
package com.albebex.wireless.activation.ui.home;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.albebex.wireless.activation.NavGraphDirections;
import com.albebex.wireless.activation.R;

import java.util.HashMap;

public class HomeFragmentDirections {
  /**
   * Only the static factory methods are used, so no instance is ever created.
   */
  private HomeFragmentDirections() {
  }

  /**
   * Both arguments are required, and the action's constructor rejects null for either one.
   */
  @NonNull
  public static ActionHomeFragmentToSpeedTestFragment actionHomeFragmentToSpeedTestFragment(
      @NonNull String packageSender, @NonNull String broadcastSender) {
    return new ActionHomeFragmentToSpeedTestFragment(packageSender, broadcastSender);
  }

  /**
   * Hands the work to the graph-level factory, so this action's id and argument rules come from
   * NavGraphDirections.
   */
  @NonNull
  public static NavGraphDirections.ActionGlobalHomeFragment actionGlobalHomeFragment(
      @NonNull String packageSender, @NonNull String broadcastSender) {
    return NavGraphDirections.actionGlobalHomeFragment(packageSender, broadcastSender);
  }

  /**
   * Navigation action to the speed test screen. It holds packageSender and broadcastSender in a
   * raw map and can still be changed after creation through its setters.
   */
  public static class ActionHomeFragmentToSpeedTestFragment implements NavDirections {
    @SuppressWarnings("unchecked")
    private final HashMap arguments = new HashMap();

    /**
     * Private, so instances are created only through actionHomeFragmentToSpeedTestFragment. A null
     * argument throws IllegalArgumentException, with packageSender checked first.
     */
    @SuppressWarnings("unchecked")
    private ActionHomeFragmentToSpeedTestFragment(@NonNull String packageSender,
        @NonNull String broadcastSender) {
      if (packageSender == null) {
        throw new IllegalArgumentException("Argument \"packageSender\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("packageSender", packageSender);
      if (broadcastSender == null) {
        throw new IllegalArgumentException("Argument \"broadcastSender\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("broadcastSender", broadcastSender);
    }

    /**
     * The setters replace a value after creation, reject null the same way the constructor does,
     * and return this so calls can be chained.
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public ActionHomeFragmentToSpeedTestFragment setPackageSender(@NonNull String packageSender) {
      if (packageSender == null) {
        throw new IllegalArgumentException("Argument \"packageSender\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("packageSender", packageSender);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionHomeFragmentToSpeedTestFragment setBroadcastSender(
        @NonNull String broadcastSender) {
      if (broadcastSender == null) {
        throw new IllegalArgumentException("Argument \"broadcastSender\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("broadcastSender", broadcastSender);
      return this;
    }

    /**
     * Builds a new Bundle on each call from the keys in the map. The constructor always sets both
     * keys, so both are always written.
     */
    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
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
     * Returns the fixed resource id of the home-to-speed-test action, which equals and hashCode
     * also use.
     */
    @Override
    public int getActionId() {
      return R.id.action_homeFragment_to_speedTestFragment;
    }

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
     * Compares presence and value for each argument, as HomeFragmentArgs does, and then also
     * requires the same action id.
     */
    @Override
    @SuppressWarnings("unchecked")
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionHomeFragmentToSpeedTestFragment that = (ActionHomeFragmentToSpeedTestFragment) object;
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
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    /**
     * Expands to 29791 + 961*h1 + 31*h2 + actionId, with a null value counting as 0 and int
     * overflow wrapping silently.
     */
    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getPackageSender() != null ? getPackageSender().hashCode() : 0);
      result = 31 * result + (getBroadcastSender() != null ? getBroadcastSender().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionHomeFragmentToSpeedTestFragment(actionId=" + getActionId() + "){"
          + "packageSender=" + getPackageSender()
          + ", broadcastSender=" + getBroadcastSender()
          + "}";
    }
  }
}
