/*
 * Builds the navigation action that reaches the home screen from anywhere in the graph, carrying
 * two required string arguments. A caller gets an ActionGlobalHomeFragment from the static factory
 * and may replace either value with the chaining setters. As a NavDirections, it supplies an
 * action id and a Bundle built by getArguments. Both values live in one map keyed by argument
 * name, which the getters, equals, hashCode and toString all read.
 */
package com.albebex.wireless.activation;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import java.util.HashMap;

public class NavGraphDirections {
  private NavGraphDirections() {}

  @NonNull
  public static ActionGlobalHomeFragment actionGlobalHomeFragment(
      @NonNull String packageSender, @NonNull String broadcastSender) {
    return new ActionGlobalHomeFragment(packageSender, broadcastSender);
  }

  public static class ActionGlobalHomeFragment implements NavDirections {
    /**
     * The constructor puts both keys, so for any instance built here the containsKey checks below
     * find them.
     */
    private final HashMap arguments = new HashMap();

    private ActionGlobalHomeFragment(@NonNull String packageSender,
        @NonNull String broadcastSender) {
      // @NonNull is only an annotation, so nulls are rejected here at runtime with
      // IllegalArgumentException before they can reach the map.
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
    public ActionGlobalHomeFragment setPackageSender(@NonNull String packageSender) {
      if (packageSender == null) {
        throw new IllegalArgumentException("Argument \"packageSender\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("packageSender", packageSender);
      return this;
    }

    @NonNull
    public ActionGlobalHomeFragment setBroadcastSender(@NonNull String broadcastSender) {
      if (broadcastSender == null) {
        throw new IllegalArgumentException("Argument \"broadcastSender\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("broadcastSender", broadcastSender);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      // A fresh Bundle is built on each call, so edits to the returned Bundle do not change the
      // stored arguments.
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

    @Override
    @SuppressWarnings("unchecked")
    public int getActionId() {
      // Every instance returns the same id; equals and hashCode still include it.
      return R.id.action_global_homeFragment;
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

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object != null && getClass() == object.getClass()) {
        ActionGlobalHomeFragment that = (ActionGlobalHomeFragment) object;
        if (arguments.containsKey("packageSender") != that.arguments.containsKey("packageSender")) {
          return false;
        }
        // Null-tolerant comparison: two null values count as equal, and one null against a
        // non-null value does not.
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
      return false;
    }

    @Override
    public int hashCode() {
      // Combines the same three values that equals compares, using the usual multiply-by-31
      // pattern, so equal actions get equal hashes.
      int result = 1;
      result = 31 * result + (getPackageSender() != null ? getPackageSender().hashCode() : 0);
      result = 31 * result + (getBroadcastSender() != null ? getBroadcastSender().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      // Produces, for example, ActionGlobalHomeFragment(actionId=<id>){packageSender=a,
      // broadcastSender=b}.
      return "ActionGlobalHomeFragment(actionId=" + getActionId() + "){"
          + "packageSender=" + getPackageSender()
          + ", broadcastSender=" + getBroadcastSender()
          + "}";
    }
  }
}
