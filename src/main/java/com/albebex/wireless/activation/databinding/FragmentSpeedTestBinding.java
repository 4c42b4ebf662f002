/*
 * Binds the fragment_speed_test layout to typed view references. inflate builds the view tree from
 * that layout and hands its root to bind. bind looks up 38 child views by id and passes them, with
 * the root cast to NestedScrollView, to the private constructor, which only stores them in final
 * fields. Callers either call inflate, or call bind on a view already inflated from the same
 * layout. bind throws NullPointerException naming the first id it cannot find, so a binding object
 * always holds every view.
 */
package com.albebex.wireless.activation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.albebex.speedtest.ui.GaugeView;
import com.albebex.wireless.activation.R;
import com.google.android.material.button.MaterialButton;

/**
 * Implements ViewBinding so generic code can reach the root through getRoot. Callers read the
 * child views directly from the public final fields.
 */
public final class FragmentSpeedTestBinding implements ViewBinding {
  /**
   * Root of the inflated tree, exposed only through getRoot. It is typed NestedScrollView because
   * bind casts the root to that type before construction.
   */
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Each public field holds the view that bind found under its matching id. None is null once
   * construction succeeds, because bind returns only after every lookup has passed.
   */
  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final LinearLayout configCl;

  @NonNull
  public final ConstraintLayout dlArea;

  /**
   * Holds the app's own GaugeView class, so the layout must declare that class for dl_gauge or the
   * lookup in bind fails with a cast error.
   */
  @NonNull
  public final GaugeView dlGauge;

  @NonNull
  public final TextView dlLabel;

  @NonNull
  public final ProgressBar dlProgress;

  @NonNull
  public final TextView dlText;

  @NonNull
  public final TextView downloadUnitMbps;

  @NonNull
  public final ConstraintLayout gaugeArea;

  @NonNull
  public final TextView ispTv;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final ConstraintLayout jitterCl;

  @NonNull
  public final TextView jitterLabel;

  @NonNull
  public final TextView jitterText;

  @NonNull
  public final ConstraintLayout jitterTextCl;

  @NonNull
  public final TextView jitterUnitMs;

  @NonNull
  public final ConstraintLayout lossTextCl;

  @NonNull
  public final ImageView networkTypeIv;

  @NonNull
  public final ConstraintLayout packageLossCl;

  @NonNull
  public final TextView packageLossLabel;

  @NonNull
  public final TextView packageLossText;

  @NonNull
  public final TextView packageLossUnitMs;

  @NonNull
  public final TextView phoneInfoTv;

  @NonNull
  public final ConstraintLayout pingArea;

  @NonNull
  public final TextView pingLabel;

  @NonNull
  public final ConstraintLayout pingRl;

  @NonNull
  public final TextView pingText;

  @NonNull
  public final ConstraintLayout pingTextCl;

  @NonNull
  public final TextView speedTestTitle;

  @NonNull
  public final ConstraintLayout speedTestToolbar;

  @NonNull
  public final MaterialButton startButton;

  @NonNull
  public final ConstraintLayout ulArea;

  @NonNull
  public final GaugeView ulGauge;

  @NonNull
  public final TextView ulLabel;

  @NonNull
  public final ProgressBar ulProgress;

  @NonNull
  public final TextView ulText;

  @NonNull
  public final TextView ulUnitMbps;

  @NonNull
  public final TextView unitMs;

  /**
   * Private, so instances come only from bind. It performs no checks and relies on bind having
   * verified that every argument is non-null.
   */
  private FragmentSpeedTestBinding(@NonNull NestedScrollView rootView,
      @NonNull ImageButton backButton, @NonNull LinearLayout configCl,
      @NonNull ConstraintLayout dlArea, @NonNull GaugeView dlGauge, @NonNull TextView dlLabel,
      @NonNull ProgressBar dlProgress, @NonNull TextView dlText, @NonNull TextView downloadUnitMbps,
      @NonNull ConstraintLayout gaugeArea, @NonNull TextView ispTv, @NonNull ImageView ivLogo,
      @NonNull ConstraintLayout jitterCl, @NonNull TextView jitterLabel,
      @NonNull TextView jitterText, @NonNull ConstraintLayout jitterTextCl,
      @NonNull TextView jitterUnitMs, @NonNull ConstraintLayout lossTextCl,
      @NonNull ImageView networkTypeIv, @NonNull ConstraintLayout packageLossCl,
      @NonNull TextView packageLossLabel, @NonNull TextView packageLossText,
      @NonNull TextView packageLossUnitMs, @NonNull TextView phoneInfoTv,
      @NonNull ConstraintLayout pingArea, @NonNull TextView pingLabel,
      @NonNull ConstraintLayout pingRl, @NonNull TextView pingText,
      @NonNull ConstraintLayout pingTextCl, @NonNull TextView speedTestTitle,
      @NonNull ConstraintLayout speedTestToolbar, @NonNull MaterialButton startButton,
      @NonNull ConstraintLayout ulArea, @NonNull GaugeView ulGauge, @NonNull TextView ulLabel,
      @NonNull ProgressBar ulProgress, @NonNull TextView ulText, @NonNull TextView ulUnitMbps,
      @NonNull TextView unitMs) {
    // The parameter order must match the call at the end of bind. With 18 TextView parameters, two
    // swapped arguments would still compile but would wire the wrong view to a field.
    this.rootView = rootView;
    this.backButton = backButton;
    this.configCl = configCl;
    this.dlArea = dlArea;
    this.dlGauge = dlGauge;
    this.dlLabel = dlLabel;
    this.dlProgress = dlProgress;
    this.dlText = dlText;
    this.downloadUnitMbps = downloadUnitMbps;
    this.gaugeArea = gaugeArea;
    this.ispTv = ispTv;
    this.ivLogo = ivLogo;
    this.jitterCl = jitterCl;
    this.jitterLabel = jitterLabel;
    this.jitterText = jitterText;
    this.jitterTextCl = jitterTextCl;
    this.jitterUnitMs = jitterUnitMs;
    this.lossTextCl = lossTextCl;
    this.networkTypeIv = networkTypeIv;
    this.packageLossCl = packageLossCl;
    this.packageLossLabel = packageLossLabel;
    this.packageLossText = packageLossText;
    this.packageLossUnitMs = packageLossUnitMs;
    this.phoneInfoTv = phoneInfoTv;
    this.pingArea = pingArea;
    this.pingLabel = pingLabel;
    this.pingRl = pingRl;
    this.pingText = pingText;
    this.pingTextCl = pingTextCl;
    this.speedTestTitle = speedTestTitle;
    this.speedTestToolbar = speedTestToolbar;
    this.startButton = startButton;
    this.ulArea = ulArea;
    this.ulGauge = ulGauge;
    this.ulLabel = ulLabel;
    this.ulProgress = ulProgress;
    this.ulText = ulText;
    this.ulUnitMbps = ulUnitMbps;
    this.unitMs = unitMs;
  }

  /**
   * Returns the root that was passed to bind. The narrowed NestedScrollView return type lets
   * callers use it without a cast.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and attaches nothing, so the root's layout_ attributes are not
   * resolved against any container.
   */
  @NonNull
  public static FragmentSpeedTestBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent with attachToParent false is the one combination in which the parent
    // is never dereferenced.
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false. When parent is given and not attached,
   * it still supplies LayoutParams for the inflated root.
   */
  @NonNull
  public static FragmentSpeedTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, so the inflater returns the layout's own root
    // rather than parent, and bind receives the view it expects.
    View root = inflater.inflate(R.layout.fragment_speed_test, parent, false);
    // Attachment is done by hand after inflation. A true flag with a null parent throws
    // NullPointerException here, before any binding is built.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after attaching, so if an id is missing the exception is thrown while the
    // view is already added to parent.
    return bind(root);
  }

  /**
   * Accepts any View, but the root must be a NestedScrollView that contains all 38 ids below. The
   * lookups run in a fixed order and stop at the first failure.
   */
  @NonNull
  public static FragmentSpeedTestBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block, leaving its id for the error below.
    int id;
    missingId: {
      // id is reassigned before each lookup so that, on a break, it holds exactly the id that was
      // not found. For example, if back_button is present but config_cl is absent, the error names
      // config_cl.
      id = R.id.back_button;
      // findChildViewById is generic in its return type, so the view's class is checked only by
      // the cast this assignment implies. A view with this id that is not an ImageButton throws
      // ClassCastException instead of reaching the missing-id error.
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.config_cl;
      LinearLayout configCl = ViewBindings.findChildViewById(rootView, id);
      if (configCl == null) {
        break missingId;
      }

      id = R.id.dl_area;
      ConstraintLayout dlArea = ViewBindings.findChildViewById(rootView, id);
      if (dlArea == null) {
        break missingId;
      }

      id = R.id.dl_gauge;
      // Same lookup, but the target is the app's GaugeView class, so the layout's view for
      // dl_gauge must be that class.
      GaugeView dlGauge = ViewBindings.findChildViewById(rootView, id);
      if (dlGauge == null) {
        break missingId;
      }

      id = R.id.dl_label;
      TextView dlLabel = ViewBindings.findChildViewById(rootView, id);
      if (dlLabel == null) {
        break missingId;
      }

      id = R.id.dl_progress;
      ProgressBar dlProgress = ViewBindings.findChildViewById(rootView, id);
      if (dlProgress == null) {
        break missingId;
      }

      id = R.id.dl_text;
      TextView dlText = ViewBindings.findChildViewById(rootView, id);
      if (dlText == null) {
        break missingId;
      }

      id = R.id.download_unit_mbps;
      TextView downloadUnitMbps = ViewBindings.findChildViewById(rootView, id);
      if (downloadUnitMbps == null) {
        break missingId;
      }

      id = R.id.gauge_area;
      ConstraintLayout gaugeArea = ViewBindings.findChildViewById(rootView, id);
      if (gaugeArea == null) {
        break missingId;
      }

      id = R.id.isp_tv;
      TextView ispTv = ViewBindings.findChildViewById(rootView, id);
      if (ispTv == null) {
        break missingId;
      }

      id = R.id.iv_logo;
      ImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.jitter_cl;
      ConstraintLayout jitterCl = ViewBindings.findChildViewById(rootView, id);
      if (jitterCl == null) {
        break missingId;
      }

      id = R.id.jitter_label;
      TextView jitterLabel = ViewBindings.findChildViewById(rootView, id);
      if (jitterLabel == null) {
        break missingId;
      }

      id = R.id.jitter_text;
      TextView jitterText = ViewBindings.findChildViewById(rootView, id);
      if (jitterText == null) {
        break missingId;
      }

      id = R.id.jitter_text_cl;
      ConstraintLayout jitterTextCl = ViewBindings.findChildViewById(rootView, id);
      if (jitterTextCl == null) {
        break missingId;
      }

      id = R.id.jitter_unit_ms;
      TextView jitterUnitMs = ViewBindings.findChildViewById(rootView, id);
      if (jitterUnitMs == null) {
        break missingId;
      }

      id = R.id.loss_text_cl;
      ConstraintLayout lossTextCl = ViewBindings.findChildViewById(rootView, id);
      if (lossTextCl == null) {
        break missingId;
      }

      id = R.id.network_type_iv;
      ImageView networkTypeIv = ViewBindings.findChildViewById(rootView, id);
      if (networkTypeIv == null) {
        break missingId;
      }

      id = R.id.package_loss_cl;
      ConstraintLayout packageLossCl = ViewBindings.findChildViewById(rootView, id);
      if (packageLossCl == null) {
        break missingId;
      }

      id = R.id.package_loss_label;
      TextView packageLossLabel = ViewBindings.findChildViewById(rootView, id);
      if (packageLossLabel == null) {
        break missingId;
      }

      id = R.id.package_loss_text;
      TextView packageLossText = ViewBindings.findChildViewById(rootView, id);
      if (packageLossText == null) {
        break missingId;
      }

      id = R.id.package_loss_unit_ms;
      TextView packageLossUnitMs = ViewBindings.findChildViewById(rootView, id);
      if (packageLossUnitMs == null) {
        break missingId;
      }

      id = R.id.phone_info_tv;
      TextView phoneInfoTv = ViewBindings.findChildViewById(rootView, id);
      if (phoneInfoTv == null) {
        break missingId;
      }

      id = R.id.ping_area;
      ConstraintLayout pingArea = ViewBindings.findChildViewById(rootView, id);
      if (pingArea == null) {
        break missingId;
      }

      id = R.id.ping_label;
      TextView pingLabel = ViewBindings.findChildViewById(rootView, id);
      if (pingLabel == null) {
        break missingId;
      }

      id = R.id.ping_rl;
      ConstraintLayout pingRl = ViewBindings.findChildViewById(rootView, id);
      if (pingRl == null) {
        break missingId;
      }

      id = R.id.ping_text;
      TextView pingText = ViewBindings.findChildViewById(rootView, id);
      if (pingText == null) {
        break missingId;
      }

      id = R.id.ping_text_cl;
      ConstraintLayout pingTextCl = ViewBindings.findChildViewById(rootView, id);
      if (pingTextCl == null) {
        break missingId;
      }

      id = R.id.speed_test_title;
      TextView speedTestTitle = ViewBindings.findChildViewById(rootView, id);
      if (speedTestTitle == null) {
        break missingId;
      }

      id = R.id.speed_test_toolbar;
      ConstraintLayout speedTestToolbar = ViewBindings.findChildViewById(rootView, id);
      if (speedTestToolbar == null) {
        break missingId;
      }

      id = R.id.start_button;
      MaterialButton startButton = ViewBindings.findChildViewById(rootView, id);
      if (startButton == null) {
        break missingId;
      }

      id = R.id.ul_area;
      ConstraintLayout ulArea = ViewBindings.findChildViewById(rootView, id);
      if (ulArea == null) {
        break missingId;
      }

      id = R.id.ul_gauge;
      GaugeView ulGauge = ViewBindings.findChildViewById(rootView, id);
      if (ulGauge == null) {
        break missingId;
      }

      id = R.id.ul_label;
      TextView ulLabel = ViewBindings.findChildViewById(rootView, id);
      if (ulLabel == null) {
        break missingId;
      }

      id = R.id.ul_progress;
      ProgressBar ulProgress = ViewBindings.findChildViewById(rootView, id);
      if (ulProgress == null) {
        break missingId;
      }

      id = R.id.ul_text;
      TextView ulText = ViewBindings.findChildViewById(rootView, id);
      if (ulText == null) {
        break missingId;
      }

      id = R.id.ul_unit_mbps;
      TextView ulUnitMbps = ViewBindings.findChildViewById(rootView, id);
      if (ulUnitMbps == null) {
        break missingId;
      }

      // Last lookup. After it, every local is non-null, which the constructor relies on.
      id = R.id.unit_ms;
      TextView unitMs = ViewBindings.findChildViewById(rootView, id);
      if (unitMs == null) {
        break missingId;
      }

      // Reached only when all 38 lookups have succeeded. The root is cast only at this point, so a
      // root of another type fails with ClassCastException only after every child has been found.
      return new FragmentSpeedTestBinding((NestedScrollView) rootView, backButton, configCl,
          dlArea, dlGauge, dlLabel, dlProgress, dlText, downloadUnitMbps, gaugeArea, ispTv, ivLogo,
          jitterCl, jitterLabel, jitterText, jitterTextCl, jitterUnitMs, lossTextCl, networkTypeIv,
          packageLossCl, packageLossLabel, packageLossText, packageLossUnitMs, phoneInfoTv,
          pingArea, pingLabel, pingRl, pingText, pingTextCl, speedTestTitle, speedTestToolbar,
          startButton, ulArea, ulGauge, ulLabel, ulProgress, ulText, ulUnitMbps, unitMs);
    }
    // Turns the numeric id left by the failed lookup into its full resource name, for example one
    // ending in id/back_button, so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning a partly filled binding, so callers never see a field that is
    // null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
