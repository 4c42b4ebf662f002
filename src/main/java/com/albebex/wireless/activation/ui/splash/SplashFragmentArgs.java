/*
 * Carries the single required string argument urlToLoad for the splash screen in a private map.
 * fromBundle and fromSavedStateHandle throw IllegalArgumentException when the key is absent or its
 * value is null, and the Builder also refuses null. toBundle and toSavedStateHandle write the
 * value back under the same key. Each instance produced by these paths therefore holds a non-null
 * urlToLoad, which equals, hashCode and toString read through the getter.
 */
package com.albebex.wireless.activation.ui.splash;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class SplashFragmentArgs implements NavArgs {
  private final HashMap arguments = new HashMap();

  private SplashFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  private SplashFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static SplashFragmentArgs fromBundle(@NonNull Bundle bundle) {
    SplashFragmentArgs __result = new SplashFragmentArgs();
    // The class loader is set before the lookup, so any unparcelling of the bundle uses this
    // class's loader.
    bundle.setClassLoader(SplashFragmentArgs.class.getClassLoader());
    // Throws for a missing key and for a null value alike, so callers get either a complete
    // instance or an exception.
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
  public static SplashFragmentArgs fromSavedStateHandle(
      @NonNull SavedStateHandle savedStateHandle) {
    SplashFragmentArgs __result = new SplashFragmentArgs();
    // Applies the same checks as fromBundle, reading from saved state.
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
    return (String) arguments.get("urlToLoad");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    // Omits the key only when it is absent from the map, which cannot happen for an instance made
    // by the shown factories or Builder.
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
    SplashFragmentArgs that = (SplashFragmentArgs) object;
    // Key presence is compared before the values. This keeps an instance without the key distinct
    // from one holding it, even though both getters would then differ anyway.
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
    // The result is 31 plus the string's hash code; for example, "a" hashes to 97, giving 128.
    int result = 1;
    result = 31 * result + (getUrlToLoad() != null ? getUrlToLoad().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "SplashFragmentArgs{"
        + "urlToLoad=" + getUrlToLoad()
        + "}";
  }

  /**
   * A mutable builder whose build() hands its map to the private constructor. That constructor
   * copies the entries, so edits after build() do not reach the built instance.
   */
  public static final class Builder {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    public Builder(SplashFragmentArgs original) {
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
    public SplashFragmentArgs build() {
      SplashFragmentArgs result = new SplashFragmentArgs(arguments);
      return result;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setUrlToLoad(@NonNull String urlToLoad) {
      // Rejects null so that a built instance never breaks the non-null contract of getUrlToLoad.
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
