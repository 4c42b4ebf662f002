/*
 * Describes the navigation from the splash screen to the web view screen as a NavDirections
 * object. actionSplashFragmentToWebviewFragment wraps a non-null urlToLoad in the action.
 * getArguments turns that value into a Bundle under the key urlToLoad, which is the key
 * WebviewFragmentArgs.fromBundle reads. getActionId supplies the action resource id.
 */
package com.albebex.wireless.activation.ui.splash;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.albebex.wireless.activation.R;

import java.util.HashMap;

public class SplashFragmentDirections {
  private SplashFragmentDirections() {
  }

  @NonNull
  public static ActionSplashFragmentToWebviewFragment actionSplashFragmentToWebviewFragment(
      @NonNull String urlToLoad) {
    return new ActionSplashFragmentToWebviewFragment(urlToLoad);
  }

  /**
   * Mutable: setUrlToLoad changes the stored URL in place and returns the same object for
   * chaining.
   */
  public static class ActionSplashFragmentToWebviewFragment implements NavDirections {
    private final HashMap arguments = new HashMap();

    /**
     * Private, so an action is created only through actionSplashFragmentToWebviewFragment, which
     * checks the URL for null.
     */
    private ActionSplashFragmentToWebviewFragment(@NonNull String urlToLoad) {
      if (urlToLoad == null) {
        throw new IllegalArgumentException("Argument \"urlToLoad\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("urlToLoad", urlToLoad);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionSplashFragmentToWebviewFragment setUrlToLoad(@NonNull String urlToLoad) {
      if (urlToLoad == null) {
        throw new IllegalArgumentException("Argument \"urlToLoad\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("urlToLoad", urlToLoad);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      // Builds a fresh Bundle on each call, so changing the returned bundle does not alter the
      // action's stored value.
      Bundle __result = new Bundle();
      if (arguments.containsKey("urlToLoad")) {
        String urlToLoad = (String) arguments.get("urlToLoad");
        __result.putString("urlToLoad", urlToLoad);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_splashFragment_to_WebviewFragment;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getUrlToLoad() {
      return (String) arguments.get("urlToLoad");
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
      ActionSplashFragmentToWebviewFragment that = (ActionSplashFragmentToWebviewFragment) object;
      if (arguments.containsKey("urlToLoad") != that.arguments.containsKey("urlToLoad")) {
        return false;
      }
      if (getUrlToLoad() != null ? !getUrlToLoad().equals(that.getUrlToLoad()) : that.getUrlToLoad() != null) {
        return false;
      }
      // The action id is compared after the URL, although every instance of this class returns the
      // same id.
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      // Combines the URL hash h with the action id as 31*(31 + h) + id, wrapping on int overflow;
      // for example, h = 1 and id = 2 give 31*32 + 2 = 994.
      int result = 1;
      result = 31 * result + (getUrlToLoad() != null ? getUrlToLoad().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionSplashFragmentToWebviewFragment(actionId=" + getActionId() + "){"
          + "urlToLoad=" + getUrlToLoad()
          + "}";
    }
  }
}
