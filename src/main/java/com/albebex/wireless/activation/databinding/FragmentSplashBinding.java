/*
 * Binds the fragment_splash layout to typed view references. inflate builds the tree from that
 * layout and passes its root to bind. bind looks up 16 child views by id in a fixed order, casts
 * the root to ConstraintLayout and hands everything to the private constructor, which stores them
 * in final fields. If any lookup returns null, bind throws NullPointerException naming that id
 * instead of building the object.
 */
package com.albebex.wireless.activation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.albebex.wireless.activation.R;
import com.google.android.material.button.MaterialButton;

/**
 * Callers read the views through the public final fields and the root through getRoot.
 */
public final class FragmentSplashBinding implements ViewBinding {
  /**
   * Typed ConstraintLayout because bind casts the root to that type. A root of another class fails
   * in bind with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout appCollectArea;

  @NonNull
  public final LinearLayout clSpeedtestArea;

  @NonNull
  public final LinearLayout clTermsOfService;

  @NonNull
  public final MaterialButton continueButton;

  /**
   * Holds an AppCompatTextView and swLoc holds a SwitchCompat, so the layout must declare these
   * classes for their ids or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final AppCompatTextView devLocSpeedTest;

  @NonNull
  public final RelativeLayout disclosureRv;

  @NonNull
  public final RelativeLayout featureGroup;

  @NonNull
  public final ImageView ivAppCollect;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final LinearLayout lnDevLoc;

  @NonNull
  public final FrameLayout splashFrame;

  @NonNull
  public final ProgressBar splashSpinner;

  @NonNull
  public final SwitchCompat swLoc;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView tvAppCollect;

  @NonNull
  public final TextView tvTermsOfService;

  /**
   * Private and unchecked, so it relies on bind passing non-null views in the same order as these
   * parameters.
   */
  private FragmentSplashBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout appCollectArea, @NonNull LinearLayout clSpeedtestArea,
      @NonNull LinearLayout clTermsOfService, @NonNull MaterialButton continueButton,
      @NonNull AppCompatTextView devLocSpeedTest, @NonNull RelativeLayout disclosureRv,
      @NonNull RelativeLayout featureGroup, @NonNull ImageView ivAppCollect,
      @NonNull ImageView ivLogo, @NonNull LinearLayout lnDevLoc, @NonNull FrameLayout splashFrame,
      @NonNull ProgressBar splashSpinner, @NonNull SwitchCompat swLoc, @NonNull TextView title,
      @NonNull TextView tvAppCollect, @NonNull TextView tvTermsOfService) {
    this.rootView = rootView;
    this.appCollectArea = appCollectArea;
    this.clSpeedtestArea = clSpeedtestArea;
    this.clTermsOfService = clTermsOfService;
    this.continueButton = continueButton;
    this.devLocSpeedTest = devLocSpeedTest;
    this.disclosureRv = disclosureRv;
    this.featureGroup = featureGroup;
    this.ivAppCollect = ivAppCollect;
    this.ivLogo = ivLogo;
    this.lnDevLoc = lnDevLoc;
    this.splashFrame = splashFrame;
    this.splashSpinner = splashSpinner;
    this.swLoc = swLoc;
    this.title = title;
    this.tvAppCollect = tvAppCollect;
    this.tvTermsOfService = tvTermsOfService;
  }

  /**
   * Returns the root that was given to bind, typed as ConstraintLayout.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the layout's own root is returned and can be bound. parent,
    // if given, only supplies LayoutParams.
    View root = inflater.inflate(R.layout.fragment_splash, parent, false);
    // A true flag with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    // Runs after any attachment, so a missing id throws while the view stays added to parent.
    return bind(root);
  }

  /**
   * The root must contain all 16 ids. When several are absent, the error reports the first one in
   * this lookup order.
   */
  @NonNull
  public static FragmentSplashBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block, leaving its id for the error below.
    int id;
    missingId: {
      // id is set before each lookup so that a break leaves the failing id behind. For example, if
      // only continue_button is absent, the error names continue_button.
      id = R.id.app_collect_area;
      LinearLayout appCollectArea = ViewBindings.findChildViewById(rootView, id);
      if (appCollectArea == null) {
        break missingId;
      }

      id = R.id.cl_speedtest_area;
      LinearLayout clSpeedtestArea = ViewBindings.findChildViewById(rootView, id);
      if (clSpeedtestArea == null) {
        break missingId;
      }

      id = R.id.cl_terms_of_service;
      LinearLayout clTermsOfService = ViewBindings.findChildViewById(rootView, id);
      if (clTermsOfService == null) {
        break missingId;
      }

      id = R.id.continue_button;
      MaterialButton continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      // This resource id is camel case, unlike its snake-case neighbours, so the generated field
      // name matches the id exactly.
      id = R.id.devLocSpeedTest;
      AppCompatTextView devLocSpeedTest = ViewBindings.findChildViewById(rootView, id);
      if (devLocSpeedTest == null) {
        break missingId;
      }

      id = R.id.disclosure_rv;
      RelativeLayout disclosureRv = ViewBindings.findChildViewById(rootView, id);
      if (disclosureRv == null) {
        break missingId;
      }

      id = R.id.featureGroup;
      RelativeLayout featureGroup = ViewBindings.findChildViewById(rootView, id);
      if (featureGroup == null) {
        break missingId;
      }

      id = R.id.iv_app_collect;
      ImageView ivAppCollect = ViewBindings.findChildViewById(rootView, id);
      if (ivAppCollect == null) {
        break missingId;
      }

      id = R.id.iv_logo;
      ImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.lnDevLoc;
      LinearLayout lnDevLoc = ViewBindings.findChildViewById(rootView, id);
      if (lnDevLoc == null) {
        break missingId;
      }

      id = R.id.splashFrame;
      FrameLayout splashFrame = ViewBindings.findChildViewById(rootView, id);
      if (splashFrame == null) {
        break missingId;
      }

      id = R.id.splashSpinner;
      ProgressBar splashSpinner = ViewBindings.findChildViewById(rootView, id);
      if (splashSpinner == null) {
        break missingId;
      }

      id = R.id.swLoc;
      SwitchCompat swLoc = ViewBindings.findChildViewById(rootView, id);
      if (swLoc == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tv_app_collect;
      TextView tvAppCollect = ViewBindings.findChildViewById(rootView, id);
      if (tvAppCollect == null) {
        break missingId;
      }

      id = R.id.tv_terms_of_service;
      TextView tvTermsOfService = ViewBindings.findChildViewById(rootView, id);
      if (tvTermsOfService == null) {
        break missingId;
      }

      // Reached only after all 16 lookups have succeeded, and the root is cast only at this point.
      return new FragmentSplashBinding((ConstraintLayout) rootView, appCollectArea,
          clSpeedtestArea, clTermsOfService, continueButton, devLocSpeedTest, disclosureRv,
          featureGroup, ivAppCollect, ivLogo, lnDevLoc, splashFrame, splashSpinner, swLoc, title,
          tvAppCollect, tvTermsOfService);
    }
    // Converts the failing numeric id into its resource name so the exception message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
