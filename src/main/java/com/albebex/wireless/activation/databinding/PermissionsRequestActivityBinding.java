/*
 * Holds direct references to twenty views of the permissions_request_activity layout, whose root
 * is a NestedScrollView. A caller obtains an instance from inflate, which inflates the layout and
 * optionally adds it to a parent, or from bind, which takes an existing root. bind locates
 * nineteen views by ID beneath the root and takes the root itself as permissionsRuntime. It then
 * passes them all to the private constructor, so every field of a returned binding is set. A
 * layout without one of those IDs makes bind throw NullPointerException naming the first absent
 * entry.
 */
package com.albebex.wireless.activation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.albebex.wireless.activation.R;
import com.google.android.material.button.MaterialButton;

public final class PermissionsRequestActivityBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final ConstraintLayout appCollectCoarseArea;

  @NonNull
  public final CheckBox backgroundLocationCheckbox;

  @NonNull
  public final ConstraintLayout clActivationArea;

  @NonNull
  public final ConstraintLayout clPermissionsArea;

  @NonNull
  public final CheckBox coarseLocationCheckbox;

  @NonNull
  public final MaterialButton continuePermissionsButton;

  @NonNull
  public final LinearLayout continuePermissionsButtonLnr;

  /**
   * A ConstraintLayout Group helper, which is itself a View, so it is found by ID like the rest
   * and must be present for bind to succeed.
   */
  @NonNull
  public final Group featureGroup;

  /**
   * Typed as plain View, so bind accepts any view class under this ID.
   */
  @NonNull
  public final View fillView;

  @NonNull
  public final CheckBox fineLocationCheckbox;

  @NonNull
  public final TextView headerTitle;

  /**
   * Uses the same iv_logo ID as the preference layout's logo; each binding resolves it only within
   * its own root, so the two do not clash.
   */
  @NonNull
  public final ImageView ivLogo;

  /**
   * Same object as rootView; bind never looks it up by ID.
   */
  @NonNull
  public final NestedScrollView permissionsRuntime;

  @NonNull
  public final TextView tvActivationLine2;

  @NonNull
  public final TextView tvBackgroundPermission;

  @NonNull
  public final TextView tvBackgroundPermission2;

  @NonNull
  public final TextView tvCoarseLocation;

  @NonNull
  public final TextView tvFinePermission;

  @NonNull
  public final TextView tvFinePermission2;

  @NonNull
  public final TextView tvTermsOfService;

  /**
   * Only bind calls this, after each argument has been found, so no field is null; it performs no
   * checks of its own.
   */
  private PermissionsRequestActivityBinding(@NonNull NestedScrollView rootView,
      @NonNull ConstraintLayout appCollectCoarseArea,
      @NonNull CheckBox backgroundLocationCheckbox, @NonNull ConstraintLayout clActivationArea,
      @NonNull ConstraintLayout clPermissionsArea, @NonNull CheckBox coarseLocationCheckbox,
      @NonNull MaterialButton continuePermissionsButton,
      @NonNull LinearLayout continuePermissionsButtonLnr, @NonNull Group featureGroup,
      @NonNull View fillView, @NonNull CheckBox fineLocationCheckbox, @NonNull TextView headerTitle,
      @NonNull ImageView ivLogo, @NonNull NestedScrollView permissionsRuntime,
      @NonNull TextView tvActivationLine2, @NonNull TextView tvBackgroundPermission,
      @NonNull TextView tvBackgroundPermission2, @NonNull TextView tvCoarseLocation,
      @NonNull TextView tvFinePermission, @NonNull TextView tvFinePermission2,
      @NonNull TextView tvTermsOfService) {
    this.rootView = rootView;
    this.appCollectCoarseArea = appCollectCoarseArea;
    this.backgroundLocationCheckbox = backgroundLocationCheckbox;
    this.clActivationArea = clActivationArea;
    this.clPermissionsArea = clPermissionsArea;
    this.coarseLocationCheckbox = coarseLocationCheckbox;
    this.continuePermissionsButton = continuePermissionsButton;
    this.continuePermissionsButtonLnr = continuePermissionsButtonLnr;
    this.featureGroup = featureGroup;
    this.fillView = fillView;
    this.fineLocationCheckbox = fineLocationCheckbox;
    this.headerTitle = headerTitle;
    this.ivLogo = ivLogo;
    this.permissionsRuntime = permissionsRuntime;
    this.tvActivationLine2 = tvActivationLine2;
    this.tvBackgroundPermission = tvBackgroundPermission;
    this.tvBackgroundPermission2 = tvBackgroundPermission2;
    this.tvCoarseLocation = tvCoarseLocation;
    this.tvFinePermission = tvFinePermission;
    this.tvFinePermission2 = tvFinePermission2;
    this.tvTermsOfService = tvTermsOfService;
  }

  /**
   * Returns the NestedScrollView, the outermost view of the layout and the one to install in the
   * host.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Shortcut for inflating with no parent and no attach; the root then carries no layout params
   * from a container.
   */
  @NonNull
  public static PermissionsRequestActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PermissionsRequestActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is always false here, so inflate returns the layout root rather than parent; parent
    // only supplies layout params for the root.
    View root = inflater.inflate(R.layout.permissions_request_activity, parent, false);
    // Attaching by hand after inflation keeps the binding built on the layout root. A true flag
    // requires a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PermissionsRequestActivityBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first one missing is reported by its ID.
    int id;
    // Any break leaves the block and falls through to the exception below; only the final return
    // exits normally.
    missingId: {
      // Each id assignment precedes its lookup, so after a break id is the ID of the view that was
      // null. With cl_permissions_area missing, the first three lookups succeed, id is set to
      // R.id.cl_permissions_area, that lookup returns null, and that name is reported. The
      // remaining views are not searched.
      id = R.id.app_collect_coarse_area;
      ConstraintLayout appCollectCoarseArea = ViewBindings.findChildViewById(rootView, id);
      if (appCollectCoarseArea == null) {
        break missingId;
      }

      id = R.id.background_location_checkbox;
      CheckBox backgroundLocationCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (backgroundLocationCheckbox == null) {
        break missingId;
      }

      id = R.id.cl_activation_area;
      ConstraintLayout clActivationArea = ViewBindings.findChildViewById(rootView, id);
      if (clActivationArea == null) {
        break missingId;
      }

      id = R.id.cl_permissions_area;
      ConstraintLayout clPermissionsArea = ViewBindings.findChildViewById(rootView, id);
      if (clPermissionsArea == null) {
        break missingId;
      }

      id = R.id.coarse_location_checkbox;
      CheckBox coarseLocationCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (coarseLocationCheckbox == null) {
        break missingId;
      }

      id = R.id.continue_permissions_button;
      MaterialButton continuePermissionsButton = ViewBindings.findChildViewById(rootView, id);
      if (continuePermissionsButton == null) {
        break missingId;
      }

      id = R.id.continue_permissions_button_lnr;
      LinearLayout continuePermissionsButtonLnr = ViewBindings.findChildViewById(rootView, id);
      if (continuePermissionsButtonLnr == null) {
        break missingId;
      }

      id = R.id.featureGroup;
      Group featureGroup = ViewBindings.findChildViewById(rootView, id);
      if (featureGroup == null) {
        break missingId;
      }

      id = R.id.fillView;
      View fillView = ViewBindings.findChildViewById(rootView, id);
      if (fillView == null) {
        break missingId;
      }

      id = R.id.fine_location_checkbox;
      CheckBox fineLocationCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (fineLocationCheckbox == null) {
        break missingId;
      }

      id = R.id.header_title;
      TextView headerTitle = ViewBindings.findChildViewById(rootView, id);
      if (headerTitle == null) {
        break missingId;
      }

      id = R.id.iv_logo;
      ImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      // Cast rather than looked up, since findChildViewById does not match the root view itself. A
      // root of another type throws ClassCastException here, but only once the twelve earlier
      // lookups have passed.
      NestedScrollView permissionsRuntime = (NestedScrollView) rootView;

      id = R.id.tv_activation_line2;
      TextView tvActivationLine2 = ViewBindings.findChildViewById(rootView, id);
      if (tvActivationLine2 == null) {
        break missingId;
      }

      id = R.id.tv_background_permission;
      TextView tvBackgroundPermission = ViewBindings.findChildViewById(rootView, id);
      if (tvBackgroundPermission == null) {
        break missingId;
      }

      id = R.id.tv_background_permission2;
      TextView tvBackgroundPermission2 = ViewBindings.findChildViewById(rootView, id);
      if (tvBackgroundPermission2 == null) {
        break missingId;
      }

      id = R.id.tv_coarse_location;
      TextView tvCoarseLocation = ViewBindings.findChildViewById(rootView, id);
      if (tvCoarseLocation == null) {
        break missingId;
      }

      id = R.id.tv_fine_permission;
      TextView tvFinePermission = ViewBindings.findChildViewById(rootView, id);
      if (tvFinePermission == null) {
        break missingId;
      }

      id = R.id.tv_fine_permission2;
      TextView tvFinePermission2 = ViewBindings.findChildViewById(rootView, id);
      if (tvFinePermission2 == null) {
        break missingId;
      }

      id = R.id.tv_terms_of_service;
      TextView tvTermsOfService = ViewBindings.findChildViewById(rootView, id);
      if (tvTermsOfService == null) {
        break missingId;
      }

      // rootView is cast a second time for the first argument, so it and permissionsRuntime are
      // the same instance.
      return new PermissionsRequestActivityBinding((NestedScrollView) rootView,
          appCollectCoarseArea, backgroundLocationCheckbox, clActivationArea, clPermissionsArea,
          coarseLocationCheckbox, continuePermissionsButton, continuePermissionsButtonLnr,
          featureGroup, fillView, fineLocationCheckbox, headerTitle, ivLogo, permissionsRuntime,
          tvActivationLine2, tvBackgroundPermission, tvBackgroundPermission2, tvCoarseLocation,
          tvFinePermission, tvFinePermission2, tvTermsOfService);
    }
    // Resolves the failing ID through the root's resources to its package:type/entry name for the
    // message; the thrown exception is NullPointerException, so callers catching by type must
    // expect that class.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
