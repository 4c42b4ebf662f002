/*
 * Wraps the view tree of the layout_preference_fragment layout in an object whose final fields
 * hold sixteen of its views, the root among them, so callers reach them without repeated lookups.
 * Callers either inflate the layout through one of the two inflate methods, which both end in
 * bind, or pass an already inflated root to bind directly. bind resolves every view before the
 * constructor runs, so a returned binding never holds a null field. If a view is absent, bind
 * throws instead of returning a partial object.
 */
package com.albebex.wireless.activation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.albebex.wireless.activation.R;

public final class LayoutPreferenceFragmentBinding implements ViewBinding {
  /**
   * Root of the inflated tree, returned by getRoot. It is the same object as lnPreference.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatSpinner SpnEnvironment;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final LinearLayout debugLog;

  @NonNull
  public final AppCompatTextView edtDebug;

  @NonNull
  public final AppCompatImageView ivLogo;

  @NonNull
  public final LinearLayout lnEnvironment;

  /**
   * Not looked up by ID: bind fills it by casting the root, so it refers to the same view as
   * rootView.
   */
  @NonNull
  public final ConstraintLayout lnPreference;

  @NonNull
  public final ConstraintLayout lnPreferncenceHeader;

  @NonNull
  public final LinearLayout lnXref;

  @NonNull
  public final ProgressBar progressEnvironment;

  @NonNull
  public final FrameLayout progressPreference;

  @NonNull
  public final SwitchCompat swDebug;

  @NonNull
  public final AppCompatTextView txtEnv;

  @NonNull
  public final AppCompatTextView txtPreferenceHeader;

  @NonNull
  public final AppCompatTextView txtXref;

  @NonNull
  public final AppCompatTextView txtXrefVal;

  /**
   * Private, so instances come only from bind, which has already checked that each argument is
   * non-null; the constructor itself only stores references and performs no checks.
   */
  private LayoutPreferenceFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatSpinner SpnEnvironment, @NonNull ImageButton backButton,
      @NonNull LinearLayout debugLog, @NonNull AppCompatTextView edtDebug,
      @NonNull AppCompatImageView ivLogo, @NonNull LinearLayout lnEnvironment,
      @NonNull ConstraintLayout lnPreference, @NonNull ConstraintLayout lnPreferncenceHeader,
      @NonNull LinearLayout lnXref, @NonNull ProgressBar progressEnvironment,
      @NonNull FrameLayout progressPreference, @NonNull SwitchCompat swDebug,
      @NonNull AppCompatTextView txtEnv, @NonNull AppCompatTextView txtPreferenceHeader,
      @NonNull AppCompatTextView txtXref, @NonNull AppCompatTextView txtXrefVal) {
    this.rootView = rootView;
    this.SpnEnvironment = SpnEnvironment;
    this.backButton = backButton;
    this.debugLog = debugLog;
    this.edtDebug = edtDebug;
    this.ivLogo = ivLogo;
    this.lnEnvironment = lnEnvironment;
    this.lnPreference = lnPreference;
    this.lnPreferncenceHeader = lnPreferncenceHeader;
    this.lnXref = lnXref;
    this.progressEnvironment = progressEnvironment;
    this.progressPreference = progressPreference;
    this.swDebug = swDebug;
    this.txtEnv = txtEnv;
    this.txtPreferenceHeader = txtPreferenceHeader;
    this.txtXref = txtXref;
    this.txtXrefVal = txtXrefVal;
  }

  /**
   * Narrows the ViewBinding return type to ConstraintLayout, so callers get the layout's root type
   * without a cast when installing it in the host.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attach, so the root carries no layout params from a container.
   */
  @NonNull
  public static LayoutPreferenceFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPreferenceFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false for attach, even when attachToParent is true, because inflate would
    // otherwise return the parent instead of the layout root, and bind needs the root. Passing
    // parent still lets the inflater build layout params for the root.
    View root = inflater.inflate(R.layout.layout_preference_fragment, parent, false);
    // When attachToParent is true, parent must be non-null because addView is called on it; adding
    // after inflation keeps root pointing at the layout itself.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPreferenceFragmentBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first one missing is reported by its ID.
    int id;
    // The labeled block lets each failed lookup jump straight to the error path below, with id
    // still holding the ID that was not found; reaching the return means every lookup succeeded.
    missingId: {
      // id is assigned before each lookup so that after a break it names this view. For example,
      // if back_button is absent, the first lookup succeeds, the second returns null and breaks
      // with id = R.id.back_button, and later views are never searched.
      id = R.id.SpnEnvironment;
      AppCompatSpinner SpnEnvironment = ViewBindings.findChildViewById(rootView, id);
      if (SpnEnvironment == null) {
        break missingId;
      }

      id = R.id.back_button;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.debugLog;
      LinearLayout debugLog = ViewBindings.findChildViewById(rootView, id);
      if (debugLog == null) {
        break missingId;
      }

      id = R.id.edtDebug;
      AppCompatTextView edtDebug = ViewBindings.findChildViewById(rootView, id);
      if (edtDebug == null) {
        break missingId;
      }

      id = R.id.iv_logo;
      AppCompatImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.lnEnvironment;
      LinearLayout lnEnvironment = ViewBindings.findChildViewById(rootView, id);
      if (lnEnvironment == null) {
        break missingId;
      }

      // The root itself fills this field; findChildViewById searches only below the root, so it is
      // cast instead of looked up. A root that is not a ConstraintLayout fails here with
      // ClassCastException rather than the missing-view message, but only after the six earlier
      // lookups pass.
      ConstraintLayout lnPreference = (ConstraintLayout) rootView;

      id = R.id.ln_Preferncence_Header;
      ConstraintLayout lnPreferncenceHeader = ViewBindings.findChildViewById(rootView, id);
      if (lnPreferncenceHeader == null) {
        break missingId;
      }

      id = R.id.lnXref;
      LinearLayout lnXref = ViewBindings.findChildViewById(rootView, id);
      if (lnXref == null) {
        break missingId;
      }

      id = R.id.progressEnvironment;
      ProgressBar progressEnvironment = ViewBindings.findChildViewById(rootView, id);
      if (progressEnvironment == null) {
        break missingId;
      }

      id = R.id.progressPreference;
      FrameLayout progressPreference = ViewBindings.findChildViewById(rootView, id);
      if (progressPreference == null) {
        break missingId;
      }

      id = R.id.swDebug;
      SwitchCompat swDebug = ViewBindings.findChildViewById(rootView, id);
      if (swDebug == null) {
        break missingId;
      }

      id = R.id.txtEnv;
      AppCompatTextView txtEnv = ViewBindings.findChildViewById(rootView, id);
      if (txtEnv == null) {
        break missingId;
      }

      id = R.id.txtPreferenceHeader;
      AppCompatTextView txtPreferenceHeader = ViewBindings.findChildViewById(rootView, id);
      if (txtPreferenceHeader == null) {
        break missingId;
      }

      id = R.id.txtXref;
      AppCompatTextView txtXref = ViewBindings.findChildViewById(rootView, id);
      if (txtXref == null) {
        break missingId;
      }

      id = R.id.txtXrefVal;
      AppCompatTextView txtXrefVal = ViewBindings.findChildViewById(rootView, id);
      if (txtXrefVal == null) {
        break missingId;
      }

      // The root is cast again for the rootView parameter, so rootView and lnPreference end up as
      // the same instance.
      return new LayoutPreferenceFragmentBinding((ConstraintLayout) rootView, SpnEnvironment,
          backButton, debugLog, edtDebug, ivLogo, lnEnvironment, lnPreference,
          lnPreferncenceHeader, lnXref, progressEnvironment, progressPreference, swDebug, txtEnv,
          txtPreferenceHeader, txtXref, txtXrefVal);
    }
    // getResourceName turns the numeric ID into its full package:type/entry name, so the message
    // shows which layout entry is missing rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
