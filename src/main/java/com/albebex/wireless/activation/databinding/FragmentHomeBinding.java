/*
 * Binds the fragment_home layout to a holder of its six named child views and its LinearLayout
 * root. inflate inflates the layout unattached, adds it to the parent only when asked, and passes
 * the root to bind. bind looks up each id in a fixed order inside a labelled block, and either
 * returns the full holder or falls out of the block to throw. Nothing is cached, so each call to
 * bind searches the tree again.
 */
package com.albebex.wireless.activation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.albebex.wireless.activation.R;
import com.google.android.material.button.MaterialButton;

/**
 * Holds the views of fragment_home, each looked up once in bind. Every field is non-null because
 * bind throws rather than returning a partial binding.
 */
public final class FragmentHomeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView activationStatusTv;

  @NonNull
  public final LinearLayout buttonLnr;

  @NonNull
  public final MaterialButton continueBtn;

  @NonNull
  public final ImageView logoIv;

  @NonNull
  public final TextView phoneNumberTv;

  @NonNull
  public final MaterialButton speedTestButton;

  private FragmentHomeBinding(@NonNull LinearLayout rootView,
      @NonNull TextView activationStatusTv, @NonNull LinearLayout buttonLnr,
      @NonNull MaterialButton continueBtn, @NonNull ImageView logoIv,
      @NonNull TextView phoneNumberTv, @NonNull MaterialButton speedTestButton) {
    this.rootView = rootView;
    this.activationStatusTv = activationStatusTv;
    this.buttonLnr = buttonLnr;
    this.continueBtn = continueBtn;
    this.logoIv = logoIv;
    this.phoneNumberTv = phoneNumberTv;
    this.speedTestButton = speedTestButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the returned view is the layout's root; a true
    // attachToParent with a null parent throws from addView.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // The first missing view ends the lookups; its id names it in the exception.
    int id;
    missingId: {
      // Lookup order decides which id the exception names: if both logo_iv and speed_test_button
      // are absent, the break after logo_iv leaves id holding that id, and speed_test_button is
      // never searched for.
      id = R.id.activation_status_tv;
      TextView activationStatusTv = ViewBindings.findChildViewById(rootView, id);
      if (activationStatusTv == null) {
        break missingId;
      }

      id = R.id.button_lnr;
      LinearLayout buttonLnr = ViewBindings.findChildViewById(rootView, id);
      if (buttonLnr == null) {
        break missingId;
      }

      id = R.id.continue_btn;
      MaterialButton continueBtn = ViewBindings.findChildViewById(rootView, id);
      if (continueBtn == null) {
        break missingId;
      }

      id = R.id.logo_iv;
      ImageView logoIv = ViewBindings.findChildViewById(rootView, id);
      if (logoIv == null) {
        break missingId;
      }

      id = R.id.phone_number_tv;
      TextView phoneNumberTv = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumberTv == null) {
        break missingId;
      }

      id = R.id.speed_test_button;
      MaterialButton speedTestButton = ViewBindings.findChildViewById(rootView, id);
      if (speedTestButton == null) {
        break missingId;
      }

      // Reached only when all six lookups succeed; the cast throws ClassCastException if the root
      // is not a LinearLayout.
      return new FragmentHomeBinding((LinearLayout) rootView, activationStatusTv, buttonLnr,
          continueBtn, logoIv, phoneNumberTv, speedTestButton);
    }
    // Only a break reaches this point, and id still holds the resource id whose lookup returned
    // null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
