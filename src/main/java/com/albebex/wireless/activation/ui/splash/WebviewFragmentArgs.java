/*
 * Holds the single required string argument urlToLoad for the web view screen, the same key that
 * the splash screen's action puts in its bundle. Reading from a Bundle or SavedStateHandle fails
 * with IllegalArgumentException if the value is absent or null, and the Builder rejects null too.
 * As a result, each instance built by these paths holds a non-null URL. toBundle and
 * toSavedStateHandle write the value back under the same key, so converting out and reading back
 * gives an equal instance.
 */
package com.albebex.wireless.activation.ui.splash;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class WebviewFragmentArgs implements NavArgs {
  private final HashMap arguments = new HashMap();

  /**
   * Used only inside the static factories, which either store the URL or throw.
   */
  private WebviewFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  private WebviewFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static WebviewFragmentArgs fromBundle(@NonNull Bundle bundle) {
    WebviewFragmentArgs __result = new WebviewFragmentArgs();
    // The class loader is set before any read, so the bundle unparcels with this class's loader.
    bundle.setClassLoader(WebviewFragmentArgs.class.getClassLoader());
    // A missing key and a null value both throw, with different messages that name the argument.
    if (bundle.containsKey("urlToLoad")) {
      String urlToLoad;
      urlToLoad = bundle.getString("urlToLoad");
      if (urlToLoad == null) {
        throw new IllegalArgumentException("Argument \"urlToLoad\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("urlToLoad", urlToLoad);
    } else {
      throw new IllegalArgumentException("Required argument \"urlToLoad\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static WebviewFragmentArgs fromSavedStateHandle(
      @NonNull SavedStateHandle savedStateHandle) {
    WebviewFragmentArgs __result = new WebviewFragmentArgs();
    // Applies the same rules as fromBundle but reads from saved state, so no class loader step is
    // needed.
    if (savedStateHandle.contains("urlToLoad")) {
      String urlToLoad;
      urlToLoad = savedStateHandle.get("urlToLoad");
      if (urlToLoad == null) {
        throw new IllegalArgumentException("Argument \"urlToLoad\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("urlToLoad", urlToLoad);
    } else {
      throw new IllegalArgumentException("Required argument \"urlToLoad\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getUrlToLoad() {
    // The cast holds because only String values are ever stored under this key.
    return (String) arguments.get("urlToLoad");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    // The key is written only when it is present in the map; for instances made here it always is.
    if (arguments.containsKey("urlToLoad")) {
      String urlToLoad = (String) arguments.get("urlToLoad");
      __result.putString("urlToLoad", urlToLoad);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public SavedStateHandle toSavedStateHandle() {
    SavedStateHandle __result = new SavedStateHandle();
    if (arguments.containsKey("urlToLoad")) {
      String urlToLoad = (String) arguments.get("urlToLoad");
      __result.set("urlToLoad", urlToLoad);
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
    WebviewFragmentArgs that = (WebviewFragmentArgs) object;
    // Requires the key to be present in both or in neither before comparing values by
    // String.equals.
    if (arguments.containsKey("urlToLoad") != that.arguments.containsKey("urlToLoad")) {
      return false;
    }
    if (getUrlToLoad() != null ? !getUrlToLoad().equals(that.getUrlToLoad()) : that.getUrlToLoad() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // The result is 31 plus the URL's hash code; for example, the one-letter string "a" hashes to
    // 97, giving 128.
    int result = 1;
    result = 31 * result + (getUrlToLoad() != null ? getUrlToLoad().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "WebviewFragmentArgs{"
        + "urlToLoad=" + getUrlToLoad()
        + "}";
  }

  /**
   * A mutable builder. Each build() copies its map into a new instance, so one builder can yield
   * several independent instances.
   */
  public static final class Builder {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    public Builder(WebviewFragmentArgs original) {
      this.arguments.putAll(original.arguments);
    }

    @SuppressWarnings("unchecked")
    public Builder(@NonNull String urlToLoad) {
      if (urlToLoad == null) {
        throw new IllegalArgumentException("Argument \"urlToLoad\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("urlToLoad", urlToLoad);
    }

    @NonNull
    public WebviewFragmentArgs build() {
      WebviewFragmentArgs result = new WebviewFragmentArgs(arguments);
      return result;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setUrlToLoad(@NonNull String urlToLoad) {
      // Rejects null to keep getUrlToLoad's non-null contract for every built instance.
      if (urlToLoad == null) {
        throw new IllegalArgumentException("Argument \"urlToLoad\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("urlToLoad", urlToLoad);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getUrlToLoad() {
      return (String) arguments.get("urlToLoad");
    }
  }
}
