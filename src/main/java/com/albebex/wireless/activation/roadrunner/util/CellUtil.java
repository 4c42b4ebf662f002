/*
 * Gathers device, location, serving-cell and SIM details into one flat JSONObject. getAllInfo
 * builds each part with its own helper and folds them together with mergeJSONObjects, adding
 * traffic data usage when asked. State is shared through static fields: the telephony, location
 * and subscription managers, the cached build number, and fused-provider coordinate strings that
 * the listener from requestLocationUpdatesForFusedProvider writes and removeLocationListener
 * clears. Cell data comes from getAllCellInfo when the location toggle is on and permission is
 * held; otherwise it comes from the network operator string and the modem's signal-strength list.
 */
package com.albebex.wireless.activation.roadrunner.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.PermissionChecker;

import com.albebex.logger.DLog;
import com.albebex.wireless.activation.roadrunner.enums.DRConstants;
import com.albebex.wireless.activation.roadrunner.model.CellSignalInfo;
import com.albebex.wireless.activation.roadrunner.service.RoadRunnerService;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint's permission check is suppressed for the whole class; getLocationJSON and
 * getCellInfoAndStrength call checkLocationPermission before reading fused locations or the cell
 * list.
 */
@SuppressLint({"MissingPermission"})
public class CellUtil implements LocationListener {
  private static final String TAG = "CellUtility";
  // Not assigned in this class, so it must be set before getAllInfo runs; the SIM, device, cell
  // and Wi-Fi calling helpers all dereference it.
  public static TelephonyManager telephonyManager;
  // getLocationJSON reads this before it reassigns it in the GPS-enabled branch, so it must
  // already hold a manager before getAllInfo runs.
  public static LocationManager locationManager;
  // Read only by getActiveSubId, and must be set before a forced-roaming check falls back to the
  // reflected preferred network type.
  public static SubscriptionManager subscriptionManager;
  static Location locationByGps;
  static Location locationByNetwork;
  // Last Location delivered to fusedLocationListener.
  static Location locationByFuse;
  public static String buildNumber = "unk";
  // Emitted unchanged as the device_id value by getDeviceDetails.
  public static String xref = "";
  // 1000 * 60 * 1 = 60,000 ms; the fused update request doubles it to 120,000 ms.
  private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1;
  private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
  // Boxed flag that is unboxed in getLocationJSON and getCellInfoAndStrength, so it must be
  // non-null before getAllInfo; false means no coordinates and no cell list are read.
  public static Boolean isCellLocationToggle;
  // Six-decimal coordinate strings written by fusedLocationListener; while both are non-null,
  // getLocationJSON reports them instead of asking the provider.
  private static String finalFuseLong;
  private static String finalFuselat;
  private static String finalGpslat;
  private static String finalGpslong;
  // Held so removeLocationListener can unregister it.
  static LocationListener fusedLocationListener;

  // Parts are merged left to right and mergeJSONObjects copies the second object's keys into the
  // first, so on a key clash the later part wins; a part that came back null is dropped and the
  // others are still returned. This call can block for up to one second inside getLocationJSON.
  public static JSONObject getAllInfo(Boolean isSubscriptionDataUsageRequested) {

    JSONObject deviceDetails = getDeviceDetails();
    JSONObject locationJSONObject = getLocationJSON();
    JSONObject cellInfoAndStrength = getCellInfoAndStrength();
    JSONObject simInfo = getSIMInfo();
    JSONObject deviceAndLocation = mergeJSONObjects(deviceDetails, locationJSONObject);
    JSONObject withCellInfo = mergeJSONObjects(deviceAndLocation, cellInfoAndStrength);
    JSONObject withSimInfo = mergeJSONObjects(withCellInfo, simInfo);

    if (isSubscriptionDataUsageRequested) {

      JSONObject dataUsage = DataUsageUtil.getTrafficStatsDataUsage();

      return mergeJSONObjects(withSimInfo, dataUsage);
    }
    return withSimInfo;
  }

  // The SIM operator string is the MCC followed by the MNC, so the first three characters are
  // taken as MCC and the rest as MNC: "310260" gives "310" and "260", "23415" gives "234" and
  // "15". A null or empty string yields "NA" for both. A JSON failure returns null, which
  // mergeJSONObjects then drops.
  private static JSONObject getSIMInfo() {
    String operator_name = telephonyManager.getSimOperatorName();

    String mcc, mnc;
    String simOperator = telephonyManager.getSimOperator();


    if (!TextUtils.isEmpty(simOperator)) {
      mcc = simOperator.substring(0, 3);
      mnc = simOperator.substring(3);
    } else {
      mcc = "NA";
      mnc = "NA";
    }

    JSONObject simInfo = new JSONObject();

    try {
      simInfo.put("sim_mcc", mcc).put("sim_mnc", mnc)
          .put("sim_operator", operator_name);

    } catch (JSONException e) {
      // Unable to add to simInfo object
      return null;
    }

    return simInfo;
  }

  // Manufacturer is lowercased and whitespace is stripped from the model, e.g. "Model X 5" becomes
  // "ModelX5". The forced-roaming and Wi-Fi calling flags are recomputed on every call, while the
  // software version comes from the getBuildNumber cache.
  private static JSONObject getDeviceDetails() {
    String oemName = Build.MANUFACTURER.toLowerCase();
    String android_version = String.valueOf(Build.VERSION.RELEASE);
    String model = Build.MODEL;
    String softwareVersion = getBuildNumber();
    String softwareNumber = telephonyManager.getDeviceSoftwareVersion();

    // getDeviceSoftwareVersion can return null, and "unk" is reported instead.
    if (softwareNumber == null)
      softwareNumber = "unk";



    JSONObject deviceDetails = new JSONObject();

    try {
      deviceDetails.put("device_id", xref).put("oem", oemName)
          .put("model", model.replaceAll("\\s+", "")).put("sw_ver", softwareVersion)
          .put("sw_num", softwareNumber).put("nca_ver", "7.2.0").put("android_ver", android_version)
          .put("forced_roam", isForceRoaming()).put("is_wifi_call", isWifiCalling());

    } catch (JSONException e) {
      // Unable to add to deviceDetails object
      return null;
    }

    return deviceDetails;
  }

  // Instance callback does nothing; fused updates are handled by the anonymous listener held in
  // fusedLocationListener.
  @Override
  public void onLocationChanged(Location location) {

  }

  // Each call builds a fresh listener and overwrites fusedLocationListener, and
  // removeLocationListener can unregister only the one it holds, so pair every call with
  // removeLocationListener. Registration is posted to the main looper so that callbacks are
  // delivered on a thread that has a Looper, and it takes effect only after this method returns.
  static void
  requestLocationUpdatesForFusedProvider() {
    locationManager = (LocationManager) RoadRunnerService.context.getSystemService(Context.LOCATION_SERVICE);
    fusedLocationListener = new LocationListener() {
      @Override
      public void onLocationChanged(Location location) {
        //Callback for location updates
        DLog.d(TAG, "Location update in fused provider call back ");
        // These cached strings take priority in getLocationJSON until removeLocationListener clears
        // them.
        locationByFuse = location;
        // Locale.ENGLISH keeps a '.' decimal separator whatever the device locale is; "%.6f" turns
        // 12.3456789 into "12.345679".
        finalFuseLong = String.format(Locale.ENGLISH, "%.6f", locationByFuse.getLongitude());
        DLog.d(TAG, "Fuse Location long in call back " + finalFuseLong.toString());
        finalFuselat = String.format(Locale.ENGLISH, "%.6f", locationByFuse.getLatitude());
        DLog.d(TAG, "Fuse Location in call back " + finalFuselat);
      }

      @Override
      public void onStatusChanged(String s, int i, Bundle bundle) {

      }

      @Override
      public void onProviderEnabled(String s) {

      }

      @Override
      public void onProviderDisabled(String s) {

      }
    };

    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        DLog.d(TAG, "Location Listener run method");
        // Asks for updates at most every 120,000 ms and only after at least 500 m of movement.
        locationManager.requestLocationUpdates(LocationManager.FUSED_PROVIDER, 2 * MIN_TIME_BW_UPDATES, 500, fusedLocationListener);
      }
    });
  }

  // Clearing the cached strings makes the next getLocationJSON fall back to the last-known or
  // one-shot fused location instead of reporting stale listener values.
  static void removeLocationListener() {
    DLog.d(TAG, "removing Location Listeners");
    if (fusedLocationListener != null) {
      locationManager.removeUpdates(fusedLocationListener);
    }
    fusedLocationListener = null;
    finalFuselat = null;
    finalFuseLong = null;
  }

  // Returns true only when both fine and coarse location are granted; if either is denied, the
  // result is false.
  public static boolean
  checkLocationPermission() {
    int finePermission = PermissionChecker.checkSelfPermission(RoadRunnerService.context, Manifest.permission.ACCESS_FINE_LOCATION);
    int coarsePermission = PermissionChecker.checkSelfPermission(RoadRunnerService.context, Manifest.permission.ACCESS_COARSE_LOCATION);
    boolean matchPermission = false;
    DLog.d(TAG, "Fine loc perm access" + finePermission);
    DLog.d(TAG, "coarse loc perm access" + coarsePermission);
    if (finePermission == PermissionChecker.PERMISSION_GRANTED && coarsePermission == PermissionChecker.PERMISSION_GRANTED) {
      matchPermission = true;
    }
    DLog.d(TAG, "perm validation" + matchPermission);
    return matchPermission;
  }

  // Coordinates are added only when the toggle is on, the GPS provider is enabled, the fused
  // provider is enabled and both location permissions are granted. The source is, in order: the
  // listener's cached strings; the last-known fused fix if it is at most five minutes old;
  // otherwise a one-shot current location awaited for up to one second, with the old fix kept if
  // that yields nothing. gps_state reports only whether the GPS provider is enabled, not whether
  // coordinates were found.
  private static JSONObject
  getLocationJSON() {
    JSONObject locationDetails = new JSONObject();
    boolean locationStatus = false;
    boolean fusedProviderStatus = false;


    if (!isCellLocationToggle) {
      try {
        // locationStatus stays false on this path, so the final gps_state step writes "off" again
        // over this value.
        locationDetails.put("gps_state", "off");
      } catch (JSONException e) {
        return null;
      }
    } else {
      locationStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
      if (locationStatus) {
        //Get fused provider location
        locationManager = (LocationManager) RoadRunnerService.context.getSystemService(Context.LOCATION_SERVICE);
        fusedProviderStatus = locationManager.isProviderEnabled(LocationManager.FUSED_PROVIDER);
        if (fusedProviderStatus && checkLocationPermission()) {
          if (finalFuselat != null && finalFuseLong != null) {
            try {
              locationDetails.put("geo_lat", finalFuselat).
                  put("geo_long", finalFuseLong);

            } catch (JSONException e) {
              return null;
            }
            DLog.d(TAG, "Final Fuse provider location lat " + finalFuselat);
            DLog.d(TAG, "Final Fuse provider location long " + finalFuseLong);
          } else {
            Location lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.FUSED_PROVIDER);
            // 5 * 60 * 1000 = 300,000 ms. A fix taken 420,000 ms ago is refreshed; if the
            // current-location request then returns nothing, that seven-minute-old fix is still
            // reported.
            if (lastKnownLocation == null || System.currentTimeMillis() - lastKnownLocation.getTime() > 5 * 60 * 1000) { //location older than 5 mins is refreshed
              DLog.d(TAG, "LastLocation is more than 5mins old");
              FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(RoadRunnerService.context);
              Task<Location> currentLocationTask = fusedLocationProviderClient.getCurrentLocation(Priority.PRIORITY_BALANCED_POWER_ACCURACY, null);
              Location location = null;
              try {
                // Waits at most 1000 ms. A timeout or failure is caught and logged, and so is the
                // exception Tasks.await throws when it runs on the main thread; location stays
                // null in each case.
                location = Tasks.await(currentLocationTask, 1000, TimeUnit.MILLISECONDS);
              } catch (Exception e) {
                DLog.d(TAG, "Exception while retrieving location: " + e.toString());
              }
              if (location != null) {
                lastKnownLocation = location;
              }
            }
            // Either a fresh fix or the older one kept above; if neither exists, no geo keys are
            // written.
            if (lastKnownLocation != null) {
              String fusedLongLoc = String.format(Locale.ENGLISH, "%.6f", lastKnownLocation.getLongitude());
              String fuseLatLoc = String.format(Locale.ENGLISH, "%.6f", lastKnownLocation.getLatitude());
              DLog.d(TAG, "Last known location Final Fuse provider location lat " + fuseLatLoc);
              DLog.d(TAG, "Last known location Final Fuse provider location long " + fusedLongLoc);
              try {
                locationDetails.put("geo_lat", fuseLatLoc).
                    put("geo_long", fusedLongLoc);
              } catch (JSONException e) {
                return null;
              }
            }
          }
        }
      }
    }

    try {
      if (locationStatus) {
        locationDetails.put("gps_state", "on");
      } else {
        locationDetails.put("gps_state", "off");
      }
    } catch (JSONException e) {
      return null;
    }

    return locationDetails;
  }

  // Returns exactly one cell's details. When a cell list is available, the registered cell is
  // reported (or the first cell if none is registered), but only NR and LTE cells are filled in.
  // Without a list, the MCC/MNC come from the network operator and, on Android Q and later, signal
  // figures come from the modem's first signal-strength entry.
  private static JSONObject getCellInfoAndStrength() {
    DLog.d(TAG, " Start of getCellInfoAndStrength()");

    List<CellInfo> cellInfo = null;
    CellSignalStrength cellSignalStrength = null;

    // A SecurityException leaves cellInfo null, which sends control to the operator-string
    // fallback below.
    if (isCellLocationToggle && checkLocationPermission()) {
      try {
        cellInfo = telephonyManager.getAllCellInfo();
      } catch (SecurityException e) {
        DLog.e(TAG, " Ignore security exception" + e.getMessage().toString());
      }
    }
    CellSignalInfo cellSignalInfo = new CellSignalInfo();


    // Fallback path: an empty list is treated the same as a null one.
    if (cellInfo == null || cellInfo.size() == 0) {
      String networkOperator = telephonyManager.getNetworkOperator();

      // Network operator is MCC followed by MNC; for "310260", MCC is "310" and MNC is "260". When
      // it is empty, both stay unset.
      if (!TextUtils.isEmpty(networkOperator)) {
        cellSignalInfo.setMcc(networkOperator.substring(0, 3));
        cellSignalInfo.setMnc(networkOperator.substring(3));
      }

      // getSignalStrength needs Android Q; below that, only MCC and MNC are reported.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        // getSignalStrength gives null when no signal strength is available, e.g. without a SIM.
        SignalStrength signalStrength = telephonyManager.getSignalStrength();
        List<CellSignalStrength> cellStrengthList = signalStrength == null ? null : signalStrength.getCellSignalStrengths();

        // Only the first signal-strength entry is examined, even when the modem reports several.
        if (cellStrengthList != null && cellStrengthList.size() > 0)
          cellSignalStrength = cellStrengthList.get(0);

        // Only 4G & 5G are handled
        if (cellSignalStrength != null && cellSignalStrength instanceof CellSignalStrengthNr) {
          CellSignalStrengthNr signalNRStrength = (CellSignalStrengthNr) cellSignalStrength;

          final String signalStatus = getSignalStrengthTag(signalNRStrength.getLevel());
          final int signalStrength_dbm = signalNRStrength.getDbm();
          final int signalStrength_rsrp = signalNRStrength.getSsRsrp();
          final int signalStrength_rsrq = signalNRStrength.getSsRsrq();
          final int signalStrength_snr = signalNRStrength.getSsSinr();

          cellSignalInfo.setSignalStatus(signalStatus);
          cellSignalInfo.setDbmLevel(signalStrength_dbm);
          cellSignalInfo.setRsrp(signalStrength_rsrp);
          cellSignalInfo.setRsrq(signalStrength_rsrq);
          cellSignalInfo.setSinr(signalStrength_snr);
          cellSignalInfo.setNetworkType("5G_NR");
        }

        if (cellSignalStrength != null && cellSignalStrength instanceof CellSignalStrengthLte) {
          CellSignalStrengthLte signalLteStrength = (CellSignalStrengthLte) cellSignalStrength;

          final String signalStatus = getSignalStrengthTag(signalLteStrength.getLevel());
          final int signalStrength_dbm = signalLteStrength.getDbm();
          final int signalStrength_rsrp = signalLteStrength.getRsrp();
          final int signalStrength_rsrq = signalLteStrength.getRsrq();
          final int signalStrength_snr = signalLteStrength.getRssnr();

          cellSignalInfo.setSignalStatus(signalStatus);
          cellSignalInfo.setDbmLevel(signalStrength_dbm);
          cellSignalInfo.setRsrp(signalStrength_rsrp);
          cellSignalInfo.setRsrq(signalStrength_rsrq);
          cellSignalInfo.setSinr(signalStrength_snr);
          cellSignalInfo.setNetworkType("LTE");
        }
      }
    } else {
      //Find the registered cell, falling back to the first one

      int i = 0;
      // Stops at the first registered cell. With three cells and index 1 registered, i is 1; with
      // none registered, the loop ends at i = 3 and the check below resets i to 0.
      for (i = 0; i < cellInfo.size(); i++) {
        if (cellInfo.get(i).isRegistered())
          break;
      }
      if (i >= cellInfo.size()) {
        i = 0;
      }

      // 5G is checked before LTE
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && cellInfo.get(i) instanceof CellInfoNr) {
        CellInfoNr cellInfoNr = (CellInfoNr) cellInfo.get(i);
        // For NR, getCellSignalStrength is declared with the generic CellSignalStrength type, so
        // it is cast here, as is the identity below.
        CellSignalStrengthNr signalNRStrength = (CellSignalStrengthNr) cellInfoNr.getCellSignalStrength();


        final String signalStatus = getSignalStrengthTag(signalNRStrength.getLevel());
        final int signalStrength_dbm = signalNRStrength.getDbm();
        final int signalStrength_rsrp = signalNRStrength.getSsRsrp();
        final int signalStrength_rsrq = signalNRStrength.getSsRsrq();

        final int signalStrength_snr = signalNRStrength.getSsSinr();

        final String connectionStatus = getConnectionStatusTag(cellInfo.get(i).getCellConnectionStatus());

        CellSignalInfo cellSignalInfoNr = new CellSignalInfo();

        CellIdentityNr cellIdentityNr = (CellIdentityNr) cellInfoNr.getCellIdentity();

        final long cid = cellIdentityNr.getNci();
        final int pci = cellIdentityNr.getPci();
        final int tac = cellIdentityNr.getTac();
        final String mcc = cellIdentityNr.getMccString();
        final String mnc = cellIdentityNr.getMncString();
        // getBands needs Android R; on older releases an empty array is reported.
        int[] nrBands = new int[0];
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
          nrBands = cellIdentityNr.getBands();
        }
        final int nrarfcn = cellIdentityNr.getNrarfcn();

        cellSignalInfoNr.setSignalStatus(signalStatus);
        cellSignalInfoNr.setDbmLevel(signalStrength_dbm);
        cellSignalInfoNr.setRsrp(signalStrength_rsrp);
        cellSignalInfoNr.setRsrq(signalStrength_rsrq);
        cellSignalInfoNr.setSinr(signalStrength_snr);
        cellSignalInfoNr.setConnectionStatus(connectionStatus);
        cellSignalInfoNr.setNetworkType("5G_NR");
        cellSignalInfoNr.setCellId(cid);
        cellSignalInfoNr.setPci(pci);
        cellSignalInfoNr.setTac(tac);
        cellSignalInfoNr.setMcc(mcc);
        cellSignalInfoNr.setMnc(mnc);
        cellSignalInfoNr.setBand(nrBands);
        cellSignalInfoNr.setFcn(nrarfcn);

        return cellSignalInfoNr.toJSONObject();
      } else if (cellInfo.get(i) instanceof CellInfoLte) {
        CellInfoLte cellInfoLte = (CellInfoLte) cellInfo.get(i);
        CellSignalStrengthLte signalLteStrength = cellInfoLte.getCellSignalStrength();

        final String signalStatus = getSignalStrengthTag(signalLteStrength.getLevel());
        final int signalStrength_dbm = signalLteStrength.getDbm();
        final int signalStrength_rsrp = signalLteStrength.getRsrp();
        final int signalStrength_rsrq = signalLteStrength.getRsrq();
        final int signalStrength_snr = signalLteStrength.getRssnr();
        final String connectionStatus = getConnectionStatusTag(cellInfo.get(i).getCellConnectionStatus());

        CellSignalInfo cellSignalInfoLte = new CellSignalInfo();
        CellIdentityLte cellIdentityLte = cellInfoLte.getCellIdentity();

        final long cid = cellIdentityLte.getCi();
        final int pci = cellIdentityLte.getPci();
        final int tac = cellIdentityLte.getTac();
        int[] bands = new int[0];
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
          bands = cellIdentityLte.getBands();
        }
        final String mcc = cellIdentityLte.getMccString();
        final String mnc = cellIdentityLte.getMncString();
        final int bandwidth = cellIdentityLte.getBandwidth();
        final int earfcn = cellIdentityLte.getEarfcn();

        cellSignalInfoLte.setSignalStatus(signalStatus);
        cellSignalInfoLte.setDbmLevel(signalStrength_dbm);
        cellSignalInfoLte.setRsrp(signalStrength_rsrp);
        cellSignalInfoLte.setRsrq(signalStrength_rsrq);
        cellSignalInfoLte.setSinr(signalStrength_snr);
        cellSignalInfoLte.setConnectionStatus(connectionStatus);
        cellSignalInfoLte.setNetworkType("LTE");
        cellSignalInfoLte.setCellId(cid);
        cellSignalInfoLte.setPci(pci);
        cellSignalInfoLte.setTac(tac);
        cellSignalInfoLte.setMcc(mcc);
        cellSignalInfoLte.setMnc(mnc);
        cellSignalInfoLte.setBandwidth(bandwidth);
        cellSignalInfoLte.setBand(bands);
        cellSignalInfoLte.setFcn(earfcn);

        return cellSignalInfoLte.toJSONObject();
      } else {
        return cellSignalInfo.toJSONObject();
      }
    }

    // Reached only by the fallback path.
    return cellSignalInfo.toJSONObject();
  }

  // On Android Q and later, NR is tested first; any type not listed yields "not_covered".
  private static String getCellInstance(CellInfo info) {




    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && (info instanceof CellInfoNr))
      return "5G_NR";

    if (info instanceof CellInfoWcdma)
      return "wcdma";

    if (info instanceof CellInfoLte)
      return "lte";

    if (info instanceof CellInfoGsm)
      return "gsm";

    if (info instanceof CellInfoCdma)
      return "cdma";

    return "not_covered";

  }

  // The result is cached in buildNumber, with "unk" meaning not yet computed. A failure
  // stores "unk", so the next call tries again.
  public static String getBuildNumber() {
    if (!"unk".equals(buildNumber)) {
      return buildNumber;
    }

    DLog.d(TAG, String.format("OEM %s radio version: %s", Build.MANUFACTURER, Build.getRadioVersion()));

    try {
      // Matched on the lowercased manufacturer: for samsung, the radio version is used; for tcl
      // and tinno, a system property is read by reflection; for any other maker, Build.DISPLAY is
      // used.
      switch (Build.MANUFACTURER.toLowerCase()) {
        case "samsung":
          buildNumber =  getSamsungBuildNumber();
          DLog.d(TAG, "Samsung model: "+buildNumber);
          break;
        case "tcl":
          buildNumber =  getSystemProperty("ro.build.version.incremental");
          DLog.d(TAG, "SoftwareVersion TCL OEM: "+buildNumber);
          break;
        case "tinno":
          buildNumber =  getSystemProperty("ro.custom.build.version");
          DLog.d(TAG, "SoftwareVersion TINNO OEM: "+buildNumber);
          break;
        default:
          buildNumber = Build.DISPLAY;
      }
    } catch (Exception e) {
      // Any exception from the branches above, including a reflection failure or a null radio
      // version reaching getSamsungBuildNumber, leaves the sentinel in place so a later call
      // retries.
      buildNumber = "unk";
    }
    return buildNumber;
  }

  // Dual-SIM devices report the radio version as comma-separated values; only the first is kept,
  // so "A,B" becomes "A". A value without a comma is returned whole.
  private static String getSamsungBuildNumber() {
    String radioVersion = Build.getRadioVersion();
    if (radioVersion.contains(",")) {
      String[] versions = radioVersion.split(",");
      DLog.d(TAG, "Splitting dual SIM radio version: " + versions[0]);
      return versions[0];
    }
    return radioVersion;
  }

  // Calls the hidden static SystemProperties.get(String) through reflection; the receiver argument
  // is ignored for a static method. Every reflection exception propagates to getBuildNumber.
  private static String getSystemProperty(String key) throws Exception {
    Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
    Method getMethod = systemPropertiesClass.getMethod("get", String.class);
    return (String) getMethod.invoke(systemPropertiesClass, key);
  }

  /**
   * Merges two JSONObjects by copying the keys of the second into the first.
   *
   * @param jsonObject1 The first JSONObject.
   * @param jsonObject2 The second JSONObject.
   * @return jsonObject1 holding all key-value pairs from both objects, the non-null one if only one is given,
   * or null if both are null or merging fails.
   */
  public static JSONObject mergeJSONObjects(JSONObject jsonObject1, JSONObject jsonObject2) {
    if (jsonObject2 == null || jsonObject1 == null)
        return jsonObject1 != null ? jsonObject1 : jsonObject2;

    try {
        // jsonObject1 is modified in place, and a key present in both takes the second object's
        // value: {"a":1} merged with {"a":2,"b":3} leaves jsonObject1 as {"a":2,"b":3}.
        for (Iterator<String> it = jsonObject2.keys(); it.hasNext(); ) {
            String key = it.next();
            jsonObject1.put(key, jsonObject2.get(key));
        }

        return jsonObject1;
    } catch (JSONException e) {
        return null;
    }
}

  public static boolean
  isWifiCalling() {
    // IWLAN is the data network type reported when data is carried over a WLAN connection instead
    // of the cellular radio.
    int type = telephonyManager.getDataNetworkType();
    return (type == TelephonyManager.NETWORK_TYPE_IWLAN);
  }

  private static boolean isForceRoaming() {
    // Settings.Global "network_preference" is read first, and -1 marks it as absent.
    int networkPreference = Settings.Global.getInt(RoadRunnerService.context.getContentResolver(),
        "network_preference", -1);
    // Only an absent setting falls back to the reflected preferred network type; if that is also
    // -1, the result is false.
    if (networkPreference == -1) {
      networkPreference = getPreferredNetworkType();
    }
    // Preferred network modes below 23 count as forced roaming
    return networkPreference < DRConstants.NETWORK_MODE_NR_ONLY && networkPreference != -1;
  }

  /***
   * Get currently set preferred/Override network mode from Device
   * @return the preferred network mode, or -1 if it is unavailable.
   * */
  private static int getPreferredNetworkType() {
    // Calls the hidden getPreferredNetworkType(int) through getDeclaredMethod and setAccessible.
    // The method is only invoked on Android R and later, so older releases always get -1. A
    // missing method, denied access or a failure while resolving the subscription is caught and
    // logged, and -1 is returned.
    int preferredNetworkType = -1;
    try {
      Method method = telephonyManager.getClass().getDeclaredMethod("getPreferredNetworkType", int.class);
      method.setAccessible(true);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        int id = getActiveSubId();

        Integer result = (Integer) method.invoke(telephonyManager, id);
        if (result != null) {
          preferredNetworkType = result;
        }
      }
    } catch (Exception e) {
      DLog.d(TAG, "unable to get the user preferred network type!");
    }
    return preferredNetworkType;
  }

  // Only SIM slot 0 is consulted, so on a dual-SIM device the preferred network type belongs to
  // the first slot's subscription.
  private static int getActiveSubId() {
    SubscriptionInfo subscriptionInfo = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(0);
    return subscriptionInfo.getSubscriptionId();
  }

  // Maps the four CellInfo connection constants to names; any other value becomes "NA".
  private static String getConnectionStatusTag(int status) {
    String connectionStatus;

    switch (status) {
      case CellInfo.CONNECTION_NONE:
        connectionStatus = "NONE";
        break;
      case CellInfo.CONNECTION_PRIMARY_SERVING:
        connectionStatus = "PRIMARY_SERVING";
        break;
      case CellInfo.CONNECTION_SECONDARY_SERVING:
        connectionStatus = "SECONDARY_SERVING";
        break;
      case CellInfo.CONNECTION_UNKNOWN:
        connectionStatus = "UNKNOWN";
        break;
      default:
        connectionStatus = "NA";
    }

    return connectionStatus;

  }

  // Maps signal levels 0 (none or unknown) through 4 (great) to names; a level outside that range
  // becomes "NA".
  private static String getSignalStrengthTag(int level) {
    String signalStatus;

    switch (level) {
      case CellSignalStrength.SIGNAL_STRENGTH_NONE_OR_UNKNOWN:
        signalStatus = "UNKNOWN";
        break;
      case CellSignalStrength.SIGNAL_STRENGTH_POOR:
        signalStatus = "POOR";
        break;
      case CellSignalStrength.SIGNAL_STRENGTH_MODERATE:
        signalStatus = "MODERATE";
        break;
      case CellSignalStrength.SIGNAL_STRENGTH_GOOD:
        signalStatus = "GOOD";
        break;
      case CellSignalStrength.SIGNAL_STRENGTH_GREAT:
        signalStatus = "GREAT";
        break;
      default:
        signalStatus = "NA";
    }

    return signalStatus;
  }

}
